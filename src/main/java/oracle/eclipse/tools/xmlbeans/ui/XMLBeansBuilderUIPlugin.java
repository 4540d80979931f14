package oracle.eclipse.tools.xmlbeans.ui;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the XMLBeans builder UI plug-in, and its strings from messages.properties beside
 * this class.
 */
public class XMLBeansBuilderUIPlugin extends AbstractUIPlugin {
	private static final ResourceBundle resources = ResourceBundle
			.getBundle("oracle.eclipse.tools.xmlbeans.ui.messages");
	private static XMLBeansBuilderUIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static XMLBeansBuilderUIPlugin getDefault() {
		return plugin;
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

	/**
	 * The string of key, with {0}, {1}... replaced by args as MessageFormat does.
	 */
	public static String getString(String key, Object... args) {
		return MessageFormat.format(getResourceString(key), args);
	}
}
