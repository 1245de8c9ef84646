package de.solrotix.teldelin.components.onlyanimage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Undo action of the configuration dialog.
 * 
 */
final class UndoAction extends AbstractAction {

	/**
	 * The configuration dialog of the OnlyAnImage.
	 * 
	 */
	private OnlyAnImageDialog dialog;

	/**
	 * Standard constructor.
	 * 
	 */
	UndoAction(OnlyAnImageDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Undoes the last edit.
	 * 
	 * @param ae
	 *            Action Event
	 */
	public final void actionPerformed(ActionEvent ae) {
		// Set before undo, so the resulting component events update the spinners and record no new
		// edit. It is cleared here only when nothing is undone.
		this.dialog.updating = true;
		try {
			if (this.dialog.settings.getUndoManager().canUndo()) {
				this.dialog.settings.getUndoManager().undo();
			} else {
				this.dialog.updating = false;
			}
		} catch (Exception uee) {
			this.dialog.updating = false;
		}
	}
}
