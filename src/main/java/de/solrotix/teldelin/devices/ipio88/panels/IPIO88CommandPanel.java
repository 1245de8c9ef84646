/*
 * Builds a Swing form for composing one space-separated device command and for loading such a
 * command back into the widgets. The command combo box drives the rest: actionPerformed shows only
 * the label and field pairs the chosen command uses, getCommand joins the command with those
 * fields, and getParamList returns the localized names of the same fields in the same order.
 * setCommand splits a string and loads its tokens into the widgets. Selecting the command item
 * fires an action event, so the visible fields follow.
 */
package de.solrotix.teldelin.devices.ipio88.panels;

import de.solrotix.teldelin.devices.ipio88.IPIO88;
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

public final class IPIO88CommandPanel extends JPanel implements DeviceCommandPanel, ActionListener {
    private JComboBox commandBox;
    private JComboBox portNumberBox;
    private JComboBox inOutBox;
    private JComboBox delayBox;
    private JComboBox authorisationBox;
    private JComboBox openDelayBox;
    private JLabel commandLabel;
    private JLabel portMaskLabel;
    private JLabel portNumberLabel;
    private JLabel inOutLabel;
    private JLabel delayLabel;
    private JLabel authorisationLabel;
    private JLabel openDelayLabel;
    private JPanel portMaskPanel;
    /**
     * One box per port. Index i is port i+1 and adds 1 << i to the SET mask, so index 0 is worth 1
     * and index 7 is worth 128.
     */
    private JCheckBox[] portCheckBoxes;
    private IPIO88 device;

    public IPIO88CommandPanel(IPIO88 device) {
        this.device = device;
        ResourceBundle rb = this.device.getBundle();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        portCheckBoxes = new JCheckBox[8];
        for (int i = 0; i < 8; i++) {
            portCheckBoxes[i] = new JCheckBox();
        }

        portNumberBox = new JComboBox();
        for (int i = 1; i <= 8; i++) {
            portNumberBox.addItem(String.valueOf(i));
        }

        delayBox = new JComboBox();
        // Items are "0" to "3600". Because the box is not editable, setCommand can select only one
        // of these; any other delay string leaves the selection unchanged.
        for (int i = 0; i < 3601; i++) {
            delayBox.addItem(String.valueOf(i));
        }

        // ON comes first and is therefore selected at start, which is why the constructor leaves
        // only the port-number pair visible.
        commandBox = new JComboBox();
        commandBox.addItem("ON");
        commandBox.addItem("OFF");
        commandBox.addItem("SET");
        commandBox.addItem("STATUS");
        commandBox.addItem("CONNECT");
        commandBox.addItem("DISCONNECT");
        commandBox.addItem("OPEN_CC");

        inOutBox = new JComboBox();
        inOutBox.addItem("IN");
        inOutBox.addItem("OUT");

        // Entry text is only for display. getCommand sends the selected index, so "-" is 0 and the
        // three localized entries are 1, 2 and 3.
        authorisationBox = new JComboBox();
        authorisationBox.addItem("-");
        authorisationBox.addItem("1-" + rb.getString("Setup.Command.Chooser.Authorisation"));
        authorisationBox.addItem("2-" + rb.getString("Setup.Command.Chooser.Authorisation"));
        authorisationBox.addItem("3-" + rb.getString("Setup.Command.Chooser.Authorisation"));

        openDelayBox = new JComboBox();
        for (int i = 0; i < 3601; i++) {
            openDelayBox.addItem(String.valueOf(i));
        }

        commandLabel = new JLabel(rb.getString("Setup.Command.Label.Command"));
        portMaskLabel = new JLabel(rb.getString("Setup.Command.Label.PortMask"));
        portNumberLabel = new JLabel(rb.getString("Setup.Command.Label.PortNumber"));
        inOutLabel = new JLabel(rb.getString("Setup.Command.Label.InOrOut"));
        delayLabel = new JLabel(rb.getString("Setup.Command.Label.Delay"));
        authorisationLabel = new JLabel(rb.getString("Setup.Command.Label.Authorisation"));
        openDelayLabel = new JLabel(rb.getString("Setup.Command.Label.OpenDelay"));

        // BoxLayout stretches children up to their maximum size. Capping the height at 22 pixels,
        // and the mask panel at 25, keeps the rows from growing vertically.
        int height = 22;
        commandBox.setMaximumSize(new Dimension(commandBox.getMaximumSize().width, height));
        portNumberBox.setMaximumSize(new Dimension(portNumberBox.getMaximumSize().width, height));
        inOutBox.setMaximumSize(new Dimension(inOutBox.getMaximumSize().width, height));
        delayBox.setMaximumSize(new Dimension(delayBox.getMaximumSize().width, height));
        authorisationBox.setMaximumSize(new Dimension(authorisationBox.getMaximumSize().width, height));
        openDelayBox.setMaximumSize(new Dimension(openDelayBox.getMaximumSize().width, height));

        /* Layout Port-Masken Feld */
        portMaskPanel = new JPanel();
        // The first row gets the labels 1 to 8 and the second row the boxes in array order, so
        // each box sits under its port number.
        portMaskPanel.setLayout(new GridLayout(2, 8));
        for (int i = 1; i <= 8; i++) {
            JLabel tempLabel = new JLabel(String.valueOf(i));
            tempLabel.setHorizontalAlignment(JLabel.CENTER);
            portMaskPanel.add(tempLabel);
        }
        for (JCheckBox tempBox : portCheckBoxes) {
            portMaskPanel.add(tempBox);
        }
        portMaskPanel.setMaximumSize(new Dimension(portMaskPanel.getMaximumSize().width, 25));

        commandLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        commandBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        portMaskLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        portNumberLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        portNumberBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        portMaskPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        inOutLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        inOutBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        delayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        delayBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        authorisationLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        authorisationBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        openDelayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        openDelayBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        add(commandLabel);
        add(commandBox);

        add(portMaskLabel);
        add(portMaskPanel);
        add(portNumberLabel);
        add(portNumberBox);
        add(inOutLabel);
        add(inOutBox);
        add(delayLabel);
        add(delayBox);
        add(authorisationLabel);
        add(authorisationBox);
        add(openDelayLabel);
        add(openDelayBox);

        // Glue absorbs spare height, keeping the rows packed at the top.
        add(Box.createVerticalGlue());

        // This matches the pattern actionPerformed sets for ON, the default selection: only the
        // command and port-number pairs stay visible.
        portMaskLabel.setVisible(false);
        portMaskPanel.setVisible(false);
        inOutLabel.setVisible(false);
        inOutBox.setVisible(false);
        delayLabel.setVisible(false);
        delayBox.setVisible(false);
        authorisationLabel.setVisible(false);
        authorisationBox.setVisible(false);
        openDelayLabel.setVisible(false);
        openDelayBox.setVisible(false);

        // The listener is registered last, so filling the boxes above triggers no visibility
        // changes.
        commandBox.addActionListener(this);
    }

    /**
     * Joins the command with only the fields that command uses and ignores hidden ones. ON with
     * port 3 gives "ON 3", STATUS with OUT gives "STATUS OUT", and CONNECT gives just "CONNECT".
     */
    @Override
    public final String getCommand() {
        String command = (String) commandBox.getSelectedItem();

        String deviceCommand = (String) commandBox.getSelectedItem();
        String portNumber = (String) portNumberBox.getSelectedItem();
        String inOrOut = (String) inOutBox.getSelectedItem();
        String delay = (String) delayBox.getSelectedItem();
        String authorisation = String.valueOf(authorisationBox.getSelectedIndex());
        String openDelay = (String) openDelayBox.getSelectedItem();

        if (command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC")) {
            return deviceCommand;
        } else if (command.equals("STATUS")) {
            return deviceCommand + " " + inOrOut;
        } else if (command.equals("ON") || command.equals("OFF")) {
            return deviceCommand + " " + portNumber;
        } else if (command.equals("SET")) {
            // Adds 1, 2, 4 up to 128 for each checked box in array order. With ports 1 and 3
            // checked it adds 1 and 4, giving "SET 5"; all eight checked give 255, and none gives
            // 0.
            int mask = 1;
            int sum = 0;
            for (JCheckBox tempBox : portCheckBoxes) {
                if (tempBox.isSelected()) {
                    sum += mask;
                }
                mask <<= 1;
            }
            return deviceCommand + " " + String.valueOf(sum);
        } else {
            // Any other command yields four fields: command, delay, authorisation index and open
            // delay. Delay 10, the entry starting "2-" and open delay 5 end in "10 2 5".
            return deviceCommand + " " + delay + " " + authorisation + " " + openDelay;
        }
    }

    /**
     * Splits on single spaces and loads the tokens, so a string from getCommand round-trips. A
     * command token not in the list leaves the selection unchanged, since the box is not editable.
     * Otherwise the selection fires actionPerformed, which updates the visible fields.
     */
    @Override
    public final void setCommand(String command) {
        String[] tokens = command.split(" ");
        commandBox.setSelectedItem(tokens[0]);
        // STATUS, ON and OFF load the second token into their own box. Any other command, SET
        // included, needs an integer there, or Integer.parseInt throws NumberFormatException out
        // of this method.
        if (tokens.length > 1) {
            if (tokens[0].equals("STATUS")) {
                inOutBox.setSelectedItem(tokens[1]);
            } else if (tokens[0].equals("ON") || tokens[0].equals("OFF")) {
                portNumberBox.setSelectedItem(tokens[1]);
            } else {
                // Decodes greedily from 128 down. For 5, index 2 takes 4 leaving 1, index 0 takes
                // 1, and the rest are cleared. Values of 255 or more check all eight boxes; zero
                // or negative values clear them all.
                int temp = Integer.parseInt(tokens[1]);
                int mask = 128;
                for (int i = 7; i >= 0; i--) {
                    if (temp >= mask) {
                        portCheckBoxes[i].setSelected(true);
                        temp -= mask;
                    } else {
                        portCheckBoxes[i].setSelected(false);
                    }
                    mask /= 2;
                }
            }
        }
        // Four or more tokens are read as delay, authorisation index and open delay at positions 1
        // to 3.
        if (tokens.length > 3) {
            delayBox.setSelectedItem(tokens[1]);
            // A non-numeric token or an index the box rejects throws. The empty catch keeps the
            // previous authorisation choice so the open delay still loads.
            try {
                authorisationBox.setSelectedIndex(Integer.parseInt(tokens[2]));
            } catch (Exception e) {

            }
            openDelayBox.setSelectedItem(tokens[3]);
        }
    }

    /**
     * Returns the localized field names for the current command, matching getCommand's fields in
     * count and order. That is one name for CONNECT, DISCONNECT and OPEN_CC, two for STATUS, ON,
     * OFF and SET, and four otherwise. The first is always the command label.
     */
    @Override
    public final String[] getParamList() {
        ResourceBundle rb = device.getBundle();
        String command = (String) commandBox.getSelectedItem();

        if (command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC")) {
            String[] data = new String[1];
            data[0] = rb.getString("Setup.Command.Label.Command");
            return data;
        } else if (command.equals("STATUS")) {
            String[] data = new String[2];
            data[0] = rb.getString("Setup.Command.Label.Command");
            data[1] = rb.getString("Setup.Command.Label.InOrOut");
            return data;
        } else if (command.equals("ON") || command.equals("OFF")) {
            String[] data = new String[2];
            data[0] = rb.getString("Setup.Command.Label.Command");
            data[1] = rb.getString("Setup.Command.Label.PortNumber");
            return data;
        } else if (command.equals("SET")) {
            String[] data = new String[2];
            data[0] = rb.getString("Setup.Command.Label.Command");
            data[1] = rb.getString("Setup.Command.Label.PortMask");
            return data;
        } else {
            String[] data = new String[4];
            data[0] = rb.getString("Setup.Command.Label.Command");
            data[1] = rb.getString("Setup.Command.Label.Delay");
            data[2] = rb.getString("Setup.Command.Label.Authorisation");
            data[3] = rb.getString("Setup.Command.Label.OpenDelay");
            return data;
        }
    }

    /**
     * Reacts only to the command box, including selections made by setCommand. It shows the label
     * and field pairs getCommand reads for that command and hides the rest; the command pair
     * itself stays visible. Each branch must stay in step with getCommand and getParamList.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == commandBox) {
            String command = (String) commandBox.getSelectedItem();
            if (command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC")) {
                portMaskLabel.setVisible(false);
                portMaskPanel.setVisible(false);
                portNumberLabel.setVisible(false);
                portNumberBox.setVisible(false);
                inOutLabel.setVisible(false);
                inOutBox.setVisible(false);
                delayLabel.setVisible(false);
                delayBox.setVisible(false);
                authorisationLabel.setVisible(false);
                authorisationBox.setVisible(false);
                openDelayLabel.setVisible(false);
                openDelayBox.setVisible(false);
            } else if (command.equals("STATUS")) {
                portMaskLabel.setVisible(false);
                portMaskPanel.setVisible(false);
                portNumberLabel.setVisible(false);
                portNumberBox.setVisible(false);
                inOutLabel.setVisible(true);
                inOutBox.setVisible(true);
                delayLabel.setVisible(false);
                delayBox.setVisible(false);
                authorisationLabel.setVisible(false);
                authorisationBox.setVisible(false);
                openDelayLabel.setVisible(false);
                openDelayBox.setVisible(false);
            } else if (command.equals("ON") || command.equals("OFF")) {
                portMaskLabel.setVisible(false);
                portMaskPanel.setVisible(false);
                portNumberLabel.setVisible(true);
                portNumberBox.setVisible(true);
                inOutLabel.setVisible(false);
                inOutBox.setVisible(false);
                delayLabel.setVisible(false);
                delayBox.setVisible(false);
                authorisationLabel.setVisible(false);
                authorisationBox.setVisible(false);
                openDelayLabel.setVisible(false);
                openDelayBox.setVisible(false);
            } else if (command.equals("SET")) {
                portMaskLabel.setVisible(true);
                portMaskPanel.setVisible(true);
                portNumberLabel.setVisible(false);
                portNumberBox.setVisible(false);
                inOutLabel.setVisible(false);
                inOutBox.setVisible(false);
                delayLabel.setVisible(false);
                delayBox.setVisible(false);
                authorisationLabel.setVisible(false);
                authorisationBox.setVisible(false);
                openDelayLabel.setVisible(false);
                openDelayBox.setVisible(false);
            } else {
                portMaskLabel.setVisible(false);
                portMaskPanel.setVisible(false);
                portNumberLabel.setVisible(false);
                portNumberBox.setVisible(false);
                inOutLabel.setVisible(false);
                inOutBox.setVisible(false);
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
