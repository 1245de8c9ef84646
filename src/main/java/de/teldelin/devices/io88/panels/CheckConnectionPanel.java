/*
 * Settings panel that shows whether an IO88 device is connected, lets the user connect or
 * disconnect it, and edits three timing values kept in Settings under the device name as prefix.
 * The constructor reads the offline, online and input polling times and registers the panel on its
 * own controls. It also registers the panel as a StateListener on the device and then calls
 * updateState once. After that, each state event whose source is "CONNECT" runs updateState again,
 * which asks the device for its state and swaps the visible button. Spinner changes are written
 * straight back to settings.
 */
package de.teldelin.devices.io88.panels;

import de.solrotix.teldelin.devices.io88.IO88;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class CheckConnectionPanel extends JPanel implements StateListener, ActionListener, ChangeListener
{
	// Komponenten
	private JLabel statusLabel;
	private JButton connectButton;
	private JButton disconnectButton;
	private JButton checkButton;
	private JTextField infoField;
	private JSpinner onlineTimeSpinner;
	private JSpinner offlineTimeSpinner;
	private JLabel onlineLabel;
	private JLabel offlineLabel;
	
	private JSpinner inputPollingSpinner;
	private JLabel inputPollingLabel;
	
	private IO88 device;
	private Settings settings;
	private String deviceName;
	
	public CheckConnectionPanel(IO88 device, Settings settings)
	{
		this.device = device;
		this.settings = settings;
		this.deviceName = this.device.getName();
		ResourceBundle resourse = this.device.getResources();
		
		// Standard Schriftart fuer Schriftarten aendern
		Font font = (UIManager.getDefaults().getFont("TitledBorder.font"));
		if(font == null)
			font = getFont();
		// The enlarged bold font is used both for the titled border and for the status label.
		font = new Font(font.getName(), Font.BOLD, font.getSize() + 4);
		
		statusLabel = new JLabel();
		statusLabel.setFont(font);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		connectButton = new JButton(resourse.getString("Setup.CheckConnection.Button.Connect"));
		disconnectButton = new JButton(resourse.getString("Setup.CheckConnection.Button.Disconnect"));
		checkButton = new JButton(resourse.getString("Setup.CheckConnection.Button.Check"));
		infoField = new JTextField("");
		infoField.setHorizontalAlignment(SwingConstants.CENTER);
		infoField.setEditable(false);
		// Defaults and ranges: online 30 (1 to 10000), offline 10 (1 to 1000), input polling 300
		// (10 to 10000). A stored value outside its range makes SpinnerNumberModel throw
		// IllegalArgumentException.
		onlineTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(this.deviceName + "_CheckConnectOnlineTime", "30"), 1, 10000, 1));
		offlineTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(this.deviceName + "_CheckConnectOfflineTime", "10"), 1, 1000, 1));
		onlineLabel = new JLabel(resourse.getString("Setup.CheckConnection.Label.Online"));
		offlineLabel = new JLabel(resourse.getString("Setup.CheckConnection.Label.Offline"));
		inputPollingSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(this.deviceName + "_InputPollingTime", "300"), 10, 10000, 1));
		inputPollingLabel = new JLabel(resourse.getString("Setup.CheckConnection.Label.InputPolling"));
		
		statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		connectButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		disconnectButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Fixing both preferred and maximum size keeps the status label at 150 by 50 whether it
		// shows the online or the offline text.
		statusLabel.setPreferredSize(new Dimension(150, 50));
		statusLabel.setMaximumSize(new Dimension(150, 50));
		// Both buttons get the same maximum size as the label, and only one is visible at a time,
		// so they fill the same slot under it.
		connectButton.setMaximumSize(new Dimension(150, 50));
		disconnectButton.setMaximumSize(new Dimension(150, 50));
		
		checkButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		infoField.setAlignmentX(Component.LEFT_ALIGNMENT);
		checkButton.setMaximumSize(new Dimension(200, 50));
		infoField.setMaximumSize(new Dimension(200, 50));
		
		onlineLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		offlineLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		onlineTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		offlineTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		onlineTimeSpinner.setMaximumSize(new Dimension(100, 30));
		offlineTimeSpinner.setMaximumSize(new Dimension(100, 30));
		
		inputPollingLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		inputPollingSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		inputPollingSpinner.setMaximumSize(new Dimension(100, 30));
		///////////////////////////////////////////////////////////////////////////////////////////////////////
		// komplettes Panel erstellen
		Box controlsBox = Box.createVerticalBox();
		controlsBox.add(Box.createVerticalStrut(5));
		controlsBox.add(statusLabel);
		controlsBox.add(Box.createVerticalStrut(10));
		controlsBox.add(connectButton);
		controlsBox.add(disconnectButton);
		controlsBox.add(Box.createVerticalStrut(30));
		// In the column the offline spinner comes before the online spinner, the reverse of the
		// field order.
		controlsBox.add(offlineLabel);
		controlsBox.add(Box.createVerticalStrut(5));
		controlsBox.add(offlineTimeSpinner);
		controlsBox.add(Box.createVerticalStrut(10));
		controlsBox.add(onlineLabel);
		controlsBox.add(Box.createVerticalStrut(5));
		controlsBox.add(onlineTimeSpinner);
		controlsBox.add(Box.createVerticalStrut(30));
		controlsBox.add(inputPollingLabel);
		controlsBox.add(Box.createVerticalStrut(5));
		controlsBox.add(inputPollingSpinner);
		controlsBox.add(Box.createVerticalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), resourse.getString("Setup.CheckConnection.Title"), TitledBorder.CENTER, TitledBorder.TOP, font));
		this.add(Box.createHorizontalStrut(10));
		this.add(controlsBox);
		this.add(Box.createHorizontalGlue());
		
		// ActionListener anmelden
		connectButton.addActionListener(this);
		disconnectButton.addActionListener(this);
		checkButton.addActionListener(this);
		offlineTimeSpinner.addChangeListener(this);
		onlineTimeSpinner.addChangeListener(this);
		inputPollingSpinner.addChangeListener(this);
		
		// Verbindung beobachten
		device.addStateListener(this);
		// Sets the label and buttons to the state the device already has; later changes reach the
		// panel only through statePerformed.
		updateState();
	}
	
	/**
	 * Connected shows the green online text with only Disconnect visible, otherwise the red
	 * offline text with only Connect visible. This keeps exactly one of the two buttons shown.
	 */
	private void updateState()
	{
		if(device.isConnect())
		{
			statusLabel.setForeground(Color.GREEN.darker());
			// The status text is looked up in the device's resource bundle on each call, not
			// cached.
			statusLabel.setText(device.getResources().getString("Setup.CheckConnection.State.Online"));
			connectButton.setVisible(false);
			disconnectButton.setVisible(true);
		}
		else
		{
			statusLabel.setForeground(Color.RED);
			statusLabel.setText(device.getResources().getString("Setup.CheckConnection.State.Offline"));
			connectButton.setVisible(true);
			disconnectButton.setVisible(false);
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		// Button Verbinden
		if(source == connectButton)
		{
			// The UI is not refreshed here; the label and buttons change only when the device
			// reports a "CONNECT" state event.
			device.connect();
		}
		else
		// Button Trennen
		if(source == disconnectButton)
		{
			device.disconnect();
		}
		else
		// Button Test
		if(source == checkButton)
		{
		}
	}
	
	@Override
	public final void stateChanged(ChangeEvent event)
	{
		Object source = event.getSource();
		
		// Spinner aendern
		if(source == offlineTimeSpinner)
		{
			// Each spinner writes its own value object under its own key, so the three settings
			// never overwrite each other.
			settings.setProperty(this.deviceName + "_CheckConnectOfflineTime", offlineTimeSpinner.getValue());
		}
		else
		if(source == onlineTimeSpinner)
		{
			settings.setProperty(this.deviceName + "_CheckConnectOnlineTime", onlineTimeSpinner.getValue());
		}
		else
		if(source == inputPollingSpinner)
		{
			settings.setProperty(this.deviceName + "_InputPollingTime", inputPollingSpinner.getValue());
		}
	}
	
	@Override
	public final void statePerformed(StateEvent event)
	{
		// Only events whose source equals the string "CONNECT" refresh the display; all other
		// state events are ignored.
		if(event.getSource().equals("CONNECT"))
			updateState();
	}
}
