package oracle.eclipse.tools.common.ui.builder;

import org.eclipse.core.runtime.IStatus;

/**
 * Receives the status of each control of a page, keyed by the control's id.
 */
public interface IStatusListener {
	/**
	 * Returns true when no control of the page is in error.
	 */
	boolean statusChanged(String controlId, IStatus status);
}
