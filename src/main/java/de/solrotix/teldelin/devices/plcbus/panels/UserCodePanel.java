/*
 * Builds a Swing panel for one PLCBUS device's user code. A hexadecimal spinner's value is written
 * to the settings under the device name plus "_UserCode". A button copies the device's last
 * status, as hex text, into a read-only field. The constructor reads the stored code, defaulting
 * to "FF", to seed the spinner, lays out the controls in nested vertical boxes, and registers the
 * panel itself as a listener at the end. Spinner edits reach propertyChange and button presses
 * reach actionPerformed.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * PLCBUS-SettingsPanel für den Gerätesetup für den Austausch von UserCodes.
 */

public final class UserCodePanel extends JPanel implements ActionListener,PropertyChangeListener {
    private PLCBUS device;
    private Settings settings;
    /**
     * Text field of the spinner's editor; its value changes trigger saving.
     */
    private JFormattedTextField spinnerField;
    private JButton userCodeButton;
    private JTextField userCodeField;
    /**
     * Cached device name, used as the prefix of the settings key.
     */
    private String deviceName;

    public UserCodePanel(PLCBUS device,Settings settings) {
        super();
        this.device=device;
        this.settings=settings;
        deviceName=this.device.getName();
        ResourceBundle bundle=this.device.getBundle();
        Font sfont=UIManager.getDefaults().getFont("TitledBorder.font");
        // Falls back to the panel's own font when the look and feel defines no titled-border font.
        if (sfont==null) sfont=getFont();
        Font boldFont=new Font(sfont.getName(),Font.BOLD,sfont.getSize()+4);
        // The stored code is hex text, so "1A" gives 26; a non-hex string throws
        // NumberFormatException, and a value outside 0..255 makes SpinnerNumberModel throw
        // IllegalArgumentException.
        int userCode=Integer.valueOf(this.settings.getProperty(deviceName+"_UserCode","FF"),16);
        JSpinner spinner=new JSpinner(new SpinnerNumberModel(userCode,0,255,1));
        spinnerField=((JSpinner.DefaultEditor)spinner.getEditor()).getTextField();
        // Replaces the spinner's decimal formatting with HexFormatter2, so it shows and accepts
        // values like "0A".
        spinnerField.setFormatterFactory(new HexFormatterFactory2());
        userCodeButton=new JButton(bundle.getString("Setup.UserCode.Button.getUserCode"));
        JLabel userCodeLabel=new JLabel(bundle.getString("Setup.UserCode.Label.getUserCode"));
        userCodeField=new JTextField("");
        userCodeField.setHorizontalAlignment(JTextField.CENTER);
        userCodeField.setEditable(false);
        spinner.setMaximumSize(new Dimension(100,30));
        userCodeButton.setMaximumSize(new Dimension(200,50));
        userCodeButton.setPreferredSize(new Dimension(100,35));
        userCodeField.setMaximumSize(new Dimension(100,30));
        spinner.setAlignmentX(Box.LEFT_ALIGNMENT);
        userCodeButton.setAlignmentX(Box.CENTER_ALIGNMENT);
        userCodeLabel.setAlignmentX(Box.CENTER_ALIGNMENT);
        userCodeField.setAlignmentX(Box.CENTER_ALIGNMENT);
        Box getBox=Box.createVerticalBox();
        getBox.add(userCodeButton);
        getBox.add(Box.createVerticalStrut(10));
        getBox.add(userCodeLabel);
        getBox.add(Box.createVerticalStrut(5));
        getBox.add(userCodeField);
        getBox.setAlignmentX(Box.LEFT_ALIGNMENT);
        getBox.setMaximumSize(new Dimension(200,200));
        Box userCodeBox=Box.createVerticalBox();
        userCodeBox.add(Box.createVerticalStrut(10));
        userCodeBox.add(new JLabel(bundle.getString("Setup.UserCode.Label.setUserCode")));
        userCodeBox.add(Box.createVerticalStrut(5));
        userCodeBox.add(spinner);
        userCodeBox.add(Box.createVerticalStrut(50));
        userCodeBox.add(getBox);
        userCodeBox.add(Box.createVerticalGlue());
        this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),bundle.getString("Setup.UserCode.Title"),TitledBorder.CENTER,TitledBorder.TOP,boldFont));
        this.add(Box.createHorizontalStrut(10));
        this.add(userCodeBox);
        this.add(Box.createHorizontalGlue());
        // Only "value" changes are watched, which the field fires when its committed value
        // changes.
        spinnerField.addPropertyChangeListener("value",this);
        userCodeButton.addActionListener(this);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source=e.getSource();
        // Shows the text from getLastStatusHex unchanged; nothing is sent to the device here.
        if (source==userCodeButton) userCodeField.setText(device.getLastStatusHex()); // für manuellen Austausch des User Codes
    }

    @Override
    public final void propertyChange(PropertyChangeEvent e) {
        Object source=e.getSource();
        // Saves the field's text, the formatted hex string such as "0A", rather than the Integer,
        // so the constructor can parse it back in base 16.
        if (source==spinnerField) settings.setProperty(deviceName+"_UserCode",spinnerField.getText()); // speichern des User Codes
    }
}
