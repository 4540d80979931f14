/*
 * Shows XMLBeans build settings as JFace field editors bound to one preference store, and reports
 * edits through a status listener instead of the dialog page's message area. Every editor field
 * stays null until createControls runs, so the other public methods need it to have been called
 * first. Radio-group and list edits are also copied into an in-memory map keyed by preference
 * name. comparePrefs reads the boolean and string editors directly, but reads the radio and list
 * choices from that map. updatePrefsFromUI writes every editor back to the store, load re-reads
 * the store, and performDefaults resets the editors.
 */
package oracle.eclipse.tools.xmlbeans.ui;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.eclipse.tools.common.ui.builder.IStatusListener;
import oracle.eclipse.tools.xmlbeans.XMLBeansPrefs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class XmlOptionsComposite extends Composite {
	private StringFieldEditor schemaTypeName;
	private BooleanFieldEditor validateSchemas;
	private RadioGroupFieldEditor resolveURIs;
	private RadioGroupFieldEditor javaVersion;
	private BooleanFieldEditor uniqueParticleAttribution;
	private BooleanFieldEditor particleValidRestriction;
	private BooleanFieldEditor skipAnnotations;
	private BooleanFieldEditor includeClasspathContributions;
	private ListEditor namespacesToIgnore;
	private IStatusListener fStatusListener;
	private IPreferenceStore fPrefStore;
	private IStatus fOkStatus;
	private DialogPage fPage;
	private Color fErrorColor;
	private String fProjectName;
	/**
	 * Holds the latest UI value of "uri-resolution", "java-version" and
	 * "namespaces-to-ignore-dups". An absent key means that setting has not been changed or
	 * painted yet, and comparePrefs then treats it as unchanged.
	 */
	private Map<String, Object> prefValues = new HashMap<String, Object>();

	/**
	 * Only stores its collaborators; no child controls exist until createControls is called.
	 */
	public XmlOptionsComposite(DialogPage page, Composite parent, IPreferenceStore prefStore, IStatusListener statusListener, IStatus okStatus,
			Color errorColor, String projectName) {
		super(parent, SWT.NONE);

		this.fStatusListener = statusListener;
		this.fPrefStore = prefStore;
		this.fOkStatus = okStatus;
		this.fPage = page;
		this.fErrorColor = errorColor;
		this.fProjectName = projectName;

	}

	/**
	 * Returns 0 when nothing differs. Every branch below sets both flags together, so any
	 * difference yields 3.
	 */
	public int comparePrefs(XMLBeansPrefs oldPrefs) {
		// Compares the values shown in the UI against the stored prefs.
		IEclipsePreferences prefsNode = oldPrefs.getPrefsNode();
		boolean prefsChanged = false;
		boolean cleanRequired = false;

		// Schema Type Name
		if (!schemaTypeName.getStringValue().equals(oldPrefs.getTypeSystemName())) {
			prefsChanged = true;
			cleanRequired = true;
		}
		// Validate Schemas
		if (validateSchemas.getBooleanValue() != prefsNode.getBoolean("validate-schemas", true)) {
			prefsChanged = true;
			cleanRequired = true;
		}
		// URI Resolution
		String currentURIResolution = prefsNode.get("uri-resolution", "wtp-uri-resolver");
		// A null value means the radio group has sent no VALUE event and performDefaults has not
		// run. For example, picking "no-download" while the stored value is "wtp-uri-resolver"
		// makes this comparison differ and sets both flags.
		String uiValue = (String) prefValues.get("uri-resolution");
		if (uiValue != null && !currentURIResolution.equals(uiValue)) {
			prefsChanged = true;
			cleanRequired = true;
		}
		// Java Version
		String currentJavaVersion = prefsNode.get("java-version", "1.5");
		uiValue = (String) prefValues.get("java-version");
		if (uiValue != null && !currentJavaVersion.equals(uiValue)) {
			prefsChanged = true;
			cleanRequired = true;
		}
		// Unique Particle Attribution
		if (uniqueParticleAttribution.getBooleanValue() != prefsNode.getBoolean("unique-particle-attribution", true)) {
			prefsChanged = true;
			cleanRequired = true;
		}
		// Particle Valid Restriction
		if (particleValidRestriction.getBooleanValue() != prefsNode.getBoolean("particle-valid-restriction", true)) {
			prefsChanged = true;
			cleanRequired = true;
		}
		// Skip Annotations
		if (skipAnnotations.getBooleanValue() != prefsNode.getBoolean("skip-annotations", false)) {
			prefsChanged = true;
			cleanRequired = true;
		}
		// includeClasspathContributions
		if (includeClasspathContributions.getBooleanValue() != prefsNode.getBoolean("include-classpath-contributions", false)) {
			prefsChanged = true;
			cleanRequired = true;
		}
		// Namespaces to Ignore for Dups
		String currentNamespaces = prefsNode.get("namespaces-to-ignore-dups", "");
		uiValue = (String) prefValues.get("namespaces-to-ignore-dups");
		if (uiValue != null && !currentNamespaces.equals(uiValue)) {
			prefsChanged = true;
			cleanRequired = true;
		}

		if (prefsChanged) {
			if (cleanRequired) {
				return 3;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * Each add* helper registers a default, lays its editor across both grid columns and loads the
	 * current value. The field editors are therefore usable as soon as this returns.
	 */
	public void createControls() {
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		setLayout(layout);
		final int numCols = 2;

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		layout = new GridLayout(numCols, false);
		composite.setLayout(layout);

		// Schema Type System Name
		schemaTypeName = addStringFieldEditor(composite, "schema-type-name", XMLBeansPrefs
				.getDefaultSchemaTypeSystemName(fProjectName), false, XMLBeansBuilderUIPlugin.getResourceString("schema-type-name"),
				XMLBeansBuilderUIPlugin.getResourceString("invalid-schema-type-name"), new IInputValidator() {
					// Only ERROR severity blocks the entry; a status of any other severity is
					// accepted by returning null.
					public String isValid(String newText) {
						IStatus status = XMLBeansPrefs.validateSchemaTypeSystemName(newText);
						if (status.getSeverity() == IStatus.ERROR) {
							return status.getMessage();
						}
						return null;
					}
				}, numCols);

		// Validate Schemas
		validateSchemas = addBooleanFieldEditor(composite, "validate-schemas", true, XMLBeansBuilderUIPlugin
				.getResourceString("validate-schemas"), numCols);

		// Resolve URIs
		resolveURIs = addRadioGroupFieldEditor(composite, "uri-resolution", XMLBeansBuilderUIPlugin
				.getResourceString("uri-resolution"), "wtp-uri-resolver", new String[][] {
				{ XMLBeansBuilderUIPlugin.getResourceString("no-download"), "no-download" },
				{ XMLBeansBuilderUIPlugin.getResourceString("download-network-urls"), "download-network-urls" },
				{ XMLBeansBuilderUIPlugin.getResourceString("wtp-uri-resolver"), "wtp-uri-resolver" } }, numCols);

		// Java Version
		javaVersion = addRadioGroupFieldEditor(composite, "java-version", XMLBeansBuilderUIPlugin
				.getResourceString("java-version"), "1.5", new String[][] {
				{ "1.4", "1.4" }, { "1.5", "1.5" } }, numCols);

		// Unique Particle Attribution
		uniqueParticleAttribution = addBooleanFieldEditor(composite, "unique-particle-attribution", true, XMLBeansBuilderUIPlugin
				.getResourceString("unique-particle-attribution"), numCols);

		// Particle Valid Restriction
		particleValidRestriction = addBooleanFieldEditor(composite, "particle-valid-restriction", true, XMLBeansBuilderUIPlugin
				.getResourceString("particle-valid-restriction"), numCols);

		// Skip Annotations
		skipAnnotations = addBooleanFieldEditor(composite, "skip-annotations", false, XMLBeansBuilderUIPlugin
				.getResourceString("skip-annotations"), numCols);

		// includeClasspathContributions
		includeClasspathContributions = addBooleanFieldEditor(composite, "include-classpath-contributions", false, XMLBeansBuilderUIPlugin
				.getResourceString("include-classpath-contributions"), numCols);

		// Namespaces to ignore for dups
		namespacesToIgnore = addListEditor(composite, "namespaces-to-ignore-dups", XMLBeansBuilderUIPlugin
				.getResourceString("namespaces-to-ignore"), XMLBeansBuilderUIPlugin
				.getResourceString("new-namespace-to-ignore-title"), XMLBeansBuilderUIPlugin
				.getResourceString("new-namespace-to-ignore-msg"), null, new IInputValidator() {
			// Accepts any text that java.net.URI can parse, relative references included; the
			// parse error text goes into the message shown in the dialog.
			public String isValid(String newText) {
				try {
					new URI(newText);
					return null;
				} catch (URISyntaxException urie) {
					return XMLBeansBuilderUIPlugin.getString("invalid-namespace-uri", newText, urie.getMessage());
				}
			}
		}, numCols);
	}

	/**
	 * The schema name is set explicitly from the project-derived default, because
	 * addStringFieldEditor writes a value rather than registering a store default. The radio
	 * groups also update the map and status here, so comparePrefs sees the default choice.
	 */
	public void performDefaults() {
		schemaTypeName.setStringValue(XMLBeansPrefs.getDefaultSchemaTypeSystemName(fProjectName));

		validateSchemas.loadDefault();

		resolveURIs.loadDefault();
		setNewPrefValue("uri-resolution", "wtp-uri-resolver");
		fStatusListener.statusChanged("uri-resolution", getStatus(null));

		javaVersion.loadDefault();
		setNewPrefValue("java-version", "1.5");
		fStatusListener.statusChanged("java-version", getStatus(null));

		uniqueParticleAttribution.loadDefault();
		particleValidRestriction.loadDefault();

		skipAnnotations.loadDefault();

		includeClasspathContributions.loadDefault();

		// The list editor does not touch the map here; its paint listener records the reset list
		// on the next repaint.
		namespacesToIgnore.loadDefault();
	}

	/**
	 * Re-reads every editor from the store but leaves prefValues as it was, so earlier radio
	 * choices stay in the map.
	 */
	public void load() {
		schemaTypeName.load();
		validateSchemas.load();
		resolveURIs.load();
		javaVersion.load();
		uniqueParticleAttribution.load();
		particleValidRestriction.load();
		skipAnnotations.load();
		includeClasspathContributions.load();
		namespacesToIgnore.load();
	}

	/**
	 * A null message maps to the shared OK status from the constructor; any other message becomes
	 * a new ERROR status with code 0.
	 */
	private IStatus getStatus(String msg) {
		if (msg == null) {
			return fOkStatus;
		}
		return new Status(IStatus.ERROR, "oracle.eclipse.tools.xmlbeans.ui", 0, msg, null);
	}
	
	private StringFieldEditor addStringFieldEditor(Composite composite, final String prefName, String defaultValue, boolean emptyStringAllowed,
			String label, String errorMessage, final IInputValidator inputValidator, int numCols) {
		// Make sure there is a non-empty value for this setting.
		if (fPrefStore.getString(prefName).equals("")) {
			fPrefStore.setValue(prefName, defaultValue);
		}
		StringFieldEditor editor = new StringFieldEditor(prefName, label, composite) {
			// Keeps the generic error message given at creation. doCheckState overwrites the
			// message with the validator's text, so checkState restores it before each check.
			private String standardMsg = null;

			// Sends the error to the status listener and colours the label, instead of using the
			// page's message area.
			protected void showErrorMessage(String msg) {
				fStatusListener.statusChanged(prefName, getStatus(msg));
				getLabelControl().setBackground(fErrorColor);
			}

			protected void clearErrorMessage() {
				fStatusListener.statusChanged(prefName, getStatus(null));
				getLabelControl().setBackground(null);
			}

			// Runs after the superclass's empty-text check; it returns false only when the
			// validator gives a message, which then becomes the error shown.
			protected boolean doCheckState() {
				// Used for input validation
				String errorMsg = inputValidator.isValid(this.getTextControl().getText());
				if (errorMsg != null) {
					setErrorMessage(errorMsg);
					return false;
				}

				return true;
			}

			@Override
			protected boolean checkState() {
				if (standardMsg == null) {
					standardMsg = getErrorMessage();
				}
				setErrorMessage(standardMsg);

				// If the text is empty and empty strings are not allowed, the superclass fails the
				// check with the generic message restored just above.
				return super.checkState();
			}

			// Calls doStore directly, so the value is written even when the editor shows the
			// default.
			public void store() {
				doStore();
			}
		};

		editor.setEmptyStringAllowed(emptyStringAllowed);
		editor.setErrorMessage(errorMessage);
		initFieldEditor(editor, composite, numCols);

		return editor;
	}

	private RadioGroupFieldEditor addRadioGroupFieldEditor(Composite composite, final String prefName, String label, String defaultValue,
			String[][] labelsAndValues, int numCols) {
		// Registers the default so that loadDefault in performDefaults has a value to select.
		fPrefStore.setDefault(prefName, defaultValue);
		RadioGroupFieldEditor editor = new RadioGroupFieldEditor(prefName, label, 1, labelsAndValues, composite) {
			public void store() {
				doStore();
			}
		};
		initFieldEditor(editor, composite, numCols);
		// Only VALUE events from a radio selection are copied into the map. Each one also clears
		// any error status for this preference.
		editor.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getProperty().equals(FieldEditor.VALUE)) {
					setNewPrefValue(prefName, event.getNewValue());
					fStatusListener.statusChanged(prefName, getStatus(null));
				}
			}

		});
		return editor;
	}

	/**
	 * Called from the radio listener, the list paint listener and performDefaults; the last value
	 * put for a key wins.
	 */
	void setNewPrefValue(String prefName, Object value) {
		prefValues.put(prefName, value);
	}

	Object getNewPrefValue(String prefName) {
		return prefValues.get(prefName);
	}

	private ListEditor addListEditor(Composite composite, final String prefName, String label, String inputTitle, String inputMessage,
			String initialValue, IInputValidator inputValidator, int numCols) {
		final URIListEditor editor = new URIListEditor (prefName, label, composite, this, 
				fStatusListener, fErrorColor, inputTitle, inputMessage, 
		        initialValue, inputValidator);

		initFieldEditor(editor, composite, numCols);
		// Returns the list control that fillIntoGrid already created, so the paint listener is
		// attached to the visible widget.
		final List list = editor.getListControl(composite);
		// List edits are detected on repaint: the items are joined and compared with the map, and
		// the map and status change only when the string differs. The first paint after loading
		// stores the loaded list, so the key is non-null from then on.
		list.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				String currentValue = (String) getNewPrefValue(prefName);
				String newValue = editor.createList(list.getItems());
				if (!newValue.equals(currentValue)) {
					// List changes are detected when the list is painted.
					setNewPrefValue(prefName, newValue);
					fStatusListener.statusChanged(prefName, getStatus(null));
				}
			}
		});
		return editor;
	}
	
	/**
	 * Static, so it reaches the outer composite's getStatus through the reference passed to its
	 * constructor.
	 */
	private static class URIListEditor extends ListEditor {
		private XmlOptionsComposite _optionsComposite;
		private IStatusListener _statusListener;	
	    private Color _errorColor;
	    private String _inputTitle;
	    private String _inputMessage;
	    private String _initialValue;
	    private IInputValidator _inputValidator;
	    
		URIListEditor(String prefName, String label, Composite composite, XmlOptionsComposite optionsComposite, IStatusListener statusListener, 
				Color errorColor, String inputTitle, String inputMessage, 
		        String initialValue, IInputValidator inputValidator) {
			super (prefName, label, composite);
			_optionsComposite = optionsComposite;			
			_statusListener = statusListener;
			_errorColor = errorColor;
	        _inputTitle = inputTitle;
	        _inputMessage = inputMessage;
	        _initialValue = initialValue;
	        _inputValidator = inputValidator;
		}
			
		protected void showErrorMessage(String msg){
			_statusListener.statusChanged(this.getPreferenceName(), _optionsComposite.getStatus(msg));
			getLabelControl().setBackground(_errorColor);
		}
		
		protected void clearErrorMessage(){
			_statusListener.statusChanged(this.getPreferenceName(), _optionsComposite.getStatus(null));
			getLabelControl().setBackground(null);
		}
		
		/**
		 * Joins the items with commas and no spaces. For example, ["a", "b"] gives "a,b" and an
		 * empty array gives "".
		 */
		protected String createList(String[] items) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < items.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(items[i]);
			}
			return sb.toString().trim();
		}

		/**
		 * Returns null when the dialog is cancelled; ListEditor adds no entry for a null input.
		 */
		protected String getNewInputObject () {
			InputDialog namespaceDialog = new InputDialog (
					this.getShell(), _inputTitle, _inputMessage, _initialValue, _inputValidator);
			namespaceDialog.open();
			return namespaceDialog.getValue();
		}
		
		/**
		 * StringTokenizer skips empty tokens, so "a,,b" gives ["a", "b"] and "" gives an empty
		 * array. An entry that contains a comma would be split in two.
		 */
		protected String[] parseString(String stringList) {
			StringTokenizer st = new StringTokenizer(stringList, ",");
			java.util.List<String> strs = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				strs.add(st.nextToken());
			}
			return strs.toArray(new String[strs.size()]);
		}
		
		/**
		 * Writes the list even when it matches the default, like the other editors' store
		 * overrides.
		 */
		public void store() {
			doStore();
		}		
	}

	/**
	 * The default is registered before the editor loads, so a key missing from the store shows
	 * defaultValue.
	 */
	protected BooleanFieldEditor addBooleanFieldEditor(Composite composite, final String prefName, boolean defaultValue, String label, int numCols) {
		fPrefStore.setDefault(prefName, defaultValue);
		BooleanFieldEditor editor = new BooleanFieldEditor(prefName, label, composite) {

			// Calls the superclass first so its property-change notification runs, then clears any
			// error status for this preference.
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				fStatusListener.statusChanged(prefName, getStatus(null));
			}

			public void store() {
				doStore();
			}
		};
		initFieldEditor(editor, composite, numCols);
		return editor;
	}

	/**
	 * The page and store must be set before load, because load reads its value from the store.
	 */
	private void initFieldEditor(FieldEditor editor, Composite parent, int numColumns) {
		editor.setPage(fPage);
		editor.setPreferenceStore(fPrefStore);
		editor.fillIntoGrid(parent, numColumns);
		editor.load();
	}
	
	/**
	 * Writes each editor's current value into the preference store through the doStore overrides;
	 * nothing in this class saves the store afterwards.
	 */
	public void updatePrefsFromUI() {
		schemaTypeName.store();
		validateSchemas.store();
		resolveURIs.store();
		javaVersion.store();
		uniqueParticleAttribution.store();
		particleValidRestriction.store();
		skipAnnotations.store();
		includeClasspathContributions.store();
		namespacesToIgnore.store();
	}	

	/**
	 * Returns the current text field contents, which may still fail validation.
	 */
	public String getSchemaTypeName() {
		return schemaTypeName.getStringValue();
	}
}
