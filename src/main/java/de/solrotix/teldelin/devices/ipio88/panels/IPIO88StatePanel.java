/*
 * Lets the user pick a state condition for an IPIO88 device from a three-entry status combo box
 * and a port combo box holding 1 to 8. getStateListener encodes the selection as a string, and
 * setStateListener decodes such a string back into both selections. While the third status entry
 * is chosen, actionPerformed hides the port controls. getValueList offers only the localized
 * no-value text.
 */
package de.solrotix.teldelin.devices.ipio88.panels;

import de.solrotix.teldelin.devices.ipio88.IPIO88;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class IPIO88StatePanel extends JPanel implements DeviceStatePanel, ActionListener
{
	private JComboBox statusChooser;
	
	private JComboBox portChooser;
	
	private JLabel portLabel;
	
	/**
	 * Holds the localized "no value" text, which getValueList returns as its single entry.
	 */
	private String defaultValue;
	
	public IPIO88StatePanel(IPIO88 deviceState)
	{
		ResourceBundle bundle = deviceState.getBundle();
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		this.defaultValue = bundle.getString("Setup.State.Label.NoValue");
		
		//Erstellen der grafischen Komponenten
		JLabel statusLabel = new JLabel(bundle.getString("Setup.State.Label.Status"));
		
		this.portLabel = new JLabel(bundle.getString("Setup.State.Label.Port"));
		
		statusChooser = new JComboBox();
		
		statusChooser.addItem(bundle.getString("Setup.State.StatusChooser.IN"));
		
		statusChooser.addItem(bundle.getString("Setup.State.StatusChooser.OUT"));
		
		statusChooser.addItem(bundle.getString("Setup.State.StatusChooser.Connect"));
		
		portChooser = new JComboBox();
		
		// Ports are stored as the strings "1" to "8", so setStateListener can select one with the
		// substring it extracts.
		for (int i = 1; i <= 8; i++)
		{
			portChooser.addItem(String.valueOf(i));
		}
		
		//Einstellen der Kombobox Sizes
		statusChooser.setMaximumSize(new Dimension(statusChooser.getMaximumSize().width, 22));
		
		portChooser.setMaximumSize(new Dimension(portChooser.getMaximumSize().width, 22));
		
		//Einstellen der Ausrichtung vom Theme
		statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		statusChooser.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		this.portLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		portChooser.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		//Anmelden der Grafischen Komponenten
		this.add(statusLabel);
		
		this.add(statusChooser);
		
		this.add(portLabel);
		
		this.add(portChooser);
		
		this.add(Box.createHorizontalGlue());
		
		//Anmelden der Actionhandler
		statusChooser.addActionListener(this);
	}
	
	@Override
	public final void actionPerformed(ActionEvent actionEvent)
	{
		Object sourceObject;
		
		if ((sourceObject = actionEvent.getSource()) == statusChooser)
		{
			//Ändern der grafischen Darstellung/Auswahlmöglichkeiten bezogen auf den ausgewählten Status
			
			if (statusChooser.getSelectedIndex() == 2)
			{
				// Index 2 needs no port, so the port label and chooser are hidden; any other
				// selection shows them again.
				this.portChooser.setVisible(false);
				
				this.portLabel.setVisible(false);
			}
			else
			{
				this.portChooser.setVisible(true);
				
				this.portLabel.setVisible(true);
			}
		}
	}
	
	public final String getStateListener()
	{
		// Builds the code from both choices: index 2 gives "CONNECT", index 1 gives "O" + port +
		// "ON", anything else gives "I" + port + "ON", e.g. index 1 with port 3 gives "O3ON".
		String temp1 = (String) this.portChooser.getSelectedItem();
		
		if (this.statusChooser.getSelectedIndex() == 2)
		{
			return "CONNECT";
		}
		
		if (this.statusChooser.getSelectedIndex() == 1)
		{
			return new String("O" + temp1 + "ON");
		}
		
		return new String("I" + temp1 + "ON");
	}
	
	public final void setStateListener(String statusString)
	{
		if (statusString.equals("CONNECT"))
		{
			// Selecting the entry also fires actionPerformed, which hides the port controls.
			this.statusChooser.setSelectedIndex(2);
			
			return;
		}
		
		// Takes the text between the first character and the first "ON", e.g. "I5ON" gives "5"; if
		// "ON" is missing, indexOf returns -1 and substring throws.
		String temp1 = statusString.substring(1, statusString.indexOf("ON"));
		
		this.portChooser.setSelectedItem(temp1);
		
		// Any string not starting with "O" is treated as the first status entry.
		if (statusString.startsWith("O"))
		{
			this.statusChooser.setSelectedIndex(1);
		}
		else
		{
			this.statusChooser.setSelectedIndex(0);
		}
		
	}
	
	public final String[] getValueList()
	{
		return (new String[] { this.defaultValue });
	}
}
