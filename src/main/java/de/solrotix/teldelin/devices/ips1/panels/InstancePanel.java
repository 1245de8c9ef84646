/*
 * Builds a small Swing panel for an IPS1 device that offers creating further instances on the base
 * instance named "IPS1", or removing the current instance on any other. Button clicks arrive in
 * actionPerformed, which reads and rewrites the comma-separated "IPS1_Instances" property in the
 * shared Settings. It then adds or removes the device through the TeldeLinPanel returned by
 * settings.getComponent(). Removal also exits the device and deletes each per-instance setting
 * whose key is the instance name plus a suffix from settingSuffixes.
 */
package de.solrotix.teldelin.devices.ips1.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.ips1.IPS1;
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

public final class InstancePanel extends JPanel implements ActionListener {

	private JButton newInstanceButton;
	private JButton removeInstanceButton;

	private Settings settings;
	private IPS1 ips;
	private String instanceName;
	private ResourceBundle bundle;

	/**
	 * Suffixes appended to the instance name to form the keys deleted on removal, e.g. instance
	 * "IPS1_A" loses "IPS1_A_LogLevel", "IPS1_A_IP-Port" and the rest.
	 */
	private static final String[] settingSuffixes = { "_LogLevel", "_CheckConnectOnlineTime", "_CheckConnectOfflineTime", "_AutoConnect",
		"_AutoConnectRepeatTime", "_TaskSleepTime", "_TimeoutSleepTime", "_TimeoutRepeats", "_IP-Address", "_IP-Port", "_Slave", "_LoginName",
		"_Password", "_RXTXLines", "_QualifiedAuthorisationMode", "_QualifiedAuthorisationOwnList", "_QualifiedAuthorisationCloneDevice",
		"_AuthorisationUsers"
	};

	/**
	 * Erzeugt ein InstancePanel-Objekt.
	 * @param ips Referenzaufruf auf Hauptobjekt.
	 * @param settings Referenzaufruf auf Settings.
	 */
	public InstancePanel(IPS1 ips, Settings settings) {
		super();

		this.ips = ips;
		this.settings = settings;
		instanceName = this.ips.getName();
		bundle = this.ips.getResourceBundle();

		Font f = UIManager.getDefaults().getFont("TitledBorder.font");
		// null, wenn kein Font festgelegt ist
		if (f == null) {
			f = getFont();
		}

		// The title is bold and 4 points larger than the titled-border font, so a 12 point font
		// gives a 16 point title.
		Font titleFont = new Font(f.getName(), Font.BOLD, f.getSize() + 4);

		JLabel titleLabel = new JLabel(bundle.getString("Setup.Main.Label.Instance"));
		titleLabel.setFont(titleFont);
		newInstanceButton = new JButton(bundle.getString("Setup.Main.Button.NewInstance"));
		removeInstanceButton = new JButton(bundle.getString("Setup.Main.Button.RemoveInstance"));

		// Setting the maximum size as well as the preferred size keeps BoxLayout from stretching
		// the buttons to the width of the box.
		newInstanceButton.setMaximumSize(new Dimension(200, 50));
		removeInstanceButton.setMaximumSize(new Dimension(200, 50));
		newInstanceButton.setPreferredSize(new Dimension(200, 50));
		removeInstanceButton.setPreferredSize(new Dimension(200, 50));

		titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		newInstanceButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		removeInstanceButton.setAlignmentX(Component.LEFT_ALIGNMENT);

		Box newMainBox = Box.createVerticalBox();
		newMainBox.add(Box.createVerticalStrut(20));
		newMainBox.add(titleLabel);
		newMainBox.add(Box.createVerticalStrut(10));
		newMainBox.add(newInstanceButton);
		newMainBox.add(removeInstanceButton);
		newMainBox.add(Box.createVerticalGlue());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalStrut(10));
		add(newMainBox);
		add(Box.createHorizontalGlue());

		// Only the base instance "IPS1" shows the new-instance button, while derived instances
		// show the title and the remove button instead, so one panel never offers both actions.
		if (!instanceName.equals("IPS1")) {
			newInstanceButton.setVisible(false);
		} else {
			removeInstanceButton.setVisible(false);
			titleLabel.setVisible(false);
		}

		newInstanceButton.addActionListener(this);
		removeInstanceButton.addActionListener(this);
	}


	@Override
	public final void actionPerformed(ActionEvent e) {
		Object source;
		if ((source = e.getSource()) == newInstanceButton) {
			// "IPS1_" is only the first suggestion; after a rejected name the dialog reopens
			// prefilled with the text the user last entered, because the result is stored back
			// into this variable.
			String newInstanceName = "IPS1" + "_";
			do {
				// if cancel was pressed, leave the loop
				if ((newInstanceName = JOptionPane.showInputDialog(bundle.getString("Setup.Main.Message.NewInstance"), newInstanceName)) == null)
					break;

				// the base name itself is not allowed as instance name
				boolean createNewInstance = true;
				if (newInstanceName.equals("IPS1")) {
					createNewInstance = false;
				}

				// check for a not exist instance
				String nameList;
				// "NULL" is the default that marks a missing list. The split tolerates spaces
				// around commas, so "IPS1_A , IPS1_B" yields two names, and the comparison is
				// exact and case-sensitive.
				if (!(nameList = settings.getProperty("IPS1" + "_Instances", "NULL")).equals("NULL")) {
					String[] instanceList = nameList.split("\\s*,\\s*");
					for (String name: instanceList) {
						if (newInstanceName.equals(name)) {
							createNewInstance = false;
							break;
						}
					}
				}

				// The device is registered with the panel before its name is persisted to the
				// list.
				if (createNewInstance) {
					// create and show instance
					IPS1 ips1Tmp = new IPS1(settings, newInstanceName);
					((TeldeLinPanel)settings.getComponent()).addDevice(ips1Tmp);
					((TeldeLinPanel)settings.getComponent()).refreshDevices();
					// put the new instance String to sequence
					if (nameList.equals("NULL")) {
						settings.setProperty("IPS1" + "_Instances", newInstanceName);
					} else {
						// Names are appended without spaces, e.g. "IPS1_A" becomes
						// "IPS1_A,IPS1_B".
						nameList += "," + newInstanceName;
						settings.setProperty("IPS1" + "_Instances", nameList);
					}
					// leave loop
					break;
				}
				// show error message
				JOptionPane.showMessageDialog(null, bundle.getString("Setup.Main.Message.InstanceExist"),
					bundle.getString("Setup.Main.Tile.InstanceExist"), JOptionPane.ERROR_MESSAGE);

			} while (newInstanceName != null);
		} else if (source == removeInstanceButton) {
			// Confirm question, if really instance must be deleted
			int result = JOptionPane.showConfirmDialog(null, bundle.getString("Setup.Main.Message.DeleteInstance"),
				bundle.getString("Setup.Main.Tile.DeleteInstance"), JOptionPane.YES_NO_OPTION);

			// On yes, the device is exited and removed from the panel before its settings are
			// erased.
			if (result == JOptionPane.YES_OPTION) {
				// close the instance and collapse it
				ips.exit();
				((TeldeLinPanel)settings.getComponent()).removeDevice(ips);
				((TeldeLinPanel)settings.getComponent()).refreshDevices();

				// remove instance name from database
				String nameList;
				if (!(nameList = settings.getProperty("IPS1" + "_Instances", "NULL")).equals("NULL")) {
					// The list is rebuilt without this instance, with a comma after each kept name
					// that is trimmed below, e.g. "IPS1_A,IPS1_B" minus "IPS1_A" gives "IPS1_B,"
					// and then "IPS1_B".
					StringBuffer newNameList = new StringBuffer();
					String[] instances = nameList.split("\\s*,\\s*");
					for (String instance: instances) {
						if (!instanceName.equals(instance)) {
							newNameList.append(instance + ",");
						}
					}

					if (newNameList.length() > 0) {
						newNameList.deleteCharAt(newNameList.length() - 1);
						settings.setProperty("IPS1" + "_Instances", newNameList.toString());
					} else {
						// When no names remain the key is removed rather than stored empty, so
						// later reads fall back to "NULL".
						settings.remove("IPS1" + "_Instances");
					}
				}
				// remove settings from database
				for (String suffix: settingSuffixes) {
					// Every per-instance key is dropped, whether or not the name was found in the
					// list.
					settings.remove(instanceName + suffix);
				}
			}
		}
	}
}
