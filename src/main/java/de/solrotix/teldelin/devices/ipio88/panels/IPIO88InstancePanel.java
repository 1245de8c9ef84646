/*
 * Provides the setup panel for one IPIO88 instance, letting the user add a further instance or
 * delete the current one. The constructor stacks a bold label and two buttons in a vertical box,
 * and shows only the button that fits the instance. actionPerformed keeps the comma-separated
 * "IPIO88_Instances" setting in step with the device list held by the TeldeLinPanel returned from
 * settings.getComponent(). On removal it also drops every per-instance property built from
 * propertySuffixes.
 */
package de.solrotix.teldelin.devices.ipio88.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.ipio88.IPIO88;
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

public final class IPIO88InstancePanel extends JPanel implements ActionListener
{
	private JButton newButton;
	
	private JButton removeButton;
	
	private Settings settings;
	
	private IPIO88 device;
	
	private String instanceName;
	
	private ResourceBundle bundle;
	
	/**
	 * Each suffix is appended to the instance name to form a per-instance setting key, e.g.
	 * "IPIO88_2" + "_IP-Port" gives "IPIO88_2_IP-Port"; removal deletes one key per entry.
	 */
	private final static String[] propertySuffixes = { "_LogLevel", "_CheckConnectOnlineTime", "_CheckConnectOfflineTime", "_AutoConnect", "_AutoConnectRepeatTime", "_TaskSleepTime", "_TimeoutSleepTime", "_TimeoutRepeats", "_IP-Address", "_IP-Port", "_Slave", "_LoginName", "_Password", "_RXTXLines", "_QualifiedAuthorisationMode", "_QualifiedAuthorisationOwnList", "_QualifiedAuthorisationCloneDevice", "_AuthorisationUsers" };
	
	public IPIO88InstancePanel(IPIO88 device, Settings settings)
	{
		// Initialisierung der Variable bezogen auf u.U. aktuell active Instanz
		this.device = device;
		this.settings = settings;
		instanceName = device.getName();
		
		// Initialisierung des Bundles
		bundle = device.getBundle();
		
		// Ermittlung des aktuellen Lookandfeel-TitledBorder-Fonts für die Anpassung der Fontgröße der Textbeschreibungen
		
		Font systemFont;
		
		// Falls back to the panel's own font when the look and feel defines no titled-border font,
		// so the derivation below never works on null.
		if ((systemFont = UIManager.getDefaults().getFont("TitledBorder.font")) == null)
		{
			systemFont = this.getFont();
		}
		
		// Keeps the family but makes it bold and four points larger, e.g. a 12-point border font
		// gives a 16-point label.
		Font systemLabelFont = new Font(systemFont.getName(), Font.BOLD, systemFont.getSize() + 4);
		
		// Erzeugung des Labels und der Buttons <New Instance> und <Remove Instance>
		JLabel instanceLabel = new JLabel(bundle.getString("Setup.Main.Label.Instance"));
		
		instanceLabel.setFont(systemLabelFont);
		
		newButton = new JButton(bundle.getString("Setup.Main.Button.NewInstance"));
		
		removeButton = new JButton(bundle.getString("Setup.Main.Button.RemoveInstance"));
		
		// Setting the maximum equal to the preferred size keeps BoxLayout from stretching the
		// buttons beyond 200x50.
		newButton.setMaximumSize(new Dimension(200, 50));
		
		removeButton.setMaximumSize(new Dimension(200, 50));
		
		newButton.setPreferredSize(new Dimension(200, 50));
		
		removeButton.setPreferredSize(new Dimension(200, 50));
		
		// Anpassung der Ausrichtung von Elementen zum Panel
		
		instanceLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		newButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		removeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// Erzeugung des Outer-Containers für das Layout
		
		Box outerBox1 = Box.createVerticalBox();
		
		outerBox1.add(Box.createVerticalStrut(20));
		
		outerBox1.add(instanceLabel);
		
		outerBox1.add(Box.createVerticalStrut(10));
		
		outerBox1.add(newButton);
		
		outerBox1.add(removeButton);
		
		outerBox1.add(Box.createVerticalGlue());
		
		// Erzeugung des Panel-Layout und einbinden des Box-Containers
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		this.add(Box.createHorizontalStrut(10));
		
		this.add(outerBox1);
		
		this.add(Box.createHorizontalGlue());
		
		// Bei einer zusätzlichen Instanz wird der Neu-Button ausgeblendet, bei der Standard-Instanz der Löschen-Button und das Label
		if (!instanceName.equals("IPIO88"))
		{
			// Only the instance named exactly "IPIO88" offers New; every other instance offers
			// only Remove, so the default instance cannot be deleted from this panel.
			newButton.setVisible(false);
		}
		else
		{
			removeButton.setVisible(false);
			
			instanceLabel.setVisible(false);
		}
		
		// Anmelden der ActionEvents an die Buttons
		newButton.addActionListener(this);
		
		removeButton.addActionListener(this);
	}
	
	@Override
	public final void actionPerformed(ActionEvent displayEvent)
	{
		Object sourceObject;
		
		if ((sourceObject = displayEvent.getSource()) == newButton)
		{
			// Prefills the input with "IPIO88_" as a name prefix; after a rejected name the user's
			// last entry is shown again, because it stays in this variable.
			String newDeviceName = "IPIO88" + "_";
			
			// Abfrage wiederholen, bis eine neue Instanz angelegt oder der Dialog abgebrochen wurde
			while (newDeviceName != null)
			{
				// A cancelled dialog returns null, which ends the loop with nothing changed; a
				// rejected name keeps the loop running and reopens the dialog.
				if ((newDeviceName = JOptionPane.showInputDialog(bundle.getString("Setup.Main.Message.NewInstance"), newDeviceName)) != null)
				{
					boolean newDevice = true;
					
					// The default instance's name counts as taken even though it never appears in
					// the instance list.
					if (newDeviceName.equals("IPIO88"))
					{
						newDevice = false;
					}
					
					String deviceList;
					
					// "NULL" marks a missing list, so splitting only happens on a stored value;
					// the pattern trims spaces around commas, e.g. "A , B" yields "A" and "B".
					if (!(deviceList = settings.getProperty("IPIO88" + "_Instances", "NULL")).equals("NULL"))
					{
						String[] nameList = deviceList.split("\\s*,\\s*");
						
						for (String deviceName : nameList)
						{
							if (newDeviceName.equals(deviceName))
							{
								newDevice = false;
								
								break;
							}
						}
					}
					
					if (newDevice)
					{
						// Erzeugung einer neuen Instanz
						((TeldeLinPanel) (Object) settings.getComponent()).addDevice(new IPIO88(settings, newDeviceName));
						
						((TeldeLinPanel) (Object) settings.getComponent()).refreshDevices();
						
						// The first name is stored alone and later names are appended after a
						// comma, e.g. "IPIO88_1" becomes "IPIO88_1,IPIO88_2".
						if (deviceList.equals("NULL"))
						{
							settings.setProperty("IPIO88" + "_Instances", newDeviceName);
						}
						else
						{
							settings.setProperty("IPIO88" + "_Instances", deviceList + "," + newDeviceName);
						}
						
						// Clearing the name ends the loop after a successful creation.
						newDeviceName = null;
					}
					else
					{
						JOptionPane.showMessageDialog(null, bundle.getString("Setup.Main.Message.InstanceExist"), bundle.getString("Setup.Main.Tile.InstanceExist"), JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		else if (sourceObject == removeButton) // if instance is unequal
												// default instance;
		{
			int returnVar = JOptionPane.showConfirmDialog(null, bundle.getString("Setup.Main.Message.DeleteInstance"), bundle.getString("Setup.Main.Tile.DeleteInstance"), JOptionPane.YES_NO_OPTION);
			
			// The device is stopped before it is taken out of the panel's list, and the list is
			// refreshed only after that.
			if (returnVar == JOptionPane.YES_OPTION)
			{
				// Beenden der Instanz
				device.exit();
				
				// Löschen aus der global Liste
				((TeldeLinPanel) (Object) settings.getComponent()).removeDevice(device);
				
				// Aktualisieren der Einträge
				
				((TeldeLinPanel) (Object) settings.getComponent()).refreshDevices();
				
				// Auslesen der aktuell registrierten Devices
				String deviceList;
				
				if (!(deviceList = settings.getProperty("IPIO88" + "_Instances", "NULL")).equals("NULL"))
				{
					// Rebuilds the list without this instance: each kept name gets a trailing
					// comma and the last one is cut off below, e.g. removing "B" from "A,B,C"
					// stores "A,C".
					StringBuffer registerList = new StringBuffer();
					
					String[] nameList = deviceList.split("\\s*,\\s*");
					
					for (String deviceName : nameList)
					{
						if (!instanceName.equals(deviceName))
						{
							registerList.append(deviceName + ",");
						}
					}
					
					if (registerList.length() > 0)
					{
						registerList.deleteCharAt(registerList.length() - 1);
						
						settings.setProperty("IPIO88" + "_Instances", registerList.toString());
					}
					else
					{
						// When no names remain, the key is removed instead of being stored empty,
						// so the next read gets the "NULL" default again.
						settings.remove("IPIO88" + "_Instances");
					}
				}
				
				// Neutrallisieren aller Properties bezogen auf die gelöschte Instanz
				String properties;
				
				// Runs whether or not an instance list existed, removing e.g. "IPIO88_2_LogLevel"
				// through "IPIO88_2_AuthorisationUsers" for instance "IPIO88_2".
				for (String propertyList : IPIO88InstancePanel.propertySuffixes)
				{
					properties = propertyList;
					
					settings.remove(instanceName + properties);
				}
			}
		}
	}
}
