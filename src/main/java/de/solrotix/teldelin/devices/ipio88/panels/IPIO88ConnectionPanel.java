/*
 * Shows and edits one device's connection settings (IP address, port, slave flag, login name and
 * password) and writes each change straight into the shared Settings object. Every key is the
 * device name followed by a suffix, so several devices keep separate entries. The constructor
 * loads the current values with defaults, builds the form, and only then registers the panel as
 * listener on each field, so loading the initial values writes nothing back. After that, each edit
 * is stored by the matching listener method.
 */
package de.solrotix.teldelin.devices.ipio88.panels;

import de.solrotix.teldelin.devices.ipio88.IPIO88;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class IPIO88ConnectionPanel extends JPanel implements ActionListener, PropertyChangeListener, CaretListener, DocumentListener {
    private JTextField ipAddressField;
    private JFormattedTextField portField;
    private JCheckBox slaveBox;
    private JTextField loginNameField;
    private JPasswordField passwordField;
    private Settings settings;
    private IPIO88 device;
    private String deviceName;

    public IPIO88ConnectionPanel(IPIO88 device, Settings settings) {
        // Falls back to the panel's own font when the look and feel defines no titled-border font,
        // then makes a bold copy four points larger.
        Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
        if (titleFont == null) {
            titleFont = getFont();
        }
        titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);
        this.device = device;
        this.settings = settings;
        deviceName = this.device.getName();
        ResourceBundle bundle = this.device.getBundle();

        // Grouping is off so the port shows as plain digits. propertyChange stores the field text,
        // which would otherwise carry separators.
        NumberFormat integerFormat = NumberFormat.getIntegerInstance();
        integerFormat.setParseIntegerOnly(true);
        integerFormat.setGroupingUsed(false);

        ipAddressField = new JTextField(this.settings.getProperty(deviceName + "_IP-Address", "192.168.0.88"));
        ipAddressField.setHorizontalAlignment(JTextField.CENTER);
        portField = new JFormattedTextField(integerFormat);
        portField.setValue(this.settings.getPropertyInt(deviceName + "_IP-Port", "8800"));
        portField.setHorizontalAlignment(JTextField.CENTER);

        JLabel lab1 = new JLabel(bundle.getString("Setup.Connection.Label.IPAddress"));
        JLabel lab2 = new JLabel(bundle.getString("Setup.Connection.Label.IPPort"));
        JLabel lab3 = new JLabel(bundle.getString("Setup.Connection.Label.Authorisation"));
        slaveBox = new JCheckBox(bundle.getString("Setup.Connection.Button.Slave"));
        if (this.settings.getPropertyBoolean(deviceName + "_Slave", "FALSE")) {
            slaveBox.setSelected(true);
        }

        // Login name and password are stored hex-encoded
        String loginName = this.settings.getProperty(deviceName + "_LoginName", "61646D696E");
        // An empty stored value is kept as is, and only non-empty values are decoded. The decoded
        // bytes become a String in the platform default charset, the same charset getBytes uses
        // when the listeners encode, so values round-trip.
        if (!loginName.equals("")) {
            loginName = new String(Utility.hexDecoding(loginName));
        }
        loginNameField = new JTextField(loginName);

        String password = this.settings.getProperty(deviceName + "_Password", "");
        if (!password.equals("")) {
            password = new String(Utility.hexDecoding(password));
        }
        passwordField = new JPasswordField(password);

        JLabel lab5 = new JLabel(bundle.getString("Setup.Connection.Label.LoginName"));
        JLabel lab6 = new JLabel(bundle.getString("Setup.Connection.Label.Password"));

        // Fields are capped at 200 by 30 pixels so the vertical box does not stretch them across
        // the panel.
        ipAddressField.setMaximumSize(new Dimension(200, 30));
        portField.setMaximumSize(new Dimension(200, 30));
        slaveBox.setMaximumSize(new Dimension(200, 30));
        loginNameField.setMaximumSize(new Dimension(200, 30));
        passwordField.setMaximumSize(new Dimension(200, 30));

        ipAddressField.setAlignmentX(Component.LEFT_ALIGNMENT);
        portField.setAlignmentX(Component.LEFT_ALIGNMENT);
        slaveBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        lab1.setAlignmentX(Component.LEFT_ALIGNMENT);
        lab2.setAlignmentX(Component.LEFT_ALIGNMENT);
        loginNameField.setAlignmentX(Component.LEFT_ALIGNMENT);
        passwordField.setAlignmentX(Component.LEFT_ALIGNMENT);
        lab5.setAlignmentX(Component.LEFT_ALIGNMENT);
        lab6.setAlignmentX(Component.LEFT_ALIGNMENT);

        Box mainBox = Box.createVerticalBox();
        mainBox.add(Box.createVerticalStrut(10));
        mainBox.add(lab1);
        mainBox.add(ipAddressField);
        mainBox.add(Box.createVerticalStrut(10));
        mainBox.add(lab2);
        mainBox.add(portField);
        mainBox.add(Box.createVerticalStrut(10));
        mainBox.add(slaveBox);
        mainBox.add(Box.createVerticalStrut(20));

        mainBox.add(lab3);
        mainBox.add(Box.createVerticalStrut(10));
        mainBox.add(lab5);
        mainBox.add(loginNameField);
        mainBox.add(lab6);
        mainBox.add(passwordField);
        mainBox.add(Box.createVerticalGlue());

        // The outer horizontal layout puts a 10-pixel strut left of the column and glue to its
        // right, keeping the column at the left edge.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.Connection.Title"), TitledBorder.CENTER, TitledBorder.TOP, titleFont));

        add(Box.createHorizontalStrut(10));
        add(mainBox);
        add(Box.createHorizontalGlue());

        // Listener
        ipAddressField.getDocument().addDocumentListener(this);
        portField.addPropertyChangeListener("value", this);
        slaveBox.addActionListener(this);
        loginNameField.getDocument().addDocumentListener(this);
        // The password is stored both on caret moves and on document edits. Each call rewrites the
        // same key with the full current text.
        passwordField.addCaretListener(this);
        passwordField.getDocument().addDocumentListener(this);
    }

    /**
     * Checking the box sets the slave key to true. Unchecking removes the key, so later reads fall
     * back to the constructor's default of not slave.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == slaveBox) {
            if (slaveBox.isSelected()) {
                settings.setProperty(deviceName + "_Slave", true);
            } else {
                settings.remove(deviceName + "_Slave");
            }
        }
    }

    /**
     * Re-encodes the whole password on every caret move, even when the text has not changed.
     */
    @Override
    public final void caretUpdate(CaretEvent e) {
        Object source = e.getSource();

        if (source == passwordField) {
            String temp = new String(passwordField.getPassword());
            this.settings.setProperty(deviceName + "_Password", Utility.hexEncoding(temp.getBytes()));
        }
    }

    /**
     * Attribute changes do not alter field text, so nothing is stored.
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
    }

    /**
     * Finds the field by comparing the event's document with each field's document, then stores
     * that field's full current text. Login name and password are hex encoded; the IP address is
     * stored as typed. removeUpdate does the same for deletions, so every edit is kept.
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        Object source = e.getDocument();

        if (source == ipAddressField.getDocument()) {
            this.settings.setProperty(deviceName + "_IP-Address", ipAddressField.getText());
        } else if (source == loginNameField.getDocument()) {
            settings.setProperty(deviceName + "_LoginName", Utility.hexEncoding(loginNameField.getText().getBytes()));
        } else if (source == passwordField.getDocument()) {
            settings.setProperty(deviceName + "_Password", Utility.hexEncoding(new String(passwordField.getPassword()).getBytes()));
        }
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        Object source = e.getDocument();

        if (source == ipAddressField.getDocument()) {
            this.settings.setProperty(deviceName + "_IP-Address", ipAddressField.getText());
        } else if (source == loginNameField.getDocument()) {
            settings.setProperty(deviceName + "_LoginName", Utility.hexEncoding(loginNameField.getText().getBytes()));
        } else if (source == passwordField.getDocument()) {
            settings.setProperty(deviceName + "_Password", Utility.hexEncoding(new String(passwordField.getPassword()).getBytes()));
        }
    }

    /**
     * Runs when the formatted field commits a new value, not on each keystroke, and stores the
     * field's text rather than the parsed value.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent e) {
        Object source = e.getSource();

        if (source == portField) {
            this.settings.setProperty(deviceName + "_IP-Port", portField.getText());
        }
    }
}
