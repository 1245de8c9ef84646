/*
 * Shows two radio buttons for choosing a one-phase or three-phase interface and writes the choice
 * straight into the settings under the device name plus "_Phase", as "1" or "3". The constructor
 * preselects a button from the stored value: a missing value counts as "1", and any value other
 * than "1" selects three phases. Each press stores its value at once; this panel has no separate
 * save step.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.utilities.config.Settings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A SetupPanel, which is able to set the phase.
 */
public final class PhaseSetupPanel extends JPanel implements ActionListener {
    /**
     * The name of the device associated with this panel.
     */
    private String deviceName;
    /**
     * JRadioButton to select 1-Phase-Interface.
     */
    private JRadioButton onePhaseButton;
    /**
     * JRadioButton to select 3-Phase-Interface.
     */
    private JRadioButton threePhaseButton;
    /**
     * The visu-settings object.
     */
    private Settings settings;

    /**
     * Create this SetupPanel.
     *
     * @param PLCBUS   The PLC-BUS device.
     * @param props A <code>Properties</code> object to save changes.
     */
    public PhaseSetupPanel(PLCBUS PLCBUS, Settings props) {
        this.settings = props;
        this.deviceName = PLCBUS.getName();

        ResourceBundle rb = PLCBUS.getBundle();

        Font frameFont;
        // The titled border font comes from the look-and-feel defaults, or from this panel's own
        // font when none is defined.
        Font def = UIManager.getDefaults().getFont("TitledBorder.font");
        if (def == null) {
            frameFont = getFont();
        } else {
            frameFont = def;
        }
        // The chosen font is made bold and four points larger, e.g. a 12-point default becomes 16.
        frameFont = new Font(frameFont.getName(), Font.BOLD, frameFont.getSize() + 4);

        JLabel phaseLabel = new JLabel(rb.getString("Setup.Phase.Label"));

        ButtonGroup group = new ButtonGroup();
        onePhaseButton = new JRadioButton(rb.getString("Setup.Phase.Button.OnePhase"));
        threePhaseButton = new JRadioButton(rb.getString("Setup.Phase.Button.ThreePhase"));
        // One button group makes the choice exclusive, and the branch below always selects one
        // button, so exactly one phase is selected.
        group.add(onePhaseButton);
        group.add(threePhaseButton);
        String phase = settings.getProperty(deviceName + "_Phase", "1");
        if (phase.equals("1")) {
            onePhaseButton.setSelected(true);
        } else {
            threePhaseButton.setSelected(true);
        }

        phaseLabel.setAlignmentX(LEFT_ALIGNMENT);
        onePhaseButton.setAlignmentX(LEFT_ALIGNMENT);
        threePhaseButton.setAlignmentX(LEFT_ALIGNMENT);

        Box p1Box = Box.createVerticalBox();
        p1Box.add(Box.createVerticalStrut(10));
        p1Box.add(phaseLabel);
        p1Box.add(Box.createVerticalStrut(10));
        p1Box.add(onePhaseButton);
        p1Box.add(Box.createVerticalStrut(30));
        p1Box.add(threePhaseButton);
        p1Box.add(Box.createVerticalGlue());

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // The border title is centred at the top in the enlarged font.
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), rb.getString("Setup.Phase.Title"), TitledBorder.CENTER, TitledBorder.TOP, frameFont));
        this.add(Box.createHorizontalStrut(10));
        this.add(p1Box);
        this.add(Box.createHorizontalGlue());

        onePhaseButton.addActionListener(this);
        threePhaseButton.addActionListener(this);
    }

    /**
     * Only the two radio buttons are registered here; clicking the already-selected button stores
     * the same value again.
     */
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == onePhaseButton) {
            settings.setProperty(deviceName + "_Phase", "1");
        } else if (source == threePhaseButton) {
            settings.setProperty(deviceName + "_Phase", "3");
        }
    }
}
