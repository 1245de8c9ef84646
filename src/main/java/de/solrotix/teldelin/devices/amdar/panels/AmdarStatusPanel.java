/*
 * Builds a vertical Swing panel for an AMDAR device's state setup: a localized status label above
 * a one-entry chooser, with all text from the device's resource bundle. The panel listens to its
 * own chooser, but the handler is empty, and the state listener is fixed at CONNECT.
 */
package de.solrotix.teldelin.devices.amdar.panels;

import de.solrotix.teldelin.devices.amdar.AMDAR;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;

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

public final class AmdarStatusPanel extends JPanel implements DeviceStatePanel, ActionListener {

    private JComboBox connectChooser;
    private String noValueText;

    public AmdarStatusPanel(AMDAR amdar) {
        final ResourceBundle languageResource = amdar.getResourceBundle();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Read once here; getValueList returns it as its only entry.
        noValueText = languageResource.getString("Setup.State.Label.NoValue");

        JLabel statusLabel = new JLabel(languageResource.getString("Setup.State.Label.Status"));
        connectChooser = new JComboBox();
        connectChooser.addItem(languageResource.getString("Setup.State.StatusChooser.Connect"));
        // Keeps the chooser's maximum width but caps its height at 22 pixels, so BoxLayout does
        // not stretch it vertically.
        connectChooser.setMaximumSize(new Dimension(connectChooser.getMaximumSize().width, 22));

        // Both children get the same X alignment; BoxLayout would otherwise offset them.
        statusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        connectChooser.setAlignmentX(Component.LEFT_ALIGNMENT);

        add(statusLabel);
        add(connectChooser);
        add(Box.createHorizontalGlue());

        connectChooser.addActionListener(this);
    }

    @Override
    public final String[] getValueList() {
        return new String[]{noValueText};
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
    }

    @Override
    public final String getStateListener() {
        return "CONNECT";
    }

    @Override
    public final void setStateListener(String kind) {
        // Do nothing.
    }
}
