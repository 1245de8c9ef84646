/*
 * Placeholder state view for the system device. It shows only a localized "no status" label below
 * a 20-pixel gap. Its getters return fixed localized strings, and setStateListener ignores its
 * input.
 */
package de.solrotix.teldelin.devices.systemsample.panels;

import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.utilities.config.Settings;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatePanel extends JPanel implements DeviceStatePanel {
	private Settings settings;
	
	
	public StatePanel(Settings sets) {
		this.settings = sets;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		add(Box.createVerticalStrut(20));
		add(new JLabel(this.settings.getMessages().getString("System.State.Label.NoStatus")));
		
		add(Box.createVerticalGlue());
	}

	
	public String getStateListener() {
		return this.settings.getMessages().getString("System.State.Label.NoStatus");
	}

	
	public void setStateListener(String value) {}

	
	/**
	 * Always a single element: the localized "no value" text.
	 */
	public String[] getValueList() {
		return new String[]{this.settings.getMessages().getString("System.State.Label.NoValue")};
	}
}
