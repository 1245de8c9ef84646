/*
 * Builds a form for composing one text command for a PLCBUS device, and converts between the form
 * and a space-separated command string. The constructor fills the combo boxes and spinners,
 * restores user code and phase from Settings, and stacks everything in one vertical column.
 * Selecting a command fires actionPerformed, which shows only the inputs that command uses.
 * getCommand joins the inputs into tokens, setCommand splits such a string and loads it back, and
 * getParamList returns one label per token. All four methods use the same command groups, so
 * changing the tokens of one group means changing it in each of them.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Dieses Panel zeigt verschiedene M&ouml;glichkeiten, um Befehle an das
 * PLC-Bus-Ger&auml;t zu senden.
 * 
 */
public final class CommandPanel extends JPanel implements DeviceCommandPanel, ActionListener {
    /** H&auml;lt die ComboBoxen f&uuml;r den ersten und zweiten Usercode. */
    private Box userCodeBox;
    /** Die Box f&uuml;r den ersten Wert des Usercodes. */
    private JComboBox userCodeFirst;
    /** Die Box f&uuml;r den zweiten Wert des Usercodes. */
    private JComboBox userCodeSecond;
    /** Hier wird der Raumcode festgelegt. */
    private JComboBox roomCodeCombo;
    /** Hier wird der Unitcode festgelegt. */
    private JComboBox unitCodeCombo;
    /** Hier wird der zu sendende Befehl festgelegt. */
    private JComboBox commandCombo;
    /** Hier wird die Helligkeit festgelegt. */
    private JSpinner brightnessSpinner;
    /**
     * Text field of the brightness spinner's editor; getCommand reads and setCommand writes the
     * brightness through this text rather than through the spinner model.
     */
    private JFormattedTextField brightnessField;
    /** Der Regler, der die Fade-Geschwindigkeit festlegt. */
    private JSpinner fadeRateSpinner;
    /**
     * Same role for the fade rate spinner; it holds the fade token for BRIGHT, DIM and PRESETDIM.
     */
    private JFormattedTextField fadeRateField;
    /** Hier wird ein Einphasen-Modul gew&auml;hlt. */
    private JRadioButton onePhaseButton;
    /** Hier wird ein Dreiphasen-Modul gew&auml;hlt. */
    private JRadioButton threePhaseButton;
    /** Die Label f&uuml;r die verschiedenen Auswahlm&ouml;glichkeiten. */
    private JLabel brightnessLabel;
    private JLabel fadeRateLabel;
    private JLabel userCodeLabel;
    private JLabel roomCodeLabel;
    private JLabel unitCodeLabel;

    /**
     * Supplies the name used as settings prefix and the ResourceBundle for all labels and for
     * getParamList.
     */
    private PLCBUS device;

    public CommandPanel(final PLCBUS device, final Settings settings) {
        super();

        this.device = device;
        String deviceName = this.device.getName();

        ResourceBundle bundle = this.device.getBundle();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        userCodeFirst = new JComboBox();
        userCodeSecond = new JComboBox();
        
        // Digits 0 to 9 here, then letters A to F in the next loop, so each user code combo gets
        // 16 entries, with "0" selected as the first item added.
        for (int i = 0; i < 10; i++) {
            userCodeFirst.addItem(String.valueOf(i));
            userCodeSecond.addItem(String.valueOf(i));
        }
        
        for (int i = 0; i < 6; i++) {
            userCodeFirst.addItem(String.valueOf((char) (65 + i)));
            userCodeSecond.addItem(String.valueOf((char) (65 + i)));
        }

        String userCodeProperty = deviceName + "_UserCode";
        // The stored code is split into its first character and the rest, so the default "FF"
        // selects "F" in both boxes. An empty stored string throws
        // StringIndexOutOfBoundsException. A part that matches no entry leaves its box at "0",
        // since a non-editable JComboBox ignores unknown items.
        String userCode = settings.getProperty(userCodeProperty, "FF");
        userCodeFirst.setSelectedItem(userCode.substring(0, 1));
        userCodeSecond.setSelectedItem(userCode.substring(1));
        roomCodeCombo = new JComboBox();
        
        // Room codes are the letters A to P; unit codes below are the numbers 1 to 16.
        for (int i = 0; i < 16; i++) {
            roomCodeCombo.addItem(String.valueOf((char) (65 + i)));
        }
        
        unitCodeCombo = new JComboBox();
        
        for (int i = 1; i <= 16; i++) {
            unitCodeCombo.addItem(String.valueOf(i));
        }
        
        // The first item added, "ON", becomes the initial selection; the branches below match
        // commands only by their string, so the list order matters only for display.
        commandCombo = new JComboBox();
        commandCombo.addItem("ON");
        commandCombo.addItem("OFF");
        commandCombo.addItem("SCENE-ON");
        commandCombo.addItem("SCENE-OFF");
        commandCombo.addItem("BRIGHT");
        commandCombo.addItem("DIM");
        commandCombo.addItem("STOP");
        commandCombo.addItem("STATUSREQ");
        commandCombo.addItem("PRESETDIM");
        commandCombo.addItem("ALL-LIGHTS-ON");
        commandCombo.addItem("ALL-LIGHTS-OFF");
        commandCombo.addItem("ALL-UNITS-OFF");
        commandCombo.addItem("ALL-USER-LIGHTS-ON");
        commandCombo.addItem("ALL-USER-LIGHTS-OFF");
        commandCombo.addItem("ALL-USER-UNITS-OFF");
        commandCombo.addItem("CHECKON");
        commandCombo.addItem("CONNECT");
        commandCombo.addItem("DISCONNECT");
        commandCombo.addItem("OPEN_CC");
        // Brightness runs from 0 to 100 starting at 50, fade rate from 0 to 100 starting at 3. The
        // casts rely on each spinner keeping its default number editor.
        brightnessSpinner = new JSpinner(new SpinnerNumberModel(
                50, 0, 100, 1));
        brightnessField = ((JSpinner.DefaultEditor) brightnessSpinner
                .getEditor()).getTextField();
        fadeRateSpinner = new JSpinner(new SpinnerNumberModel(
                3, 0, 100, 1));
        fadeRateField = ((JSpinner.DefaultEditor) fadeRateSpinner.getEditor())
                .getTextField();

        // The ButtonGroup keeps at most one phase button selected, so getCommand only has to test
        // threePhaseButton.
        ButtonGroup group = new ButtonGroup();
        onePhaseButton = new JRadioButton(bundle
                .getString("Setup.Command.Button.OnePhase"));
        threePhaseButton = new JRadioButton(bundle
                .getString("Setup.Command.Button.ThreePhase"));

        group.add(onePhaseButton);
        group.add(threePhaseButton);

        // Only the stored value "1" selects one phase; any other value, such as "3", selects three
        // phases.
        String phase = settings.getProperty(deviceName + "_Phase", "1");

        if (phase.equals("1")) {
            onePhaseButton.setSelected(true);
        }
        else {
            threePhaseButton.setSelected(true);
        }

        JLabel commandLabel = new JLabel(bundle
                .getString("Setup.Command.Label.Command"));
        brightnessLabel = new JLabel(bundle
                .getString("Setup.Command.Label.Brightness"));
        fadeRateLabel = new JLabel(bundle
                .getString("Setup.Command.Label.FadeRate"));
        userCodeLabel = new JLabel(bundle
                .getString("Setup.Command.Label.UserCode"));
        roomCodeLabel = new JLabel(bundle
                .getString("Setup.Command.Label.RoomCode"));
        unitCodeLabel = new JLabel(bundle
                .getString("Setup.Command.Label.UnitCode"));
        
        // Capping the height at 22 keeps BoxLayout from stretching the combos vertically when the
        // panel grows; the width stays at each combo's own maximum.
        userCodeFirst.setMaximumSize(new Dimension(userCodeFirst.getMaximumSize().width, 22));
        userCodeSecond.setMaximumSize(new Dimension(userCodeSecond.getMaximumSize().width, 22));
        roomCodeCombo.setMaximumSize(new Dimension(roomCodeCombo.getMaximumSize().width, 22));
        unitCodeCombo.setMaximumSize(new Dimension(unitCodeCombo.getMaximumSize().width, 22));
        commandCombo.setMaximumSize(new Dimension(commandCombo.getMaximumSize().width, 22));
        userCodeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        roomCodeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        roomCodeCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        unitCodeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        unitCodeCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        commandLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        commandCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        brightnessLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        brightnessSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
        fadeRateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        fadeRateSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
        onePhaseButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        threePhaseButton.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The two user code combos sit side by side in one row, aligned left like the rest of the
        // column.
        userCodeBox = Box.createHorizontalBox();
        userCodeBox.add(userCodeFirst);
        userCodeBox.add(userCodeSecond);
        userCodeBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        add(commandLabel);
        add(commandCombo);
        add(userCodeLabel);
        add(userCodeBox);
        add(roomCodeLabel);
        add(roomCodeCombo);
        add(unitCodeLabel);
        add(unitCodeCombo);
        add(brightnessLabel);
        add(brightnessSpinner);
        add(fadeRateLabel);
        add(fadeRateSpinner);
        add(onePhaseButton);
        add(threePhaseButton);
        add(Box.createVerticalGlue());

        // The initial command "ON" needs neither spinner. actionPerformed has not run yet, so
        // these are hidden here to match what it would show.
        brightnessLabel.setVisible(false);
        brightnessSpinner.setVisible(false);
        fadeRateLabel.setVisible(false);
        fadeRateSpinner.setVisible(false);

        // Registered last, so the selections made while building the form trigger no visibility
        // updates.
        commandCombo.addActionListener(this);
    }

    /**
     * Builds space-separated tokens from the form; for example "ON" with user code F F, room A,
     * unit 1 and one phase gives "ON FF A1 1".
     */
    public final String getCommand() {
        String out = "";
        String command = (String) commandCombo.getSelectedItem();
        String userCode = (String) userCodeFirst.getSelectedItem() + (String) userCodeSecond.getSelectedItem();
        String adress = (String) roomCodeCombo.getSelectedItem() + (String) unitCodeCombo.getSelectedItem();
        String value = brightnessField.getText();
        String fade = fadeRateField.getText();
        String phase = "1";
        
        if (threePhaseButton.isSelected()) {
            phase = "3";
        }

        // These commands are returned as the bare word; all other inputs are ignored.
        if (command.equals("CONNECT") || command.equals("DISCONNECT") || command.equals("OPEN_CC") || command.equals("TEST")) {
            out = command;
        }
        else if (command.equals("ALL-LIGHTS-ON") || command.equals("ALL-LIGHTS-OFF") || command.equals("ALL-UNITS-OFF") || command.equals("CHECKON")) {
            // Room-wide commands use the chosen room with the unit fixed to "1", so room C gives
            // "ALL-LIGHTS-ON FF C1 1".
            out = command + " " + userCode + " " + (String) roomCodeCombo.getSelectedItem() + "1" + " " + phase;
        }
        else if (command.equals("ALL-USER-LIGHTS-ON") || command.equals("ALL-USER-LIGHTS-OFF") || command.equals("ALL-USER-UNITS-OFF")) {
            // User-wide commands always use address "A1", whatever room and unit are selected.
            out = command + " " + userCode + " " + "A1" + " " + phase;
        }
        else if (command.equals("BRIGHT") || command.equals("DIM")) {
            // Adds the fade text as a fifth token, e.g. "DIM FF B4 3 3" for room B, unit 4, three
            // phases and fade 3.
            out = command + " " + userCode + " " + adress + " " + phase + " " + fade;
        }
        else if (command.equals("PRESETDIM")) {
            // Adds brightness, then fade, giving six tokens, e.g. "PRESETDIM FF A1 1 50 3" with
            // the default spinner values.
            out = command + " " + userCode + " " + adress + " " + phase + " " + value + " " + fade;
        }
        else {
            out = command + " " + userCode + " " + adress + " " + phase;
        }

        return out;
    }

    /**
     * The reverse of getCommand. The first token selects the command, which fires actionPerformed
     * and so updates visibility before the other fields are set.
     */
    public final void setCommand(final String out) {
        String[] parts = out.split(" ");
        commandCombo.setSelectedItem(parts[0]);

        // Strings of three tokens or fewer only set the command, which covers the one-word
        // commands; tokens that match no combo entry leave that combo unchanged.
        if (parts.length > 3) {
            userCodeFirst.setSelectedItem(parts[1].substring(0, 1));
            userCodeSecond.setSelectedItem(parts[1].substring(1));
            
            roomCodeCombo.setSelectedItem(parts[2].substring(0, 1));
            // The address splits into its first character and the rest, so "A12" selects room "A"
            // and unit "12".
            unitCodeCombo.setSelectedItem(parts[2].substring(1));
            
            if (parts[3].equals("1")) {
                onePhaseButton.setSelected(true);
            }
            else {
                threePhaseButton.setSelected(true);
            }

            // Five tokens carry fade only (BRIGHT, DIM), and six carry brightness then fade
            // (PRESETDIM), matching the layouts getCommand builds; the values go into the editor
            // text fields.
            if (parts.length == 5) {
                fadeRateField.setText(parts[4]);
            }

            if (parts.length == 6) {
                brightnessField.setText(parts[4]);
                fadeRateField.setText(parts[5]);
            }
        }
    }

    /**
     * Returns one label per token that getCommand produces for the selected command, in the same
     * order, so params[i] names token i; PRESETDIM gives six labels ending with brightness and
     * fade.
     */
    public final String[] getParamList() {
        ResourceBundle resource = device.getBundle();
        String command = (String) commandCombo.getSelectedItem();
        String[] params = null;
        
        if (command.equals("CONNECT") || command.equals("DISCONNECT")
                || command.equals("OPEN_CC") || command.equals("TEST")) {
            params = new String[1];
            params[0] = resource.getString("Setup.Command.Label.Command");
        }
        else if (command.equals("BRIGHT") || command.equals("DIM")) {
            params = new String[5];
            params[0] = resource.getString("Setup.Command.Label.Command");
            params[1] = resource.getString("Setup.Command.Label.UserCode");
            params[2] = resource.getString("Setup.Command.Label.ModuleAddress");
            params[3] = resource.getString("Setup.Command.Label.Phase");
            params[4] = resource.getString("Setup.Command.Label.FadeRate");
        }
        else if (command.equals("PRESETDIM")) {
            params = new String[6];
            params[0] = resource.getString("Setup.Command.Label.Command");
            params[1] = resource.getString("Setup.Command.Label.UserCode");
            params[2] = resource.getString("Setup.Command.Label.ModuleAddress");
            params[3] = resource.getString("Setup.Command.Label.Phase");
            params[4] = resource.getString("Setup.Command.Label.Brightness");
            params[5] = resource.getString("Setup.Command.Label.FadeRate");
        }
        else {
            // Covers the room-wide, user-wide and single-module commands, each of which getCommand
            // writes as four tokens.
            params = new String[4];
            params[0] = resource.getString("Setup.Command.Label.Command");
            params[1] = resource.getString("Setup.Command.Label.UserCode");
            params[2] = resource.getString("Setup.Command.Label.ModuleAddress");
            params[3] = resource.getString("Setup.Command.Label.Phase");
        }
        
        return params;
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
        Object source = evt.getSource();

        // Only the command combo has this panel as listener, so this reacts just to command
        // changes.
        if (source == commandCombo) {
            String str = (String) commandCombo.getSelectedItem();

            // Each branch sets all twelve components, so the result depends only on the selected
            // command and not on what was shown before; one-word commands hide everything.
            if (str.equals("CONNECT") || str.equals("DISCONNECT")
                    || str.equals("OPEN_CC") || str.equals("TEST")) {
                userCodeLabel.setVisible(false);
                userCodeBox.setVisible(false);
                roomCodeLabel.setVisible(false);
                roomCodeCombo.setVisible(false);
                unitCodeLabel.setVisible(false);
                unitCodeCombo.setVisible(false);
                brightnessLabel.setVisible(false);
                brightnessSpinner.setVisible(false);
                fadeRateLabel.setVisible(false);
                fadeRateSpinner.setVisible(false);
                onePhaseButton.setVisible(false);
                threePhaseButton.setVisible(false);
            }
            else if (str.equals("ALL-LIGHTS-ON") || str.equals("ALL-LIGHTS-OFF") || str.equals("ALL-UNITS-OFF") || str.equals("CHECKON")) {
                userCodeLabel.setVisible(true);
                userCodeBox.setVisible(true);
                roomCodeLabel.setVisible(true);
                roomCodeCombo.setVisible(true);
                unitCodeLabel.setVisible(false);
                unitCodeCombo.setVisible(false);
                brightnessLabel.setVisible(false);
                brightnessSpinner.setVisible(false);
                fadeRateLabel.setVisible(false);
                fadeRateSpinner.setVisible(false);
                onePhaseButton.setVisible(true);
                threePhaseButton.setVisible(true);
            }
            else if (str.equals("ALL-USER-LIGHTS-ON") || str.equals("ALL-USER-LIGHTS-OFF") || str.equals("ALL-USER-UNITS-OFF")) {
                userCodeLabel.setVisible(true);
                userCodeBox.setVisible(true);
                roomCodeLabel.setVisible(false);
                roomCodeCombo.setVisible(false);
                unitCodeLabel.setVisible(false);
                unitCodeCombo.setVisible(false);
                brightnessLabel.setVisible(false);
                brightnessSpinner.setVisible(false);
                fadeRateLabel.setVisible(false);
                fadeRateSpinner.setVisible(false);
                onePhaseButton.setVisible(true);
                threePhaseButton.setVisible(true);
            }
            else if (str.equals("BRIGHT") || str.equals("DIM")) {
                userCodeLabel.setVisible(true);
                userCodeBox.setVisible(true);
                roomCodeLabel.setVisible(true);
                roomCodeCombo.setVisible(true);
                unitCodeLabel.setVisible(true);
                unitCodeCombo.setVisible(true);
                brightnessLabel.setVisible(false);
                brightnessSpinner.setVisible(false);
                fadeRateLabel.setVisible(true);
                fadeRateSpinner.setVisible(true);
                onePhaseButton.setVisible(true);
                threePhaseButton.setVisible(true);
            }
            else if (str.equals("PRESETDIM")) {
                userCodeLabel.setVisible(true);
                userCodeBox.setVisible(true);
                roomCodeLabel.setVisible(true);
                roomCodeCombo.setVisible(true);
                unitCodeLabel.setVisible(true);
                unitCodeCombo.setVisible(true);
                brightnessLabel.setVisible(true);
                brightnessSpinner.setVisible(true);
                fadeRateLabel.setVisible(true);
                fadeRateSpinner.setVisible(true);
                onePhaseButton.setVisible(true);
                threePhaseButton.setVisible(true);
            }
            else {
                userCodeLabel.setVisible(true);
                userCodeBox.setVisible(true);
                roomCodeLabel.setVisible(true);
                roomCodeCombo.setVisible(true);
                unitCodeLabel.setVisible(true);
                unitCodeCombo.setVisible(true);
                brightnessLabel.setVisible(false);
                brightnessSpinner.setVisible(false);
                fadeRateLabel.setVisible(false);
                fadeRateSpinner.setVisible(false);
                onePhaseButton.setVisible(true);
                threePhaseButton.setVisible(true);
            }
        }
    }
}
