/*
 * Provides the editor for one SYSTEM command and converts between its widgets and the command
 * string that SYSTEM.commandPerformed parses. The command combo box decides, through
 * actionPerformed, which parameter rows are visible. getCommand joins the name and its parameters
 * with single spaces, and setCommand splits such a string back into the widgets. getParamList
 * names each word of that string in the same order, so its length equals the word count getCommand
 * produces for the selected command. Jump targets come from the HV00 entry and the comma-separated
 * HVSingleComponents setting.
 */
package de.solrotix.teldelin.devices.system.panels;

import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class CommandPanel extends JPanel implements DeviceCommandPanel, ActionListener {

    private Settings settings;
    private JComboBox command;
    private JSpinner delay;
    private JComboBox jumpTarget;
    private JComboBox sidePanel;
    private JTextField execCommand;
    private JTextField execArgs;
    private JTextField execDir;

    private JLabel commandLabel;
    private JLabel delayLabel;
    private JLabel jumpTargetLabel;
    private JLabel sidePanelLabel;
    private JLabel execCommandLabel;
    private JLabel execArgsLabel;
    private JLabel execDirLabel;

    public CommandPanel(Settings s) {
        settings = s;
        ResourceBundle messages = settings.getMessages();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        command = new JComboBox();
        command.addItem("DELAY");
        command.addItem("JUMP");
        command.addItem("SIDEPANEL");
        command.addItem("MINIMIZE");
        command.addItem("EXECUTE");
        command.addItem("EXIT");

        // Starts at 1000 ms and allows whole milliseconds from 0 to 1000000.
        delay = new JSpinner(new SpinnerNumberModel(1000, 0, 1000000, 1));

        execCommand = new JTextField();
        execArgs = new JTextField();
        execDir = new JTextField();

        jumpTarget = new JComboBox();
        jumpTarget.addItem("Tabbed");
        // Targets are shown as a key plus its configured name, e.g. "HV03 - Kitchen"; getCommand
        // keeps only the part before " - ".
        jumpTarget.addItem("HV00 - " + settings.getProperty("HV00", ""));
        String value = settings.getProperty("HVSingleComponents", "NULL");
        // The list is read only when the setting contains "HV", so the "NULL" default adds nothing
        // beyond Tabbed and HV00.
        if (value.contains("HV")) {
            // Commas may have whitespace around them, so "HV01, HV02" yields HV01 and HV02.
            String[] items = value.split("\\s*,\\s*"); // Split the string
            for (String item : items) { // Add HV components
                String panel = item + " - " + settings.getProperty(item, "");
                jumpTarget.addItem(panel);
            }
        }

        sidePanel = new JComboBox();
        sidePanel.addItem("TRUE");
        sidePanel.addItem("FALSE");

        commandLabel = new JLabel(messages.getString("System.Command.Label.Command"));
        delayLabel = new JLabel(messages.getString("System.Command.Label.Delay"));
        jumpTargetLabel = new JLabel(messages.getString("System.Command.Label.JumpTarget"));
        sidePanelLabel = new JLabel(messages.getString("System.Command.Label.SidePanel"));
        execCommandLabel = new JLabel(messages.getString("System.Command.Label.ExecCommand"));
        execArgsLabel = new JLabel(messages.getString("System.Command.Label.ExecArgs"));
        execDirLabel = new JLabel(messages.getString("System.Command.Label.ExecDir"));

        // Caps each field at 22 pixels high so the Y-axis BoxLayout does not stretch it to fill
        // spare height.
        command.setMaximumSize(new Dimension(command.getMaximumSize().width, 22));
        delay.setMaximumSize(new Dimension(delay.getMaximumSize().width, 22));
        jumpTarget.setMaximumSize(new Dimension(jumpTarget.getMaximumSize().width, 22));
        sidePanel.setMaximumSize(new Dimension(sidePanel.getMaximumSize().width, 22));
        execCommand.setMaximumSize(new Dimension(execCommand.getMaximumSize().width, 22));
        execArgs.setMaximumSize(new Dimension(execArgs.getMaximumSize().width, 22));
        execDir.setMaximumSize(new Dimension(execDir.getMaximumSize().width, 22));

        // Every child gets the same X alignment so the BoxLayout column stays flush left.
        commandLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        command.setAlignmentX(Component.LEFT_ALIGNMENT);
        delayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        delay.setAlignmentX(Component.LEFT_ALIGNMENT);
        jumpTargetLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        jumpTarget.setAlignmentX(Component.LEFT_ALIGNMENT);
        sidePanelLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        sidePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        execCommandLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        execCommand.setAlignmentX(Component.LEFT_ALIGNMENT);
        execArgsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        execArgs.setAlignmentX(Component.LEFT_ALIGNMENT);
        execDirLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        execDir.setAlignmentX(Component.LEFT_ALIGNMENT);

        add(commandLabel);
        add(command);
        add(delayLabel);
        add(delay);
        add(jumpTargetLabel);
        add(jumpTarget);
        add(sidePanelLabel);
        add(sidePanel);
        add(execCommandLabel);
        add(execCommand);
        add(execArgsLabel);
        add(execArgs);
        add(execDirLabel);
        add(execDir);
        // The glue takes the remaining height and keeps the rows at the top.
        add(Box.createVerticalGlue());

        // At first only the command and delay rows show, which suits DELAY: as the first item
        // added, it is the initial selection.
        jumpTargetLabel.setVisible(false);
        jumpTarget.setVisible(false);
        sidePanelLabel.setVisible(false);
        sidePanel.setVisible(false);
        execCommandLabel.setVisible(false);
        execCommand.setVisible(false);
        execArgsLabel.setVisible(false);
        execArgs.setVisible(false);
        execDirLabel.setVisible(false);
        execDir.setVisible(false);

        // Registered after the items are added, so filling the combo box does not run
        // actionPerformed.
        command.addActionListener(this);
    }

    public String getCommand() {
        String item;
        String _command;

        // Check for special commands
        _command = (String) command.getSelectedItem();
        String cmd = (String) command.getSelectedItem();
        // These two commands take no parameters, so the string is the bare name.
        if (_command.equals("MINIMIZE") || _command.equals("EXIT")) return cmd;

        // Check for special commands with other parameters
        if (_command.equals("EXECUTE")) {
            // An empty field becomes "NULL" and spaces become '?', so the result always has
            // exactly four words. For example, program "my tool" with no arguments and no
            // directory gives "EXECUTE my?tool NULL NULL".
            item = execCommand.getText();
            if (item == null || item.equals("")) {
                item = "NULL";
            }
            String _execCommand = item.replace(' ', '?');

            item = execArgs.getText();
            if (item == null || item.equals("")) {
                item = "NULL";
            }
            String _execArgs = item.replace(' ', '?');

            item = execDir.getText();
            if (item == null || item.equals("")) {
                item = "NULL";
            }
            String _execDir = item.replace(' ', '?');

            return cmd + " " + _execCommand + " " + _execArgs + " " + _execDir;
        } else if (_command.equals("JUMP")) {
            item = (String) jumpTarget.getSelectedItem();
            // Strips the display name: "HV03 - Kitchen" gives "JUMP HV03", while "Tabbed" is sent
            // unchanged.
            if (item.contains(" - ")) item = item.substring(0, item.indexOf(" - "));
            return cmd + " " + item;
        } else if (_command.equals("SIDEPANEL")) {
            item = (String) sidePanel.getSelectedItem();
            return cmd + " " + item;
        } else { // Use delay spinner value
            item = String.valueOf(delay.getValue());
            return cmd + " " + item;
        }
    }

    public void setCommand(String value) {
        // Splits on single spaces, matching the single spaces getCommand writes.
        String[] items = value.split(" "); // Split the arguments

        // setSelectedItem fires an action event, so actionPerformed switches the visible rows to
        // match the loaded command.
        command.setSelectedItem(items[0]);

        // Only EXECUTE strings have four words, because getCommand writes "NULL" for each empty
        // part; '?' is turned back into spaces here.
        if (items.length > 3) { // Execute command
            String item = items[1];
            if (item.equals("NULL")) {
                execCommand.setText(null);
            } else {
                execCommand.setText(item.replace('?', ' '));
            }
            item = items[2];
            if (item.equals("NULL")) {
                execArgs.setText(null);
            } else {
                execArgs.setText(item.replace('?', ' '));
            }
            item = items[3];
            if (item.equals("NULL")) {
                execDir.setText(null);
            } else {
                execDir.setText(item.replace('?', ' '));
            }
        } else if (items.length > 1) { // Other commands
            // With two words the command type is not checked. The parameter is offered to the
            // jump, side panel and delay widgets alike, and only the widget it fits changes: "500"
            // sets only the spinner, since neither non-editable combo box holds a matching item.
            if (!items[1].equals("Tabbed")) { // HV component
                // The label is rebuilt from the current setting, so it matches an item only if
                // that name is the same as when the list was filled.
                jumpTarget.setSelectedItem(items[1] + " - " + settings.getProperty(items[1], ""));
            } else { // Tabbed view
                jumpTarget.setSelectedItem(items[1]); // Tabbed
            }
            sidePanel.setSelectedItem(items[1]); // TRUE or FALSE
            try {
                delay.setValue(Integer.parseInt(items[1]));
            } catch (Exception e) {
            } // Incorrect values are ignored
        }
    }

    /**
     * One label per word of getCommand's string, in the same order.
     */
    public String[] getParamList() {
        String[] array;
        ResourceBundle messages = settings.getMessages();
        String _command = (String) command.getSelectedItem();

        if (_command.equals("MINIMIZE") || _command.equals("EXIT")) {
            array = new String[1];
            array[0] = messages.getString("System.Command.Label.Command");
        } else if (_command.equals("EXECUTE")) {
            array = new String[4];
            array[0] = messages.getString("System.Command.Label.Command");
            array[1] = messages.getString("System.Command.Label.ExecCommand");
            array[2] = messages.getString("System.Command.Label.ExecArgs");
            array[3] = messages.getString("System.Command.Label.ExecDir");
        } else if (_command.equals("JUMP")) {
            array = new String[2];
            array[0] = messages.getString("System.Command.Label.Command");
            array[1] = messages.getString("System.Command.Label.JumpTarget");
        } else if (_command.equals("SIDEPANEL")) {
            array = new String[2];
            array[0] = messages.getString("System.Command.Label.Command");
            array[1] = messages.getString("System.Command.Label.SidePanel");
        } else {
            array = new String[2];
            array[0] = messages.getString("System.Command.Label.Command");
            array[1] = messages.getString("System.Command.Label.Delay");
        }

        return array;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == command) {
            String selected = (String) command.getSelectedItem();
            // Each branch sets all six rows, so only the parameters of the selected command stay
            // visible; the final branch covers DELAY.
            if (selected.equals("MINIMIZE") || selected.equals("EXIT")) {
                delayLabel.setVisible(false);
                delay.setVisible(false);
                jumpTargetLabel.setVisible(false);
                jumpTarget.setVisible(false);
                sidePanelLabel.setVisible(false);
                sidePanel.setVisible(false);
                execCommandLabel.setVisible(false);
                execCommand.setVisible(false);
                execArgsLabel.setVisible(false);
                execArgs.setVisible(false);
                execDirLabel.setVisible(false);
                execDir.setVisible(false);
            } else if (selected.equals("EXECUTE")) {
                delayLabel.setVisible(false);
                delay.setVisible(false);
                jumpTargetLabel.setVisible(false);
                jumpTarget.setVisible(false);
                sidePanelLabel.setVisible(false);
                sidePanel.setVisible(false);
                execCommandLabel.setVisible(true);
                execCommand.setVisible(true);
                execArgsLabel.setVisible(true);
                execArgs.setVisible(true);
                execDirLabel.setVisible(true);
                execDir.setVisible(true);
            } else if (selected.equals("JUMP")) {
                delayLabel.setVisible(false);
                delay.setVisible(false);
                jumpTargetLabel.setVisible(true);
                jumpTarget.setVisible(true);
                sidePanelLabel.setVisible(false);
                sidePanel.setVisible(false);
                execCommandLabel.setVisible(false);
                execCommand.setVisible(false);
                execArgsLabel.setVisible(false);
                execArgs.setVisible(false);
                execDirLabel.setVisible(false);
                execDir.setVisible(false);
            } else if (selected.equals("SIDEPANEL")) {
                delayLabel.setVisible(false);
                delay.setVisible(false);
                jumpTargetLabel.setVisible(false);
                jumpTarget.setVisible(false);
                sidePanelLabel.setVisible(true);
                sidePanel.setVisible(true);
                execCommandLabel.setVisible(false);
                execCommand.setVisible(false);
                execArgsLabel.setVisible(false);
                execArgs.setVisible(false);
                execDirLabel.setVisible(false);
                execDir.setVisible(false);
            } else {
                delayLabel.setVisible(true);
                delay.setVisible(true);
                jumpTargetLabel.setVisible(false);
                jumpTarget.setVisible(false);
                sidePanelLabel.setVisible(false);
                sidePanel.setVisible(false);
                execCommandLabel.setVisible(false);
                execCommand.setVisible(false);
                execArgsLabel.setVisible(false);
                execArgs.setVisible(false);
                execDirLabel.setVisible(false);
                execDir.setVisible(false);
            }
        }
    }
}
