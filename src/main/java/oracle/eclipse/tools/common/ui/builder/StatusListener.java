package oracle.eclipse.tools.common.ui.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogPage;

/**
 * Keeps the last status of each control of a page. While any control is in error, the message of the
 * first one becomes the page's error message; once none is, the error message is cleared.
 */
public class StatusListener implements IStatusListener {
	private final DialogPage fPage;
	private final Map<String, IStatus> fStatuses = new LinkedHashMap<String, IStatus>();

	public StatusListener(DialogPage page) {
		this.fPage = page;
	}

	@Override
	public boolean statusChanged(String controlId, IStatus status) {
		fStatuses.put(controlId, status);
		for (IStatus each : fStatuses.values()) {
			if (each.matches(IStatus.ERROR)) {
				fPage.setErrorMessage(each.getMessage());
				return false;
			}
		}
		fPage.setErrorMessage(null);
		return true;
	}
}
