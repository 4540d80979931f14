/*
 * Builds the XMLBeans builder's project property page by adding two tabs to the base builder-path
 * page. The first tab edits the source and class output roots, and the second holds the XML
 * options. The page keeps the two GenRootFieldEditor instances and the options composite, loads
 * them the first time the page becomes visible, and writes them back through
 * updateSubclassPrefsFromUI. compareSubclassPrefs compares them with the stored preferences. While
 * its controls exist, the page listens to Java model changes: when this project's classpath
 * changes, it revalidates both roots on the UI thread, because the validator takes the Java
 * project into account.
 */
package oracle.eclipse.tools.xmlbeans.ui;

import oracle.eclipse.tools.common.builder.BuilderEnabler;
import oracle.eclipse.tools.common.builder.BuilderPathPrefs;
import oracle.eclipse.tools.common.builder.IBuilderPrefs;
import oracle.eclipse.tools.common.ui.builder.BuilderPathPropertyPage;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.xmlbeans.GenRootValidator;
import oracle.eclipse.tools.xmlbeans.XMLBeansBuilderFacet;
import oracle.eclipse.tools.xmlbeans.XMLBeansBuilderPlugin;
import oracle.eclipse.tools.xmlbeans.XMLBeansEnabler;
import oracle.eclipse.tools.xmlbeans.XMLBeansPrefs;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ElementChangedEvent;
import org.eclipse.jdt.core.IElementChangedListener;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaElementDelta;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Property page creation for an XMLBeans builder.
 */
public final class XMLBeansPropertyPage extends BuilderPathPropertyPage
		implements IElementChangedListener {
	/**
	 * Shared OK status whose message is the builder name. getStatus(null) returns it, and it is
	 * also passed to the options composite.
	 */
	private static IStatus okStatus = new Status(IStatus.OK,
			"oracle.eclipse.tools.xmlbeans.ui", 0, XMLBeansBuilderPlugin
					.getResourceString("builder-name"), null);

	private XmlOptionsComposite optionsComposite;
	private GenRootFieldEditor genRoot;
	private GenRootFieldEditor genClassRoot;
	private Color errorColor;
	private Hyperlink link;
	private Display display;

	@Override
	protected String getBuilderId() {
		return "oracle.eclipse.tools.xmlbeans.XMLBeansBuilder";
	}

	@Override
	protected String getBuilderName() {
		return XMLBeansBuilderPlugin.getResourceString("builder-name");
	}

	@Override
	public boolean supportBuilderEnableDisable() {
		try {
			// Enable/disable is offered only for projects without the module core nature. If the
			// nature lookup throws, the exception is logged and the method falls through to false.
			return !getProject().hasNature(
					"org.eclipse.wst.common.modulecore.ModuleCoreNature");
		} catch (CoreException ce) {
			LoggingService.logException(XMLBeansBuilderUIPlugin.getDefault(),
					ce);
		}
		return false;
	}

	@Override
	protected IBuilderPrefs getPreferences() {
		// Each call builds a fresh preferences object and loads it from the project before
		// returning it.
		XMLBeansPrefs prefs = new XMLBeansPrefs(getProject());
		prefs.load();
		return prefs;
	}

	@Override
	protected boolean enableSrcPathOutputs() {
		return false;
	}

	@Override
	protected BuilderEnabler[] getBuilderEnablers() {
		return new BuilderEnabler[] { new XMLBeansEnabler() };
	}

	@Override
	public int compareSubclassPrefs(BuilderPathPrefs oldPrefs) {
		XMLBeansPrefs xbeansPrefs = (XMLBeansPrefs) oldPrefs;
		boolean prefsChanged = false;
		boolean cleanRequired = false;
		// Before the tabs are built, the editors do not exist, so nothing can differ and the
		// method reports no change.
		if (genRoot == null || genClassRoot == null || optionsComposite == null)
			return 0;
		// The stored root is read with its default, so a project that never saved it compares as
		// ".xbean_src".
		if (!xbeansPrefs.getPrefsNode()
				.get("gen_root", ".xbean_src")
				.equals(genRoot.getStringValue()))
		{
			prefsChanged = true;
			cleanRequired = true;
		}
		if (!xbeansPrefs.getPrefsNode()
				.get("default_output", ".xbean_bin")
				.equals(genClassRoot.getStringValue()))
		{
			prefsChanged = true;
			cleanRequired = true;
		}
		// A non-zero result from the options tab takes precedence over the root comparison. For
		// example, if only the source root changed from ".xbean_src" to "gen", the options return
		// 0, both flags are set, and 3 is returned.
		int optionsResult = optionsComposite.comparePrefs(xbeansPrefs);
		if (optionsResult != 0)
			return optionsResult;
		if (prefsChanged) {
			if (cleanRequired)
				return 3;
			return 1;
		}
		return 0;
	}

	@Override
	protected void createSubclassControls(TabFolder folder,
			BuilderPathPrefs oldPrefs) {
		// errorColor must be set before the roots tab is built, because addGenRootControl passes
		// it into each editor.
		errorColor = folder.getDisplay().getSystemColor(SWT.COLOR_RED);
		addGeneratedRootsTab(folder, (XMLBeansPrefs) oldPrefs);
		// The display is captured here so that elementChanged, which may be notified on another
		// thread, can post work to the UI thread.
		display = getShell().getDisplay();
		// The listener is registered only after both root editors exist, because its runnable
		// dereferences them. dispose removes it again.
		JavaCore.addElementChangedListener(this);
		addXmlOptionsTab(folder);
	}

	@Override
	public void dispose() {
		// Unregistering first stops events from reaching a page whose widgets are being disposed.
		JavaCore.removeElementChangedListener(this);
		super.dispose();
	}

	@Override
	public void elementChanged(ElementChangedEvent event) {
		if (event.getType() != ElementChangedEvent.POST_CHANGE)
			return;
		if (classpathChanged(event.getDelta())) {
			// asyncExec defers the revalidation to the UI thread, where the editors' text controls
			// can be read and the label colours changed.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (checkForBuilder()) {
						genRoot.validateAndUpdateStatus();
						genClassRoot.validateAndUpdateStatus();
					}
				}
			});
		}
	}

	/**
	 * Walks a Java element delta and reports true when this page's project had its classpath
	 * changed.
	 */
	private boolean classpathChanged(IJavaElementDelta delta) {
		int kind = delta.getKind();
		if (kind == IJavaElementDelta.CHANGED) {
			int flags = delta.getFlags();
			IJavaElement element = delta.getElement();
			// For the model root, recurse into each changed child, returning on the first project
			// that matches.
			if (element instanceof IJavaModel) {
				if ((flags & IJavaElementDelta.F_CHILDREN) == IJavaElementDelta.F_CHILDREN) {
					IJavaElementDelta[] children = delta.getChangedChildren();
					for (int i = 0; i < children.length; i++) {
						if (classpathChanged(children[i]))
							return true;
					}
				}
			} else if (element instanceof IJavaProject) {
				IJavaProject jproject = (IJavaProject) element;
				IProject eventProject = jproject.getProject();
				if (eventProject.equals(getProject())) {
					if ((flags & IJavaElementDelta.F_CLASSPATH_CHANGED) != 0) {
						// classpath changed for this project
						return true;
					} else {
						// When the classpath flag is not set, the .classpath file itself may still
						// have been edited. It appears among the project's resource deltas with
						// the project-relative path ".classpath".
						IResourceDelta[] deltas = delta.getResourceDeltas();
						if (deltas != null) {
							for (int i = 0; i < deltas.length; i++) {
								if (deltas[i].getProjectRelativePath()
										.toString().equals(".classpath"))
									return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void performDefaults() {
		super.performDefaults();
		if (genRoot != null || genClassRoot != null || optionsComposite != null) {
			// Reset both roots to the same defaults that compareSubclassPrefs and
			// addGeneratedRootsTab use, then reset the options tab.
			genRoot.setStringValue(".xbean_src");
			genClassRoot.setStringValue(".xbean_bin");
			optionsComposite.performDefaults();
		}
		// Called after the reset so the changed values can be applied.
		enableApplyButton();
	}

	private void addGeneratedRootsTab(TabFolder folder, XMLBeansPrefs oldPrefs) {
		Composite container = new Composite(folder, SWT.NONE);
		container.setLayout(new GridLayout());
		Composite parent = new Composite(container, SWT.NONE);
		int numCols = 3;
		// A three-column grid holds the label, the text field and the change button of each
		// directory editor. The overview label spans all three columns and wraps at about 400
		// pixels.
		parent.setLayout(new GridLayout(numCols, false));
		TabItem tab = new TabItem(folder, SWT.NONE);
		tab.setControl(container);
		tab.setText(XMLBeansBuilderUIPlugin
				.getResourceString("generated-roots-prefs"));
		Label overview = new Label(parent, SWT.WRAP | SWT.LEFT
				| SWT.SHADOW_OUT);
		GridData gd = new GridData();
		gd.horizontalSpan = numCols;
		gd.verticalSpan = 1;
		gd.widthHint = 400;
		overview.setLayoutData(gd);
		overview.setText(XMLBeansBuilderUIPlugin
				.getResourceString("gen-root-path-overview"));
		// The source root has no other root to compare against (null), while the class root below
		// receives genRoot. This lets the validator check the two roots against each other.
		genRoot = addGenRootControl(oldPrefs, null, parent, true, "gen_root",
				".xbean_src",
				XMLBeansBuilderUIPlugin.getResourceString("gen-root"),
				XMLBeansBuilderUIPlugin.getResourceString("invalid-gen-root"),
				XMLBeansBuilderUIPlugin.getResourceString("set-gen-root"),
				numCols, getProject());
		genClassRoot = addGenRootControl(oldPrefs, genRoot, parent, false,
				"default_output",
				".xbean_bin",
				XMLBeansBuilderUIPlugin.getResourceString("gen-class-root"),
				XMLBeansBuilderUIPlugin
						.getResourceString("invalid-gen-class-root"),
				XMLBeansBuilderUIPlugin
						.getResourceString("set-gen-class-root"), numCols,
				getProject());
	}

	private void addXmlOptionsTab(TabFolder folder) {
		optionsComposite = new XmlOptionsComposite(this, folder,
				getPreferenceStore(), this, okStatus, errorColor, getProject()
						.getName());
		optionsComposite.createControls();
		TabItem tab = new TabItem(folder, SWT.NONE);
		tab.setControl(optionsComposite);
		tab.setText(XMLBeansBuilderUIPlugin
				.getResourceString("xmloptions-prefs"));
	}

	private GenRootFieldEditor addGenRootControl(XMLBeansPrefs prefs,
			DirectoryFieldEditor otherGenRoot, Composite composite,
			boolean srcRoot, String prefName, String defaultRoot, String label,
			String unspecifiedErrorMessage, String changeText, int numCols,
			IProject project)
	{
		// An empty stored value is replaced with the default before the editor is created, so the
		// load inside initFieldEditor shows, for example, ".xbean_src" rather than a blank field.
		if (getPreferenceStore().getString(prefName).equals(""))
			getPreferenceStore().setValue(prefName, defaultRoot);
		GenRootFieldEditor genRoot = new GenRootFieldEditor(prefName, label,
				composite, otherGenRoot, prefs, srcRoot, getJavaProject(),
				errorColor, this);
		// A blank field is rejected and shows unspecifiedErrorMessage.
		genRoot.setEmptyStringAllowed(false);
		genRoot.setErrorMessage(unspecifiedErrorMessage);
		genRoot.setChangeButtonText(changeText);
		initFieldEditor(genRoot, composite, numCols);
		return genRoot;
	}

	/**
	 * Convenience class to encapsulate data and UI specific to the "generated
	 * roots" tab in the property pages.
	 */
	private static class GenRootFieldEditor extends DirectoryFieldEditor {
		private DirectoryFieldEditor otherGenRoot;
		private XMLBeansPrefs prefs;
		private boolean srcRoot;
		private IJavaProject javaProject;
		private Color errorColor;
		private XMLBeansPropertyPage xbeansPropPage;

		private GenRootFieldEditor(String prefName, String label,
				Composite composite, DirectoryFieldEditor otherGenRoot, XMLBeansPrefs prefs,
				boolean srcRoot, IJavaProject javaProject, Color errorColor,
				XMLBeansPropertyPage xbeansPropPage) {
			super(prefName, label, composite);
			this.otherGenRoot = otherGenRoot;
			this.prefs = prefs;
			this.srcRoot = srcRoot;
			this.javaProject = javaProject;
			this.errorColor = errorColor;
			this.xbeansPropPage = xbeansPropPage;
		}

		@Override
		public void setValidateStrategy(int strategy) {
			// Whatever strategy is requested, the editor validates on every key stroke.
			super.setValidateStrategy(VALIDATE_ON_KEY_STROKE);
		}

		/**
		 * Used by the classpath listener to revalidate outside normal editing. An ERROR status is
		 * shown, and OK clears any error. Other severities, including the CANCEL that validate
		 * returns once the text widget is gone, leave the current display unchanged.
		 */
		public void validateAndUpdateStatus() {
			IStatus status = validate();
			if (status.getSeverity() == IStatus.ERROR) {
				String msg = status.getMessage();
				setErrorMessage(msg);
				showErrorMessage(msg);
			} else if (status.getSeverity() == IStatus.OK) {
				clearErrorMessage();
			}
		}

		@Override
		protected boolean doCheckState() {
			// The JFace validity check. It validates the raw text against the other root, then
			// records the validator's message so the editor can display it when the state is
			// invalid.
			String genRootStr = getTextControl().getText();
			String otherGenRootStr = null;
			if (otherGenRoot != null)
				otherGenRootStr = otherGenRoot.getStringValue();
			IStatus status = GenRootValidator.validate(genRootStr,
					otherGenRootStr, srcRoot, javaProject, prefs);
			if (status.getSeverity() == IStatus.ERROR) {
				setErrorMessage(status.getMessage());
				return false;
			}
			return true;
		}

		private IStatus validate() {
			Text text = getTextControl();
			// The async revalidation can run after the page's widgets are disposed. CANCEL then
			// signals that there is nothing to check.
			if (text == null || text.isDisposed()) {
				return Status.CANCEL_STATUS;
			} else {
				String genRootStr = text.getText();
				String otherGenRootStr = null;
				if (otherGenRoot != null)
					otherGenRootStr = otherGenRoot.getStringValue();
				return GenRootValidator.validate(genRootStr, otherGenRootStr,
						srcRoot, javaProject, prefs);
			}
		}

		@Override
		protected void showErrorMessage(String msg) {
			// Reports the error to the page, keyed by preference name so each editor's status is
			// tracked separately, and tints the label red.
			xbeansPropPage.statusChanged(getPreferenceName(),
					getStatus(msg));
			getLabelControl().setBackground(errorColor);
		}

		@Override
		protected void clearErrorMessage() {
			// Reports the shared OK status for this preference and restores the label's default
			// background.
			xbeansPropPage.statusChanged(getPreferenceName(),
					getStatus(null));
			getLabelControl().setBackground(null);
		}

		protected String changePressed() {
			IContainer container;

			DirectoryDialog dirDialog = new DirectoryDialog(getShell());
			// The dialog opens at the project's file-system location.
			String filterPath = javaProject.getProject().getLocation()
					.toPortableString();
			dirDialog.setFilterPath(filterPath);
			String selectedDir = dirDialog.open();
			if (selectedDir != null) {
				IPath path = new Path(selectedDir);
				// Only absolute paths inside the project's location pass, so the selection maps to
				// a workspace container. For example, with project p located at /w/p, choosing
				// /w/p/gen gives full path /p/gen, which is returned as "gen".
				if (checkPath(path)) {
					container = ResourcesPlugin.getWorkspace().getRoot()
							.getContainerForLocation(path);

					// if we got a container within the project, then return
					// its project relative path
					IPath workspaceRelativePath = container.getFullPath();
					if (javaProject.getProject().getFullPath()
							.isPrefixOf(workspaceRelativePath)) {
						return workspaceRelativePath.removeFirstSegments(1)
								.toPortableString();
					}
					
					// When the container is not under the project's workspace path, the
					// workspace-relative path is returned unchanged.
					return workspaceRelativePath.toPortableString();
				}
			}
			return null;
		}

		protected boolean checkPath(IPath path) {
			// Relative paths are accepted as they are. An absolute path outside the project
			// location is refused with an error dialog, and changePressed then returns null, which
			// leaves the field unchanged.
			if (path.isAbsolute()
					&& !javaProject.getProject().getLocation().isPrefixOf(path)) {
				MessageBox message = new MessageBox(getShell(), SWT.ICON_ERROR
						| SWT.OK);
				message.setMessage(XMLBeansBuilderPlugin
						.getResourceString("path-not-in-project"));
				message.open();
				return false;
			}
			return true;
		}

		@Override
		public void store() {
			// FieldEditor.store would reset the preference to its default while the editor
			// presents the default value. Calling doStore always writes the text that is shown.
			doStore();
		}
	}

	protected BooleanFieldEditor addBooleanFieldEditor(Composite composite,
			final String prefName, boolean defaultValue, String label,
			int numCols) {
		// The default is registered in the store so that loading an unset key gives defaultValue.
		getPreferenceStore().setDefault(prefName, defaultValue);
		BooleanFieldEditor editor = new BooleanFieldEditor(prefName, label,
				composite) {
			@Override
			protected void showErrorMessage(String msg) {
				// Like the root editors, errors are reported to the page under prefName, and the
				// label is tinted red.
				statusChanged(prefName, getStatus(msg));
				getLabelControl().setBackground(errorColor);
			}

			@Override
			protected void clearErrorMessage() {
				statusChanged(prefName, getStatus(null));
				getLabelControl().setBackground(null);
			}

			@Override
			public void store() {
				doStore();
			}
		};
		initFieldEditor(editor, composite, numCols);
		return editor;
	}

	/**
	 * Maps null to the shared OK status. Any other message becomes a new ERROR status carrying
	 * that message.
	 */
	private static IStatus getStatus(String msg) {
		if (msg == null)
			return okStatus;
		return new Status(IStatus.ERROR, "oracle.eclipse.tools.xmlbeans.ui",
				0, msg, null);
	}

	private void initFieldEditor(FieldEditor editor, Composite parent,
			int numColumns) {
		// Order matters here: the page and the store must be set before fillIntoGrid creates the
		// controls, and load runs last so that it reads the store into the controls that now
		// exist.
		editor.setPage(this);
		editor.setPreferenceStore(getPreferenceStore());
		editor.fillIntoGrid(parent, numColumns);
		editor.load();
	}

	@Override
	protected void updateSubclassPrefsFromUI(BuilderPathPrefs prefs) {
		// Writes both root values into the preference store, then lets the options tab copy its
		// values into the store.
		genRoot.store();
		genClassRoot.store();
		optionsComposite.updatePrefsFromUI();
	}

	/**
	 * Ok has been hit, updated builder enablement if necessary and build path info.
	 */
	@Override
	public boolean performOk() {
		// A null folder means the tabs were never created, so there is nothing to save.
		if (fFolder == null) {
			return true;
		}

		try {
			IFacetedProject facetedProject = ProjectFacetsManager
					.create(getProject());

			if (facetedProject != null) {
				boolean hasFacet = checkForFacet();

				// When a faceted project's facet state already matches fHasBuilder, the base page
				// saves directly. Otherwise fHasBuilder is updated to the facet state first, and
				// the link is hidden while the facet is installed.
				if (hasFacet == fHasBuilder) {
					return super.performOk();
				}

				fHasBuilder = hasFacet;
				if (link != null && !link.isDisposed()) {
					link.setVisible(!hasFacet);
				}
			}
		} catch (CoreException ce) {
			// A failure to read the facets is logged, and the preferences are still saved.
			LoggingService.logException(XMLBeansBuilderUIPlugin.getDefault(),
					ce);
		}

		return super.performOk();
	}

	/**
	 * Load the property values the first time the page is becomes visible.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Values are loaded once, on the first showing after all three editors exist. Later
		// showings keep whatever the user has typed.
		if (visible && !controlsLoaded) {
			if (genRoot != null && genClassRoot != null
					&& optionsComposite != null) {
				genRoot.load();
				genClassRoot.load();
				optionsComposite.load();
				controlsLoaded = true;
			}
		}
		if (link != null && !link.isDisposed()) {
			// The link is visible only while the project lacks the builder.
			link.setVisible(!fHasBuilder);
		}
	}

	private boolean checkForFacet() {
		return XMLBeansBuilderFacet.isInstalled(getProject());
	}
}
