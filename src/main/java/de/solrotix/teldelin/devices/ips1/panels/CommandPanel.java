/*
 * Edits one IPS1 command as text: one combo picks the command name, three more hold a delay, an
 * authorisation level and an open delay. getCommand builds the text from the selection, setCommand
 * splits such a text back into the combos, and getParamList names its parts in the same order.
 * Choosing a command fires actionPerformed, which shows or hides the three extra label and combo
 * pairs; the setSelectedItem call in setCommand fires it too. For every name the command combo
 * holds, getCommand and getParamList give only the command itself.
 */
package de.solrotix.teldelin.devices.ips1.panels;

import de.solrotix.teldelin.devices.ips1.IPS1;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;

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

public final class CommandPanel extends JPanel implements DeviceCommandPanel, ActionListener {

	private JComboBox commandCombo;
	private JComboBox delayCombo;
	private JComboBox authorisationCombo;
	private JComboBox openDelayCombo;
	private JLabel commandLabel;
	private JLabel delayLabel;
	private JLabel authorisationLabel;
	private JLabel openDelayLabel;

	private IPS1 device;

	public CommandPanel(final IPS1 device) {
		super();

		this.device = device;
		ResourceBundle bundle = this.device.getResourceBundle();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		delayCombo = new JComboBox();
		// Delay choices 0 to 3600 as strings, 3601 items; setCommand selects them by the same
		// string form.
		for(int i = 0; i < 3601; i++) {
			delayCombo.addItem(String.valueOf(i));
		}

		commandCombo = new JComboBox();
		commandCombo.addItem("ON");
		commandCombo.addItem("OFF");
		commandCombo.addItem("CONNECT");
		commandCombo.addItem("DISCONNECT");
		commandCombo.addItem("OPEN_CC");

		authorisationCombo = new JComboBox();
		authorisationCombo.addItem("-");
		// Authorisation is kept by index: "-" is 0 and the three levels are 1 to 3, so getCommand
		// writes the index, not the shown text.
		authorisationCombo.addItem("1-" + bundle.getString("Setup.Command.Chooser.Authorisation"));
		authorisationCombo.addItem("2-" + bundle.getString("Setup.Command.Chooser.Authorisation"));
		authorisationCombo.addItem("3-" + bundle.getString("Setup.Command.Chooser.Authorisation"));

		openDelayCombo = new JComboBox();
		for(int i = 0; i < 3601; i++) {
			openDelayCombo.addItem(String.valueOf(i));
		}

		commandLabel = new JLabel(bundle.getString("Setup.Command.Label.Command"));
		delayLabel = new JLabel(bundle.getString("Setup.Command.Label.Delay"));
		authorisationLabel = new JLabel(bundle.getString("Setup.Command.Label.Authorisation"));
		openDelayLabel = new JLabel(bundle.getString("Setup.Command.Label.OpenDelay"));

		// Fixes the height at 22 while keeping the width, so the Y_AXIS BoxLayout does not stretch
		// the combos vertically.
		commandCombo.setMaximumSize(new Dimension(commandCombo.getMaximumSize().width, 22));
		delayCombo.setMaximumSize(new Dimension(delayCombo.getMaximumSize().width, 22));
		authorisationCombo.setMaximumSize(new Dimension(authorisationCombo.getMaximumSize().width, 22));
		openDelayCombo.setMaximumSize(new Dimension(openDelayCombo.getMaximumSize().width, 22));

		commandLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		commandCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		delayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		delayCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		authorisationLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		authorisationCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		openDelayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		openDelayCombo.setAlignmentX(Component.LEFT_ALIGNMENT);

		add(commandLabel);
		add(commandCombo);
		add(delayLabel);
		add(delayCombo);
		add(authorisationLabel);
		add(authorisationCombo);
		add(openDelayLabel);
		add(openDelayCombo);
		add(Box.createVerticalGlue());

		// The first added item, "ON", is selected by default and takes no extra parameters, so the
		// extra pairs start hidden to match it.
		delayLabel.setVisible(false);
		delayCombo.setVisible(false);
		authorisationLabel.setVisible(false);
		authorisationCombo.setVisible(false);
		openDelayLabel.setVisible(false);
		openDelayCombo.setVisible(false);

		commandCombo.addActionListener(this);
	}

	/* (non-Javadoc)
	 * @see de.solrotix.teldelin.interfaces.DeviceCommandPanel#getCommand()
	 */
	public final String getCommand() {
		String command = (String)commandCombo.getSelectedItem();
		String status = (String) commandCombo.getSelectedItem();
		String delay = (String) delayCombo.getSelectedItem();
		// Index, not text: "-" gives "0", the second level gives "2".
		String authorisation = String.valueOf(authorisationCombo.getSelectedIndex());
		String open_delay = (String) openDelayCombo.getSelectedItem();

		// Each of the five listed names returns just the name, e.g. "OPEN_CC"; the four-part form
		// of command, delay, authorisation index and open delay joined by spaces is built only for
		// any other selection.
		if(command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC")) {
			return status;
		} else if(command.equals("ON") || command.equals("OFF")) {
			return status;
		} else {
			return status + " " + delay + " " + authorisation + " " + open_delay;
		}
	}

	/* (non-Javadoc)
	 * @see de.solrotix.teldelin.interfaces.DeviceCommandPanel#setCommand(java.lang.String)
	 */
	public final void setCommand(final String command) {
		// Example: "ON 10 2 5" gives four tokens, so command ON, delay "10", authorisation index 2
		// and open delay "5" are selected; "OFF" alone sets only the command and leaves the other
		// combos as they were.
		String[] status = command.split(" ");

		// On this non-editable combo a name that is not in the list leaves the selection
		// unchanged.
		commandCombo.setSelectedItem(status[0]);
		if(status.length > 3) {
			delayCombo.setSelectedItem(status[1]);
			// A token that is no number, or an index outside 0..3, throws and is swallowed,
			// keeping the previous authorisation.
			try {
				authorisationCombo.setSelectedIndex(Integer.parseInt(status[2]));
			} catch(Exception e) {
			}
			openDelayCombo.setSelectedItem(status[3]);
		}
	}

	/* (non-Javadoc)
	 * @see de.solrotix.teldelin.interfaces.DeviceCommandPanel#getParamList()
	 */
	public final String[] getParamList() {
		ResourceBundle bundle = device.getResourceBundle();
		String command = (String)commandCombo.getSelectedItem();

		if(command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC")) {
			String[] result = new String[1];
			result[0] = bundle.getString("Setup.Command.Label.Command");
			return result;
		} else	if(command.equals("ON") || command.equals("OFF")) {
			String[] result = new String[1];
			result[0] = bundle.getString("Setup.Command.Label.Command");
			return result;
		} else {
			// Labels in the order of the four tokens getCommand joins.
			String[] result = new String[4];

			result[0] = bundle.getString("Setup.Command.Label.Command");
			result[1] = bundle.getString("Setup.Command.Label.Delay");
			result[2] = bundle.getString("Setup.Command.Label.Authorisation");
			result[3] = bundle.getString("Setup.Command.Label.OpenDelay");

			return result;
		}
	}

	// === Dieser Methode werden die ausgefuehrten Aktionen von den Bedien-Elementen uebergeben === // 
	public final void actionPerformed(final ActionEvent event) {
		Object source;

		// Only the command combo has this listener, so only its selection changes the layout.
		if((source = event.getSource()) == commandCombo) {
			String command = (String)commandCombo.getSelectedItem();

			// Both named groups hide the extra rows; only a name outside them shows all three
			// pairs.
			if(command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC")) {
				delayLabel.setVisible(false);
				delayCombo.setVisible(false);
				authorisationLabel.setVisible(false);
				authorisationCombo.setVisible(false);
				openDelayLabel.setVisible(false);
				openDelayCombo.setVisible(false);
			} else	if(command.equals("ON") || command.equals("OFF")) {
				delayLabel.setVisible(false);
				delayCombo.setVisible(false);
				authorisationLabel.setVisible(false);
				authorisationCombo.setVisible(false);
				openDelayLabel.setVisible(false);
				openDelayCombo.setVisible(false);
			} else {
				delayLabel.setVisible(true);
				delayCombo.setVisible(true);
				authorisationLabel.setVisible(true);
				authorisationCombo.setVisible(true);
				openDelayLabel.setVisible(true);
				openDelayCombo.setVisible(true);
			}
		}
	}
}
