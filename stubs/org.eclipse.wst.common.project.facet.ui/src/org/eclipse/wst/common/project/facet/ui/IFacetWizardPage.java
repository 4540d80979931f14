// Stand-in for the faceted-project UI bundle, which no registry serves: only what the XMLBeans
// plug-in calls.
package org.eclipse.wst.common.project.facet.ui;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page that edits the config object of a facet action.
 */
public interface IFacetWizardPage extends IWizardPage {
	void setWizardContext(IWizardContext context);

	void setConfig(Object config);

	void transferStateToConfig();
}
