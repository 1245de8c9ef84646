/*
 * Action listener that creates a module's panel lazily and keeps it in the shared module, so later
 * events reuse that panel instead of building another.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import de.solrotix.teldelin.devices.plcbus.panels.PLCBUSModulePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class PanelOpener implements ActionListener {
	private PLCBUSModule module;

	PanelOpener(PLCBUSModule module) {
		this.module = module;
	}

	@SuppressWarnings("static-access")
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		// Create the panel on first use, otherwise bring the existing one back to the front
		if (this.module.panel == null) {
			try {
				this.module.panel = new PLCBUSModulePanel(this.module.parent, this.module.moduleName,
						this.module.channel, this.module.unit, this.module.group, String.valueOf(this.module.index),
						String.valueOf(this.module.subIndex), this.module.config, this.module.readOnly);
			} catch (Exception e) {
				// On failure module.panel stays null, so the next event tries to construct it
				// again.
				e.printStackTrace();
				return;
			}
		} else {
			this.module.panel.setVisible(true);
			// Restores a minimized window to normal size before raising it to the front.
			this.module.panel.setExtendedState(JFrame.NORMAL);
			this.module.panel.toFront();
		}
	}
}
