package de.solrotix.teldelin.components.onlyanimage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Redo action of the configuration dialog.
 * 
 */
final class RedoAction extends AbstractAction {

	/**
	 * The configuration dialog of the OnlyAnImage.
	 * 
	 */
	private OnlyAnImageDialog dialog;

	/**
	 * Standard constructor.
	 * 
	 */
	RedoAction(OnlyAnImageDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Redoes the last undone edit.
	 * 
	 * @param ae
	 *            Action Event
	 */
	public final void actionPerformed(ActionEvent ae) {
		// Set before redo, so the resulting component events update the spinners and record no new
		// edit. It is cleared here only when nothing is redone.
		this.dialog.updating = true;
		try {
			if (this.dialog.settings.getUndoManager().canRedo()) {
				this.dialog.settings.getUndoManager().redo();
			} else {
				this.dialog.updating = false;
			}
		} catch (Exception uee) {
			this.dialog.updating = false;
		}
	}
}
