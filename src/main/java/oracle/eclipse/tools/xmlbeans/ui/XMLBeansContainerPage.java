/*
 * Offers a single XMLBeans library in the JDT add-library wizard, with no choices: the page shows
 * one explanatory label and returns either the entry being edited or a new container entry built
 * from the initializer's container ID. The entry is null until setSelection has run, so
 * getSelection gives a usable result only after the wizard has called setSelection.
 */
package oracle.eclipse.tools.xmlbeans.ui;

import oracle.eclipse.tools.xmlbeans.XMLBeansContainerInitializer;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPageExtension;
import org.eclipse.jdt.ui.wizards.NewElementWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class XMLBeansContainerPage extends NewElementWizardPage implements
		IClasspathContainerPage, IClasspathContainerPageExtension
{

	private IClasspathEntry entry;

	public XMLBeansContainerPage()
	{
		// The page name is the simple class name. The title, description and label text come from
		// the message bundle that Resources loads.
		super(XMLBeansContainerPage.class.getSimpleName());
		setTitle(Resources.containerPageTitle);
		setDescription(Resources.containerPageDescription);
		setImageDescriptor(JavaPluginImages.DESC_WIZBAN_ADD_LIBRARY);
	}

	@Override
	public IClasspathEntry getSelection()
	{
		return entry;
	}

	@Override
	public void setSelection(IClasspathEntry cpentry) {
		// An entry being edited is kept and returned unchanged by getSelection; the add-library
		// wizard passes null, which becomes a new XMLBeans library entry.
		entry = cpentry != null ? cpentry
				: JavaCore.newContainerEntry(new Path(XMLBeansContainerInitializer.CONTAINER_ID));
	}

	@Override
	public void createControl(Composite parent) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(Resources.containerPageText);
		setControl(label);
	}

	@Override
	public boolean finish() {
		// The page has nothing to validate or commit, so finishing always succeeds, and the wizard
		// reads the result through getSelection.
		return true;
	}

	@Override
	public void initialize(IJavaProject project, IClasspathEntry[] currentEntries) {
	}
	
	private static final class Resources extends NLS
	{
		public static String containerPageTitle;
		public static String containerPageDescription;
		public static String containerPageText;
		
		static
		{
			// Binds each public static String field to the message whose key equals the field's
			// name, in the bundle named by this page's fully qualified class name.
			initializeMessages(XMLBeansContainerPage.class.getName(), Resources.class);
		}
	}
}
