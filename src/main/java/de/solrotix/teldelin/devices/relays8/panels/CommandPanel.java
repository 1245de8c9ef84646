/*
 * Edits one relay command as a space-separated string for the device command interface. The
 * command chooser decides which further fields matter: CONNECT, DISCONNECT and OPEN_CC take none,
 * ON and OFF take an address and a relay number, and SET takes an address and an 8-bit mask built
 * from eight checkboxes. getCommand() writes that string from the controls, setCommand() loads one
 * back into them, and getParamList() returns the localized field names in the same order.
 * actionPerformed() shows only the controls that belong to the selected command.
 */
package de.solrotix.teldelin.devices.relays8.panels;

import de.solrotix.teldelin.devices.relays8.RELAYS8;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class CommandPanel extends JPanel implements DeviceCommandPanel, ActionListener {

  private JComboBox<String> commandBox;
  private JComboBox<String> addressBox;
  private JComboBox<String> relayBox;
  private JComboBox<String> delayBox;
  private JComboBox<String> authorisationBox;
  private JComboBox<String> openDelayBox;

  private JLabel commandLabel;
  private JLabel addressLabel;
  private JLabel relayLabel;
  private JLabel delayLabel;
  private JLabel authorisationLabel;
  private JLabel openDelayLabel;
  private JLabel maskLabel;

  private JPanel maskPanel;
  /**
   * relayChecks[i] stands for relay i+1 and for bit i of the SET mask.
   */
  private JCheckBox[] relayChecks;

  private RELAYS8 device;

  public CommandPanel(RELAYS8 device) {
    super();

    this.device = device;
    ResourceBundle bundle = this.device.getResourceBundle();

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // Addresses 1 to 255 and relays 1 to 8 are stored as strings, so commands carry them as
    // decimal text.
    addressBox = new JComboBox<String>();
    for (int i = 1; i <= 255; i++) {
      addressBox.addItem(String.valueOf(i));
    }

    relayBox = new JComboBox<String>();
    for (int i = 1; i <= 8; i++) {
      relayBox.addItem(String.valueOf(i));
    }

    relayChecks = new JCheckBox[8];
    for (int i = 0; i < 8; i++) {
      relayChecks[i] = new JCheckBox();
    }

    // The delay and open-delay choices both run from 0 to 3600, giving 3601 entries each.
    delayBox = new JComboBox<String>();
    for (int i = 0; i < 3601; i++) {
      delayBox.addItem(String.valueOf(i));
    }

    // The first item added to an empty combo box becomes its selection, so the panel starts on ON,
    // and the visibility set further down matches that.
    commandBox = new JComboBox<String>();
    commandBox.addItem("ON");
    commandBox.addItem("OFF");
    commandBox.addItem("SET");
    commandBox.addItem("CONNECT");
    commandBox.addItem("DISCONNECT");
    commandBox.addItem("OPEN_CC");

    // Authorisation is written as the selected index rather than its text: 0 for "-", and 1 to 3
    // for the numbered entries.
    authorisationBox = new JComboBox<String>();
    authorisationBox.addItem("-");
    authorisationBox.addItem(
        "1-"
            + bundle.getString("Setup.Command.Chooser.Authorisation"));
    authorisationBox.addItem(
        "2-"
            + bundle.getString("Setup.Command.Chooser.Authorisation"));
    authorisationBox.addItem(
        "3-"
            + bundle.getString("Setup.Command.Chooser.Authorisation"));

    openDelayBox = new JComboBox<String>();
    for (int i = 0; i < 3601; i++) {
      openDelayBox.addItem(String.valueOf(i));
    }

    commandLabel = new JLabel(bundle.getString("Setup.Command.Label.Command"));
    addressLabel = new JLabel(bundle.getString("Setup.Command.Label.Address"));
    relayLabel = new JLabel(bundle.getString("Setup.Command.Label.Relay"));
    maskLabel = new JLabel(bundle.getString("Setup.Command.Label.Mask"));
    delayLabel = new JLabel(bundle.getString("Setup.Command.Label.Delay"));
    authorisationLabel = new JLabel(bundle.getString("Setup.Command.Label.Authorisation"));
    openDelayLabel = new JLabel(bundle.getString("Setup.Command.Label.OpenDelay"));

    // Each combo box keeps its width limit but is capped at 22 pixels high, so the Y_AXIS
    // BoxLayout does not stretch it vertically.
    commandBox.setMaximumSize(new Dimension(commandBox.getMaximumSize().width, 22));
    addressBox.setMaximumSize(new Dimension(addressBox.getMaximumSize().width, 22));
    relayBox.setMaximumSize(new Dimension(relayBox.getMaximumSize().width, 22));
    delayBox.setMaximumSize(new Dimension(delayBox.getMaximumSize().width, 22));
    authorisationBox.setMaximumSize(new Dimension(authorisationBox.getMaximumSize().width, 22));
    openDelayBox.setMaximumSize(new Dimension(openDelayBox.getMaximumSize().width, 22));
    maskPanel = new JPanel();
    // Two rows of eight: the first row gets the numbers 1 to 8 and the second gets the checkboxes
    // in the same order, so each checkbox sits below its relay number.
    maskPanel.setLayout(new GridLayout(2, 8));
    for (int i = 1; i <= 8; i++) {
      JLabel numberLabel = new JLabel(String.valueOf(i));
      numberLabel.setHorizontalAlignment(SwingConstants.CENTER);
      maskPanel.add(numberLabel);
    }
    for (JCheckBox check : relayChecks) {
      maskPanel.add(check);
    }
    maskPanel.setMaximumSize(new Dimension(maskPanel.getMaximumSize().width, 25));

    commandLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    commandBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    addressLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    addressBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    relayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    relayBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    maskLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    maskPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    delayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    delayBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    authorisationLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    authorisationBox.setAlignmentX(Component.LEFT_ALIGNMENT);
    openDelayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
    openDelayBox.setAlignmentX(Component.LEFT_ALIGNMENT);

    add(commandLabel);
    add(commandBox);
    add(addressLabel);
    add(addressBox);
    add(maskLabel);
    add(maskPanel);
    add(relayLabel);
    add(relayBox);
    add(delayLabel);
    add(delayBox);
    add(authorisationLabel);
    add(authorisationBox);
    add(openDelayLabel);
    add(openDelayBox);

    add(Box.createVerticalGlue());

    // Visibility is set by hand here because the chooser's listener is added only at the end,
    // after the items, so actionPerformed never ran for the initial ON selection.
    maskLabel.setVisible(false);
    maskPanel.setVisible(false);
    delayLabel.setVisible(false);
    delayBox.setVisible(false);
    authorisationLabel.setVisible(false);
    authorisationBox.setVisible(false);
    openDelayLabel.setVisible(false);
    openDelayBox.setVisible(false);

    commandBox.addActionListener(this);
  }

  @Override
  public final String getCommand() {
    // param1 repeats the command text, so every result begins with the command name.
    String command = (String) commandBox.getSelectedItem();
    String param1 = (String) commandBox.getSelectedItem();
    String param2 = (String) addressBox.getSelectedItem();
    String param3 = (String) relayBox.getSelectedItem();
    String param4 = (String) delayBox.getSelectedItem();
    String param5 = String.valueOf(authorisationBox.getSelectedIndex());
    String param6 = (String) openDelayBox.getSelectedItem();

    String cmd = "";

    // For example, ON with address 12 and relay 3 gives "ON 12 3", and CONNECT alone gives
    // "CONNECT".
    if (command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC")) {
      cmd = param1;
    } else if (command.equals("ON") || command.equals("OFF")) {
      cmd = param1 + " " + param2 + " " + param3;
    } else if (command.equals("SET")) {
      // relay 1 is the lowest bit of the mask
      int mask = 1;
      // Each checked box adds its bit, starting at 1 and doubling for each box. With relays 1 and
      // 3 checked the mask is 1 + 4 = 5, giving "SET 12 5".
      int bin = 0;
      for (JCheckBox binary : relayChecks) {
        if (binary.isSelected()) {
          bin += mask;
        }
        mask <<= 1;
      }
      param3 = String.valueOf(bin);

      cmd = param1 + " " + param2 + " " + param3;
    } else {
      // Six fields in order: command, address, relay, delay, authorisation index and open delay.
      cmd = param1 + " " + param2 + " " + param3 + " " + param4 + " " + param5 + " " + param6;
    }

    return cmd;
  }

  @Override
  public final void setCommand(String cmd) {
    // Splits on single spaces. Field 0 selects the command, which notifies actionPerformed and so
    // updates which fields are shown.
    String[] param = cmd.split(" ");
    commandBox.setSelectedItem(param[0]);
    // With three or more fields, field 1 is the address. For ON and OFF field 2 is the relay; for
    // any other command it is read as the relay mask.
    if (param.length > 2) {
      addressBox.setSelectedItem(param[1]);
      if (!(param[0].equals("ON")) && !(param[0].equals("OFF"))) {
        // Walks from relay 8 (bit 128) down to relay 1 (bit 1), ticking the box and subtracting
        // the bit whenever the remainder reaches it, so 5 ticks relays 3 and 1. Any value of 255
        // or more ticks all eight. Non-numeric text throws NumberFormatException out of this
        // method.
        int bin = Integer.parseInt(param[2]);
        int mask = 128;
        for (int i = 7; i >= 0; i--) {
          if (bin >= mask) {
            relayChecks[i].setSelected(true);
            bin -= mask;
          } else {
            relayChecks[i].setSelected(false);
          }
          mask /= 2;
        }
      } else {
        relayBox.setSelectedItem(param[2]);
      }
    }
    // Six or more fields also load delay, authorisation index and open delay. An unparsable or
    // out-of-range index is caught and leaves the previous selection. A text that is not in a list
    // leaves that non-editable box unchanged.
    if (param.length > 5) {
      delayBox.setSelectedItem(param[3]);
      try {
        authorisationBox.setSelectedIndex(Integer.parseInt(param[4]));
      } catch (Exception e) {
      }
      openDelayBox.setSelectedItem(param[5]);
    }
  }

  @Override
  public final String[] getParamList() {
    // Returns the localized names of the fields getCommand() writes for the current selection, in
    // the same order. For ON that is three names: command, address and relay.
    ResourceBundle bundle = device.getResourceBundle();

    String command = (String) commandBox.getSelectedItem();
    String[] param = null;

    if (command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC")) {
      param = new String[1];
      param[0] = bundle.getString("Setup.Command.Label.Command");
    } else if (command.equals("ON") || command.equals("OFF")) {
      param = new String[3];
      param[0] = bundle.getString("Setup.Command.Label.Command");
      param[1] = bundle.getString("Setup.Command.Label.Address");
      param[2] = bundle.getString("Setup.Command.Label.Relay");
    } else if (command.equals("SET")) {
      param = new String[3];
      param[0] = bundle.getString("Setup.Command.Label.Command");
      param[1] = bundle.getString("Setup.Command.Label.Address");
      param[2] = bundle.getString("Setup.Command.Label.Mask");
    } else {
      param = new String[6];
      param[0] = bundle.getString("Setup.Command.Label.Command");
      param[1] = bundle.getString("Setup.Command.Label.Address");
      param[2] = bundle.getString("Setup.Command.Label.Relay");
      param[3] = bundle.getString("Setup.Command.Label.Delay");
      param[4] = bundle.getString("Setup.Command.Label.Authorisation");
      param[5] = bundle.getString("Setup.Command.Label.OpenDelay");
    }

    return param;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    Object source = event.getSource();

    // Each branch shows the controls whose values getCommand() uses for that command and hides the
    // rest.
    if (source == commandBox) {
      String cmd = (String) commandBox.getSelectedItem();
      if (cmd.equals("CONNECT") || cmd.equals("DISCONNECT") || cmd.equals("OPEN_CC")) {
        addressLabel.setVisible(false);
        addressBox.setVisible(false);
        relayLabel.setVisible(false);
        relayBox.setVisible(false);
        maskLabel.setVisible(false);
        maskPanel.setVisible(false);
        delayLabel.setVisible(false);
        delayBox.setVisible(false);
        authorisationLabel.setVisible(false);
        authorisationBox.setVisible(false);
        openDelayLabel.setVisible(false);
        openDelayBox.setVisible(false);
      } else if (cmd.equals("ON") || cmd.equals("OFF")) {
        addressLabel.setVisible(true);
        addressBox.setVisible(true);
        relayLabel.setVisible(true);
        relayBox.setVisible(true);
        maskLabel.setVisible(false);
        maskPanel.setVisible(false);
        delayLabel.setVisible(false);
        delayBox.setVisible(false);
        authorisationLabel.setVisible(false);
        authorisationBox.setVisible(false);
        openDelayLabel.setVisible(false);
        openDelayBox.setVisible(false);
      } else if (cmd.equals("SET")) {
        addressLabel.setVisible(true);
        addressBox.setVisible(true);
        relayLabel.setVisible(false);
        relayBox.setVisible(false);
        maskLabel.setVisible(true);
        maskPanel.setVisible(true);
        delayLabel.setVisible(false);
        delayBox.setVisible(false);
        authorisationLabel.setVisible(false);
        authorisationBox.setVisible(false);
        openDelayLabel.setVisible(false);
        openDelayBox.setVisible(false);
      } else {
        addressLabel.setVisible(true);
        addressBox.setVisible(true);
        relayLabel.setVisible(true);
        relayBox.setVisible(true);
        delayLabel.setVisible(true);
        delayBox.setVisible(true);
        authorisationLabel.setVisible(true);
        authorisationBox.setVisible(true);
        openDelayLabel.setVisible(true);
        openDelayBox.setVisible(true);
      }
    }
  }
}
