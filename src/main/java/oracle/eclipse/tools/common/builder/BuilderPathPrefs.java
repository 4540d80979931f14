/*
 * Gives a builder's settings on one project two views over the same project-scoped node named by
 * the qualifier: the raw preferences node, which callers flush to save, and a preference store for
 * field editors. Subclasses supply load.
 */
package oracle.eclipse.tools.common.builder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Builder settings kept in the project's preferences, in .settings/&lt;qualifier&gt;.prefs.
 */
public abstract class BuilderPathPrefs implements IBuilderPrefs {
	private final IProject fProject;
	private final String fQualifier;
	/**
	 * Built on the first call of getPrefsStore and reused after that, so all callers share one
	 * store.
	 */
	private ScopedPreferenceStore fStore;

	protected BuilderPathPrefs(IProject project, String qualifier) {
		this.fProject = project;
		this.fQualifier = qualifier;
	}

	public IProject getProject() {
		return fProject;
	}

	public IEclipsePreferences getPrefsNode() {
		return new ProjectScope(fProject).getNode(fQualifier);
	}

	@Override
	public IPreferenceStore getPrefsStore() {
		if (fStore == null)
			fStore = new ScopedPreferenceStore(new ProjectScope(fProject), fQualifier);
		return fStore;
	}
}
