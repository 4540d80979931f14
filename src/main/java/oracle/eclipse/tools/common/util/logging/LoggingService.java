package oracle.eclipse.tools.common.util.logging;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes problems to a plug-in's log.
 */
public final class LoggingService {
	private LoggingService() {
	}

	/**
	 * A CoreException is logged with its own status; any other throwable as an ERROR of the plug-in.
	 */
	public static void logException(Plugin plugin, Throwable t) {
		IStatus status = t instanceof CoreException ? ((CoreException) t)
				.getStatus() : new Status(IStatus.ERROR, plugin.getBundle()
				.getSymbolicName(), String.valueOf(t.getMessage()), t);
		plugin.getLog().log(status);
	}
}
