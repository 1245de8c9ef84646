/*
 * Lets the user choose one- or three-phase operation for the PLCBUS device and keeps that choice
 * in the settings under the device name plus _Phase. The constructor selects the radio button
 * matching the stored value and lays the buttons out in a titled vertical box. Each click writes
 * the new value straight back, so there is no separate save step.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public final class PhaseSelectPanel extends JPanel implements ActionListener {
  private JRadioButton onePhaseButton;
  private JRadioButton threePhaseButton;
  private Settings settings;
  private String deviceName;

  public PhaseSelectPanel(PLCBUS plcBusRF, Settings settings) {
    super();
    this.settings = settings;
    this.deviceName = plcBusRF.getName();
    ResourceBundle bundle = plcBusRF.getBundle();
    // Bases the title font on the default titled border font, made bold and 4 points larger, e.g.
    // 12 becomes 16.
    Font titelFont = BorderFactory.createTitledBorder("").getTitleFont();
    Font standard = new Font(titelFont.getName(), Font.BOLD, titelFont.getSize() + 4);

    JLabel description = new JLabel(bundle.getString("Setup.Phase.Label"));
    // The group keeps exactly one of the two buttons selected.
    ButtonGroup phaseButtonGroup = new ButtonGroup();
    this.onePhaseButton = new JRadioButton(bundle.getString("Setup.Phase.Button.OnePhase"));
    this.threePhaseButton = new JRadioButton(bundle.getString("Setup.Phase.Button.ThreePhase"));
    phaseButtonGroup.add(this.onePhaseButton);
    phaseButtonGroup.add(this.threePhaseButton);

    // A missing setting means 1; any stored value other than 1 selects three-phase.
    String phase = this.settings.getProperty(this.deviceName + "_Phase", "1");
    if (phase.equals("1"))
      this.onePhaseButton.setSelected(true);
    else this.threePhaseButton.setSelected(true);

    description.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.onePhaseButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.threePhaseButton.setAlignmentX(Component.LEFT_ALIGNMENT);

    Box buttonBox = Box.createVerticalBox();
    buttonBox.add(Box.createVerticalStrut(10));
    buttonBox.add(description);
    buttonBox.add(Box.createVerticalStrut(10));
    buttonBox.add(this.onePhaseButton);
    buttonBox.add(Box.createVerticalStrut(30));
    buttonBox.add(this.threePhaseButton);
    buttonBox.add(Box.createVerticalGlue());

    // A horizontal strut and glue keep the button box at the left with a 10 pixel margin.
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                    bundle.getString("Setup.Phase.Title"),
                                                    TitledBorder.CENTER, TitledBorder.TOP,
                                                    standard));
    this.add(Box.createHorizontalStrut(10));
    this.add(buttonBox);
    this.add(Box.createHorizontalGlue());

    this.onePhaseButton.addActionListener(this);
    this.threePhaseButton.addActionListener(this);
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    Object src = event.getSource();
    // Only the two radio buttons are registered, and each stores 1 or 3 respectively.
    if (src == this.onePhaseButton) {
      this.settings.setProperty(this.deviceName + "_Phase", "1");
    }
    else if (src == this.threePhaseButton) {
      this.settings.setProperty(this.deviceName + "_Phase", "3");
    }
  }
}
