/*
 * Shows whether a RELAYS8 device is online, lets the user connect or disconnect it, and edits two
 * per-device time settings. The constructor builds the controls, subscribes the panel to the
 * device's state events and calls updateState() once, so the label and buttons match the device
 * from the start. Later state events with source "CONNECT" repeat that update. The connect and
 * disconnect buttons only call into the device, so the display changes when the device reports
 * back, not when a button is pressed. Spinner changes write <deviceName>_CheckConnectOnlineTime
 * and <deviceName>_CheckConnectOfflineTime to the shared Settings.
 */
package de.solrotix.teldelin.devices.relays8.panels;

import de.solrotix.teldelin.devices.relays8.RELAYS8;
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

public final class CheckConnectionPanel extends JPanel implements StateListener, ActionListener, ChangeListener {

  private JLabel stateLabel;

  private JButton connectButton;
  private JButton disconnectButton;
  private JButton checkButton;
  private JTextField infoField;

  private JSpinner onlineTimeSpinner;
  private JSpinner offlineTimeSpinner;
  private JLabel onlineLabel;
  private JLabel offlineLabel;

  private RELAYS8 device;
  private Settings settings;
  private String deviceName;

  public CheckConnectionPanel(RELAYS8 device, Settings settings) {
    super();

    this.device = device;
    this.settings = settings;

    deviceName = this.device.getName();
    ResourceBundle bundle = this.device.getResourceBundle();

    // Uses the look-and-feel titled-border font, or the panel font if that is missing, made bold
    // and 4 points larger, for example 12 to 16.
    Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
    if (titleFont == null) {
      titleFont = getFont();
    }
    titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

    // The state label reuses the enlarged bold title font and gets a fixed 150 by 50 size, so its
    // size does not depend on which state text it shows.
    stateLabel = new JLabel();
    stateLabel.setFont(titleFont);
    stateLabel.setHorizontalAlignment(SwingConstants.CENTER);

    connectButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Connect"));
    disconnectButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Disconnect"));
    checkButton = new JButton(bundle.getString("Setup.CheckConnection.Button.Check"));
    infoField = new JTextField("");
    infoField.setHorizontalAlignment(SwingConstants.CENTER);
    infoField.setEditable(false);

    // Both spinners accept 1 to 1000 in steps of 1. A stored value outside that range makes
    // SpinnerNumberModel throw IllegalArgumentException during construction.
    onlineTimeSpinner =
        new JSpinner(
            new SpinnerNumberModel(
                settings.getPropertyInt(
                    deviceName + "_CheckConnectOnlineTime", "30"),
                1,
                1000,
                1));

    offlineTimeSpinner =
        new JSpinner(
            new SpinnerNumberModel(
                settings.getPropertyInt(
                    deviceName + "_CheckConnectOfflineTime", "10"),
                1,
                1000,
                1));
    onlineLabel = new JLabel(bundle.getString("Setup.CheckConnection.Label.Online"));
    offlineLabel = new JLabel(bundle.getString("Setup.CheckConnection.Label.Offline"));

    // Every member of the column shares LEFT_ALIGNMENT so BoxLayout lines up their left edges. The
    // maximum sizes stop it stretching buttons and spinners to the full width.
    stateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    connectButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    disconnectButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    stateLabel.setPreferredSize(new Dimension(150, 50));
    stateLabel.setMaximumSize(new Dimension(150, 50));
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

    Box components = Box.createVerticalBox();

    components.add(Box.createVerticalStrut(5));

    components.add(stateLabel);

    components.add(Box.createVerticalStrut(10));

    // Connect and disconnect are both added here, and updateState() keeps exactly one of them
    // visible.
    components.add(connectButton);
    components.add(disconnectButton);

    components.add(Box.createVerticalStrut(30));

    components.add(offlineLabel);

    components.add(Box.createVerticalStrut(5));

    components.add(offlineTimeSpinner);

    components.add(Box.createVerticalStrut(10));

    components.add(onlineLabel);

    components.add(Box.createVerticalStrut(5));

    components.add(onlineTimeSpinner);

    components.add(Box.createVerticalGlue());

    // The 10 pixel strut indents the column and the horizontal glue absorbs the remaining width.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    setBorder(
        BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            bundle.getString("Setup.CheckConnection.Title"),
            TitledBorder.CENTER,
            TitledBorder.TOP,
            titleFont));

    add(Box.createHorizontalStrut(10));

    add(components);

    add(Box.createHorizontalGlue());

    connectButton.addActionListener(this);
    disconnectButton.addActionListener(this);
    checkButton.addActionListener(this);

    offlineTimeSpinner.addChangeListener(this);
    onlineTimeSpinner.addChangeListener(this);

    // Registering before the first updateState() means a state event that arrives after that check
    // still refreshes the display.
    this.device.addStateListener(this);

    updateState();
  }

  /**
   * Reads device.isConnect() and shows either the online text in dark green with only the
   * disconnect button, or the offline text in red with only the connect button.
   */
  private void updateState() {
    if (device.isConnect()) {
      stateLabel.setForeground(Color.GREEN.darker());
      stateLabel.setText(device.getResourceBundle().getString("Setup.CheckConnection.State.Online"));

      connectButton.setVisible(false);
      disconnectButton.setVisible(true);
    } else {
      stateLabel.setForeground(Color.RED);
      stateLabel.setText(
          device.getResourceBundle().getString("Setup.CheckConnection.State.Offline"));

      connectButton.setVisible(true);
      disconnectButton.setVisible(false);
    }
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    Object source = event.getSource();

    // These branches only ask the device to change state. The label and buttons switch later, when
    // statePerformed receives a CONNECT event.
    if (source == connectButton) {
      device.connect();
    } else if (source == disconnectButton) {
      device.disconnect();
    } else if (source == checkButton) {

    }
  }

  @Override
  public final void stateChanged(ChangeEvent event) {
    Object source = event.getSource();

    // Each spinner writes its own key, and the value stored is the model's Integer.
    if (source == offlineTimeSpinner) {
      settings.setProperty(deviceName + "_CheckConnectOfflineTime", offlineTimeSpinner.getValue());
    } else if (source == onlineTimeSpinner) {
      settings.setProperty(deviceName + "_CheckConnectOnlineTime", onlineTimeSpinner.getValue());
    }
  }

  @Override
  public final void statePerformed(StateEvent event) {
    // Only events whose source equals the string "CONNECT" refresh the display, and all other
    // state events are ignored.
    if (event.getSource().equals("CONNECT")) {
      updateState();
    }
  }
}
