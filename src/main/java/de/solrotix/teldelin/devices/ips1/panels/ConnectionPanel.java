/*
 * Builds the connection setup panel for one IPS1 device and keeps Settings in step with it. The
 * constructor reads the IP address, port, slave flag, login name and password from Settings under
 * keys prefixed with the device name, then lays them out in one left-aligned column. Only after
 * the fields are filled does it register the panel as listener, so every later edit writes
 * straight back to Settings and nothing has to be saved afterwards. Login name and password pass
 * through Utility's hex decoding when read and hex encoding when written, so the stored values are
 * hex strings rather than plain text.
 */
package de.solrotix.teldelin.devices.ips1.panels;

import de.solrotix.teldelin.devices.ips1.IPS1;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.config.Settings;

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

/**
 * The panel is the listener for all its own fields; each handler compares the event source with
 * the fields, so one instance serves every control.
 */
public final class ConnectionPanel extends JPanel implements ActionListener,
        PropertyChangeListener, CaretListener, DocumentListener {

    private JTextField ipAddressField;

    private JFormattedTextField portField;

    private JCheckBox slaveBox;

    private JTextField loginNameField;

    private JPasswordField passwordField;

    private Settings settings;

    private IPS1 device;

    /**
     * Prefix of every key this panel reads or writes, e.g. the port is stored under the device
     * name plus "_IP-Port".
     */
    private String deviceName;

    public ConnectionPanel(IPS1 device, Settings settings) {
        this.device = device;
        this.settings = settings;
        deviceName = this.device.getName();

        ResourceBundle rb = this.device.getResourceBundle();

        Font titleFont;
        // The look-and-feel may define no titled-border font, in which case the panel's own font
        // is the base; the title is then drawn bold and 4 points larger, so a 12-point base gives
        // 16.
        titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
        if (titleFont == null) {
            titleFont = getFont();
        }
        titleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

        // Grouping is off so a port of 7001 is shown as "7001" rather than "7,001", which also
        // keeps separators out of the text stored by propertyChange; integer-only parsing drops
        // any fraction typed in.
        NumberFormat nf = NumberFormat.getIntegerInstance();
        nf.setParseIntegerOnly(true);
        nf.setGroupingUsed(false);

        ipAddressField = new JTextField(settings.getProperty(deviceName + "_IP-Address", "192.168.0.104"));
        ipAddressField.setHorizontalAlignment(JTextField.CENTER);
        portField = new JFormattedTextField(nf);
        portField.setValue(settings.getPropertyInt(deviceName + "_IP-Port", "7001"));
        portField.setHorizontalAlignment(JTextField.CENTER);
        JLabel ipAddressLabel = new JLabel(rb.getString("Setup.Connection.Label.IPAddress"));
        JLabel portLabel = new JLabel(rb.getString("Setup.Connection.Label.IPPort"));
        JLabel label = new JLabel(rb.getString("Setup.Connection.Label.Authorisation"));
        slaveBox = new JCheckBox(rb.getString("Setup.Connection.Button.Slave"));

        // The slave key is only present while the box is selected, because actionPerformed removes
        // it on deselect, so a missing key means not slave.
        if (this.settings.getPropertyBoolean(deviceName + "_Slave", "FALSE")) {
            slaveBox.setSelected(true);
        }
        // login name and password are stored hex encoded
        String loginName = settings.getProperty(deviceName + "_LoginName", "61646D696E");
        // An empty stored value skips decoding and leaves the field empty.
        if (!loginName.equals("")) {
            loginName = new String(Utility.hexDecoding(loginName));
        }
        loginNameField = new JTextField(loginName);
        String loginPassword = settings.getProperty(deviceName + "_Password", "70617373");
        if (!loginPassword.equals("")) {
            loginPassword = new String(Utility.hexDecoding(loginPassword));
        }
        passwordField = new JPasswordField(loginPassword);
        JLabel loginNameLabel = new JLabel(rb.getString("Setup.Connection.Label.LoginName"));
        JLabel passwordLabel = new JLabel(rb.getString("Setup.Connection.Label.Password"));

        // The 200x30 maximum stops the vertical box from stretching the fields to the panel's full
        // width and height.
        ipAddressField.setMaximumSize(new Dimension(200, 30));
        portField.setMaximumSize(new Dimension(200, 30));
        slaveBox.setMaximumSize(new Dimension(200, 30));
        loginNameField.setMaximumSize(new Dimension(200, 30));
        passwordField.setMaximumSize(new Dimension(200, 30));
        ipAddressField.setAlignmentX(Box.LEFT_ALIGNMENT);
        portField.setAlignmentX(Box.LEFT_ALIGNMENT);
        slaveBox.setAlignmentX(Box.LEFT_ALIGNMENT);
        ipAddressLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        portLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        loginNameField.setAlignmentX(Box.LEFT_ALIGNMENT);
        passwordField.setAlignmentX(Box.LEFT_ALIGNMENT);
        loginNameLabel.setAlignmentX(Box.LEFT_ALIGNMENT);
        passwordLabel.setAlignmentX(Box.LEFT_ALIGNMENT);

        Box box;
        box = Box.createVerticalBox();
        box.add(Box.createVerticalStrut(10));
        box.add(ipAddressLabel);
        box.add(ipAddressField);
        box.add(Box.createVerticalStrut(10));
        box.add(portLabel);
        box.add(portField);
        box.add(Box.createVerticalStrut(10));
        box.add(slaveBox);
        box.add(Box.createVerticalStrut(20));
        box.add(label);
        box.add(Box.createVerticalStrut(10));
        box.add(loginNameLabel);
        box.add(loginNameField);
        box.add(passwordLabel);
        box.add(passwordField);
        box.add(Box.createVerticalGlue());

        // The horizontal strut and glue keep the column 10 pixels from the left edge and push any
        // spare width to the right.
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                rb.getString("Setup.Connection.Title"), TitledBorder.CENTER,
                TitledBorder.TOP, titleFont));

        add(Box.createHorizontalStrut(10));
        add(box);
        add(Box.createHorizontalGlue());

        // Listeners are attached last, after the fields hold their stored values, so filling the
        // fields does not write them back to Settings.
        ipAddressField.getDocument().addDocumentListener(this);
        portField.addPropertyChangeListener("value", this);
        slaveBox.addActionListener(this);
        loginNameField.getDocument().addDocumentListener(this);
        // The password field reports through both a caret listener and a document listener; both
        // paths store the same hex-encoded key, so the second write only repeats the first.
        passwordField.addCaretListener(this);
        passwordField.getDocument().addDocumentListener(this);
    }

    public final void actionPerformed(ActionEvent e) {
        Object source;

        source = e.getSource();

        // Deselecting removes the key instead of storing false, which matches the FALSE default
        // read in the constructor.
        if (source == slaveBox) {
            if (slaveBox.isSelected()) {
                settings.setProperty(deviceName + "_Slave", true);
            } else {
                settings.remove(deviceName + "_Slave");
            }
        }
    }

    /**
     * Each edit stores the whole current text, not just the inserted part; removeUpdate does the
     * same so deletions are kept too.
     */
    public final void insertUpdate(DocumentEvent e) {
        Object source;

        source = e.getDocument();

        if (source == ipAddressField.getDocument()) {
            settings.setProperty(deviceName + "_IP-Address", ipAddressField.getText());
        } else if (source == loginNameField.getDocument()) {
            // getBytes here and new String in the constructor both use the platform default
            // charset, so text encoded here decodes back to the same characters on the same
            // platform.
            settings.setProperty(deviceName + "_LoginName", Utility.hexEncoding(loginNameField.getText().getBytes()));
        } else if (source == passwordField.getDocument()) {
            settings.setProperty(deviceName + "_Password", Utility.hexEncoding(new String(passwordField.getPassword()).getBytes()));
        }
    }

    /**
     * Attribute changes leave the text as it is, so there is nothing to store.
     */
    public final void changedUpdate(DocumentEvent e) {
    }

    public final void removeUpdate(DocumentEvent e) {
        Object source;

        source = e.getDocument();

        if (source == ipAddressField.getDocument()) {
            settings.setProperty(deviceName + "_IP-Address", ipAddressField.getText());
        } else if (source == loginNameField.getDocument()) {
            settings.setProperty(deviceName + "_LoginName", Utility.hexEncoding(loginNameField.getText().getBytes()));
        } else if (source == passwordField.getDocument()) {
            settings.setProperty(deviceName + "_Password", Utility.hexEncoding(new String(passwordField.getPassword()).getBytes()));
        }
    }

    /**
     * Fires on every caret move in the password field, including clicks without an edit, and then
     * rewrites the password key with the current value.
     */
    public final void caretUpdate(CaretEvent e) {
        Object source;

        source = e.getSource();

        if (source == passwordField) {
            String password = new String(passwordField.getPassword());

            settings.setProperty(deviceName + "_Password", Utility.hexEncoding(password.getBytes()));
        }
    }

    /**
     * Registered only for the "value" property, which the formatted field fires when an edit is
     * committed, so the port is stored per commit rather than per keystroke.
     */
    public final void propertyChange(PropertyChangeEvent e) {
        Object source;

        source = e.getSource();

        if (source == portField) {
        	settings.setProperty(deviceName + "_IP-Port", portField.getText());
        }
    }
}
