/*
 * Setup panel with a combo box for choosing which IPS1 state a listener follows; the selected
 * index maps to a listener string in both directions.
 */
package de.solrotix.teldelin.devices.ips1.panels;

import de.solrotix.teldelin.devices.ips1.IPS1;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user pick which IPS1 state to listen for: the relay or the connection ("CONNECT").
 */
public final class StatePanel extends JPanel implements DeviceStatePanel {

	/**
	 * Index 0 is the relay entry and index 1 the connection entry; getStateListener and
	 * setStateListener both rely on this order.
	 */
	private JComboBox statusBox;
	private String noValue;

	public StatePanel(IPS1 ips1) {
		final ResourceBundle bundle = ips1.getResourceBundle();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		noValue = bundle.getString("Setup.State.Label.NoValue");

		final JLabel statusLabel = new JLabel(bundle.getString("Setup.State.Label.Status"));
		statusBox = new JComboBox();
		statusBox.addItem(bundle.getString("Setup.State.StatusChooser.Relay"));
		statusBox.addItem(bundle.getString("Setup.State.StatusChooser.Connect"));
		// Only the height is capped at 22, so the vertical layout does not stretch the box.
		statusBox.setMaximumSize(new Dimension(statusBox.getMaximumSize().width, 22));

		statusLabel.setAlignmentX(LEFT_ALIGNMENT);
		statusBox.setAlignmentX(LEFT_ALIGNMENT);
		add(statusLabel);
		add(statusBox);
		add(Box.createVerticalGlue());
	}

	@Override
	public final String getStateListener() {
		// The relay state is fired with the source IPS1 gives it.
		if (statusBox.getSelectedIndex() == 1) {
			return "CONNECT";
		} else {
			return "";
		}
	}

	@Override
	public final void setStateListener(String stateListener) {
		// Any string other than "CONNECT", including "", selects the relay entry; a null argument
		// throws NullPointerException from equals.
		if (stateListener.equals("CONNECT")) {
			statusBox.setSelectedIndex(1);
		} else {
			statusBox.setSelectedIndex(0);
		}
	}

	@Override
	public final String[] getValueList() {
		// Offers the localized no-value label as the single choice.
		return new String[] { noValue };
	}
}
