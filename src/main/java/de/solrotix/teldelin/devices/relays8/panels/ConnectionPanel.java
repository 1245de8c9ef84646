/*
 * Builds the connection setup form for one RELAYS8 device, letting the user choose between a
 * network link (address, port, slave flag) and a local serial port. The constructor reads each
 * value from Settings under keys prefixed with the device name, fills and lays out the controls,
 * enables only those of the chosen mode, and attaches listeners last. Every later edit is written
 * straight back to Settings through actionPerformed, the document callbacks or propertyChange, so
 * there is no separate save step and the panel holds no state beyond its controls.
 */
package de.solrotix.teldelin.devices.relays8.panels;

import de.solrotix.teldelin.devices.relays8.RELAYS8;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ConnectionPanel extends JPanel
		implements ActionListener, PropertyChangeListener, DocumentListener {

	// Objects
	// ===============================================================

	private JRadioButton networkButton;
	private JRadioButton localButton;
	private JTextField ipAddressField;
	private JFormattedTextField portField;
	private JComboBox comPortBox;
	private JCheckBox slaveBox;

	/**
	 * Shared settings store; every edit made in this panel is written here at once.
	 */
	private Settings settings;
	/**
	 * Prefix for every settings key, so separate device instances keep separate values, e.g. a
	 * device named RELAYS8_2 reads the key RELAYS8_2_IP-Port.
	 */
	private String deviceName;

	// Constructor
	// ===============================================================

	// Constructor
	public ConnectionPanel(RELAYS8 relays, Settings settings) {
		// Set settings and names
		this.settings = settings;
		deviceName = relays.getName();
		// Get resource bundle
		ResourceBundle bundle = relays.getResourceBundle();

		Font titleFont;
		Object value;
		// Prefer the look and feel's titled border font; if none is defined, fall back to this
		// panel's own font.
		if ((value = UIManager.getDefaults().getFont("TitledBorder.font")) != null) {
			titleFont = (Font) value;
		} else {
			titleFont = getFont();
		}
		// The border title is the base font in bold and 4 points larger, e.g. a 12 point base
		// gives a 16 point title.
		final Font newTitleFont = new Font(titleFont.getName(), Font.BOLD, titleFont.getSize() + 4);

		// Integer verification for Port
		final NumberFormat format = NumberFormat.getIntegerInstance();
		// Integer-only parsing without grouping, so a port such as 12345 is shown and parsed as
		// 12345 rather than 12,345.
		format.setParseIntegerOnly(true);
		format.setGroupingUsed(false);

		// Objects
		// ===============================================================

		final JPanel buttonPanel = new JPanel();
		// With six rows fixed, the ten components added below fill two columns row by row, so
		// network controls land in the left column and serial controls in the right.
		buttonPanel.setLayout(new GridLayout(6, 2));

		final ButtonGroup connectionGroup = new ButtonGroup();
		networkButton = new JRadioButton(bundle.getString("Setup.Connection.Button.Network"));
		localButton = new JRadioButton(bundle.getString("Setup.Connection.Button.Local"));
		// Read setting
		String buffer = this.settings.getProperty(deviceName + "_Connection", "NETWORK");
		
		// Any stored value other than NETWORK selects the local mode, which covers the COM value
		// written by actionPerformed.
		if (buffer.equals("NETWORK")) {
			networkButton.setSelected(true);
		} else {
			localButton.setSelected(true);
		}
		
		connectionGroup.add(networkButton);
		connectionGroup.add(localButton);

        ipAddressField = new JTextField(this.settings.getProperty(deviceName + "_IP-Address", "192.168.0.40"));
        ipAddressField.setHorizontalAlignment(JTextField.CENTER);

		portField = new JFormattedTextField(format);
		// The stored port is read as an int and becomes the field's committed value.
		portField.setValue(this.settings.getPropertyInt(deviceName + "_IP-Port", "7101"));
		portField.setHorizontalAlignment(JFormattedTextField.CENTER);

		slaveBox = new JCheckBox(bundle.getString("Setup.Connection.Button.Slave"));
		// Slave is checked only when the stored flag is true; unchecking later removes the key, so
		// the FALSE default applies again.
		if (this.settings.getPropertyBoolean(deviceName + "_Slave", "FALSE")) {
			slaveBox.setSelected(true);
		}

		comPortBox = new JComboBox();
		comPortBox.setEditable(true);
		
		// Serial port names depend on the operating system: COM1 to COM15 on Windows, /dev/ttyS0
		// to ttyS9 followed by /dev/ttyUSB0 to ttyUSB9 on Linux, and only COM1 elsewhere.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
			for(int i = 1; i < 16; i++) { 
				comPortBox.addItem("COM" + String.valueOf(i));
			}
		} else if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
			for(int i = 0; i < 10; i++) { 
				comPortBox.addItem("/dev/ttyS" + String.valueOf(i));
			}
			for(int i = 0; i < 10; i++) { 
				comPortBox.addItem("/dev/ttyUSB" + String.valueOf(i));
			}
		} else {
			comPortBox.addItem("COM1");
		}

		// Because the box is editable, a stored port name that is not in the generated list is
		// still shown as selected; the device's comPort field supplies the default.
		comPortBox.setSelectedItem(this.settings.getProperty(deviceName + "_COM-Port", relays.comPort));

		// Set Maximum Size for a better Look&feel
		networkButton.setMaximumSize(new Dimension(200, 30));
		localButton.setMaximumSize(new Dimension(200, 30));
		ipAddressField.setMaximumSize(new Dimension(200, 30));
		comPortBox.setMaximumSize(new Dimension(200, 30));
		portField.setMaximumSize(new Dimension(200, 30));
		slaveBox.setMaximumSize(new Dimension(200, 30));

		// Add Objects to ButtonPanel

		buttonPanel.add(networkButton);
		buttonPanel.add(localButton);

		buttonPanel.add(new JLabel(bundle.getString("Setup.Connection.Label.IPAddress")));
		buttonPanel.add(new JLabel(bundle.getString("Setup.Connection.Label.LocalPort")));

		buttonPanel.add(ipAddressField);
		buttonPanel.add(comPortBox);

		buttonPanel.add(new JLabel(bundle.getString("Setup.Connection.Label.IPPort")));
		buttonPanel.add(new JLabel(" "));

		buttonPanel.add(portField);
		buttonPanel.add(new JLabel(" "));

		buttonPanel.add(slaveBox);
		buttonPanel.add(new JLabel(" "));

		// Disable the controls of the mode that is not selected, the same split actionPerformed
		// applies when the radio buttons change.
		if (localButton.isSelected()) {
			ipAddressField.setEnabled(false);
			portField.setEnabled(false);
			slaveBox.setEnabled(false);
		} else {
			comPortBox.setEnabled(false);
		}
		// Layout
		// ===============================================================

		final Box verticalBox = Box.createVerticalBox();
		verticalBox.add(Box.createVerticalStrut(10));
		verticalBox.add(buttonPanel);
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(Box.createVerticalGlue());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				bundle.getString("Setup.Connection.Title"), TitledBorder.CENTER, TitledBorder.TOP, newTitleFont));
		add(Box.createHorizontalStrut(10));
		add(verticalBox);
		add(Box.createHorizontalGlue());

		// Listener and Events
		// ===============================================================

		networkButton.addActionListener(this);
		// Listeners are attached only after every control holds its stored value, so filling the
		// form does not trigger writes to Settings.
		localButton.addActionListener(this);
		// The address is saved on each keystroke through insertUpdate and removeUpdate rather than
		// only when focus leaves the field.
		ipAddressField.getDocument().addDocumentListener(this);
		// The port is saved only when the formatted field commits a new value, typically on Enter
		// or when focus leaves, so partial text is not stored.
		portField.addPropertyChangeListener("value", this);
		slaveBox.addActionListener(this);
		comPortBox.addActionListener(this);

	}

	// Actions
	// ===============================================================

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		// Get Source
		Object source;
		// Switching modes flips which controls are editable and records the mode as COM or
		// NETWORK; the remaining branches save the slave flag and the serial port.
		if ((source = actionEvent.getSource()) == localButton) {
			ipAddressField.setEnabled(false);
			portField.setEnabled(false);
			slaveBox.setEnabled(false);
			comPortBox.setEnabled(true);
			// Set property
			settings.setProperty(deviceName + "_Connection", "COM");
		} else if (source == networkButton) {
			ipAddressField.setEnabled(true);
			portField.setEnabled(true);
			slaveBox.setEnabled(true);
			comPortBox.setEnabled(false);
			
			// Set property
			settings.setProperty(deviceName + "_Connection", "NETWORK");
		} else if (source == slaveBox) {
			// A checked box stores true, while an unchecked one deletes the key instead of storing
			// false.
			if (slaveBox.isSelected()) {
				// Set property
				settings.setProperty(deviceName + "_Slave", true);
			} else {
				// Remove property
				settings.remove(deviceName + "_Slave");
			}
		} else if (source == comPortBox) {
			// The selected item may be text typed by the user, since the box is editable.
			settings.setProperty(deviceName + "_COM-Port", (String)comPortBox.getSelectedItem());
		}
	}

	/**
	 * Both insertion and removal save the whole current text, so the stored address mirrors the
	 * field after each edit.
	 */
	@Override
	public final void insertUpdate(DocumentEvent documentEvent) {
		Object source;
		if ((source = documentEvent.getDocument()) == ipAddressField.getDocument()) {
			// Set property for new IP address
			settings.setProperty(deviceName + "_IP-Address", ipAddressField.getText());
		}
	}

	@Override
	public final void removeUpdate(DocumentEvent documentEvent) {
		Object source;
		if ((source = documentEvent.getDocument()) == ipAddressField.getDocument()) {
			// Set property for new IP address
			settings.setProperty(deviceName + "_IP-Address", ipAddressField.getText());
		}
	}

	/**
	 * Plain text fields raise no attribute changes that alter the text, so nothing needs saving
	 * here.
	 */
	@Override
	public final void changedUpdate(DocumentEvent documentEvent) {
		// Do nothing
	}

	@Override
	public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		Object source;
		// The port is stored as the field's text, not as the parsed number.
		if ((source = propertyChangeEvent.getSource()) == portField) {
			// Set property for IP port
			settings.setProperty(deviceName + "_IP-Port", portField.getText());
		}
	}

}
