package de.solrotix.teldelin.components.ipcamera;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <p>Action fuer Wiederherstellen.</p>
 */
final class RedoAction extends AbstractAction {

	/**
	 * <p>
	 * Das CameraSettingsFrame Objekt.
	 * </p>
	 */
	private CameraSettingsFrame frame;

	/**
	 * <p>
	 * Erzeugt ein neues RedoAction Objekt.
	 * </p>
	 * 
	 * @param fr
	 *            - CameraSettingsFrame Objekt
	 */
	RedoAction(CameraSettingsFrame fr) {
		super();
		this.frame = fr;
	}

	/**
	 * <p>
	 * Dies ist die Redo-ActionPerformed Methode.
	 * </p>
	 * 
	 * @param e
	 *            - ActionEvent
	 */
	public final void actionPerformed(ActionEvent e) {

		this.frame.suppressUpdates = true;
		try {
			if (this.frame.settings.getUndoManager().canRedo())
				this.frame.settings.getUndoManager().redo();
			else
				this.frame.suppressUpdates = false;
		} catch (Exception ex) {
			this.frame.suppressUpdates = false;
		}
	}
}
