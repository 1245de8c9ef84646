/*
 * Opens the per-panel macro window from the popup menu, creating a MacroFrame on the first use and
 * afterwards re-showing the stored one.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.components.macro.MacroFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MacroFrameOpener implements ActionListener {
	private RootGroupPanel panel;

	MacroFrameOpener(RootGroupPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent run) {
		// The frame stays cached in the panel until RootGroupPanel.close sets it to null, after
		// which the next click builds a new one.
		if (panel.macroFrame == null)
			panel.macroFrame = new MacroFrame(panel, panel.settings, panel.componentPool);
		else {
			panel.macroFrame.setVisible(true);
			// NORMAL brings back a minimised window before toFront raises it.
			panel.macroFrame.setExtendedState(Frame.NORMAL);
			panel.macroFrame.toFront();
		}
	}

}
