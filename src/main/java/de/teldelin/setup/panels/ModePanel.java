/*
 * Builds a setup panel with two exclusive radio buttons that switch the application between user
 * mode and configuration mode. The constructor preselects a button from the boolean "configMode"
 * setting. actionPerformed pushes the chosen mode to the main tab pane when that pane is a
 * MainTabbedPane, and stores the choice back into the settings.
 */
package de.teldelin.setup.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.teldelin.utilities.MainTabbedPane;
import de.solrotix.utilities.config.Settings;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * The panel of mode selection.
 *
 */
public final class ModePanel extends JPanel implements ActionListener {
    private JRadioButton userModeButton;
    private JRadioButton configModeButton;

    /**
     * Provides the messages, the "configMode" flag and the component whose tabs are switched.
     */
    private Settings settings;

    /**
     * Creates a new ModePanel.
     * 
     * @param configuration The referenced settings
     */
    public ModePanel(final Settings configuration) {
        super();
        this.settings = configuration;
        ResourceBundle messages = settings.getMessages();
        
        Font f;
        if ((f = UIManager.getDefaults().getFont("TitledBorder.font")) == null) {
            f = this.getFont();
        }
        // The header font follows the titled-border font, made bold and four points larger, so 12
        // points become 16.
        Font headerFont = new Font(f.getName(), Font.BOLD, f.getSize() + 4);

        ButtonGroup modeButtonGroup = new ButtonGroup();
        userModeButton = new JRadioButton(messages.getString("Setup.Mode.Button.UserMode"));
        configModeButton = new JRadioButton(messages.getString("Setup.Mode.Button.ConfigMode"));
        // Exactly one button starts selected: config mode when the flag is true, user mode
        // otherwise.
        boolean configMode = settings.getPropertyBoolean("configMode");
        if (configMode) {
            configModeButton.setSelected(true);
        } else {
            userModeButton.setSelected(true);
        }
        modeButtonGroup.add(userModeButton);
        modeButtonGroup.add(configModeButton);
        
        Box settingBox = Box.createVerticalBox();
        settingBox.add(Box.createVerticalStrut(10));
        settingBox.add(userModeButton);
        settingBox.add(Box.createVerticalStrut(20));
        settingBox.add(configModeButton);
        settingBox.add(Box.createVerticalGlue());
        
        // The strut and trailing glue pin the button column 10 pixels from the left border.
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), 
                messages.getString("Setup.Mode.Title"), 
                TitledBorder.CENTER, 
                TitledBorder.TOP, 
                headerFont));
        this.add(Box.createHorizontalStrut(10));
        this.add(settingBox);
        this.add(Box.createHorizontalGlue());
        
        // Both buttons report here, and actionPerformed tells them apart by event source.
        configModeButton.addActionListener(this);
        userModeButton.addActionListener(this);
    }
    /**
     * Event handler for the change of mode. 
     */
    @Override
    public final void actionPerformed(final ActionEvent evt) {
        Object src = evt.getSource();
        // settings.getComponent() must be a TeldeLinPanel here, or the cast throws
        // ClassCastException.
        JTabbedPane tabs = ((TeldeLinPanel) settings.getComponent()).getTabs();
        if (src == configModeButton) {
            // A tab pane of any other type is left unchanged, but the setting is still written
            // below.
            if (tabs instanceof MainTabbedPane) {
                ((MainTabbedPane) tabs).setConfigMode(true);
            }
            settings.setProperty("configMode", true);
        } else if (src == userModeButton) {
            if (tabs instanceof MainTabbedPane) {
                ((MainTabbedPane) tabs).setConfigMode(false);
            }
            settings.setProperty("configMode", false);
        }
    }
}
