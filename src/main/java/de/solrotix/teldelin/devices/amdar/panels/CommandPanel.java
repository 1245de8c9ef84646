/*
 * Builds the editor for one AMDAR command, used through the DeviceCommandPanel interface: a combo
 * box picks the command word, four digit spinners form an address and a second combo box picks a
 * travel mode. getCommand joins these into a space-separated string, setCommand parses such a
 * string back into the controls, and getParamList returns labels for the parameters the chosen
 * command carries. Choosing a command shows or hides the address and travel-mode rows. All of
 * these split the command words into the same three groups: CONNECT, DISCONNECT and OPEN_CC; ON,
 * OFF and STOP; and UP and DOWN.
 */
package de.solrotix.teldelin.devices.amdar.panels;

import de.solrotix.teldelin.devices.amdar.AMDAR;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public final class CommandPanel
	extends JPanel
	implements DeviceCommandPanel, ActionListener
{
	private JComboBox commandBox;
	private Box parameterBox;
	/**
	 * Address digits read left to right as first, second, third, fourth; first ranges 1 to 4,
	 * fourth 1 to 9 and the middle two 0 to 9.
	 */
	private JSpinner fourthDigitSpinner, thirdDigitSpinner, secondDigitSpinner, firstDigitSpinner;
	private JComboBox travelModeBox;
	private JLabel commandLabel, addressLabel, travelModeLabel;
	private AMDAR dev;

	public CommandPanel(AMDAR dev1)
	{
		dev = dev1;
		ResourceBundle resourceBundle1 = dev.getResourceBundle();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Objekte erzeugen
		fourthDigitSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 9, 1));
		thirdDigitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9, 1));
		secondDigitSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9, 1));
		firstDigitSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 4, 1));
		// The command words here are the exact strings getCommand emits and that setCommand,
		// getParamList and actionPerformed compare against, so the lists must stay in step.
		commandBox = new JComboBox();
		commandBox.addItem("ON");
		commandBox.addItem("OFF");
		commandBox.addItem("UP");
		commandBox.addItem("DOWN");
		commandBox.addItem("STOP");
		commandBox.addItem("CONNECT");
		commandBox.addItem("DISCONNECT");
		commandBox.addItem("OPEN_CC");
		travelModeBox = new JComboBox();
		// Travel mode is stored by index, so the first entry is written as 0 and the second as 1.
		travelModeBox.addItem(resourceBundle1.getString("Setup.Command.TravelMode.End"));
		travelModeBox.addItem(resourceBundle1.getString("Setup.Command.TravelMode.Pulse"));
		commandLabel = new JLabel(resourceBundle1.getString("Setup.Command.Label.Command"));
		addressLabel = new JLabel(resourceBundle1.getString("Setup.Command.Label.Address"));
		travelModeLabel = new JLabel(resourceBundle1.getString("Setup.Command.Label.TravelMode"));

		// The spinners are added first to fourth so the address reads left to right, matching the
		// order getCommand concatenates them.
		parameterBox = Box.createHorizontalBox();
		parameterBox.add(firstDigitSpinner);
		parameterBox.add(secondDigitSpinner);
		parameterBox.add(thirdDigitSpinner);
		parameterBox.add(fourthDigitSpinner);

		// Capping only the height, while keeping the natural maximum width, stops the vertical
		// BoxLayout from stretching these rows into spare space.
		parameterBox.setMaximumSize(new Dimension(parameterBox.getMaximumSize().width, 25));
		commandBox.setMaximumSize(new Dimension(commandBox.getMaximumSize().width, 22));
		travelModeBox.setMaximumSize(new Dimension(travelModeBox.getMaximumSize().width, 22));


		// Komponenten zurechtlegen
		commandLabel.setAlignmentX(Container.LEFT_ALIGNMENT);
		commandBox.setAlignmentX(Container.LEFT_ALIGNMENT);
		addressLabel.setAlignmentX(Container.LEFT_ALIGNMENT);
		parameterBox.setAlignmentX(Container.LEFT_ALIGNMENT);
		travelModeLabel.setAlignmentX(Container.LEFT_ALIGNMENT);
		travelModeBox.setAlignmentX(Container.LEFT_ALIGNMENT);
		add(commandLabel);
		add(commandBox);
		add(addressLabel);
		add(parameterBox);
		add(travelModeLabel);
		add(travelModeBox);
		add(Box.createVerticalGlue());

		commandBox.addActionListener(this);

		//Standard
		travelModeLabel.setVisible(false);
		travelModeBox.setVisible(false);
	}

	/**
	 * Connection commands return just the word, e.g. "CONNECT"; ON, OFF and STOP append the
	 * address and a fixed 0, e.g. "ON 1203 0"; UP and DOWN append the address and the travel-mode
	 * index, e.g. "DOWN 1203 1" with the second mode chosen.
	 */
	public final String getCommand()
	{
		String selected1 = (String)commandBox.getSelectedItem();
		String selected2 = (String)commandBox.getSelectedItem();
		// Each spinner holds one digit, so joining the four values always gives a four-character
		// address such as "1203".
		String selected3 = String.valueOf(firstDigitSpinner.getValue())+
		                   String.valueOf(secondDigitSpinner.getValue())+
		                   String.valueOf(thirdDigitSpinner.getValue())+
		                   String.valueOf(fourthDigitSpinner.getValue());
		String selected4 = String.valueOf(travelModeBox.getSelectedIndex());
		if(selected1.equals("CONNECT") ||
			selected1.equals("DISCONNECT") ||
			selected1.equals("OPEN_CC"))
			return selected2;
		else if(selected1.equals("ON") ||
					selected1.equals("OFF") ||
					selected1.equals("STOP"))
			return selected2+" "+selected3+" 0";
		return selected2+" "+selected3+" "+selected4;
	}

	public final void setCommand(String pCommand)
	{
		// The first token selects the command; selecting fires the combo box's action event, so
		// actionPerformed updates the visible rows as if the user had picked it. A string with
		// fewer than three tokens, such as "CONNECT", changes only the command.
		String[] temp = pCommand.split(" ");
		commandBox.setSelectedItem(temp[0]);
		if(temp.length > 2)
		{
			// A malformed token stops the remaining updates while digits already set stay set: the
			// fourth digit takes everything after position 3, so "12034" tries 34 and the 1 to 9
			// spinner rejects it, and a non-digit fails parseInt.
			try
			{
				firstDigitSpinner.setValue(Integer.parseInt(temp[1].substring(0, 1)));
				secondDigitSpinner.setValue(Integer.parseInt(temp[1].substring(1, 2)));
				thirdDigitSpinner.setValue(Integer.parseInt(temp[1].substring(2, 3)));
				fourthDigitSpinner.setValue(Integer.parseInt(temp[1].substring(3)));
				travelModeBox.setSelectedIndex(Integer.parseInt(temp[2]));
			}
			catch (Exception ignore) {}
		}
	}

	/**
	 * Returns localized labels: one entry for CONNECT, DISCONNECT and OPEN_CC, three for every
	 * other command, including ON, OFF and STOP whose travel mode getCommand always writes as 0.
	 */
	public final String[] getParamList()
	{
		ResourceBundle resourceBundle1 = dev.getResourceBundle();
		String selected1 = (String)commandBox.getSelectedItem();
		if(selected1.equals("CONNECT") ||
			selected1.equals("DISCONNECT") ||
			selected1.equals("OPEN_CC"))
		{
			String[] temp = new String[1];
			temp[0] = resourceBundle1.getString("Setup.Command.Label.Command");
			return temp;
		}
		else
		{
			String[] temp = new String[3];
			temp[0] = resourceBundle1.getString("Setup.Command.Label.Command");
			temp[1] = resourceBundle1.getString("Setup.Command.Label.Address");
			temp[2] = resourceBundle1.getString("Setup.Command.Label.TravelMode");
			return temp;
		}
	}

	// *** Diese Methode ueberwacht die ComboBox ***************************
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();

		// ActionEvent von commandBox
		if(obj == commandBox)
		{
			// Connection commands hide every parameter row, ON, OFF and STOP show only the
			// address, and UP and DOWN show both address and travel mode.
			String selected = (String)commandBox.getSelectedItem();
			if(selected.equals("CONNECT") ||
				selected.equals("DISCONNECT") ||
				selected.equals("OPEN_CC"))
			{
				addressLabel.setVisible(false);
				parameterBox.setVisible(false);
				travelModeLabel.setVisible(false);
				travelModeBox.setVisible(false);
			}
			else if(selected.equals("ON") ||
						selected.equals("OFF") ||
						selected.equals("STOP"))
			{
				addressLabel.setVisible(true);
				parameterBox.setVisible(true);
				travelModeLabel.setVisible(false);
				travelModeBox.setVisible(false);
			}
			else
			{
				addressLabel.setVisible(true);
				parameterBox.setVisible(true);
				travelModeLabel.setVisible(true);
				travelModeBox.setVisible(true);
			}
		}
	}
}
