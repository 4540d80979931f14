/*
 * Checks GenRootValidator's path rules, first with only the two roots and then against a fresh
 * Java project whose build path has source folder src and output bin. It also checks the Java
 * identifier rule on type system names.
 */
package oracle.eclipse.tools.xmlbeans.ui;

import static oracle.eclipse.tools.xmlbeans.ui.TestSupport.createJavaProject;
import static org.junit.jupiter.api.Assertions.*;

import oracle.eclipse.tools.xmlbeans.GenRootValidator;
import oracle.eclipse.tools.xmlbeans.XMLBeansPrefs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.jupiter.api.Test;

/**
 * The rules that the roots and the schema type system name are checked by.
 */
class GenRootValidatorIT {
	private static boolean error(IStatus status) {
		return status.getSeverity() == IStatus.ERROR;
	}

	@Test
	void rootMustBeAFolderInsideTheProjectApartFromTheOtherRoot() {
		assertTrue(error(GenRootValidator.validate(" ", "b")));
		assertTrue(error(GenRootValidator.validate("/tmp/gen", "b")));
		assertTrue(error(GenRootValidator.validate("../gen", "b")));
		// A trailing slash does not make the roots differ, because they are compared as Path
		// objects.
		assertTrue(error(GenRootValidator.validate("gen/src/", "gen/src")));
		assertTrue(GenRootValidator.validate("gen/src", "gen/classes").isOK());
		// A null other root skips the comparison in the two-argument form.
		assertTrue(GenRootValidator.validate("gen/src", null).isOK());
	}

	@Test
	void rootsAreCheckedAgainstTheStoredRootAndTheBuildPath() throws Exception {
		IJavaProject javaProject = createJavaProject("rules");
		XMLBeansPrefs prefs = new XMLBeansPrefs(javaProject.getProject());
		prefs.load();
		// With a null other root, the stored defaults stand in: as a source root, ".xbean_bin" is
		// compared with the class root ".xbean_bin" and fails; the next line does the same for the
		// class root.
		assertTrue(error(GenRootValidator.validate(".xbean_bin", null, true, javaProject, prefs)));
		assertTrue(error(GenRootValidator.validate(".xbean_src", null, false, javaProject, prefs)));
		// "bin/gen" becomes /rules/bin/gen, under the two-segment output /rules/bin, so it fails.
		assertTrue(error(GenRootValidator.validate("bin/gen", null, true, javaProject, prefs)));
		// As a class root, "src" equals the source folder /rules/src and fails, while the same
		// folder passes as a source root.
		assertTrue(error(GenRootValidator.validate("src", ".xbean_src", false, javaProject, prefs)));
		assertTrue(GenRootValidator.validate("src", ".xbean_bin", true, javaProject, prefs).isOK());
		assertTrue(GenRootValidator.validate("classes", ".xbean_src", false, javaProject, prefs).isOK());
	}

	@Test
	void schemaTypeSystemNameMustBeAJavaIdentifier() {
		assertTrue(XMLBeansPrefs.validateSchemaTypeSystemName(XMLBeansPrefs.getDefaultSchemaTypeSystemName("demo")).isOK());
		assertTrue(error(XMLBeansPrefs.validateSchemaTypeSystemName("a b")));
		assertTrue(error(XMLBeansPrefs.validateSchemaTypeSystemName("")));
	}
}
