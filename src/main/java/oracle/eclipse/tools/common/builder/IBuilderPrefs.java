package oracle.eclipse.tools.common.builder;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The settings of a builder on one project.
 */
public interface IBuilderPrefs {
	/**
	 * A store on the builder's preferences, for field editors.
	 */
	IPreferenceStore getPrefsStore();

	/**
	 * Reads the settings from the project.
	 */
	void load();
}
