package de.solrotix.teldelin.components.ipcamera;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * <p>Action fuer Rueckgaengig.</p>
 */

final class UndoAction extends AbstractAction {

	/**
	 * <p>
	 * Das CameraSettingsFrame Objekt.
	 * </p>
	 */
	private CameraSettingsFrame frame;

	/**
	 * <p>
	 * Erzeugt ein neues UndoAction Objekt.
	 * </p>
	 * 
	 * @param fr
	 *            - CameraSettingsFrame Objekt
	 */
	UndoAction(CameraSettingsFrame fr) {
		super();
		this.frame = fr;
	}

	/**
	 * <p>
	 * Dies ist die Undo-ActionPerformed Methode.
	 * </p>
	 * 
	 * @param e
	 *            - ActionEvent
	 */
	public final void actionPerformed(ActionEvent e) {

		this.frame.suppressUpdates = true;

		try {

			if (this.frame.settings.getUndoManager().canUndo()) {
				this.frame.settings.getUndoManager().undo();
			} else {

				this.frame.suppressUpdates = false;
			}
		} catch (Exception ex) {

			this.frame.suppressUpdates = false;
		}
	}
}
