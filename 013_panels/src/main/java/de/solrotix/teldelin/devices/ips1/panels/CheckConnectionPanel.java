/*
 * Swing panel that shows whether an IPS1 device is connected and offers buttons that call
 * device.b() or device.c(). It also edits two stored time values, online and offline, in Settings
 * under keys that start with the device name. The panel registers as StateListener on the device,
 * and each "CONNECT" state event reruns updateStatus, which reads device.isConnect() and sets the
 * label text, colour and visible button. The buttons never touch the display themselves; the label
 * changes only when the device reports a new state.
 */
package de.solrotix.teldelin.devices.ips1.panels;

import de.solrotix.teldelin.devices.ips1.IPS1;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class CheckConnectionPanel extends JPanel implements StateListener, ActionListener, ChangeListener {

	private JLabel statusLabel;
	private JButton connectButton;
	private JButton disconnectButton;
	private JButton checkButton;
	private JTextField resultField;
	private JSpinner onlineTimeSpinner;
	private JSpinner offlineTimeSpinner;
	private JLabel onlineLabel, offlineLabel;

	private IPS1 device;
	private Settings settings;
	private String deviceName;

	public CheckConnectionPanel(final IPS1 device, final Settings settings) {
		super();

		this.device = device;
		this.settings = settings;
		deviceName = device.getName();
		ResourceBundle bundle = this.device.a();

		// Standardschrift abfragen
		Font oldFont = BorderFactory.createTitledBorder("").getTitleFont();
		// The enlarged bold font is shared by the status label and the border title; a 12-point
		// default becomes 16-point bold.
		Font font = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize() + 4);

		statusLabel = new JLabel();
		statusLabel.setFont(font);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		connectButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Connect"));
		disconnectButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Disconnect"));
		checkButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Check"));
		resultField = new JTextField("");
		resultField.setHorizontalAlignment(SwingConstants.CENTER);
		resultField.setEditable(false);
		// Both spinners allow 1 to 1000 in steps of 1, and a stored value outside that range makes
		// the SpinnerNumberModel constructor throw IllegalArgumentException. getPropertyInt is
		// given "30" and "10" as second arguments for the two keys.
		onlineTimeSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30"), 1, 1000, 1));
		offlineTimeSpinner =  new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(deviceName + "_CheckConnectOfflineTime", "10"), 1, 1000, 1));
		onlineLabel = new JLabel(bundle.getString("Setup.CheckConnection.Label.Online"));
		offlineLabel = new JLabel(bundle.getString("Setup.CheckConnection.Label.Offline"));

		statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		connectButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		disconnectButton.setAlignmentX(Component.LEFT_ALIGNMENT);

		// A fixed preferred and maximum size of 150x50 keeps the label from resizing with its text
		// and stops BoxLayout from stretching it.
		statusLabel.setPreferredSize(new Dimension(150, 50));
		statusLabel.setMaximumSize(new Dimension(150, 50));
		connectButton.setMaximumSize(new Dimension(150, 50));
		disconnectButton.setMaximumSize(new Dimension(150, 50));

		checkButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		resultField.setAlignmentX(Component.LEFT_ALIGNMENT);

		checkButton.setMaximumSize(new Dimension(200, 50));
		resultField.setMaximumSize(new Dimension(200, 50));

		onlineLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		offlineLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		onlineTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		offlineTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);

		// Without these caps BoxLayout would widen the spinners across the whole column.
		onlineTimeSpinner.setMaximumSize(new Dimension(100, 30));
		offlineTimeSpinner.setMaximumSize(new Dimension(100, 30));

		Box box_Control = Box.createVerticalBox();
		box_Control.add(Box.createVerticalStrut(5));
		box_Control.add(statusLabel);
		box_Control.add(Box.createVerticalStrut(10));
		// Both buttons sit in the same column, and updateStatus makes exactly one of them visible
		// at a time.
		box_Control.add(connectButton);
		box_Control.add(disconnectButton);
		box_Control.add(Box.createVerticalStrut(30));
		box_Control.add(offlineLabel);
		box_Control.add(Box.createVerticalStrut(5));
		box_Control.add(offlineTimeSpinner);
		box_Control.add(Box.createVerticalStrut(10));
		box_Control.add(onlineLabel);
		box_Control.add(Box.createVerticalStrut(5));
		box_Control.add(onlineTimeSpinner);
		box_Control.add(Box.createVerticalGlue());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.CheckConnection.Title"), TitledBorder.CENTER, TitledBorder.TOP, font));
		add(Box.createHorizontalStrut(10));
		add(box_Control);
		add(Box.createHorizontalGlue());

		// ActionListener hinzufuegen (fuer die Bedienelemente in 'box_Control')
		connectButton.addActionListener(this);
		disconnectButton.addActionListener(this);
		checkButton.addActionListener(this);

		// ChangeListener hinzufuegen (fuer die Bedienelemente in 'box_Control')
		offlineTimeSpinner.addChangeListener(this);
		onlineTimeSpinner.addChangeListener(this);

		// StateListener (DeviceListener) hinzufuegen
		this.device.addStateListener(this);

		// This sets the initial text, colour and button from the current connection state; until
		// then the status label is empty.
		updateStatus();
	}

	/**
	 * Setzt die Anzeige des Status (Online/Offline)
	 */
	private final void updateStatus() {
		// isConnect() decides the whole display: a darkened green Online text with the disconnect
		// button, or a red Offline text with the connect button.
		if(device.isConnect()) {
			statusLabel.setForeground(Color.GREEN.darker());
			statusLabel.setText(device.a().getString("Setup.CheckConnection.State.Online"));
			connectButton.setVisible(false);
			disconnectButton.setVisible(true);
		} else {
			statusLabel.setForeground(Color.RED);
			statusLabel.setText(device.a().getString("Setup.CheckConnection.State.Offline"));
			connectButton.setVisible(true);
			disconnectButton.setVisible(false);
		}
	}

	// === Dieser Methode werden die ausgefuehrten Aktionen von den Bedien-Elementen uebergeben === // 
	public final void actionPerformed(final ActionEvent event) {
		Object source;

		// A button click only calls into the device; the status label is updated later through
		// statePerformed, once a "CONNECT" event arrives.
		if((source = event.getSource()) == connectButton) {
			device.b();
		} else if(source == disconnectButton) {
			device.c();
		} else if(source == checkButton) {
			
		}
	}

	// === Dieser Methode wird der geaenderte Zustand von den ChangeListenern uebergeben === // 
	public final void stateChanged(final ChangeEvent event) {
		Object source;

		// Each spinner saves under its own key on every value change, passing the Integer value
		// unconverted.
		if((source = event.getSource()) == offlineTimeSpinner) {
			settings.setProperty(deviceName + "_CheckConnectOfflineTime", offlineTimeSpinner.getValue());
		} else if(source == onlineTimeSpinner) {
			settings.setProperty(deviceName + "_CheckConnectOnlineTime", onlineTimeSpinner.getValue());
		}
	}

	/* === StateListener === */
	public final void statePerformed(final StateEvent event) {
		
		// getSource() is compared by value with the string "CONNECT"; all other state events leave
		// the panel unchanged.
		if(event.getSource().equals("CONNECT")) {
			updateStatus();
		}
	}
}
