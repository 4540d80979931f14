/*
 * load reads the builder's three settings from the project's node into fields, falling back to
 * defaults for absent keys. The getters return what the last load read and are null before any
 * load. The static helpers give the default type system name and check a candidate name.
 */
package oracle.eclipse.tools.xmlbeans;

import oracle.eclipse.tools.common.builder.BuilderPathPrefs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;

/**
 * The XMLBeans builder's settings of one project, in .settings/oracle.eclipse.tools.xmlbeans.prefs.
 */
public class XMLBeansPrefs extends BuilderPathPrefs {
	private String typeSystemName;
	private IPath genRoot;
	private IPath genClassRoot;

	public XMLBeansPrefs(IProject project) {
		super(project, "oracle.eclipse.tools.xmlbeans");
	}

	@Override
	public void load() {
		IEclipsePreferences node = getPrefsNode();
		// With no stored name, a project named "demo" gets "demoTypeSystem".
		typeSystemName = node.get("schema-type-name",
				getDefaultSchemaTypeSystemName(getProject().getName()));
		genRoot = new Path(node.get("gen_root", ".xbean_src"));
		genClassRoot = new Path(node.get("default_output", ".xbean_bin"));
	}

	public String getTypeSystemName() {
		return typeSystemName;
	}

	public IPath getGenRoot() {
		return genRoot;
	}

	public IPath getGenClassRoot() {
		return genClassRoot;
	}

	public static String getDefaultSchemaTypeSystemName(String projectName) {
		return projectName + "TypeSystem";
	}

	/**
	 * The name becomes a package segment of the generated type system, so it must be a Java
	 * identifier.
	 */
	public static IStatus validateSchemaTypeSystemName(String name) {
		// Checks against the Java 1.5 source and compliance levels, so "a b" and "" both fail.
		return JavaConventions.validateIdentifier(name, JavaCore.VERSION_1_5,
				JavaCore.VERSION_1_5);
	}
}
