/*
 * Builds a setup panel with a checkbox that switches automatic connection on or off for one
 * RELAYS8 device, plus a spinner for its repeat time. Ticking the box writes
 * <deviceName>_AutoConnect as true to the shared Settings and calls device.connect(). Clearing it
 * writes false and calls device.disconnect(). Each spinner change writes
 * <deviceName>_AutoConnectRepeatTime. All three controls start disabled, and the label and spinner
 * are enabled only while the box is ticked.
 */
package de.solrotix.teldelin.devices.relays8.panels;

import de.solrotix.teldelin.devices.relays8.RELAYS8;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AutoConnectPanel extends JPanel implements ActionListener, ChangeListener {

  private JCheckBox autoConnectBox;

  private JSpinner repeatTimeSpinner;
  private JLabel repeatTimeLabel;

  private RELAYS8 device;
  private Settings settings;
  private String deviceName;

  public AutoConnectPanel(RELAYS8 device, Settings settings) {
    super();

    this.device = device;
    this.settings = settings;

    // The device name prefixes every settings key, so each device keeps its own values in the
    // shared Settings.
    deviceName = this.device.getName();
    ResourceBundle bundle = this.device.getResourceBundle();

    // Takes the look-and-feel font for titled borders, falls back to the panel font if there is
    // none, then makes it bold and 4 points larger, so 12 becomes 16.
    Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
    if (titleFont == null) {
      titleFont = getFont();
    }
    titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

    autoConnectBox = new JCheckBox(bundle.getString("Setup.AutoConnect.Button.Activate"));
    // SpinnerNumberModel throws IllegalArgumentException if the stored value lies outside 1 to
    // 100, so a saved 0 or 101 stops construction here.
    repeatTimeSpinner =
        new JSpinner(
            new SpinnerNumberModel(
                settings.getPropertyInt(deviceName + "_AutoConnectRepeatTime", "3"),
                1,
                100,
                1));
    repeatTimeLabel = new JLabel(bundle.getString("Setup.AutoConnect.Label.RepeatTime"));

    // A shared left alignment keeps the label and spinner flush inside the vertical Box, and the
    // maximum size keeps BoxLayout from stretching the spinner across the panel.
    repeatTimeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    repeatTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
    repeatTimeSpinner.setMaximumSize(new Dimension(100, 30));

    autoConnectBox.setEnabled(false);
    repeatTimeLabel.setEnabled(false);
    repeatTimeSpinner.setEnabled(false);

    Box components = Box.createVerticalBox();

    components.add(Box.createVerticalStrut(10));

    components.add(autoConnectBox);

    components.add(Box.createVerticalStrut(30));

    components.add(repeatTimeLabel);

    components.add(Box.createVerticalStrut(5));

    components.add(repeatTimeSpinner);

    components.add(Box.createVerticalGlue());

    // The left strut indents the column by 10 pixels and the horizontal glue takes the spare
    // width, so the column stays at the left edge.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    setBorder(
        BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            bundle.getString("Setup.AutoConnect.Title"),
            TitledBorder.CENTER,
            TitledBorder.TOP,
            titleFont));

    add(Box.createHorizontalStrut(10));

    add(components);

    add(Box.createHorizontalGlue());

    // Listeners are added last, so nothing is written to Settings while the controls are being
    // built.
    autoConnectBox.addActionListener(this);
    repeatTimeSpinner.addChangeListener(this);
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    Object source = event.getSource();

    if (source == autoConnectBox) {
      if (autoConnectBox.isSelected()) {
        repeatTimeLabel.setEnabled(true);
        repeatTimeSpinner.setEnabled(true);

        // The setting is saved before the connect call is made.
        settings.setProperty(deviceName + "_AutoConnect", true);
        device.connect();
      } else {
        repeatTimeLabel.setEnabled(false);
        repeatTimeSpinner.setEnabled(false);

        settings.setProperty(deviceName + "_AutoConnect", false);
        device.disconnect();
      }
    }
  }

  @Override
  public final void stateChanged(ChangeEvent event) {
    Object source = event.getSource();

    if (source == repeatTimeSpinner) {
      // The stored value is the model's Integer, not text.
      settings.setProperty(deviceName + "_AutoConnectRepeatTime", repeatTimeSpinner.getValue());
    }
  }
}
