/*
 * When JDT resolves the container path for a project, this finds every jar directly in the
 * bundle's lib folder, without looking in subfolders. It turns each jar into a library entry by
 * its file-system path and binds an application-kind container holding those entries to that path.
 * The container's description comes from the builder's string bundle.
 */
package oracle.eclipse.tools.xmlbeans;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Resolves the XMLBeans library container to the XMLBeans runtime jars in this plug-in's lib folder.
 */
public class XMLBeansContainerInitializer extends ClasspathContainerInitializer {
	public static final String CONTAINER_ID = "oracle.eclipse.tools.xmlbeans.XMLBEANS_CONTAINER";

	@Override
	public void initialize(final IPath containerPath, IJavaProject project) throws CoreException {
		Bundle bundle = FrameworkUtil.getBundle(XMLBeansContainerInitializer.class);
		final List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>();
		try {
			// FileLocator.toFileURL turns the bundle entry into a file URL, extracting the jar to
			// disk if the bundle is packed, so the compiler gets a real path; an I/O failure there
			// becomes a CoreException.
			for (URL jar : Collections.list(bundle.findEntries("lib", "*.jar", false)))
				entries.add(JavaCore.newLibraryEntry(new Path(FileLocator.toFileURL(jar).getPath()), null, null));
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, bundle.getSymbolicName(), e.getMessage(), e));
		}
		IClasspathContainer container = new IClasspathContainer() {
			@Override
			public IClasspathEntry[] getClasspathEntries() {
				return entries.toArray(new IClasspathEntry[entries.size()]);
			}

			@Override
			public String getDescription() {
				return XMLBeansBuilderPlugin.getResourceString("container-name");
			}

			@Override
			public int getKind() {
				return K_APPLICATION;
			}

			@Override
			public IPath getPath() {
				return containerPath;
			}
		};
		// Sets the container for this one project only, and only after the entries list is
		// complete, so the container never serves a partial list.
		JavaCore.setClasspathContainer(containerPath, new IJavaProject[] { project },
				new IClasspathContainer[] { container }, null);
	}
}
