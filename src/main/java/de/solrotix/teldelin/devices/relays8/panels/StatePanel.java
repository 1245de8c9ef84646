/*
 * Lets the user choose which device state an event listens for: either a given relay on a given
 * board switching on, or the connect event. getStateListener encodes the choice as a string such
 * as 5R3ON or CONNECT, and setStateListener parses such a string back into the selections. The
 * status box decides which form is used and whether the board and relay pickers are visible.
 */
package de.solrotix.teldelin.devices.relays8.panels;

import de.solrotix.teldelin.devices.relays8.RELAYS8;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class StatePanel extends JPanel implements DeviceStatePanel, ActionListener {

	// Objects
	// ===============================================================

	private JComboBox statusBox;
	private JComboBox boardBox;
	private JComboBox relayBox;
	private JLabel boardLabel;
	private JLabel relayLabel;

	/**
	 * Localized placeholder returned as the only entry of getValueList.
	 */
	private String noValue;

	// Constructor
	// ===============================================================

	// Constructor
	public StatePanel(RELAYS8 relays) {
		// Get resource bundle
		final ResourceBundle bundle = relays.getResourceBundle();
		// Layout
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		noValue = bundle.getString("Setup.State.Label.NoValue");

		// Objects
		// ===============================================================

		final JLabel statusLabel = new JLabel(bundle.getString("Setup.State.Label.Status"));
		boardLabel = new JLabel(bundle.getString("Setup.State.Label.Board"));
		relayLabel = new JLabel(bundle.getString("Setup.State.Label.Relay"));

		// Index 0 selects the relay trigger and index 1 the connect trigger; actionPerformed,
		// getStateListener and setStateListener all depend on this order.
		statusBox = new JComboBox();
		statusBox.addItem(bundle.getString("Setup.State.StatusChooser.Unit"));
		statusBox.addItem(bundle.getString("Setup.State.StatusChooser.Connect"));

		boardBox = new JComboBox();
		// Boards are numbered 1 to 255 and relays 1 to 8, kept as strings so they can be
		// concatenated and matched directly.
		for (int i = 1; i <= 255; i++) {
			boardBox.addItem(String.valueOf(i));
		}

		relayBox = new JComboBox();
		for (int i = 1; i <= 8; i++) {
			relayBox.addItem(String.valueOf(i));
		}

		// Set Maximum Size for Look & Feel
		statusBox.setMaximumSize(new Dimension(statusBox.getMaximumSize().width, 22));
		boardBox.setMaximumSize(new Dimension(boardBox.getMaximumSize().width, 22));
		relayBox.setMaximumSize(new Dimension(relayBox.getMaximumSize().width, 22));

		// Alignment for Panel
		statusLabel.setAlignmentX(LEFT_ALIGNMENT);
		statusBox.setAlignmentX(LEFT_ALIGNMENT);
		boardLabel.setAlignmentX(LEFT_ALIGNMENT);
		boardBox.setAlignmentX(LEFT_ALIGNMENT);
		relayLabel.setAlignmentX(LEFT_ALIGNMENT);
		relayBox.setAlignmentX(LEFT_ALIGNMENT);

		add(statusLabel);
		add(statusBox);
		add(boardLabel);
		add(boardBox);
		add(relayLabel);
		add(relayBox);
		add(Box.createHorizontalGlue());

		// Listener and events
		// ===============================================================

		statusBox.addActionListener(this);
	}

	// Actions
	// ===============================================================

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		Object source;
		if ((source = actionEvent.getSource()) == statusBox) {
			// The connect trigger has no board or relay, so their labels and boxes are hidden
			// while it is chosen.
			if (statusBox.getSelectedIndex() == 1) {
				boardLabel.setVisible(false);
				boardBox.setVisible(false);
				relayLabel.setVisible(false);
				relayBox.setVisible(false);
			} else {
				boardLabel.setVisible(true);
				boardBox.setVisible(true);
				relayLabel.setVisible(true);
				relayBox.setVisible(true);
			}
		}
	}

	// Methods
	// ===============================================================

	@Override
	public final String getStateListener() {
		// Board and relay are read even in connect mode but used only in the relay form, e.g.
		// board 5 and relay 3 give 5R3ON.
		final String board = (String) boardBox.getSelectedItem();
		final String relay = "R" + (String) relayBox.getSelectedItem();
		// Return
		if (statusBox.getSelectedIndex() == 1) {
			return "CONNECT";
		} else {
			return board + relay + "ON";
		}
	}

	@Override
	public final void setStateListener(String stateListener) {
		String board, relay;
		// Any string containing R is treated as a relay trigger; CONNECT contains no R and falls
		// to the connect branch.
		if (stateListener.contains("R")) {
			board = stateListener.substring(0, stateListener.indexOf("R"));
			// For 12R3ON the board is the text before R, 12, and the relay is the text between R
			// and ON, 3.
			relay = stateListener.substring(stateListener.indexOf("R") + 1, stateListener.indexOf("ON"));
			
			// Setting the status index notifies actionPerformed, which shows or hides the pickers
			// to match; a board or relay string missing from the lists leaves that box unchanged,
			// since neither box is editable.
			statusBox.setSelectedIndex(0);
			boardBox.setSelectedItem(board);
			relayBox.setSelectedItem(relay);
		} else {
			statusBox.setSelectedIndex(1);
		}
	}

	@Override
	public final String[] getValueList() {
		// A new one-element array is built on every call.
		String[] noValueList = new String[1];
		noValueList[0] = noValue;
		// Return
		return noValueList;
	}

}
