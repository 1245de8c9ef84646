/*
 * Builds a panel that opens the device's communication console and sets how many lines it keeps,
 * from 0 to 5000. The constructor reads the stored line count, lays out a button, a label and a
 * spinner in one column, and registers the panel as listener on the button and the spinner. A
 * click opens the console with fixed arguments, and each spinner change is written back to the
 * settings as text.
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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ComConsolePanel extends JPanel implements ActionListener,
        ChangeListener {

    private JButton openButton;

    private JSpinner linesSpinner;

    private IPS1 device;

    private Settings settings;

    private String deviceName;

    public ComConsolePanel(IPS1 device, Settings settings) {
        this.device = device;
        this.settings = settings;
        // The cached name prefixes the settings key, so a device named X stores its line count
        // under X_RXTXLines.
        deviceName = this.device.getName();

        ResourceBundle rb = this.device.getResourceBundle();

        Font titleFont;
        titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
        if (titleFont == null) {
            titleFont = getFont();
        }
        // Same titled-border font rule as the other panels: the default or panel font, bold, four
        // points larger.
        titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

        openButton = new JButton(rb.getString("Setup.ComConsole.Button.Open"));
        // Defaults to 25 lines and, unlike the time spinners, accepts 0; a stored value outside 0
        // to 5000 makes the SpinnerNumberModel constructor throw IllegalArgumentException.
        linesSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(deviceName + "_RXTXLines", "25"), 0, 5000, 1));
        JLabel linesLabel = new JLabel(rb.getString("Setup.ComConsole.Label.Lines"));

        openButton.setAlignmentX(Box.LEFT_ALIGNMENT);
        linesSpinner.setAlignmentX(Box.LEFT_ALIGNMENT);
        linesLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        // Maximum sizes stop BoxLayout from stretching the button and spinner across the column.
        openButton.setMaximumSize(new Dimension(200, 50));
        linesSpinner.setMaximumSize(new Dimension(100, 30));

        Box box;
        box = Box.createVerticalBox();
        box.add(Box.createVerticalStrut(10));
        box.add(openButton);
        box.add(Box.createVerticalStrut(20));
        box.add(linesLabel);
        box.add(Box.createVerticalStrut(5));
        box.add(linesSpinner);
        box.add(Box.createVerticalGlue());

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                rb.getString("Setup.ComConsole.Title"), TitledBorder.CENTER,
                TitledBorder.TOP, titleFont));

        add(Box.createHorizontalStrut(10));
        add(box);
        add(Box.createHorizontalGlue());

        openButton.addActionListener(this);
        linesSpinner.addChangeListener(this);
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

        if (source == openButton) {
            // Every click passes the same arguments 300 and 550, whatever the spinner value is.
            device.openCommunicationConsole(300, 550);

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
        Object source = e.getSource();

        if (source == linesSpinner) {
            // The value is stored as text, so an Integer of 40 becomes "40", unlike the other
            // panels, which pass the Integer object itself.
            settings.setProperty(deviceName + "_RXTXLines", String.valueOf(linesSpinner.getValue()));
        }
    }
}
