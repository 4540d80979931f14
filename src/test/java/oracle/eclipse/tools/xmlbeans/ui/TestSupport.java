package oracle.eclipse.tools.xmlbeans.ui;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Projects, widgets and saved settings for the workbench tests.
 */
final class TestSupport {
	static IJavaProject createJavaProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(project.getFullPath().append("src")) },
				project.getFullPath().append("bin"), null);
		return javaProject;
	}

	/** The settings file of the project, as written on disk. */
	static Properties savedPrefs(IProject project) throws Exception {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(project.getLocation()
				.append(".settings/oracle.eclipse.tools.xmlbeans.prefs").toFile())) {
			properties.load(in);
		}
		return properties;
	}

	@SuppressWarnings("unchecked")
	static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
		if (type.isInstance(control) && test.test((T) control))
			return (T) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static Button button(Control root, String text) {
		return find(root, Button.class, b -> text.equals(b.getText()));
	}

	static Button button(Control root, int id) {
		return find(root, Button.class, b -> Integer.valueOf(id).equals(b.getData()));
	}

	/** The label with the given text. */
	static Label label(Control root, String text) {
		return find(root, Label.class, l -> text.equals(l.getText()));
	}

	/** The text field that follows the label with the given text. */
	static Text textAfter(Control root, String labelText) {
		Label label = label(root, labelText);
		Control[] siblings = label.getParent().getChildren();
		return (Text) siblings[Arrays.asList(siblings).indexOf(label) + 1];
	}

	/** Replaces the text as typing it would. */
	static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, null);
	}

	/** Clicks a push button, or sets a check box or radio button, as a user would. */
	static void click(Button button, boolean selected) {
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(selected);
		button.notifyListeners(SWT.Selection, null);
	}

	/** Runs the event loop until the condition holds, for at most 20 seconds. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			if (!Display.getCurrent().readAndDispatch())
				Thread.sleep(20);
		}
		return true;
	}
}
