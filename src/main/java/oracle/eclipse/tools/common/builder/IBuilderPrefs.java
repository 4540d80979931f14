package oracle.eclipse.tools.common.builder;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The settings of a builder on one project.
 */
public interface IBuilderPrefs {
	IEclipsePreferences getPrefsNode();

	/**
	 * A store on the same node as getPrefsNode, for field editors.
	 */
	IPreferenceStore getPrefsStore();

	/**
	 * Reads the settings from the node.
	 */
	void load();
}
