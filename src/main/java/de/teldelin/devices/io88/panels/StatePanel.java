/*
 * Lets the user pick a state of an IO88 device to listen for, either an input or output port from
 * 1 to 8 or the connect state, and converts between that choice and a state string.
 * getStateListener encodes the choice as "CONNECT", or as "I" or "O" followed by the port number
 * and "ON"; setStateListener parses such a string back into the two combo boxes. The port controls
 * are hidden while the connect state is selected.
 */
package de.teldelin.devices.io88.panels;

import de.solrotix.teldelin.devices.io88.IO88;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class StatePanel extends JPanel implements DeviceStatePanel, ActionListener
{
	private JComboBox statusBox;
	private JComboBox portBox;
	private JLabel portLabel;
	private String noValueText;

	public StatePanel(IO88 device)
	{
		final ResourceBundle localizedStrings = device.getResources();

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		this.noValueText = localizedStrings.getString("Setup.State.Label.NoValue");
		JLabel statusLabel = new JLabel(localizedStrings.getString("Setup.State.Label.Status"));
		this.portLabel = new JLabel(localizedStrings.getString("Setup.State.Label.Port"));

		this.statusBox = new JComboBox();
		this.statusBox.addItem(localizedStrings.getString("Setup.State.StatusChooser.IN"));
		this.statusBox.addItem(localizedStrings.getString("Setup.State.StatusChooser.OUT"));
		// Item order matters: index 0 is input, 1 is output and 2 is connect, and the methods
		// below rely on these indexes.
		this.statusBox.addItem(localizedStrings.getString("Setup.State.StatusChooser.Connect"));

		this.portBox = new JComboBox();

		for (int i = 1; i <= 8; i++)
			this.portBox.addItem(String.valueOf(i));

		// Capping the height at 22 keeps the vertical BoxLayout from stretching the combo boxes;
		// the glue added last takes the spare space.
		this.statusBox.setMaximumSize(new Dimension(this.statusBox.getMaximumSize().width, 22));
		this.portBox.setMaximumSize(new Dimension(this.portBox.getMaximumSize().width, 22));

		statusLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		this.statusBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		this.portLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		this.portBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		this.add(statusLabel);
		this.add(this.statusBox);
		this.add(this.portLabel);
		this.add(this.portBox);
		this.add(Box.createVerticalGlue());

		this.statusBox.addActionListener(this);

	}

	/**
	 * setSelectedIndex calls in setStateListener also reach this method, so restoring "CONNECT"
	 * hides the port controls as well.
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == this.statusBox)
		{
			/* the connect state needs no port */
			if (this.statusBox.getSelectedIndex() == 2)
			{
				this.portBox.setVisible(false);
				this.portLabel.setVisible(false);
			} else
			{
				this.portBox.setVisible(true);
				this.portLabel.setVisible(true);
			}
		}
	}

	/**
	 * The port is read even for the connect state but used only in the two port cases: output port
	 * 3 gives "O3ON", input port 5 gives "I5ON".
	 */
	@Override
	public final String getStateListener()
	{
		String selectedPort = (String) this.portBox.getSelectedItem();
		if (this.statusBox.getSelectedIndex() == 2)
			return "CONNECT";
		else if (this.statusBox.getSelectedIndex() == 1)
			return "O" + selectedPort + "ON";
		else
			return "I" + selectedPort + "ON";
	}

	/**
	 * The port is the text between the first character and "ON", so "O3ON" selects port 3 and
	 * output. The status is set after the port, and setting it fires actionPerformed, which shows
	 * or hides the port controls.
	 */
	@Override
	public final void setStateListener(String state)
	{
		if (state.equals("CONNECT"))
		{
			this.statusBox.setSelectedIndex(2);
			return;
		}
		String connection = state.substring(1, state.indexOf("ON"));
		this.portBox.setSelectedItem(connection);
		if (state.startsWith("O"))
			this.statusBox.setSelectedIndex(1);
		else
			this.statusBox.setSelectedIndex(0);
	}

	/**
	 * Always returns a single entry, the localized no-value text.
	 */
	@Override
	public final String[] getValueList()
	{
		final String[] valueList = new String[1];
		valueList[0] = this.noValueText;
		return valueList;
	}
}
