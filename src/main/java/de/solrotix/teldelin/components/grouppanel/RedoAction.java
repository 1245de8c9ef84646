/*
 * Ctrl+Y action of GroupPanelDialog: raises suppressEvents, then redoes through the shared undo
 * manager.
 */
package de.solrotix.teldelin.components.grouppanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RedoAction extends AbstractAction {
	private GroupPanelDialog dialog;
	
	RedoAction(GroupPanelDialog groupPanelDialog) {
		dialog = groupPanelDialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.suppressEvents = true;
		try {
			if (dialog.settings.getUndoManager().canRedo())
				dialog.settings.getUndoManager().redo();
			else {
				// Without a redo no listener fires to clear the flag, so it is lowered here, and
				// likewise when redo throws.
				dialog.suppressEvents = false;
			}
		} catch(Exception exception) {
			dialog.suppressEvents = false;
		}
	}
}
