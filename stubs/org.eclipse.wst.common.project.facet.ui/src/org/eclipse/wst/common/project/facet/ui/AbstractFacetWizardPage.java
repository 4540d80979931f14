// Stand-in for the faceted-project UI bundle, which no registry serves: only what the XMLBeans
// plug-in calls.
package org.eclipse.wst.common.project.facet.ui;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base of a facet wizard page; keeps the wizard context for subclasses.
 */
public abstract class AbstractFacetWizardPage extends WizardPage implements IFacetWizardPage {
	protected IWizardContext context;

	public AbstractFacetWizardPage(String name) {
		super(name);
	}

	public void setWizardContext(IWizardContext context) {
		this.context = context;
	}
}
