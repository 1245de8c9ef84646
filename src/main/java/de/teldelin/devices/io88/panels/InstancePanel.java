/*
 * Shows instance controls for an IO88 device: the base instance named "IO88" offers only a button
 * to create further instances, and every other instance only a button to remove itself. A created
 * name is appended to the comma-separated "IO88_Instances" setting, and a new IO88 is added to the
 * TeldeLinPanel returned by Settings.getComponent(). Removal stops the device, takes it off that
 * panel, drops its name from the list and deletes its per-instance keys. The string "NULL" is the
 * default that marks an absent list.
 */
package de.teldelin.devices.io88.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.io88.IO88;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class InstancePanel extends JPanel implements ActionListener
{
    private JButton newButton;
    private JButton removeButton;
    private Settings settings;
    private IO88 device;
    private String instanceName;
    private ResourceBundle localizedStrings;

    /**
     * Per-instance key suffixes deleted when an instance is removed; they include the connection
     * keys written by ConnectionPanel, so none of these values remain under the removed name.
     */
    private static final String[] propertySuffixes = new String[] { "_LogLevel", "_CheckConnectOnlineTime", "_CheckConnectOfflineTime",
	    "_InputPollingTime", "_AutoConnect", "_AutoConnectRepeatTime", "_TaskSleepTime", "_TimeoutSleepTime",
	    "_TimeoutRepeats", "_Connection", "_COM-Port", "_IP-Address", "_IP-Port", "_Slave", "_RXTXLines" };

    public InstancePanel(IO88 device, Settings settings)
    {
	this.device = device;
	this.settings = settings;
	this.instanceName = this.device.getName();
	this.localizedStrings = this.device.getResources();

	Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
	if (titleFont == null)
	    titleFont = getFont();
	titleFont = new Font(titleFont.getName(), Font.BOLD, (titleFont.getSize() + 4));

	final JLabel instanceLabel = new JLabel(this.localizedStrings.getString("Setup.Main.Label.Instance"));
	instanceLabel.setFont(titleFont);
	this.newButton = new JButton(this.localizedStrings.getString("Setup.Main.Button.NewInstance"));
	this.removeButton = new JButton(this.localizedStrings.getString("Setup.Main.Button.RemoveInstance"));
	this.newButton.setMaximumSize(new Dimension(200, 50));
	this.removeButton.setMaximumSize(new Dimension(200, 50));
	this.newButton.setPreferredSize(new Dimension(200, 50));
	this.removeButton.setPreferredSize(new Dimension(200, 50));
	instanceLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
	this.newButton.setAlignmentX(JComponent.LEFT_ALIGNMENT);
	this.removeButton.setAlignmentX(JComponent.LEFT_ALIGNMENT);

	final Box mainBox = Box.createVerticalBox();
	mainBox.add(Box.createVerticalStrut(20));
	mainBox.add(instanceLabel);
	mainBox.add(Box.createVerticalStrut(10));
	mainBox.add(this.newButton);
	mainBox.add(this.removeButton);
	mainBox.add(Box.createVerticalGlue());

	this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	this.add(Box.createHorizontalStrut(10));
	this.add(mainBox);
	this.add(Box.createHorizontalGlue());

	/* only the base instance may create new instances, only additional ones may be removed */
	if (!this.instanceName.equals("IO88"))
	{
	    this.newButton.setVisible(false);
	} else
	{
	    this.removeButton.setVisible(false);
	    // The base instance also hides its heading label, leaving only the New button.
	    instanceLabel.setVisible(false);
	}

	this.newButton.addActionListener(this);
	this.removeButton.addActionListener(this);
    }

    /**
     * The new-instance dialog repeats, prefilled with the previous entry and starting from
     * "IO88_", until the user cancels or a name is accepted. A name equal to "IO88" or to any
     * listed instance shows an error and asks again. Removal needs a Yes confirmation and exits
     * the device before taking it off the main panel.
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
	Object source = event.getSource();
	if (source == this.newButton)
	{
	    String inputName = "IO88" + "_";
	    while (inputName != null)
	    {
		inputName = JOptionPane.showInputDialog(this.localizedStrings.getString("Setup.Main.Message.NewInstance"), inputName);
		if (inputName != null)
		{
		    boolean newInstance = true;
		    if (inputName.equals("IO88"))
			newInstance = false;
		    String instanceList;
		    if (!(instanceList = this.settings.getProperty("IO88" + "_Instances", "NULL")).equals("NULL"))
		    {
			// The split tolerates spaces around commas, so a list stored as "IO88_A , IO88_B"
			// still matches each name.
			for (final String eachInstance : instanceList.split("\\s*,\\s*"))
			    if (inputName.equals(eachInstance))
			    {
				newInstance = false;
				break;
			    }
		    }
		    if (newInstance)
		    {
			((TeldeLinPanel) this.settings.getComponent()).addDevice(new IO88(this.settings, inputName));
			((TeldeLinPanel) this.settings.getComponent()).refreshDevices();
			// instanceList still holds "NULL" when no list existed, and in that case the new name
			// starts the list instead of being appended.
			if (instanceList.equals("NULL"))
			    this.settings.setProperty("IO88" + "_Instances", inputName);
			else
			    this.settings.setProperty("IO88" + "_Instances", instanceList + "," + inputName);
			// Setting inputName to null ends the dialog loop after a successful creation.
			inputName = null;
		    } else
			JOptionPane.showMessageDialog(null, this.localizedStrings.getString("Setup.Main.Message.InstanceExist"), this.localizedStrings
				.getString("Setup.Main.Tile.InstanceExist"), JOptionPane.ERROR_MESSAGE);
		}
	    }
	} else if (source == this.removeButton)
	{
	    int selectedOption = JOptionPane.showConfirmDialog(null, this.localizedStrings.getString("Setup.Main.Message.DeleteInstance"), this.localizedStrings
		    .getString("Setup.Main.Tile.DeleteInstance"), JOptionPane.YES_NO_OPTION);
	    if (selectedOption == JOptionPane.YES_OPTION)
	    {
		this.device.exit();
		((TeldeLinPanel) this.settings.getComponent()).removeDevice(this.device);
		((TeldeLinPanel) this.settings.getComponent()).refreshDevices();
		String instanceList;
		if (!(instanceList = this.settings.getProperty("IO88" + "_Instances", "NULL")).equals("NULL"))
		{
		    // Rebuilds the list without this instance: for "IO88_A,IO88_B", removing IO88_A yields
		    // "IO88_B," and the trailing comma is deleted below. An empty result removes the key,
		    // so the "NULL" default applies again.
		    StringBuffer newInstanceList = new StringBuffer();
		    for (final String eachInstance : instanceList.split("\\s*,\\s*"))
		    {
			if (!this.instanceName.equals(eachInstance))
			    newInstanceList.append(eachInstance + ",");
		    }
		    if (newInstanceList.length() > 0)
		    {
			newInstanceList.deleteCharAt(newInstanceList.length() - 1);
			this.settings.setProperty("IO88" + "_Instances", newInstanceList.toString());
		    } else
			this.settings.remove("IO88" + "_Instances");
		}
		for (final String eachPropertySuffix : InstancePanel.propertySuffixes)
		    this.settings.remove(this.instanceName + eachPropertySuffix);
	    }
	}
    }
}
