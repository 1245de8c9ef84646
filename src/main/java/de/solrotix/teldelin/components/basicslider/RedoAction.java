package de.solrotix.teldelin.components.basicslider;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to redo an edit.
 */
@SuppressWarnings({ "serial" })
final class RedoAction extends AbstractAction {

	// ////////////////////////////////////////////////
	// Section: Variables
	// ////////////////////////////////////////////////

	private BasicSliderEditor owner;

	// //////////////////////////////////////////////////
	// Section: Constructors
	// //////////////////////////////////////////////////

	RedoAction(BasicSliderEditor owner) {
		// The owner is kept so that actionPerformed can reach its undo manager and its updating
		// flag.
		super();
		this.owner = owner;
	}

	// ////////////////////////////////////////////////
	// Section: Methods
	// ////////////////////////////////////////////////

	/**
	 * Redoes the last undone edit, if one can be redone.
	 * 
	 * @param ae
	 *            The activated event.
	 */
	public final void actionPerformed(ActionEvent ae) {
		// The flag is raised before redo() runs, so it is already set while the redone edit is
		// applied. A successful redo leaves it set; it is cleared here only when nothing is
		// redone.
		owner.updating = true;
		try {
			if (owner.settings.getUndoManager().canRedo() == true) {
				owner.settings.getUndoManager().redo();
			} else {
				owner.updating = false;
			}
		} catch (Exception e) {
			// Any failure of canRedo() or redo() is swallowed, and the flag is cleared so it does
			// not stay set.
			owner.updating = false;
		}
	}
}
