/*
 * Builds a titled panel that shows whether the device is online and offers a connect or a
 * disconnect button. It registers itself as a StateListener on the device and redraws through
 * updateState whenever a state event with source "CONNECT" arrives, so the display follows
 * connection changes from any origin. The buttons only ask the device to connect or disconnect;
 * the label and button swap when the device reports the change. updateState shows exactly one of
 * the two buttons at a time.
 */
package de.solrotix.teldelin.devices.amdar.panels;

import de.solrotix.teldelin.devices.amdar.AMDAR;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Container;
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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ConnectionCheckPanel
	extends JPanel
	implements StateListener, ActionListener, ChangeListener
{
	private JLabel statusLabel;
	/**
	 * Both buttons occupy adjacent places in the column, and updateState keeps exactly one of them
	 * visible.
	 */
	private JButton connectButton, disconnectButton;
	private AMDAR dev;

	public ConnectionCheckPanel(AMDAR dev1, Settings settings1)
	{
		dev = dev1;
		dev.getName();
		ResourceBundle resourceBundle1 = dev.getResourceBundle();
		// Only the default title font is taken from this border; the bold, 4-point larger copy is
		// used for the status text and the panel title.
		TitledBorder  titledBorder1 = BorderFactory.createTitledBorder("");
		Font          font1 = titledBorder1.getTitleFont();
		Font          font2 = new Font(font1.getName(), Font.BOLD,
		                               font1.getSize()+4);


 		// Objekte erzeugen
		statusLabel = new JLabel();
		statusLabel.setFont(font2);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		connectButton = new JButton(resourceBundle1.getString("Setup.CheckConnection.Button.Connect"));
		disconnectButton = new JButton(resourceBundle1.getString("Setup.CheckConnection.Button.Disconnect"));
		statusLabel.setAlignmentX(Container.LEFT_ALIGNMENT);
		connectButton.setAlignmentX(Container.LEFT_ALIGNMENT);
		disconnectButton.setAlignmentX(Container.LEFT_ALIGNMENT);
		// The label gets the same 150x50 size as the buttons, so the status text and buttons line
		// up in one even column.
		statusLabel.setPreferredSize(new Dimension(150, 50));
		statusLabel.setMaximumSize(new Dimension(150, 50));
		connectButton.setMaximumSize(new Dimension(150, 50));
		disconnectButton.setMaximumSize(new Dimension(150, 50));


		// Komponenten auf das Panel links zurechtlegen
		Box box1 = Box.createVerticalBox();
		// Struts of 5, 10 and 30 pixels space the rows; the glue takes the remaining height.
		box1.add(Box.createVerticalStrut(5));
		box1.add(statusLabel);
		box1.add(Box.createVerticalStrut(10));
		box1.add(connectButton);
		box1.add(disconnectButton);
		box1.add(Box.createVerticalStrut(30));
		box1.add(Box.createVerticalGlue());

		// Komponenten auf das Panel
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(
		              BorderFactory.createEtchedBorder(),
		              resourceBundle1.getString("Setup.CheckConnection.Title"),
		              TitledBorder.CENTER, TitledBorder.TOP, font2));

		add(Box.createHorizontalStrut(10));
		add(box1);
		add(Box.createHorizontalGlue());

		connectButton.addActionListener(this);
		disconnectButton.addActionListener(this);

		// Registering before the first updateState leaves no gap in which a reported connection
		// change could be missed; the call then shows the current state.
		dev.addStateListener(this);
		updateState();
	}

	/**
	 * Reads isConnect from the device each time rather than trusting the event: online shows the
	 * online text in dark green with only the disconnect button, offline shows the offline text in
	 * red with only the connect button.
	 */
	private void updateState()
	{
		if(dev.isConnect())
		{
			statusLabel.setForeground(Color.GREEN.darker());
			statusLabel.setText(dev.getResourceBundle().getString("Setup.CheckConnection.State.Online"));
			connectButton.setVisible(false);
			disconnectButton.setVisible(true);
		}
		else
		{
			statusLabel.setForeground(Color.RED);
			statusLabel.setText(dev.getResourceBundle().getString("Setup.CheckConnection.State.Offline"));
			connectButton.setVisible(true);
			disconnectButton.setVisible(false);
		}
	}

	// *** Diese Methode ueberwacht die Buttons ****************************
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();

		// ActionEvent von connectButton
		if(obj == connectButton)
		{
			// The click only requests the change; the display updates when the device later sends
			// its CONNECT state event.
			dev.connect();
		}
		else if(obj == disconnectButton)
		{
			dev.disconnect();
		}
	}

	// Diese Methode wird nicht benoetigt
	@Override
	public final void stateChanged(ChangeEvent e)
	{
	}

	@Override
	public final void statePerformed(StateEvent eve)
	{
		// The event source is compared with equals against the string "CONNECT"; events from any
		// other source are ignored.
		if(eve.getSource().equals("CONNECT")) updateState();
	}
}
