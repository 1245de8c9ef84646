/*
 * Swing editor for the system device's command text: a combo box chooses DELAY or MINIMIZE and a
 * spinner gives the delay in milliseconds. getCommand and setCommand convert between the widgets
 * and the space-separated form that SYSTEMSAMPLE.commandPerformed splits. getParamList returns one
 * localized label per token that getCommand emits. Choosing MINIMIZE hides the delay controls
 * through actionPerformed.
 */
package de.solrotix.teldelin.devices.systemsample.panels;

import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.utilities.config.Settings;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class CommandPanel extends JPanel implements ActionListener, DeviceCommandPanel { 
	private JComboBox command;
	private JSpinner delay;
	private JLabel commandLabel;
	private JLabel delayLabel;
	private Settings settings;
	
	
	public CommandPanel(Settings sets) {
		this.settings = sets;
		ResourceBundle messages = this.settings.getMessages();
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		this.command = new JComboBox();
		this.command.addItem("DELAY");
		this.command.addItem("MINIMIZE");
		// Delay defaults to 1000 ms, allows 0 to 1000000, and steps by 1.
		this.delay = new JSpinner(new SpinnerNumberModel(1000, 0, 1000000, 1));

		this.commandLabel = new JLabel(messages.getString("System.Command.Label.Command"));
		this.delayLabel = new JLabel(messages.getString("System.Command.Label.Delay"));

		
		// Caps the height at 22 pixels so the vertical BoxLayout does not stretch the inputs; the
		// glue added below takes up the spare space instead.
		this.command.setMaximumSize(new Dimension(command.getMaximumSize().width, 22));
		this.delay.setMaximumSize(new Dimension(delay.getMaximumSize().width, 22));

		
		// A Y_AXIS BoxLayout lines children up by alignmentX, so all four must share
		// LEFT_ALIGNMENT or they would be offset from each other.
		commandLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.command.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.delayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.delay.setAlignmentX(Component.LEFT_ALIGNMENT);


		add(this.commandLabel);
		add(this.command);
		add(this.delayLabel);
		add(this.delay);

		add(Box.createVerticalGlue());

		this.command.setMaximumSize(new Dimension((int)this.command.getMaximumSize().getWidth(), 22));
		this.delay.setMaximumSize(new Dimension((int)this.delay.getMaximumSize().getWidth(), 22));

		// The listener is attached after setup. DELAY, the first item added, is already selected
		// and the delay controls start visible, which matches that choice.
		this.command.addActionListener(this);
	}

	
	/**
	 * With DELAY selected and the spinner at 250, this returns "DELAY 250". For MINIMIZE it
	 * returns just "MINIMIZE".
	 */
	public String getCommand() {
		String selection = (String)this.command.getSelectedItem();
		String commandString = (String)this.command.getSelectedItem();
		String delayString = String.valueOf(this.delay.getValue());
		if (selection.equals("MINIMIZE")) {
			return commandString; 
		} else {
			return commandString + " " + delayString;
		}
	}


	/**
	 * Given "DELAY 250", selects DELAY and sets the spinner to 250. A non-numeric second token is
	 * ignored and the spinner keeps its old value. Changing the selection fires actionPerformed,
	 * so the visibility of the delay controls follows.
	 */
	public void setCommand(String value) {
		String[] commandString = value.split(" ");
		this.command.setSelectedItem(commandString[0]);
		if (commandString.length>1) {
			try {this.delay.setValue(Integer.parseInt(commandString[1]));} catch(Exception e) {}
		}
	}

	
	/**
	 * Returns one label for MINIMIZE and two for DELAY, matching the token count of getCommand.
	 */
	public String[] getParamList() {
		ResourceBundle messages = this.settings.getMessages();
		String selection = (String)this.command.getSelectedItem();
		if (selection.equals("MINIMIZE")) {
			return new String[]{messages.getString("System.Command.Label.Command")};
		} else {
			return new String[]{messages.getString("System.Command.Label.Command"), messages.getString("System.Command.Label.Delay")};
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == this.command) {
			String selection = (String)this.command.getSelectedItem();
			if (selection.equals("MINIMIZE")) {
				this.delayLabel.setVisible(false);
				this.delay.setVisible(false);
			} else {
				this.delayLabel.setVisible(true);
				this.delay.setVisible(true);
			}
		}
	}	
}
