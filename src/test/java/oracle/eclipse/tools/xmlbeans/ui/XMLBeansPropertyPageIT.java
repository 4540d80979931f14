/*
 * Opens the project property dialog on the XMLBeans page without blocking, drives its widgets
 * through the TestSupport helpers, then reads back what was stored. The first test covers root
 * validation, the option buttons and the namespace list, then checks the saved keys and that
 * Restore Defaults undoes them. The second toggles the builder in .project and watches OK follow
 * classpath changes. The third checks compareSubclassPrefs against freshly loaded prefs.
 */
package oracle.eclipse.tools.xmlbeans.ui;

import static oracle.eclipse.tools.xmlbeans.ui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import oracle.eclipse.tools.xmlbeans.XMLBeansPrefs;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.jupiter.api.Test;

/**
 * Project > Properties > XMLBeans Builder on a Java project, through the property dialog.
 */
class XMLBeansPropertyPageIT {
	/**
	 * The builder id, looked for as plain text in the project's .project file.
	 */
	private static final String BUILDER = "oracle.eclipse.tools.xmlbeans.XMLBeansBuilder";
	private static final String PAGE = "oracle.eclipse.tools.xmlbeans.ui.XMLBeansPropertyPage";

	private static PreferenceDialog open(IProject project) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(null, project, PAGE, null, null);
		// Without this, open would run the dialog's event loop and not return until the dialog
		// closed, so the test could never reach the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	@Test
	void editsAreValidatedAndSavedToTheProjectSettings() throws Exception {
		IProject project = createJavaProject("demo").getProject();
		PreferenceDialog dialog = open(project);
		Shell shell = dialog.getShell();
		Text srcRoot = textAfter(shell, "Source root:");
		Button ok = button(shell, IDialogConstants.OK_ID);
		assertEquals(".xbean_src", srcRoot.getText());
		assertEquals(".xbean_bin", textAfter(shell, "Class root:").getText());
		assertEquals("demoTypeSystem", textAfter(shell, "Schema type system name:").getText());

		// An empty source root disables OK. A source root equal to the class root also disables
		// it, sets the page error and paints the label red.
		type(srcRoot, "");
		assertFalse(ok.isEnabled());
		type(srcRoot, ".xbean_bin");
		assertFalse(ok.isEnabled());
		assertEquals("The generated source root and class root must be different folders.",
				((XMLBeansPropertyPage) dialog.getSelectedPage()).getErrorMessage());
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_RED), label(shell, "Source root:").getBackground());
		type(srcRoot, "gen/src");
		assertTrue(ok.isEnabled());
		// Selects another page and then this one again, to show that the typed root survives a
		// page switch.
		for (String id : new String[] { "org.eclipse.ui.propertypages.info.file", PAGE })
			dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().find(id)));
		assertEquals("gen/src", srcRoot.getText());

		click(button(shell, "Skip annotations"), true);
		click(button(shell, "1.5"), false);
		click(button(shell, "1.4"), true);
		String[] refused = new String[1];
		// Posted before Add is clicked, because Add opens the modal Namespace to Ignore dialog and
		// does not return until it closes. The runnable first types a value with a space and
		// records whether a not-a-URI message showed with OK disabled, then enters a valid URN and
		// confirms.
		Display.getCurrent().asyncExec(() -> {
			Shell input = Arrays.stream(Display.getCurrent().getShells())
					.filter(s -> "Namespace to Ignore".equals(s.getText())).findFirst().get();
			Text uri = find(input, Text.class, t -> true);
			uri.setText("a b");
			refused[0] = find(input, Text.class, t -> t.getText().startsWith("'a b' is not a URI")) != null
					&& !button(input, IDialogConstants.OK_ID).isEnabled() ? "refused" : "accepted";
			uri.setText("urn:demo:a");
			click(button(input, IDialogConstants.OK_ID), true);
		});
		click(button(shell, JFaceResources.getString("ListEditor.add")), true);
		assertEquals("refused", refused[0]);
		click(ok, true);

		Properties saved = savedPrefs(project);
		assertEquals("gen/src", saved.get("gen_root"));
		assertEquals("true", saved.get("skip-annotations"));
		assertEquals("1.4", saved.get("java-version"));
		assertEquals("urn:demo:a", saved.get("namespaces-to-ignore-dups"));

		shell = open(project).getShell();
		assertEquals("gen/src", textAfter(shell, "Source root:").getText());
		assertTrue(button(shell, "Skip annotations").getSelection());
		// Restore Defaults followed by OK must overwrite every edited value; the option defaults
		// are only checked to differ from the edited ones.
		click(button(shell, JFaceResources.getString("defaults")), true);
		click(button(shell, IDialogConstants.OK_ID), true);
		saved = savedPrefs(project);
		assertEquals(".xbean_src", saved.get("gen_root"));
		assertNotEquals("true", saved.get("skip-annotations"));
		assertNotEquals("1.4", saved.get("java-version"));
		assertNotEquals("urn:demo:a", saved.get("namespaces-to-ignore-dups"));
	}

	@Test
	void checkBoxTogglesTheBuilderAndClasspathChangesRevalidateTheRoots() throws Exception {
		IJavaProject javaProject = createJavaProject("toggle");
		IProject project = javaProject.getProject();
		// A faceted project without the XMLBeans facet, so that the builder and the facet disagree.
		ProjectFacetsManager.create(project, true, null);
		Shell shell = open(project).getShell();
		click(button(shell, "Enable XMLBeans Builder"), true);
		click(button(shell, IDialogConstants.OK_ID), true);
		// Ticking the check box and pressing OK adds the builder to the project's build spec,
		// checked as text in .project.
		assertTrue(new String(Files.readAllBytes(project.getFile(".project").getLocation().toFile().toPath())).contains(BUILDER));

		shell = open(project).getShell();
		Button ok = button(shell, IDialogConstants.OK_ID);
		assertTrue(ok.isEnabled());
		// Moving the Java output folder onto the class root makes the roots clash. The page reacts
		// to the classpath change later, so waitFor polls until OK turns off and, below, on again.
		javaProject.setOutputLocation(project.getFullPath().append(".xbean_bin"), null);
		assertTrue(waitFor(() -> !ok.isEnabled()));
		javaProject.setOutputLocation(project.getFullPath().append("bin"), null);
		assertTrue(waitFor(ok::isEnabled));
		type(textAfter(shell, "Class root:"), "gen/classes");
		// Turning the builder off removes it from .project, yet the new class root is still saved
		// under default_output.
		click(button(shell, "Enable XMLBeans Builder"), false);
		click(ok, true);
		assertFalse(new String(Files.readAllBytes(project.getFile(".project").getLocation().toFile().toPath())).contains(BUILDER));
		assertEquals("gen/classes", savedPrefs(project).get("default_output"));
	}

	@Test
	void changedRootsAndOptionsAskForACleanBuild() throws Exception {
		IProject project = createJavaProject("compare").getProject();
		PreferenceDialog dialog = open(project);
		XMLBeansPropertyPage page = (XMLBeansPropertyPage) dialog.getSelectedPage();
		Shell shell = dialog.getShell();
		XMLBeansPrefs prefs = new XMLBeansPrefs(project);
		prefs.load();
		// Gives 0 while the page matches the loaded prefs. A new class root gives 3, and after the
		// class root is set back, clicking Validate schemas still gives 3.
		assertEquals(0, page.compareSubclassPrefs(prefs));
		type(textAfter(shell, "Class root:"), "classes");
		assertEquals(3, page.compareSubclassPrefs(prefs));
		type(textAfter(shell, "Class root:"), ".xbean_bin");
		click(button(shell, "Validate schemas"), false);
		assertEquals(3, page.compareSubclassPrefs(prefs));
		dialog.close();
	}
}
