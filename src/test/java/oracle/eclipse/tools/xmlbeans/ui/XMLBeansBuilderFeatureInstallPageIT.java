/*
 * Drives the page that the facet registers for its install action, inside a non-blocking wizard
 * dialog. It types invalid and then valid roots and checks that Finish and the error message
 * follow. Then it finishes and checks what reached the settings file and the build spec.
 * performFinish does what the facets framework does: it moves the page's state into the config and
 * commits the working copy, which runs the install delegate.
 */
package oracle.eclipse.tools.xmlbeans.ui;

import static oracle.eclipse.tools.xmlbeans.ui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Properties;

import oracle.eclipse.tools.xmlbeans.XMLBeansBuilderFacet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.ui.IFacetWizardPage;
import org.junit.jupiter.api.Test;

/**
 * Adding the XMLBeans builder facet to a new project: the test plays the framework's wizard, with the
 * page registered for the facet's install action and the action's config.
 */
class XMLBeansBuilderFeatureInstallPageIT {
	@Test
	void installPageConfiguresTheNewProject() throws Exception {
		IFacetedProjectWorkingCopy workingCopy = FacetedProjectFramework.createNewProject();
		workingCopy.setProjectName("shop");
		IProjectFacet facet = ProjectFacetsManager.getProjectFacet(XMLBeansBuilderFacet.ID);
		workingCopy.addProjectFacet(facet.getDefaultVersion());
		// Finds the wizardPages extension bound to the facet's install action; get fails the test
		// when none is registered.
		IConfigurationElement pages = Arrays.stream(Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.wst.common.project.facet.ui.wizardPages"))
				.filter(e -> "oracle.eclipse.tools.xmlbeans.builder.install".equals(e.getAttribute("action")))
				.findFirst().get();
		IFacetWizardPage page = (IFacetWizardPage) pages.getChildren("page")[0].createExecutableExtension("class");
		page.setWizardContext(() -> "shop");
		// The page writes into the config held by the working copy's install action, so the
		// committed action sees the page's values.
		page.setConfig(workingCopy.getProjectFacetAction(facet).getConfig());
		Wizard wizard = new Wizard() {
			@Override
			public void addPages() {
				addPage(page);
			}

			@Override
			public boolean performFinish() {
				page.transferStateToConfig();
				try {
					workingCopy.commitChanges(null);
				} catch (CoreException ce) {
					throw new IllegalStateException(ce);
				}
				return true;
			}
		};
		WizardDialog dialog = new WizardDialog(null, wizard);
		// Not blocking on open lets the test go on in the UI thread and drive the widgets itself.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		// Fields are found by their initial default text, so these lookups must come before
		// anything is typed.
		Text genRoot = text(shell, ".xbean_src");
		Text genClassRoot = text(shell, ".xbean_bin");
		Button finish = button(shell, IDialogConstants.FINISH_ID);
		// The type system name field starts as the project name plus "TypeSystem".
		assertNotNull(text(shell, "shopTypeSystem"));

		// Equal roots disable Finish, turn the class root label red and show the same-folder
		// message.
		genRoot.setText("gen");
		genClassRoot.setText("gen");
		assertFalse(finish.isEnabled());
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_RED),
				label(shell, "Class root:").getForeground());
		assertEquals("The generated source root and class root must be different folders.", page.getErrorMessage());
		// An empty class root also keeps Finish disabled.
		genClassRoot.setText("");
		assertFalse(finish.isEnabled());
		genRoot.setText("gen/src");
		genClassRoot.setText("gen/classes");
		assertTrue(finish.isEnabled());
		// Clears the "Validate schemas" check box, which is saved as "false" below.
		click(button(shell, "Validate schemas"), false);
		// Finish runs performFinish, which commits the working copy and so creates the project.
		click(finish, true);

		IProject project = workingCopy.getProject();
		assertTrue(project.exists());
		assertTrue(XMLBeansBuilderFacet.isInstalled(project));
		// Read from the settings file on disk, so these values show that the install delegate
		// flushed the node.
		Properties saved = savedPrefs(project);
		assertEquals("gen/src", saved.get("gen_root"));
		assertEquals("gen/classes", saved.get("default_output"));
		assertEquals("shopTypeSystem", saved.get("schema-type-name"));
		assertEquals("false", saved.get("validate-schemas"));
		assertTrue(Arrays.stream(project.getDescription().getBuildSpec())
				.anyMatch(c -> "oracle.eclipse.tools.xmlbeans.XMLBeansBuilder".equals(c.getBuilderName())));
	}

	/**
	 * The first Text in the shell whose current text equals value, or null.
	 */
	private static Text text(Shell shell, String value) {
		return find(shell, Text.class, t -> value.equals(t.getText()));
	}
}
