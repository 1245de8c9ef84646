/*
 * Ctrl+Z action of GroupPanelDialog: raises suppressEvents, then undoes through the shared undo
 * manager.
 */
package de.solrotix.teldelin.components.grouppanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UndoAction extends AbstractAction {
	private GroupPanelDialog dialog;
	
	UndoAction(GroupPanelDialog groupPanelDialog) {
		dialog = groupPanelDialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.suppressEvents = true;
		try {
			if (dialog.settings.getUndoManager().canUndo())
				dialog.settings.getUndoManager().undo();
			else {
				// Without an undo no listener fires to clear the flag, so it is lowered here, and
				// likewise when undo throws.
				dialog.suppressEvents = false;
			}
		} catch(Exception exception) {
			dialog.suppressEvents = false;
		}
	}
}
