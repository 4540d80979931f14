package oracle.eclipse.tools.common.ui.builder;

import oracle.eclipse.tools.common.builder.BuilderEnabler;
import oracle.eclipse.tools.common.builder.BuilderPathPrefs;
import oracle.eclipse.tools.common.builder.IBuilderPrefs;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.ui.dialogs.PropertyPage;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Property page that sets up a builder on a project: a check box that adds or removes the builder,
 * where the subclass supports it, and a tab folder that the subclass fills with field editors on the
 * builder's project-scoped preferences.
 */
public abstract class BuilderPathPropertyPage extends PropertyPage implements IStatusListener {
	protected TabFolder fFolder;
	protected boolean fHasBuilder;
	protected boolean controlsLoaded;
	private Button fEnableButton;
	private final StatusListener fStatusListener = new StatusListener(this);

	protected abstract String getBuilderId();

	protected abstract String getBuilderName();

	public abstract boolean supportBuilderEnableDisable();

	protected abstract IBuilderPrefs getPreferences();

	protected abstract boolean enableSrcPathOutputs();

	protected abstract BuilderEnabler[] getBuilderEnablers();

	/**
	 * Returns 0 when the UI matches oldPrefs, 1 when it differs and 3 when it differs so that the
	 * project needs a clean build.
	 */
	public abstract int compareSubclassPrefs(BuilderPathPrefs oldPrefs);

	protected abstract void createSubclassControls(TabFolder folder, BuilderPathPrefs oldPrefs);

	/**
	 * Writes the UI's values to the page's preference store.
	 */
	protected abstract void updateSubclassPrefsFromUI(BuilderPathPrefs prefs);

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		fHasBuilder = checkForBuilder();
		if (supportBuilderEnableDisable()) {
			fEnableButton = new Button(composite, SWT.CHECK);
			fEnableButton.setText("Enable " + getBuilderName());
			fEnableButton.setSelection(fHasBuilder);
		}
		fFolder = new TabFolder(composite, SWT.NONE);
		fFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		createSubclassControls(fFolder, (BuilderPathPrefs) getPreferences());
		return composite;
	}

	/**
	 * The field editors read and write the node that the builder's preferences read.
	 */
	@Override
	protected IPreferenceStore doGetPreferenceStore() {
		return getPreferences().getPrefsStore();
	}

	protected IProject getProject() {
		return Adapters.adapt(getElement(), IProject.class);
	}

	protected IJavaProject getJavaProject() {
		return JavaCore.create(getProject());
	}

	/**
	 * True when the builder is in the project's build spec.
	 */
	protected boolean checkForBuilder() {
		try {
			for (ICommand command : getProject().getDescription().getBuildSpec()) {
				if (command.getBuilderName().equals(getBuilderId()))
					return true;
			}
		} catch (CoreException ce) {
			setErrorMessage(ce.getMessage());
		}
		return false;
	}

	protected void enableApplyButton() {
		updateApplyButton();
	}

	@Override
	public boolean statusChanged(String controlId, IStatus status) {
		boolean valid = fStatusListener.statusChanged(controlId, status);
		setValid(valid);
		return valid;
	}

	/**
	 * Adds or removes the builder when the check box and the build spec differ, saves changed settings,
	 * and cleans the project when compareSubclassPrefs asks for it. A failure keeps the page open with
	 * its message.
	 */
	@Override
	public boolean performOk() {
		final IProject project = getProject();
		try {
			if (fEnableButton != null && fEnableButton.getSelection() != checkForBuilder()) {
				fHasBuilder = fEnableButton.getSelection();
				for (BuilderEnabler enabler : getBuilderEnablers())
					enabler.setEnabled(project, fHasBuilder);
			}
			BuilderPathPrefs prefs = (BuilderPathPrefs) getPreferences();
			int changes = compareSubclassPrefs(prefs);
			if (changes != 0) {
				updateSubclassPrefsFromUI(prefs);
				prefs.getPrefsNode().flush();
			}
			if (changes == 3) {
				Job clean = new Job(getBuilderName()) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
							return Status.OK_STATUS;
						} catch (CoreException ce) {
							return ce.getStatus();
						}
					}
				};
				clean.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
				clean.schedule();
			}
		} catch (CoreException | BackingStoreException e) {
			setErrorMessage(e.getMessage());
			return false;
		}
		return true;
	}
}
