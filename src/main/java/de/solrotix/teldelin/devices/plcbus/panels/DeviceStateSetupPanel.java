/*
 * Builds a vertical form that describes which bus state a StateListener should watch, and converts
 * between that form and a text key. getStateListener joins the user code, room letter plus unit
 * number, and command as "UC-RU-CMD", or returns "CONNECT" when the chooser's second entry is
 * selected. setStateListener parses the same format back into the combos. actionPerformed hides
 * the code and command rows while the connect entry is chosen, and getValueList names the values
 * that belong to the chosen key. The bus supplies the device name for the stored default user code
 * and the bundle for every caption.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel to setup a <code>StateListener</code>, as it is desired by this
 * device type.
 */
public final class DeviceStateSetupPanel extends JPanel implements DeviceStatePanel, ActionListener {

    /**
     * JComboBox to choose status request or status receive at this panel.
     */
    private JComboBox statusChooser;

    /**
     * The first digit of the PLCBUS user code.
     */
    private JComboBox userCodeFirstCombo;

    /**
     * The second digit of the PLCBUS user code.
     */
    private JComboBox userCodeSecondCombo;

    /**
     * The room code.
     */
    private JComboBox roomCodeCombo;

    /**
     * The unit code.
     */
    private JComboBox unitCodeCombo;

    /**
     * The command.
     */
    private JComboBox commandCombo;

    /**
     * Label above user code.
     */
    private JLabel userCodeLabel;

    /**
     * Label above room code.
     */
    private JLabel roomCodeLabel;

    /**
     * Label above unit code.
     */
    private JLabel unitCodeLabel;

    /**
     * Label above module status.
     */
    private JLabel moduleStatusLabel;

    /**
     * The PLCBUS.
     */
    private PLCBUS bus;

    /**
     * Create this panel.
     *
     * @param bus   The PLCBUS.
     * @param props The visu-Properties object.
     */
    public DeviceStateSetupPanel(PLCBUS bus, Settings props) {
        // The bus is kept because getValueList reads its captions from the bus bundle later.
        this.bus = bus;
        String deviceName = this.bus.getName();
        ResourceBundle rb = this.bus.getBundle();

        // Y_AXIS stacks the children top to bottom in the order they are added below.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Components
        JLabel statusLabel = new JLabel(rb.getString("Setup.State.Label.Status"));
        userCodeLabel = new JLabel(rb.getString("Setup.State.Label.UserCode"));
        roomCodeLabel = new JLabel(rb.getString("Setup.State.Label.RoomCode"));
        unitCodeLabel = new JLabel(rb.getString("Setup.State.Label.UnitCode"));
        moduleStatusLabel = new JLabel(rb.getString("Setup.State.Label.ModuleStatus"));
        statusChooser = new JComboBox();
        // Index 0 is the unit mode and index 1 the connect mode; actionPerformed,
        // getStateListener, setStateListener and getValueList all test index 1, so this order must
        // not change.
        statusChooser.addItem(rb.getString("Setup.State.StatusChooser.Unit"));
        statusChooser.addItem(rb.getString("Setup.State.StatusChooser.Connect"));
        userCodeFirstCombo = new JComboBox();
        userCodeSecondCombo = new JComboBox();
        // decimal digits
        for (int i = 0; i < 10; i++) {
            String digit = String.valueOf(i);
            userCodeFirstCombo.addItem(digit);
            userCodeSecondCombo.addItem(digit);
        }
        // hex digits
        for (int i = 0; i < 6; i++) {
            // 65 + i runs over the character codes of 'A' through 'F'.
            String digit = String.valueOf((char) (65 + i));
            userCodeFirstCombo.addItem(digit);
            userCodeSecondCombo.addItem(digit);
        }
        // The stored user code, or "FF" when none is stored, is split into its first character and
        // everything after it; a value that is not an item, such as "BC" from "ABC", leaves that
        // combo's selection unchanged.
        String defaultUserCode = props.getProperty(deviceName + "_UserCode", "FF");
        userCodeFirstCombo.setSelectedItem(defaultUserCode.substring(0, 1));
        userCodeSecondCombo.setSelectedItem(defaultUserCode.substring(1));
        roomCodeCombo = new JComboBox();
        // Room codes are the sixteen letters A to P.
        for (int i = 0; i < 16; i++) {
            String letter = String.valueOf((char) (65 + i));
            roomCodeCombo.addItem(letter);
        }
        unitCodeCombo = new JComboBox();
        // Unit codes are the strings "1" to "16", so a unit takes one or two characters, which
        // setStateListener allows for.
        for (int i = 1; i <= 16; i++) {
            String number = String.valueOf(i);
            unitCodeCombo.addItem(number);
        }
        commandCombo = new JComboBox();
        {
            // These strings go unchanged into the key; getValueList treats LIGHTON and DIMSTATE
            // differently from ON.
            commandCombo.addItem("ON");
            commandCombo.addItem("LIGHTON");
            commandCombo.addItem("DIMSTATE");
        }

        // sizes
        this.statusChooser.setMaximumSize(new Dimension(this.statusChooser.getMaximumSize().width, 22));
        this.userCodeFirstCombo.setMaximumSize(new Dimension(this.userCodeFirstCombo.getMaximumSize().width, 22));
        this.userCodeSecondCombo.setMaximumSize(new Dimension(this.userCodeSecondCombo.getMaximumSize().width, 22));
        this.roomCodeCombo.setMaximumSize(new Dimension(this.roomCodeCombo.getMaximumSize().width, 22));
        this.unitCodeCombo.setMaximumSize(new Dimension(this.unitCodeCombo.getMaximumSize().width, 22));
        this.commandCombo.setMaximumSize(new Dimension(this.commandCombo.getMaximumSize().width, 22));

        // alignments
        statusLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.statusChooser.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.userCodeLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.roomCodeLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.roomCodeCombo.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.unitCodeLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.unitCodeCombo.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.moduleStatusLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        this.commandCombo.setAlignmentX(Box.LEFT_ALIGNMENT);

        // add components to the panel
        // user code
        Box userComps = Box.createHorizontalBox();
        // The two user code digits sit side by side in one horizontal box, added as a single row.
        userComps.add(this.userCodeFirstCombo);
        userComps.add(this.userCodeSecondCombo);
        userComps.setAlignmentX(Box.LEFT_ALIGNMENT);
        // compose
        this.add(statusLabel);
        this.add(this.statusChooser);
        this.add(this.userCodeLabel);
        this.add(userComps);
        this.add(this.roomCodeLabel);
        this.add(this.roomCodeCombo);
        this.add(this.unitCodeLabel);
        this.add(this.unitCodeCombo);
        this.add(this.moduleStatusLabel);
        this.add(this.commandCombo);
        // The glue takes any leftover height so the rows stay packed at the top.
        this.add(Box.createVerticalGlue());

        // listeners
        this.statusChooser.addActionListener(this);
    }

    /**
     * The chooser is the only component this panel registers on. Index 1 hides every code and
     * command row, and any other index shows them again; the combos keep their values while
     * hidden.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == this.statusChooser) {
            if (this.statusChooser.getSelectedIndex() == 1) {
                this.userCodeLabel.setVisible(false);
                this.userCodeFirstCombo.setVisible(false);
                this.userCodeSecondCombo.setVisible(false);
                this.roomCodeLabel.setVisible(false);
                this.roomCodeCombo.setVisible(false);
                this.unitCodeLabel.setVisible(false);
                this.unitCodeCombo.setVisible(false);
                this.moduleStatusLabel.setVisible(false);
                this.commandCombo.setVisible(false);
            } else {
                this.userCodeLabel.setVisible(true);
                this.userCodeFirstCombo.setVisible(true);
                this.userCodeSecondCombo.setVisible(true);
                this.roomCodeLabel.setVisible(true);
                this.roomCodeCombo.setVisible(true);
                this.unitCodeLabel.setVisible(true);
                this.unitCodeCombo.setVisible(true);
                this.moduleStatusLabel.setVisible(true);
                this.commandCombo.setVisible(true);
            }
        }
    }

    /**
     * Return the string, which is used to create a <code>StateListener</code>.
     *
     * @return The string, which is used to create a <code>StateListener</code>.
     */
    public final String getStateListener() {
        String userCode = (String) this.userCodeFirstCombo.getSelectedItem() + (String) this.userCodeSecondCombo.getSelectedItem();
        String roomCode = (String) this.roomCodeCombo.getSelectedItem();
        String unitCode = (String) this.unitCodeCombo.getSelectedItem();
        String command = (String) this.commandCombo.getSelectedItem();

        // In connect mode the code fields are ignored and the fixed key "CONNECT" is returned.
        if (this.statusChooser.getSelectedIndex() == 1) {
            return "CONNECT";
        } else {
            // Example: digits F and F, room A, unit 12 and command DIMSTATE give
            // "FF-A12-DIMSTATE".
            return userCode + "-" + roomCode + unitCode + "-" + command;
        }
    }

    /**
     * Set the string, which is used to create a <code>StateListener</code>.
     *
     * @param listeningFor The string, which is used to create a
     *                     <code>StateListener</code>.
     */
    public final void setStateListener(String listeningFor) {
        // ckeck whether we have to set "CONNECT", or not
        if (listeningFor.equals("CONNECT")) {
            // JComboBox fires an action event on selection, so actionPerformed hides the code
            // rows; the other combos keep their earlier values.
            this.statusChooser.setSelectedIndex(1);
            return;
        }

        // split the String
        String[] r1 = listeningFor.split("-");
        String userCode1 = r1[0].substring(0, 1);
        String userCode2 = r1[0].substring(1, 2);
        // The room code is the first character of the middle part and the unit code is the rest,
        // so "A12" gives "A" and "12".
        String roomCode = r1[1].substring(0, 1);
        String unitCode = r1[1].substring(1);
        String command = r1[2];

        // set comboBoxes
        this.statusChooser.setSelectedIndex(0);
        // A value that is not an item leaves the corresponding combo's selection as it was.
        this.userCodeFirstCombo.setSelectedItem(userCode1);
        this.userCodeSecondCombo.setSelectedItem(userCode2);
        this.roomCodeCombo.setSelectedItem(roomCode);
        this.unitCodeCombo.setSelectedItem(unitCode);
        this.commandCombo.setSelectedItem(command);
    }

    /**
     * Return the source states we react for and need values associated.
     *
     * @return The source states we react for.
     */
    public final String[] getValueList() {
        // The command combo always has a selection, so the equals calls below see a non-null
        // string.
        String command = (String) this.commandCombo.getSelectedItem();
        if (this.statusChooser.getSelectedIndex() == 1) {
            String[] ret = new String[1];
            ret[0] = this.bus.getBundle().getString("Setup.State.Label.NoValue");
            return ret;
        } else if (command.equals("LIGHTON") || command.equals("DIMSTATE")) {
            String[] ret = new String[2];
            ret[0] = this.bus.getBundle().getString("Setup.Command.Label.Brightness");
            ret[1] = this.bus.getBundle().getString("Setup.Command.Label.FadeRate");
            return ret;
        } else {
            String[] ret = new String[1];
            ret[0] = this.bus.getBundle().getString("Setup.State.Label.NoValue");
            return ret;
        }
    }

}
