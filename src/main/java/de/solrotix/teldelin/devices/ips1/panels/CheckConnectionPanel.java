/*
 * Builds the connection panel for one device. It shows whether the device is online and offers a
 * connect or a disconnect button, with two spinners for the online and offline times. The
 * constructor lays out the controls, registers the panel with its own widgets and as a state
 * listener on the device, then draws the current state once. Button clicks only ask the device to
 * connect or disconnect. The display is redrawn by updateStatus when the device reports a CONNECT
 * event through statePerformed. Spinner changes are written to per-device settings keys.
 */
package de.solrotix.teldelin.devices.ips1.panels;

import de.solrotix.teldelin.devices.ips1.IPS1;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class CheckConnectionPanel extends JPanel implements
        StateListener, ActionListener, ChangeListener {

    private JLabel statusLabel;

    private JButton connectButton;

    private JButton disconnectButton;

    private JButton checkButton;

    private JTextField detailField;

    private JSpinner onlineTimeSpinner;

    private JSpinner offlineTimeSpinner;

    private JLabel onlineLabel;

    private JLabel offlineLabel;

    private IPS1 device;

    private Settings settings;

    private String deviceName;

    public CheckConnectionPanel(IPS1 device, Settings settings) {
        this.device = device;
        this.settings = settings;
        // Every settings key starts with this cached name, so two devices with different names
        // keep separate time values.
        deviceName = this.device.getName();

        ResourceBundle rb = this.device.getResourceBundle();

        Font titleFont;
        // The look and feel's titled-border font, or the panel font when none is set, is made bold
        // and four points larger, and it serves both the border title and the status label.
        titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
        if (titleFont == null) {
            titleFont = getFont();
        }
        titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

        statusLabel = new JLabel();
        statusLabel.setFont(titleFont);
        statusLabel.setHorizontalAlignment(JLabel.CENTER);
        connectButton = new JButton(rb.getString("Setup.CheckConnection.Button.Connect"));
        disconnectButton = new JButton(rb.getString("Setup.CheckConnection.Button.Disconnect"));
        checkButton = new JButton(rb.getString("Setup.CheckConnection.Button.Check"));
        detailField = new JTextField("");
        detailField.setHorizontalAlignment(JTextField.CENTER);
        detailField.setEditable(false);
        // Online time defaults to 30 and offline time to 10, both limited to 1 through 1000; a
        // stored value outside that range makes the SpinnerNumberModel constructor throw
        // IllegalArgumentException.
        onlineTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30"), 1, 1000, 1));
        offlineTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(deviceName + "_CheckConnectOfflineTime", "10"), 1, 1000, 1));
        onlineLabel = new JLabel(rb.getString("Setup.CheckConnection.Label.Online"));
        offlineLabel = new JLabel(rb.getString("Setup.CheckConnection.Label.Offline"));

        statusLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        connectButton.setAlignmentX(Box.LEFT_ALIGNMENT);
        disconnectButton.setAlignmentX(Box.LEFT_ALIGNMENT);
        // Fixing both preferred and maximum size keeps the status label at 150 by 50 whichever
        // state text it shows.
        statusLabel.setPreferredSize(new Dimension(150, 50));
        statusLabel.setMaximumSize(new Dimension(150, 50));
        connectButton.setMaximumSize(new Dimension(150, 50));
        disconnectButton.setMaximumSize(new Dimension(150, 50));
        checkButton.setAlignmentX(Box.LEFT_ALIGNMENT);
        detailField.setAlignmentX(Box.LEFT_ALIGNMENT);
        checkButton.setMaximumSize(new Dimension(200, 50));
        detailField.setMaximumSize(new Dimension(200, 50));
        onlineLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        offlineLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        onlineTimeSpinner.setAlignmentX(Box.LEFT_ALIGNMENT);
        offlineTimeSpinner.setAlignmentX(Box.LEFT_ALIGNMENT);
        onlineTimeSpinner.setMaximumSize(new Dimension(100, 30));
        offlineTimeSpinner.setMaximumSize(new Dimension(100, 30));

        Box box;
        box = Box.createVerticalBox();
        box.add(Box.createVerticalStrut(5));
        box.add(statusLabel);
        box.add(Box.createVerticalStrut(10));
        // Both buttons share the column, and updateStatus keeps exactly one visible; BoxLayout
        // gives hidden components no space, so the visible one fills the same slot.
        box.add(connectButton);
        box.add(disconnectButton);
        box.add(Box.createVerticalStrut(30));
        box.add(offlineLabel);
        box.add(Box.createVerticalStrut(5));
        box.add(offlineTimeSpinner);
        box.add(Box.createVerticalStrut(10));
        box.add(onlineLabel);
        box.add(Box.createVerticalStrut(5));
        box.add(onlineTimeSpinner);
        box.add(Box.createVerticalGlue());

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                rb.getString("Setup.CheckConnection.Title"), TitledBorder.CENTER,
                TitledBorder.TOP, titleFont));

        add(Box.createHorizontalStrut(10));
        add(box);
        add(Box.createHorizontalGlue());

        connectButton.addActionListener(this);
        disconnectButton.addActionListener(this);
        checkButton.addActionListener(this);
        offlineTimeSpinner.addChangeListener(this);
        onlineTimeSpinner.addChangeListener(this);

        // From here on the device can call statePerformed, which is the only path that redraws the
        // status after construction.
        this.device.addStateListener(this);

        // Called once here because state events only report later changes, so the label must start
        // from the device's current state.
        updateStatus();
    }

    /**
     * Shows the current connection state and the matching connect or
     * disconnect button.
     */
    private void updateStatus() {
        // Online shows darkened green text with the disconnect button, offline shows red text with
        // the connect button.
        if (device.isConnect()) {
            statusLabel.setForeground(Color.GREEN.darker());
            statusLabel.setText(device.getResourceBundle().getString("Setup.CheckConnection.State.Online"));
            connectButton.setVisible(false);
            disconnectButton.setVisible(true);
        } else {
            statusLabel.setForeground(Color.RED);
            statusLabel.setText(device.getResourceBundle().getString("Setup.CheckConnection.State.Offline"));
            connectButton.setVisible(true);
            disconnectButton.setVisible(false);
        }
    }

    /**
     * Implementiert durch die Methode aus der Schnittstelle ActionListener
     * kann man festslegen was geschehen soll, wenn ein Event von der Quelle
     * ausgelost wird.
     *
     * @param e
     *            Beschreibt durch das Event, welches eine Anderung einer
     *            anderen Komponente mitteilt, welches unter anderem die Quelle
     *            des Event enthalt.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source;

        source = e.getSource();

        // No display update happens here; the label and buttons change only when the device
        // answers with a CONNECT state event.
        if (source == connectButton) {
            device.connect();
        } else if (source == disconnectButton) {
            device.disconnect();
        } else if (source == checkButton) {

        }
    }

    /**
     * Methode implementiert aus der Schnittstelle ChangeListener und
     * interpretiert ausgeloste Stateevents, welches Informationen uber die
     * Zustandsanderungen einer Komponente ausgibt.
     *
     * @param e
     *            Event welches durch diese Methode interpretiert wird.
     */
    public final void stateChanged(ChangeEvent e) {
        Object source = e.getSource();

        // Each spinner writes its Integer value under its own key, so changing one never touches
        // the other.
        if (source == offlineTimeSpinner) {
            settings.setProperty(deviceName + "_CheckConnectOfflineTime", offlineTimeSpinner.getValue());
        } else if (source == onlineTimeSpinner) {
            settings.setProperty(deviceName + "_CheckConnectOnlineTime", onlineTimeSpinner.getValue());
        }
    }

    /**
     * Implementing by the StateListener to get changes from his device.
     *
     * @param e
     *            Event
     */
    public final void statePerformed(StateEvent e) {
    	// The event source is compared with the string "CONNECT" using equals, and every other
    	// event is ignored.
    	if (e.getSource().equals("CONNECT")) {
            updateStatus();
        }
    }
}
