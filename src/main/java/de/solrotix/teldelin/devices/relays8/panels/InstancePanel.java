package de.solrotix.teldelin.devices.relays8.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.relays8.RELAYS8;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Adds new RELAYS8 instances from the main device and removes the current one. Instance names are
 * kept as a comma-separated list under "RELAYS8_Instances".
 */
public final class InstancePanel extends JPanel implements ActionListener {

	// Objects
	// ===============================================================

	private JButton newButton;
	private JButton removeButton;

	private Settings settings;
	private RELAYS8 relays;
	private String instanceName;
	private ResourceBundle bundle;

	// Constructor
	// ===============================================================

	// Constructor
	public InstancePanel(RELAYS8 relays, Settings settings) {
		// Set settings and names
		this.relays = relays;
		this.settings = settings;
		instanceName = this.relays.getName();
		// Get resource bundle
		bundle = this.relays.getResourceBundle();
		// Get for Title Font
		Font titleFont;
		Object value;
		if ((value = UIManager.getDefaults().getFont("TitledBorder.font")) != null) {
			titleFont = (Font) value;
		} else {
			titleFont = getFont();
		}

		final Font newTitleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

		// Objects
		// ===============================================================

		final JLabel topLabel = new JLabel(bundle.getString("Setup.Main.Label.Instance"));
		topLabel.setFont(newTitleFont);

		newButton = new JButton(bundle.getString("Setup.Main.Button.NewInstance"));

		removeButton = new JButton(bundle.getString("Setup.Main.Button.RemoveInstance"));

		// Set Max Size for better Look&Feel
		newButton.setMaximumSize(new Dimension(200, 50));
		removeButton.setMaximumSize(new Dimension(200, 50));

		// Set Preferrered Sise for better Look&Feel
		newButton.setPreferredSize(new Dimension(200, 50));
		removeButton.setPreferredSize(new Dimension(200, 50));

		// Set Align X for Alignment
		topLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		newButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		removeButton.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Layout
		// ===============================================================

		final Box buttonBox = Box.createVerticalBox();
		buttonBox.add(Box.createVerticalStrut(20));
		buttonBox.add(topLabel);
		buttonBox.add(Box.createVerticalStrut(10));
		buttonBox.add(newButton);
		buttonBox.add(removeButton);
		buttonBox.add(Box.createVerticalGlue());

		// Add Objects to Panel

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalStrut(10));
		add(buttonBox);
		add(Box.createHorizontalGlue());

		// First device can not be remove
		if (!(instanceName.equals("RELAYS8"))) {
			newButton.setVisible(false);
		} else {
			removeButton.setVisible(false);
			topLabel.setVisible(false);
		}

		// Listener and events
		// ===============================================================

		newButton.addActionListener(this);
		removeButton.addActionListener(this);

	}

	// Actions
	// ===============================================================

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		Object source;
		if ((source = actionEvent.getSource()) == newButton) {
			// New Instance of the device
			String nextInstanceName = "RELAYS8" + "_";
			// A null name means the dialog was cancelled. The loop asks again after each rejected
			// name and stops on success or cancel.
			while (nextInstanceName != null) {
				// Read new name
				nextInstanceName = JOptionPane.showInputDialog(bundle.getString("Setup.Main.Message.NewInstance"),
						nextInstanceName);
				if (nextInstanceName != null) {
					// Set that there are no other instances with the same name
					boolean noOtherInstancesWithTheSameName = true;
					// The new instance does not have the same name as the main
					// device
					if (nextInstanceName.equals("RELAYS8")) {
						noOtherInstancesWithTheSameName = false;
					}
					// Read other instances an check whether there is one with
					// the same name
					String ouput = settings.getProperty("RELAYS8" + "_Instances", "NULL");
					if (!(ouput.equals("NULL"))) {
						// Splitting on commas with surrounding whitespace matches names even if
						// the list was edited with spaces.
						for (String existingInstanceName : ouput.split("\\s*,\\s*")) {
							// Check the name
							if (nextInstanceName.equals(existingInstanceName)) {
								noOtherInstancesWithTheSameName = false;
								break;
							}
						}
					}
					if (noOtherInstancesWithTheSameName) {
						// Create new Instance
						((TeldeLinPanel) settings.getComponent()).addDevice(new RELAYS8(settings, nextInstanceName));
						// Update Menu
						((TeldeLinPanel) settings.getComponent()).refreshDevices();
						// The first instance is stored alone and later ones are appended, e.g.
						// "RELAYS8_a" becomes "RELAYS8_a,RELAYS8_b".
						if (ouput.equals("NULL")) {
							// Set property
							settings.setProperty("RELAYS8" + "_Instances", nextInstanceName);
						} else {
							// reconstruct all Instances + new one
							ouput = ouput + "," + nextInstanceName;
							// Set property
							settings.setProperty("RELAYS8" + "_Instances", ouput);
						}
						break;
					} else {
						JOptionPane.showMessageDialog(null, bundle.getString("Setup.Main.Message.InstanceExist"),
								bundle.getString("Setup.Main.Tile.InstanceExist"), JOptionPane.ERROR_MESSAGE);
					}
				} else {
					break;
				}
			}

		} else if (source == removeButton) {
			// remove Instance
			if (JOptionPane.showConfirmDialog(null, bundle.getString("Setup.Main.Message.DeleteInstance"),
					bundle.getString("Setup.Main.Tile.DeleteInstance"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Terminate the instance!
				relays.exit();
				// Delete Instance in the Menu
				((TeldeLinPanel) settings.getComponent()).removeDevice(relays);
				// Update Menu
				((TeldeLinPanel) settings.getComponent()).refreshDevices();
				// Delete Settings for this instance

				String ouput = settings.getProperty("RELAYS8" + "_Instances", "NULL");

				if (!(ouput.equals("NULL"))) {
					// Buffer
					final StringBuffer buffer = new StringBuffer();
					// Rebuilds the list without this instance, e.g. removing B from "A,B,C" gives
					// "A,C".
					for (String name : ouput.split("\\s*,\\s*")) {
						// Keep all other instance names
						if (!(instanceName.equals(name))) {
							buffer.append(name + ",");
						}
					}

					// Remove trailing comma
					if (buffer.length() > 0) {
						buffer.deleteCharAt(buffer.length() - 1);
						// Set Property
						settings.setProperty("RELAYS8" + "_Instances", buffer.toString());
					} else {
						settings.remove("RELAYS8" + "_Instances");
					}
				}
				
				// Delete Settings for this Instance
				for (String key : SETTING_SUFFIXES) {
					settings.remove(instanceName + key);
				}
			}
		}
	}

	// Setting Keys
	// ===============================================================

	// Setting Suffixes for the deletion
	private static final String[] SETTING_SUFFIXES = {
		"_LogLevel", 
		"_BoardCount", 
		"_CheckConnectOnlineTime", 
		"_CheckConnectOfflineTime", 
		"_AutoConnect",
		"_AutoConnectRepeatTime",
		"_TaskSleepTime",
		"_TimeoutSleepTime",
		"_TimeoutRepeats",
		"_Connection",
		"_COM-Port",
		"_IP-Address",
		"_IP-Port",
		"_Slave",
		"_RXTXLines"	
	};
}
