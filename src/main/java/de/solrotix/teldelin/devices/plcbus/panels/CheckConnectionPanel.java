/*
 * Shows and controls the connection of one bus: a coloured state label, connect and disconnect
 * buttons of which only the fitting one is visible, and two spinners for the offline and online
 * times. The panel registers itself as a state listener on the bus, and updateConnectionState
 * redraws label and buttons from isConnect, both at construction and whenever the bus reports a
 * CONNECT state event. The buttons only call connect or disconnect; the view changes through that
 * event path, not in the click handler. Spinner changes go straight into Settings under keys
 * prefixed with the bus name.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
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
	private JLabel stateLabel;
	private JButton connectButton;
	private JButton disconnectButton;
	private JButton checkButton;

	private JTextField checkResultField;
	private JSpinner onlineTimeSpinner;
	private JSpinner offlineTimeSpinner;
	private JLabel onlineLabel;
	private JLabel offlineLabel;
	
	private PLCBUS plcBus;
	private Settings settings;
	/**
	 * Prefix for the settings keys; a bus named PLC1 saves PLC1_CheckConnectOnlineTime.
	 */
	private String busName;
	
	public CheckConnectionPanel(PLCBUS plcBus, Settings settings)
	{
		this.plcBus = plcBus;
		this.settings = settings;
		this.busName = this.plcBus.getName();
		
		ResourceBundle bundle = this.plcBus.getBundle();
		
		Font titleFontI;
		if((titleFontI = UIManager.getDefaults().getFont("TitledBorder.font")) == null)
			titleFontI = this.getFont();
		
		final Font titleFont = new Font(titleFontI.getName(), Font.BOLD, titleFontI.getSize() + 4);
		
		// The state label reuses the bold, enlarged title font and is pinned to 150 by 50 pixels
		// as both preferred and maximum size, so its width does not follow the online or offline
		// text.
		this.stateLabel = new JLabel();
		this.stateLabel.setFont(titleFont);
		this.stateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.connectButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Connect"));
		this.disconnectButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Disconnect"));
		this.checkButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Check"));
		this.checkResultField = new JTextField("");
		this.checkResultField.setHorizontalAlignment(SwingConstants.CENTER);
		this.checkResultField.setEditable(false);
		// Both stored times must lie within 1 to 1000 or SpinnerNumberModel throws
		// IllegalArgumentException; "30" and "10" are the fallbacks passed for online and offline.
		this.onlineTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(busName + "_CheckConnectOnlineTime", "30"), 1, 1000, 1));
		this.offlineTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(busName + "_CheckConnectOfflineTime", "10"), 1, 1000, 1));
		this.onlineLabel = new JLabel(bundle.getString("Setup.CheckConnection.Label.Online"));
		this.offlineLabel = new JLabel(bundle.getString("Setup.CheckConnection.Label.Offline"));
		
		// SET SIZES
		this.stateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.connectButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.disconnectButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		this.stateLabel.setPreferredSize(new Dimension(150, 50));
		this.stateLabel.setMaximumSize(new Dimension(150, 50));
		this.connectButton.setMaximumSize(new Dimension(150, 50));
		this.disconnectButton.setMaximumSize(new Dimension(150, 50));
		
		this.checkButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.checkResultField.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		this.checkButton.setMaximumSize(new Dimension(200, 50));
		this.checkResultField.setMaximumSize(new Dimension(200, 50));
		
		this.onlineLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.offlineLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.onlineTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.offlineTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		this.onlineTimeSpinner.setMaximumSize(new Dimension(100, 30));
		this.offlineTimeSpinner.setMaximumSize(new Dimension(100, 30));

		// SET LAYOUT
		final Box vbox;
		(vbox = Box.createVerticalBox()).add(Box.createVerticalStrut(5));
		vbox.add(this.stateLabel);
		vbox.add(Box.createVerticalStrut(10));
		// Connect and disconnect sit in adjacent slots, but updateConnectionState keeps exactly
		// one visible, and BoxLayout gives hidden children no space, so they show as a single
		// button.
		vbox.add(this.connectButton);
		vbox.add(this.disconnectButton);
		vbox.add(Box.createVerticalStrut(30));
		vbox.add(this.offlineLabel);
		vbox.add(Box.createVerticalStrut(5));
		vbox.add(this.offlineTimeSpinner);
		vbox.add(Box.createVerticalStrut(10));
		vbox.add(this.onlineLabel);
		vbox.add(Box.createVerticalStrut(5));
		vbox.add(this.onlineTimeSpinner);
		vbox.add(Box.createVerticalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.CheckConnection.Title"), TitledBorder.TOP, TitledBorder.CENTER, titleFont));
		
		this.add(Box.createHorizontalStrut(10));
		this.add(vbox);
		this.add(Box.createHorizontalGlue());
		
		this.connectButton.addActionListener(this);
		this.disconnectButton.addActionListener(this);
		this.checkButton.addActionListener(this);
		this.offlineTimeSpinner.addChangeListener(this);
		this.onlineTimeSpinner.addChangeListener(this);
		
		// Listening starts before the first refresh, so later CONNECT events keep the view
		// current.
		this.plcBus.addStateListener(this);
		
		// Without this first call the label would stay empty and both buttons visible until the
		// first CONNECT event arrives.
		this.updateConnectionState();
	}
	
	private void updateConnectionState()
	{
		// True gives dark-green online text with only the disconnect button visible; false gives
		// red offline text with only connect visible. The texts are looked up in the bus's
		// resource bundle on each call.
		if(this.plcBus.isConnect())
		{
			this.stateLabel.setForeground(Color.GREEN.darker());
			this.stateLabel.setText(this.plcBus.getBundle().getString("Setup.CheckConnection.State.Online"));
			
			this.connectButton.setVisible(false);
			this.disconnectButton.setVisible(true);
		}
		else
		{
			this.stateLabel.setForeground(Color.RED);
			this.stateLabel.setText(this.plcBus.getBundle().getString("Setup.CheckConnection.State.Offline"));
			
			this.connectButton.setVisible(true);
			this.disconnectButton.setVisible(false);
		}
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		final Object source;
		if((source = event.getSource()) == this.connectButton)
		{
			// Only asks the bus to change; label and buttons follow once the bus fires a CONNECT
			// state event, and stay as they are if it fires none.
			plcBus.connect();
		}
		else if(source == this.disconnectButton)
		{
			plcBus.disconnect();
		}
		else if(source == this.checkButton)
		{
			
		}
	}

	@Override
	public final void stateChanged(ChangeEvent event)
	{
		final Object source;
		if((source = event.getSource()) == this.offlineTimeSpinner)
		{
			// Saves the spinner's Integer value, not a string, under the offline key.
			this.settings.setProperty(this.busName + "_CheckConnectOfflineTime", this.offlineTimeSpinner.getValue());
		}
		else if(source == this.onlineTimeSpinner)
		{
			this.settings.setProperty(this.busName + "_CheckConnectOnlineTime", this.onlineTimeSpinner.getValue());
		}
	}

	@Override
	public final void statePerformed(StateEvent event)
	{
		// The source is compared with equals against the string CONNECT, so every other state
		// event leaves the view unchanged.
		if(event.getSource().equals("CONNECT"))
			this.updateConnectionState();
	}
}
