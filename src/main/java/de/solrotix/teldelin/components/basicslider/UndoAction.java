package de.solrotix.teldelin.components.basicslider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to undo an edit.
 */
@SuppressWarnings({ "serial" })
final class UndoAction extends AbstractAction {

	// ////////////////////////////////////////////////
	// Section: Variables
	// ////////////////////////////////////////////////

	private BasicSliderEditor owner;

	// //////////////////////////////////////////////////
	// Section: Constructors
	// //////////////////////////////////////////////////

	UndoAction(BasicSliderEditor owner) {
		// The owner is kept so that actionPerformed can reach its undo manager and its updating
		// flag.
		super();
		this.owner = owner;
	}

	// ////////////////////////////////////////////////
	// Section: Methods
	// ////////////////////////////////////////////////
	/**
	 * Undoes the last edit, if one can be undone.
	 * 
	 * @param ae
	 *            The activated event.
	 */
	public final void actionPerformed(ActionEvent ae) {
		// The flag is raised before undo() runs, so it is already set while the undone edit is
		// applied. A successful undo leaves it set; it is cleared here only when nothing is
		// undone.
		owner.updating = true;
		try {
			if (owner.settings.getUndoManager().canUndo() == true) {
				owner.settings.getUndoManager().undo();
			} else {
				owner.updating = false;
			}
		} catch (Exception e) {
			owner.updating = false;
		}
	}
}
