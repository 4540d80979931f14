package oracle.eclipse.tools.xmlbeans;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.xmlbeans.ui.XMLBeansBuilderUIPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The XMLBeans builder facet, and the delegate of its INSTALL action.
 */
public class XMLBeansBuilderFacet implements IDelegate {
	public static final String ID = "oracle.eclipse.tools.xmlbeans.builder";

	/**
	 * False, with the cause logged, when the project's facets cannot be read.
	 */
	public static boolean isInstalled(IProject project) {
		try {
			IFacetedProject facetedProject = ProjectFacetsManager.create(project);
			return facetedProject != null && facetedProject
					.hasProjectFacet(ProjectFacetsManager.getProjectFacet(ID));
		} catch (CoreException ce) {
			LoggingService.logException(XMLBeansBuilderUIPlugin.getDefault(), ce);
			return false;
		}
	}

	/**
	 * Saves the settings that the install page put in the config's preferences, now that the project
	 * exists, and adds the builder.
	 */
	@Override
	public void execute(IProject project, IProjectFacetVersion fv, Object config,
			IProgressMonitor monitor) throws CoreException {
		try {
			((XMLBeansBuilderFacetConfiguration) config).getXMLBeansPrefs().getPrefsNode().flush();
		} catch (BackingStoreException bse) {
			throw new CoreException(new Status(IStatus.ERROR, "oracle.eclipse.tools.xmlbeans",
					bse.getMessage(), bse));
		}
		new XMLBeansEnabler().setEnabled(project, true);
	}
}
