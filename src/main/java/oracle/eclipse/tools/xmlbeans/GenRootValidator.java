package oracle.eclipse.tools.xmlbeans;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.osgi.util.NLS;

/**
 * Checks a generated root, a folder path relative to the project, against the other root and the
 * project's Java build path.
 */
public final class GenRootValidator {
	public static final IStatus OK_STATUS = Status.OK_STATUS;

	private GenRootValidator() {
	}

	/**
	 * A root must be a relative path inside the project, and differ from otherRoot unless that is
	 * null.
	 */
	public static IStatus validate(String root, String otherRoot) {
		if (root == null || root.trim().length() == 0)
			return error("gen-root-empty", root);
		IPath path = new Path(root);
		if (path.isAbsolute() || !path.isValidPath(root)
				|| path.segment(0).equals(".."))
			return error("gen-root-invalid", root);
		if (otherRoot != null && path.equals(new Path(otherRoot)))
			return error("gen-roots-same", root);
		return OK_STATUS;
	}

	/**
	 * As validate(root, otherRoot), where a null otherRoot is the other root stored in prefs. Neither
	 * root may lie in the Java output folder (unless that is the project itself), and the class root
	 * may not be a source folder.
	 */
	public static IStatus validate(String root, String otherRoot, boolean srcRoot,
			IJavaProject javaProject, XMLBeansPrefs prefs) {
		if (otherRoot == null)
			otherRoot = (srcRoot ? prefs.getGenClassRoot() : prefs.getGenRoot())
					.toPortableString();
		IStatus status = validate(root, otherRoot);
		if (!status.isOK())
			return status;
		try {
			IPath path = javaProject.getPath().append(root);
			IPath output = javaProject.getOutputLocation();
			if (output.segmentCount() > 1 && output.isPrefixOf(path))
				return error("gen-root-in-output", root);
			for (IClasspathEntry entry : javaProject.getRawClasspath()) {
				if (!srcRoot && entry.getEntryKind() == IClasspathEntry.CPE_SOURCE
						&& entry.getPath().equals(path))
					return error("gen-class-root-is-source", root);
			}
		} catch (JavaModelException jme) {
			return jme.getStatus();
		}
		return OK_STATUS;
	}

	private static IStatus error(String key, String root) {
		return new Status(IStatus.ERROR, "oracle.eclipse.tools.xmlbeans",
				NLS.bind(XMLBeansBuilderPlugin.getResourceString(key), root));
	}
}
