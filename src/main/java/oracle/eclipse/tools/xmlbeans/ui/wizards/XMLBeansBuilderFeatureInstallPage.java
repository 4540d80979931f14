/*
 * Wizard page for installing the XMLBeans builder facet, with one tab for the generated source and
 * class root paths and one for XML options. setConfig must run before createControl, because
 * building the tabs reads the preferences taken from the configuration. Each edit to a root field
 * is validated against the other root. The result colours that field's label and goes through
 * statusChanged to a shared StatusListener, which decides whether the page is complete.
 * transferStateToConfig copies the edited roots and schema type name back into the configuration.
 */
package oracle.eclipse.tools.xmlbeans.ui.wizards;

import oracle.eclipse.tools.common.ui.builder.IStatusListener;
import oracle.eclipse.tools.common.ui.builder.StatusListener;
import oracle.eclipse.tools.xmlbeans.GenRootValidator;
import oracle.eclipse.tools.xmlbeans.XMLBeansBuilderFacetConfiguration;
import oracle.eclipse.tools.xmlbeans.XMLBeansPrefs;
import oracle.eclipse.tools.xmlbeans.ui.XMLBeansBuilderUIPlugin;
import oracle.eclipse.tools.xmlbeans.ui.XmlOptionsComposite;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.project.facet.ui.AbstractFacetWizardPage;

/**
 * Implements IStatusListener so the options composite and the root validators can report statuses
 * that feed page completion.
 */
public class XMLBeansBuilderFeatureInstallPage
  extends AbstractFacetWizardPage
  implements IStatusListener
{

  private XMLBeansPrefs prefs;
  private Label genRootLabel;
  private Text genRoot;
  private Label genClassRootLabel;
  private Text genClassRoot;
  private XmlOptionsComposite optionsComposite;
  private StatusListener statusListener;
  private Color errorColor;
	/**
	 * Assigned only in setConfig; transferStateToConfig writes the user's choices back into this
	 * object.
	 */
	private XMLBeansBuilderFacetConfiguration xbeansConfig;

  public XMLBeansBuilderFeatureInstallPage()
  {
    super("xmlbeans.install.page");
    this.setTitle(XMLBeansBuilderUIPlugin.getResourceString("feature-wizard-title"));
    this.setDescription(XMLBeansBuilderUIPlugin.getResourceString("feature-details"));
    this.statusListener = new StatusListener(this);
  }
  
  /**
   * The config is cast without a check, so anything other than an
   * XMLBeansBuilderFacetConfiguration throws ClassCastException; prefs comes from it.
   */
  public void setConfig(Object config){
  	this.xbeansConfig = (XMLBeansBuilderFacetConfiguration) config;
    this.prefs = this.xbeansConfig.getXMLBeansPrefs();
  }
  
  /**
   * Both roots are parsed with Path.fromOSString from the raw field text. The options composite
   * then writes its own UI state into the preferences.
   */
  public void transferStateToConfig(){
    this.xbeansConfig.setGenRoot(Path.fromOSString(genRoot.getText()));
    this.xbeansConfig.setGenClassRoot(Path.fromOSString(genClassRoot.getText()));
    this.xbeansConfig.setSchemaTypeName(optionsComposite.getSchemaTypeName());
    optionsComposite.updatePrefsFromUI();
  }

  public void createControl(Composite parent)
  {
    // The system red is fetched before the tabs are built, because the options tab receives it and
    // root labels use it to mark errors.
    this.errorColor = parent.getDisplay().getSystemColor(SWT.COLOR_RED);
    Composite topControl = new Composite(parent, SWT.NONE);
    topControl.setLayout(new GridLayout(1, false));
    topControl.setFont(parent.getFont());
    TabFolder tabFolder = new TabFolder(topControl, SWT.LEFT);
    tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
    tabFolder.setFont(topControl.getFont());
    
    // The roots tab is created first, so it is tab index 0 and is selected below.
    createGenRootTab(tabFolder);
    createXmlOptionsTab(tabFolder);
    
    tabFolder.setSelection(0);
    setControl(topControl);
  }

  private void createGenRootTab(TabFolder tabFolder)
  {
    Composite composite = new Composite(tabFolder, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));
    TabItem item = new TabItem(tabFolder, SWT.NONE);
    item.setControl(composite);
    item.setText(XMLBeansBuilderUIPlugin.getResourceString("generated-roots-prefs"));

    Label info = new Label(composite, SWT.LEFT | SWT.WRAP);
    info.setText(XMLBeansBuilderUIPlugin.getResourceString("gen-root-paths"));
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.horizontalSpan = 2;
    info.setLayoutData(gd);


    this.genRootLabel = new Label(composite, SWT.NONE);
    this.genRootLabel.setText(XMLBeansBuilderUIPlugin.getResourceString("gen-root"));
    this.genRootLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

    this.genRoot = new Text(composite, SWT.BORDER);
    // The initial text is set before the listener is attached, so no validation runs while the
    // page is being built.
    this.genRoot.setText(this.prefs.getGenRoot().toPortableString());
    this.genRoot.setLayoutData(gdhfill());

    ModifyListener genSrcRootListener = new ModifyListener() {
      public void modifyText(ModifyEvent ev) {
        // The class-root field is the other root here; it exists by the time a user edit fires
        // this listener.
        validateRoot("gen_root", genRootLabel, genRoot, genClassRoot);
      }
    };
    this.genRoot.addModifyListener(genSrcRootListener);

    
    this.genClassRootLabel = new Label(composite, SWT.NONE);
    this.genClassRootLabel.setText(XMLBeansBuilderUIPlugin.getResourceString("gen-class-root"));
    this.genClassRootLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

    this.genClassRoot = new Text(composite, SWT.BORDER);
    this.genClassRoot.setText(this.prefs.getGenClassRoot().toPortableString());
    this.genClassRoot.setLayoutData(gdhfill());

    ModifyListener binaryRootListener = new ModifyListener() {
      public void modifyText(ModifyEvent ev) {
        // "default_output" is the control id under which the class-root status is recorded,
        // separate from "gen_root".
        validateRoot("default_output", genClassRootLabel, genClassRoot, genRoot);
      }
    };
    this.genClassRoot.addModifyListener(binaryRootListener);
    
  }

  private void createXmlOptionsTab(TabFolder tabFolder)
  {
    // Starts with GenRootValidator.OK_STATUS and the project name from the facet wizard context.
    this.optionsComposite =
      new XmlOptionsComposite(this, tabFolder, this.prefs.getPrefsStore(), this, GenRootValidator.OK_STATUS,
                              this.errorColor, context.getProjectName());
    this.optionsComposite.createControls();
    TabItem item = new TabItem(tabFolder, SWT.NONE);
    item.setControl(this.optionsComposite);
    item.setText(XMLBeansBuilderUIPlugin.getResourceString("xmloptions-prefs"));
  }

  private static GridData gdhfill() {
    return new GridData(GridData.FILL_HORIZONTAL);
  }

  /**
   * The validator sees both root texts so it can check the two roots against each other. On ERROR
   * the label turns red; otherwise a null colour restores the default foreground.
   */
  private void validateRoot(String prefName, Label label, Text root, Text otherRoot) {
    Color color = null;
    IStatus status =
      GenRootValidator.validate(root.getText(), otherRoot != null ? otherRoot.getText() : null);
    if (status.getSeverity() == IStatus.ERROR)
      color = this.errorColor;
    label.setForeground(color);
    statusChanged(prefName, status);
  }

  @Override
  public boolean statusChanged(String controlId, IStatus status)
  {
    // Any status that is not an error, such as a warning, is replaced by an OK status carrying the
    // page description, so the listener only ever sees OK or ERROR.
    if (!status.matches(IStatus.ERROR)) {
      status =
          new Status(IStatus.OK, "oracle.eclipse.tools.xmlbeans.ui", IStatus.OK, 
                     XMLBeansBuilderUIPlugin.getResourceString("feature-details"), null);
    }
    // The StatusListener's answer sets whether Finish or Next is enabled and is also returned to
    // the caller.
    boolean pageComplete = this.statusListener.statusChanged(controlId, status);
    setPageComplete(pageComplete);
    return pageComplete;
  }
}
