/*
 * Setup panel with a button that opens the device's communication console and a spinner for a line
 * count stored per device. Pressing the button calls device.openCommunicationConsole(300, 550).
 * Each spinner change writes the value as text under <deviceName>_RXTXLines in the shared
 * Settings. Nothing in the panel reacts to device state.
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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ComConsolePanel extends JPanel implements ActionListener, ChangeListener {

  private JButton openButton;

  private JSpinner linesSpinner;

  private RELAYS8 device;
  private Settings settings;
  private String deviceName;

  public ComConsolePanel(RELAYS8 device, Settings settings) {
    super();

    this.device = device;
    this.settings = settings;

    deviceName = this.device.getName();
    ResourceBundle bundle = this.device.getResourceBundle();

    // Builds the border title font from the look-and-feel titled-border font, or the panel font if
    // absent, made bold and 4 points larger.
    Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
    if (titleFont == null) {
      titleFont = getFont();
    }
    titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

    openButton = new JButton(bundle.getString("Setup.ComConsole.Button.Open"));
    // Starts from the stored line count and accepts 0 to 5000 in steps of 1. A stored value
    // outside that range makes SpinnerNumberModel throw IllegalArgumentException.
    linesSpinner =
        new JSpinner(
            new SpinnerNumberModel(
                settings.getPropertyInt(deviceName + "_RXTXLines", "25"), 0, 5000, 1));
    JLabel linesLabel = new JLabel(bundle.getString("Setup.ComConsole.Label.Lines"));

    // Left alignment lines the three controls up in the vertical Box, and the maximum sizes keep
    // BoxLayout from widening the button and spinner to the full panel.
    openButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    linesSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
    linesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    openButton.setMaximumSize(new Dimension(200, 50));
    linesSpinner.setMaximumSize(new Dimension(100, 30));

    Box components = Box.createVerticalBox();

    components.add(Box.createVerticalStrut(10));

    components.add(openButton);

    components.add(Box.createVerticalStrut(20));

    components.add(linesLabel);
    components.add(Box.createVerticalStrut(5));
    components.add(linesSpinner);

    components.add(Box.createVerticalGlue());

    // The strut indents the column by 10 pixels and the glue keeps it at the left edge.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    setBorder(
        BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            bundle.getString("Setup.ComConsole.Title"),
            TitledBorder.CENTER,
            TitledBorder.TOP,
            titleFont));

    add(Box.createHorizontalStrut(10));

    add(components);

    add(Box.createHorizontalGlue());

    openButton.addActionListener(this);
    linesSpinner.addChangeListener(this);
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    Object source = event.getSource();

    if (source == openButton) {
      device.openCommunicationConsole(300, 550);
    }
  }

  @Override
  public final void stateChanged(ChangeEvent event) {
    Object source = event.getSource();

    if (source == linesSpinner) {
      // String.valueOf turns the model's Integer into decimal text before storing, so the setting
      // holds for example "25".
      settings.setProperty(deviceName + "_RXTXLines", String.valueOf(linesSpinner.getValue()));
    }
  }
}
