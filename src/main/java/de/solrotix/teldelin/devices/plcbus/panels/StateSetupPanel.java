/*
 * Edits the condition under which a PLCBUS device reports a state. The condition is either a plain
 * connect, or a module address with a command; the address is a two-character user code, a room
 * letter and a unit number. getStateListener encodes the current choice into one string, and
 * setStateListener decodes such a string back into the combo boxes. getValueList names the values
 * the chosen command carries. Choosing the connect option hides the address and command controls.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class StateSetupPanel extends JPanel implements DeviceStatePanel, ActionListener {
  private JComboBox statusChooser;
  private JComboBox userCodeFirst;
  private JComboBox userCodeSecond;
  private JComboBox roomCodeCombo;
  private JComboBox unitNumberCombo;
  private JComboBox commandCombo;
  private JLabel userCodeLabel;
  private JLabel roomCodeLabel;
  private JLabel unitCodeLabel;
  private JLabel moduleStatusLabel;
  private PLCBUS plcbus;

  public StateSetupPanel(PLCBUS plcbus, Settings settings) {
    super();
    this.plcbus = plcbus;
    String deviceName = this.plcbus.getName();
    ResourceBundle bundle = this.plcbus.getBundle();
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    JLabel statusDescription = new JLabel(bundle.getString("Setup.State.Label.Status"));
    this.userCodeLabel = new JLabel(bundle.getString("Setup.State.Label.UserCode"));
    this.roomCodeLabel = new JLabel(bundle.getString("Setup.State.Label.RoomCode"));
    this.unitCodeLabel = new JLabel(bundle.getString("Setup.State.Label.UnitCode"));
    this.moduleStatusLabel = new JLabel(bundle.getString("Setup.State.Label.ModuleStatus"));
    this.statusChooser = new JComboBox();
    this.statusChooser.addItem(bundle.getString("Setup.State.StatusChooser.Unit"));
    this.statusChooser.addItem(bundle.getString("Setup.State.StatusChooser.Connect"));
    this.userCodeFirst = new JComboBox();
    this.userCodeSecond = new JComboBox();
    // Each user code box lists 0 to 9 and then A to F, built from the char code, so k 5 in the
    // second loop gives F.
    for (int k = 0; k < 10; k++) {
      this.userCodeFirst.addItem(String.valueOf(k));
      this.userCodeSecond.addItem(String.valueOf(k));
    }
    for (int k = 0; k < 6; k++) {
      this.userCodeFirst.addItem(String.valueOf((char) (k + 65)));
      this.userCodeSecond.addItem(String.valueOf((char) (k + 65)));
    }
    // The stored user code is split into its first character and the rest, e.g. 3C into 3 and C.
    // It must have at least one character, and a part not in the list leaves that box's selection
    // as it was.
    String code = settings.getProperty(deviceName + "_UserCode", "FF");
    this.userCodeFirst.setSelectedItem(code.substring(0, 1));
    this.userCodeSecond.setSelectedItem(code.substring(1));
    this.roomCodeCombo = new JComboBox();
    // Room codes run A to P, sixteen letters.
    for (int k = 0; k < 16; k++) {
      this.roomCodeCombo.addItem(String.valueOf((char) (k + 65)));
    }
    this.unitNumberCombo = new JComboBox();
    // Unit numbers are stored as text, so they match the digits after the room letter in an
    // encoded string.
    for (int k = 1; k <= 16; k++) {
      this.unitNumberCombo.addItem(String.valueOf(k));
    }
    this.commandCombo = new JComboBox();
    this.commandCombo.addItem("ON");
    this.commandCombo.addItem("LIGHTON");
    this.commandCombo.addItem("DIMSTATE");

    // Caps each combo at 22 pixels high, since the vertical BoxLayout would otherwise stretch them
    // into the spare height.
    this.statusChooser.setMaximumSize(new Dimension(this.statusChooser.getMaximumSize().width, 22));
    this.userCodeFirst.setMaximumSize(new Dimension(this.userCodeFirst.getMaximumSize().width, 22));
    this.userCodeSecond.setMaximumSize(new Dimension(this.userCodeSecond.getMaximumSize().width, 22));
    this.roomCodeCombo.setMaximumSize(new Dimension(this.roomCodeCombo.getMaximumSize().width, 22));
    this.unitNumberCombo.setMaximumSize(new Dimension(this.unitNumberCombo.getMaximumSize().width, 22));
    this.commandCombo.setMaximumSize(new Dimension(this.commandCombo.getMaximumSize().width, 22));

    // The vertical BoxLayout lines children up by their X alignment, so all of them are set to the
    // left edge to form one column.
    statusDescription.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.statusChooser.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.userCodeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.roomCodeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.roomCodeCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.unitCodeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.unitNumberCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.moduleStatusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    this.commandCombo.setAlignmentX(Component.LEFT_ALIGNMENT);

    Box userCodeBox = Box.createHorizontalBox();
    userCodeBox.add(this.userCodeFirst);
    userCodeBox.add(this.userCodeSecond);
    userCodeBox.setAlignmentX(Component.LEFT_ALIGNMENT);

    this.add(statusDescription);
    this.add(this.statusChooser);
    this.add(this.userCodeLabel);
    this.add(userCodeBox);
    this.add(this.roomCodeLabel);
    this.add(this.roomCodeCombo);
    this.add(this.unitCodeLabel);
    this.add(this.unitNumberCombo);
    this.add(this.moduleStatusLabel);
    this.add(this.commandCombo);
    this.add(Box.createVerticalGlue());

    // Only the status chooser needs a listener; the other boxes are read when the state string is
    // requested.
    this.statusChooser.addActionListener(this);
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    Object src = event.getSource();
    if (src == this.statusChooser) {
      // Index 1 is the connect option, whose encoded form uses none of the address or command
      // boxes, so they are hidden; any other index shows them again.
      if (this.statusChooser.getSelectedIndex() == 1) {
        this.userCodeLabel.setVisible(false);
        this.userCodeFirst.setVisible(false);
        this.userCodeSecond.setVisible(false);
        this.roomCodeLabel.setVisible(false);
        this.roomCodeCombo.setVisible(false);
        this.unitCodeLabel.setVisible(false);
        this.unitNumberCombo.setVisible(false);
        this.moduleStatusLabel.setVisible(false);
        this.commandCombo.setVisible(false);
      }
      else {
        this.userCodeLabel.setVisible(true);
        this.userCodeFirst.setVisible(true);
        this.userCodeSecond.setVisible(true);
        this.roomCodeLabel.setVisible(true);
        this.roomCodeCombo.setVisible(true);
        this.unitCodeLabel.setVisible(true);
        this.unitNumberCombo.setVisible(true);
        this.moduleStatusLabel.setVisible(true);
        this.commandCombo.setVisible(true);
      }
    }
  }

  /**
   * Joins user code, room plus unit, and command with hyphens, e.g. 3C, P, 16 and DIMSTATE give
   * 3C-P16-DIMSTATE. The connect option gives CONNECT regardless of the boxes.
   */
  public final String getStateListener() {
    String userCode = (String) this.userCodeFirst.getSelectedItem() + (String) this.userCodeSecond.getSelectedItem();
    String roomCode = (String) this.roomCodeCombo.getSelectedItem();
    String unitCode = (String) this.unitNumberCombo.getSelectedItem();
    String value = (String) this.commandCombo.getSelectedItem();
    if (this.statusChooser.getSelectedIndex() == 1) {
      return "CONNECT";
    }
    else return userCode + "-" + roomCode + unitCode + "-" + value;
  }

  /**
   * Decodes the format of getStateListener: 3C-P16-DIMSTATE splits into 3C, P16 and DIMSTATE, and
   * then into 3, C, P, 16 and DIMSTATE. Any input other than CONNECT needs at least three hyphen
   * parts, a first part of two or more characters and a non-empty second part, or an exception
   * follows.
   */
  public final void setStateListener(String value) {
    if (value.equals("CONNECT")) {
      this.statusChooser.setSelectedIndex(1);
    }
    else {
      String[] values = value.split("-");
      String userCodeF = values[0].substring(0, 1);
      String userCodeS = values[0].substring(1, 2);
      String roomC = values[1].substring(0, 1);
      String unitC = values[1].substring(1);
      String statusV = values[2];
      // Selecting index 0 goes through the chooser's action listener, which shows the address
      // boxes again if they were hidden.
      this.statusChooser.setSelectedIndex(0);
      this.userCodeFirst.setSelectedItem(userCodeF);
      this.userCodeSecond.setSelectedItem(userCodeS);
      this.roomCodeCombo.setSelectedItem(roomC);
      this.unitNumberCombo.setSelectedItem(unitC);
      this.commandCombo.setSelectedItem(statusV);
    }
  }

  public final String[] getValueList() {
    String command = (String) this.commandCombo.getSelectedItem();
    // Only a module condition with LIGHTON or DIMSTATE carries two values, labelled brightness and
    // fade rate; connect and ON get the single no-value label.
    if ((this.statusChooser.getSelectedIndex() != 1) &&
        ((command.equals("LIGHTON")) || (command.equals("DIMSTATE")))) {
      String[] values = new String[2];
      values[0] = this.plcbus.getBundle().getString("Setup.Command.Label.Brightness");
      values[1] = this.plcbus.getBundle().getString("Setup.Command.Label.FadeRate");
      return values;
    }
    else {
      String[] values = new String[1];
      values[0] = this.plcbus.getBundle().getString("Setup.State.Label.NoValue");
      return values;
    }
  }
}
