package oracle.eclipse.tools.xmlbeans;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.common.project.facet.core.ActionConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;

/**
 * The config of the facet's INSTALL action: the XMLBeans preferences of the project being set up,
 * which may not exist yet. The install delegate saves them.
 */
public class XMLBeansBuilderFacetConfiguration extends ActionConfig {
	private XMLBeansPrefs prefs;

	/**
	 * The config factory named in plugin.xml.
	 */
	public static class Factory implements IActionConfigFactory {
		@Override
		public Object create() {
			return new XMLBeansBuilderFacetConfiguration();
		}
	}

	public XMLBeansPrefs getXMLBeansPrefs() {
		if (prefs == null) {
			prefs = new XMLBeansPrefs(ResourcesPlugin.getWorkspace().getRoot()
					.getProject(getFacetedProjectWorkingCopy().getProjectName()));
			prefs.load();
		}
		return prefs;
	}

	public void setGenRoot(IPath genRoot) {
		getXMLBeansPrefs().getPrefsNode().put("gen_root", genRoot.toPortableString());
	}

	public void setGenClassRoot(IPath genClassRoot) {
		getXMLBeansPrefs().getPrefsNode().put("default_output", genClassRoot.toPortableString());
	}

	public void setSchemaTypeName(String schemaTypeName) {
		getXMLBeansPrefs().getPrefsNode().put("schema-type-name", schemaTypeName);
	}
}
