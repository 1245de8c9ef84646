/*
 * Ctrl+Z action that showWindow binds in the positioner window, undoing the last edit in the
 * shared undo manager. suppressMoveEvents is raised first, so componentMoved or componentResized
 * copies the restored bounds into the spinners. stateChanged then adds no new edit for those
 * spinner writes.
 */
package de.solrotix.teldelin.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

//------------------------------------------------------------------------------
final class UndoAction extends AbstractAction {
	
	private ComponentPositioner owner;
	//--------------------------------------------------------------------------
	UndoAction(ComponentPositioner owner) {
		super();
		this.owner = owner;
	}
	//--------------------------------------------------------------------------
	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.suppressMoveEvents = true;
        try {
        	if (owner.settings.getUndoManager().canUndo()) {
        		owner.settings.getUndoManager().undo();
        	} else {
        		// Nothing was undone, so no bounds event will arrive to clear the flag; it is
        		// dropped here, as in the catch below.
        		owner.suppressMoveEvents = false;
        	}
        } catch (Exception ex) {
        	owner.suppressMoveEvents = false;
        }
	}
	//--------------------------------------------------------------------------
} // class UndoAction
