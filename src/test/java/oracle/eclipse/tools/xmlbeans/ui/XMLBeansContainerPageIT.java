/*
 * Drives JDT's classpath container wizard for the XMLBeans library on the UI thread. Each test
 * posts an asyncExec runnable before calling a BuildPathDialogAccess method, because that call
 * opens a modal wizard and blocks until it closes. The runnable runs inside the wizard's event
 * loop, finds the shell whose data is a WizardDialog, works its widgets and presses Finish so the
 * call can return. One test edits an existing container entry and checks the page text; the other
 * adds the library and checks that its jar resolves.
 */
package oracle.eclipse.tools.xmlbeans.ui;

import static oracle.eclipse.tools.xmlbeans.ui.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.BuildPathDialogAccess;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Adding and editing the XMLBeans library through JDT's container wizard.
 */
class XMLBeansContainerPageIT {
	@Test
	void editingTheLibraryEntryShowsThePageAndKeepsTheEntry() throws Exception {
		IJavaProject javaProject = createJavaProject("lib");
		IClasspathEntry entry = JavaCore.newContainerEntry(new Path("oracle.eclipse.tools.xmlbeans.XMLBEANS_CONTAINER"));
		// Keeps only the project's first raw entry and appends the container, so the entry being
		// edited is already on the classpath.
		IClasspathEntry[] classpath = { javaProject.getRawClasspath()[0], entry };
		javaProject.setRawClasspath(classpath, null);
		// A one-element array, because the lambda cannot assign a local; it carries what the page
		// showed out of the runnable.
		String[] shown = new String[1];
		Display.getCurrent().asyncExec(() -> {
			Shell wizard = Arrays.stream(Display.getCurrent().getShells())
					.filter(s -> s.getData() instanceof WizardDialog).findFirst().get();
			IWizardPage page = ((WizardDialog) wizard.getData()).getCurrentPage();
			shown[0] = page.getTitle() + "|" + page.getDescription() + "|"
					+ (label(wizard, "The XMLBeans library has no settings.") != null);
			click(button(wizard, IDialogConstants.FINISH_ID), true);
		});
		IClasspathEntry edited = BuildPathDialogAccess.configureContainerEntry(null, entry, javaProject, classpath);
		assertEquals("XMLBeans Library|The XMLBeans runtime library used by the XMLBeans builder.|true", shown[0]);
		// The page has no settings, so Finish hands back an entry equal to the one passed in.
		assertEquals(entry, edited);
	}

	@Test
	void addingTheLibraryPutsTheXMLBeansJarsOnTheClasspath() throws Exception {
		IJavaProject javaProject = createJavaProject("addlib");
		Display.getCurrent().asyncExec(() -> {
			Shell wizard = Arrays.stream(Display.getCurrent().getShells())
					.filter(s -> s.getData() instanceof WizardDialog).findFirst().get();
			List types = find(wizard, List.class, l -> true);
			types.setSelection(Arrays.asList(types.getItems()).indexOf("XMLBeans Library"));
			// setSelection alone sends no Selection event, so one is sent by hand for the wizard
			// to take the library type before Next.
			types.notifyListeners(SWT.Selection, null);
			click(button(wizard, IDialogConstants.NEXT_ID), true);
			click(button(wizard, IDialogConstants.FINISH_ID), true);
		});
		IClasspathEntry[] added = BuildPathDialogAccess.chooseContainerEntries(null, javaProject, javaProject.getRawClasspath());
		assertNotNull(added);
		javaProject.setRawClasspath(new IClasspathEntry[] { javaProject.getRawClasspath()[0], added[0] }, null);
		// Passes when some resolved entry names an existing file whose name starts with xmlbeans-.
		assertTrue(Arrays.stream(javaProject.getResolvedClasspath(false))
				.anyMatch(e -> e.getPath().lastSegment().startsWith("xmlbeans-") && e.getPath().toFile().isFile()));
	}
}
