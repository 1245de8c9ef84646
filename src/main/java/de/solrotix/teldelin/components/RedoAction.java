/*
 * Ctrl+Y action of the positioner window. It raises suppressMoveEvents before redoing, so the
 * resulting bounds change updates the spinners without a new edit; the flag drops again if nothing
 * was redone or redo threw.
 */
package de.solrotix.teldelin.components;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RedoAction extends AbstractAction {
	
	private ComponentPositioner owner;

	RedoAction(ComponentPositioner owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.suppressMoveEvents = true;
        try {
        	if (owner.settings.getUndoManager().canRedo()) {
        		owner.settings.getUndoManager().redo();
        	} else {
        		owner.suppressMoveEvents = false;
        	}
        } catch (Exception ex) {
        	owner.suppressMoveEvents = false;
        }
	}
	
}
