// Stand-in for the faceted-project UI bundle, which no registry serves: only what the XMLBeans
// plug-in calls.
package org.eclipse.wst.common.project.facet.ui;

/**
 * What a facet wizard page learns of the wizard that shows it.
 */
public interface IWizardContext {
	String getProjectName();
}
