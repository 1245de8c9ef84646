/*
 * Builds a settings panel where automatic connection for one device is switched on or off and a
 * repeat time from 1 to 100 is chosen. The constructor reads the stored repeat time, lays out a
 * check box, a label and a spinner in one column, and registers the panel as listener on the check
 * box and the spinner. actionPerformed saves the check box state, enables the repeat-time controls
 * and connects or disconnects the device. stateChanged writes each new spinner value back.
 */
package de.solrotix.teldelin.devices.ips1.panels;

import de.solrotix.teldelin.devices.ips1.IPS1;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AutoConnectPanel extends JPanel implements ActionListener,
        ChangeListener {

    private JCheckBox autoConnectBox;

    private JSpinner repeatTimeSpinner;

    private JLabel repeatTimeLabel;

    private IPS1 device;

    private Settings settings;

    private String deviceName;

    public AutoConnectPanel(IPS1 device, Settings settings) {
        this.device = device;
        this.settings = settings;
        // The device name is cached once and prefixed to every settings key, so a device named X
        // keeps its repeat time under X_AutoConnectRepeatTime.
        deviceName = this.device.getName();

        ResourceBundle rb = this.device.getResourceBundle();

        Font titleFont;
        // Starts from the look and feel's titled-border font, falls back to the panel font when
        // none is set, then makes it bold and four points larger, so 12-point becomes 16-point
        // bold.
        titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
        if (titleFont == null) {
            titleFont = getFont();
        }
        titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

        autoConnectBox = new JCheckBox(rb.getString("Setup.AutoConnect.Button.Activate"));

        // The stored repeat time, with "3" as default, seeds a model limited to 1 through 100; a
        // stored value outside that range makes the SpinnerNumberModel constructor throw
        // IllegalArgumentException.
        repeatTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(deviceName + "_AutoConnectRepeatTime", "3"), 1, 100, 1));
        repeatTimeLabel = new JLabel(rb.getString("Setup.AutoConnect.Label.RepeatTime"));

        repeatTimeLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        repeatTimeSpinner.setAlignmentX(Box.LEFT_ALIGNMENT);
        repeatTimeSpinner.setMaximumSize(new Dimension(100, 30));

        // The label and spinner are enabled again only in actionPerformed, when the check box
        // becomes selected.
        autoConnectBox.setEnabled(false);
        repeatTimeLabel.setEnabled(false);
        repeatTimeSpinner.setEnabled(false);

        Box box;
        box = Box.createVerticalBox();
        box.add(Box.createVerticalStrut(10));
        box.add(autoConnectBox);
        box.add(Box.createVerticalStrut(30));
        box.add(repeatTimeLabel);
        box.add(Box.createVerticalStrut(5));
        box.add(repeatTimeSpinner);
        box.add(Box.createVerticalGlue());

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                rb.getString("Setup.AutoConnect.Title"), TitledBorder.CENTER,
                TitledBorder.TOP, titleFont));

        add(Box.createHorizontalStrut(10));
        add(box);
        add(Box.createHorizontalGlue());

        // Listeners are attached last, so the initial spinner value fires no change event into the
        // settings.
        autoConnectBox.addActionListener(this);
        repeatTimeSpinner.addChangeListener(this);
    }

    /**
     * Implementiert durch die Methode aus der Schnittstelle ActionListener
     * kann man festslegen was geschehen soll, wenn ein Event von der Quelle
     * ausgelost wird.
     *
     * @param e
     *            Beschreibt durch das Event, welches eine Anderung einer
     *            anderen Komponente mitteilt, welches unter anderem die Quelle
     *            des Event enthalt.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source;

        source = e.getSource();

        if (source == autoConnectBox) {
            if (autoConnectBox.isSelected()) {
                repeatTimeLabel.setEnabled(true);
                repeatTimeSpinner.setEnabled(true);

                // The flag is stored before the device call, so it is already saved when connect
                // runs.
                settings.setProperty(deviceName + "_AutoConnect", true);
                device.connect();
            } else {
                repeatTimeLabel.setEnabled(false);
                repeatTimeSpinner.setEnabled(false);

                settings.setProperty(deviceName + "_AutoConnect", false);
                device.disconnect();
            }
        }
    }

    /**
     * Methode implementiert aus der Schnittstelle ChangeListener und
     * interpretiert ausgeloste Stateevents, welches Informationen uber die
     * Zustandsanderungen einer Komponente ausgibt.
     *
     * @param e
     *            Event welches durch diese Methode interpretiert wird.
     */
    public final void stateChanged(ChangeEvent e) {
        Object source;

        source = e.getSource();

        if (source == repeatTimeSpinner) {
            settings.setProperty(deviceName + "_AutoConnectRepeatTime", repeatTimeSpinner.getValue());
        }
    }
}
