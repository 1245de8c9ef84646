/*
 * Lets the user pick a SYSTEM state group and names the values that group carries. Only the
 * localized date entry is offered. getStateListener returns "DATE" whatever is selected, which is
 * the group name SYSTEM uses for its clock events.
 */
package de.solrotix.teldelin.devices.system.panels;

import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatePanel extends JPanel implements DeviceStatePanel {

    private Settings settings;
    private JComboBox state;

    public StatePanel(Settings s) {
        settings = s;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JLabel status = new JLabel(settings.getMessages().getString("System.State.Label.Status"));

        state = new JComboBox();
        state.addItem(settings.getMessages().getString("System.State.StatusChooser.Date"));

        // Caps the box at 22 pixels high so the Y-axis BoxLayout does not stretch it.
        state.setMaximumSize(new Dimension(state.getMaximumSize().width, 22));

        status.setAlignmentX(Component.LEFT_ALIGNMENT);
        state.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The strut leaves a 20-pixel gap above the label, and the glue keeps the rows at the top.
        add(Box.createVerticalStrut(20));
        add(status);
        add(state);
        add(Box.createVerticalGlue());
    }

    public String getStateListener() {
        return "DATE";
    }

    public void setStateListener(String group) {
        state.setSelectedItem(group);
    }

    /**
     * Six labels in the order year to second, matching the values SYSTEM sets at indices 1 to 6 of
     * each DATE event.
     */
    public String[] getValueList() {
        String[] rv = new String[6];
        rv[0] = settings.getMessages().getString("System.State.Label.Year");
        rv[1] = settings.getMessages().getString("System.State.Label.Month");
        rv[2] = settings.getMessages().getString("System.State.Label.Day");
        rv[3] = settings.getMessages().getString("System.State.Label.Hour");
        rv[4] = settings.getMessages().getString("System.State.Label.Minute");
        rv[5] = settings.getMessages().getString("System.State.Label.Second");
        return rv;
    }
}
