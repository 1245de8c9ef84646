package de.teldelin.components.statusfield;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RedoAction extends AbstractAction {

	private StatusFieldEditor statusField;

	RedoAction(StatusFieldEditor statusField) {
		this.statusField = statusField;
	} //Constructor ends

	@Override
	public final void actionPerformed(ActionEvent e) {

		//The flag stays set only when a redo is actually performed.
		statusField.updating = true;
		
		try { 
			// If the check or the redo fails, updating is cleared; after a successful redo nothing
			// here clears it.
			if (statusField.settings.getUndoManager().canRedo()) {
				statusField.settings.getUndoManager().redo();
			} else {
				statusField.updating = false;
			}
		} catch (Exception f) {
			statusField.updating = false;
		} 
	} //actionPerformed ends

} //Class ends
