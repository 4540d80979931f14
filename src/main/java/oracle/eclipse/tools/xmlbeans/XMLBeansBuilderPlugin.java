package oracle.eclipse.tools.xmlbeans;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the XMLBeans builder's settings, from messages.properties beside this class.
 */
public final class XMLBeansBuilderPlugin {
	private static final ResourceBundle resources = ResourceBundle
			.getBundle("oracle.eclipse.tools.xmlbeans.messages");

	private XMLBeansBuilderPlugin() {
	}

	/**
	 * An unknown key is returned as it is.
	 */
	public static String getResourceString(String key) {
		try {
			return resources.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
