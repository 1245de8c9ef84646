/*
 * Undoes a dialog's live edits to its group panel when the window closes, but only if the dialog's
 * imageEdited flag is set: the dialog is detached as a listener and resetFrame is called.
 */
package de.solrotix.teldelin.components.grouppanel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class GroupPanelCloseListener extends WindowAdapter {
	private GroupPanelDialog panel;

	GroupPanelCloseListener(GroupPanelDialog panel) {
		this.panel = panel;
	}

	public final void windowClosing(WindowEvent e) {
		if (panel.imageEdited) {
			// Listeners are removed before resetFrame, so the reset does not feed events back into
			// the closing dialog.
			panel.groupPanel.removeComponentListener(panel);
			panel.groupPanel.removePropertyChangeListener(panel);
			panel.groupPanel.resetFrame();
		}
	}
}
