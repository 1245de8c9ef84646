/*
 * Opens one macro window that is stored on TeldeLinPanel rather than on a single root panel,
 * creating it lazily and raising it on later clicks.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.macro.MacroFrame;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PanelMacroFrameOpener implements ActionListener {
	private RootGroupPanel panel;

	PanelMacroFrameOpener(RootGroupPanel panel) {
		this.panel = panel;
	}

	/**
	 * Unlike MacroFrameOpener, the window is stored on TeldeLinPanel, so every root panel shares
	 * one macro window.
	 */
	public final void actionPerformed(ActionEvent run) {
		TeldeLinPanel propanel = (TeldeLinPanel) panel.settings.getComponent();
		// The MacroFrame is built with the TeldeLinPanel as its host, so macros edited here belong
		// to the main panel.
		if (propanel.getMacroWindow() == null)
			propanel.setMacroWindow(new MacroFrame(propanel, panel.settings, panel.componentPool));
		else {
			propanel.getMacroWindow().setVisible(true);
			propanel.getMacroWindow().setExtendedState(Frame.NORMAL);
			propanel.getMacroWindow().toFront();
		}
	}
}
