package de.teldelin.components.statusfield;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UndoAction extends AbstractAction {

	private StatusFieldEditor statusField;

	UndoAction(StatusFieldEditor statusField) {
		this.statusField = statusField;
	} //Constructor ends


	@Override
	public final void actionPerformed(ActionEvent e) {

		//The flag stays set only when an undo is actually performed.
		statusField.updating = true;

		try { 
			// If the check or the undo fails, updating is cleared; after a successful undo nothing
			// here clears it.
			if (statusField.settings.getUndoManager().canUndo()) {
				statusField.settings.getUndoManager().undo();
			} else {
				statusField.updating = false;			
			} 
		} catch (Exception f) {
			statusField.updating = false;
		}

	} //actionPerformed ends

} //Class ends
