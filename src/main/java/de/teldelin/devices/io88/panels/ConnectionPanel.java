/*
 * Builds a settings panel for one IO88 instance that chooses between a network link (address,
 * port, slave flag) and a local serial port, and writes each user change straight into the shared
 * Settings object. Every key is prefixed with the device's name, so several instances keep
 * separate values in one Settings store. The constructor reads the stored values, fills and lays
 * out the controls, and sets which group is enabled. Only after that does it register the panel as
 * listener, so the setup itself writes nothing back. The listener methods then pick out the
 * changed control by comparing the event source or document, and store its new value.
 */
package de.teldelin.devices.io88.panels;

import de.solrotix.teldelin.devices.io88.IO88;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public final class ConnectionPanel extends JPanel implements ActionListener, PropertyChangeListener, DocumentListener
{
	private JRadioButton networkButton;
	private JRadioButton localButton;
	private JTextField ipAddressField;
	private JFormattedTextField portField;
	private JComboBox comPortBox;
	private JCheckBox slaveBox;
	private Settings settings;
	private IO88 device;
	private String instanceName;

	public ConnectionPanel(IO88 device, Settings settings)
	{
		this.device = device;
		this.settings = settings;
		this.instanceName = this.device.getName();

		final ResourceBundle localizedStrings = this.device.getResources();
		Font titleFont = UIManager.getDefaults().getFont("TitledBorder.font");
		if (titleFont == null)
			titleFont = getFont();
		// The border title uses the look-and-feel's TitledBorder font, or this panel's own font if
		// none is defined, made bold and 4 points larger.
		titleFont = new Font(titleFont.getName(), Font.BOLD, (titleFont.getSize() + 4));
		// Integer-only parsing without grouping keeps a port such as 12345 shown and stored as
		// "12345" rather than "12,345".
		NumberFormat positiveIntFormat = NumberFormat.getIntegerInstance();
		positiveIntFormat.setParseIntegerOnly(true);
		positiveIntFormat.setGroupingUsed(false);

		final JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridLayout(6, 2));

		final ButtonGroup radioGroup = new ButtonGroup();
		this.networkButton = new JRadioButton(localizedStrings.getString("Setup.Connection.Button.Network"));
		this.localButton = new JRadioButton(localizedStrings.getString("Setup.Connection.Button.Local"));

		// Any stored value other than "NETWORK", such as the "COM" written by actionPerformed,
		// selects the local connection.
		if (this.settings.getProperty(this.instanceName + "_Connection", "NETWORK").equals("NETWORK"))
			this.networkButton.setSelected(true);
		else
			this.localButton.setSelected(true);

		// Grouping the buttons makes selecting one deselect the other.
		radioGroup.add(this.networkButton);
		radioGroup.add(this.localButton);

		this.ipAddressField = new JTextField(this.settings.getProperty(this.instanceName + "_IP-Address", "192.168.0.35"));
		this.ipAddressField.setHorizontalAlignment(SwingConstants.CENTER);

		this.portField = new JFormattedTextField(positiveIntFormat);
		this.portField.setValue(this.settings.getPropertyInt(this.instanceName + "_IP-Port", "7201"));
		this.portField.setHorizontalAlignment(SwingConstants.CENTER);

		this.slaveBox = new JCheckBox(localizedStrings.getString("Setup.Connection.Button.Slave"));
		if (this.settings.getPropertyBoolean(this.instanceName + "_Slave", "FALSE"))
			this.slaveBox.setSelected(true);

		this.comPortBox = new JComboBox();
		// The box is editable so a port missing from the generated list can be typed in, and
		// setSelectedItem below can show a stored name even if it is not among the items.
		this.comPortBox.setEditable(true);

		// The offered names depend on the operating system: COM1 to COM15 on Windows, /dev/ttyS0
		// to ttyS9 and /dev/ttyUSB0 to ttyUSB9 on Linux, and COM1 alone elsewhere.
		if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)
		{
			/* offer the first 15 Com-Ports */
			for (int i = 1; i < 16; i++)
				this.comPortBox.addItem("COM" + String.valueOf(i));
		} else if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
		{
			/* offer the first 10 serial and 10 USB serial ports */
			for (int i = 0; i < 10; i++)
				this.comPortBox.addItem("/dev/ttyS" + String.valueOf(i));
			for (int i = 0; i < 10; i++)
				this.comPortBox.addItem("/dev/ttyUSB" + String.valueOf(i));
		} else
			/* unknown system */
			this.comPortBox.addItem("COM1");

		// With no stored port, the device's own port_name is preselected.
		this.comPortBox.setSelectedItem(this.settings.getProperty(this.instanceName + "_COM-Port", this.device.port_name));

		this.networkButton.setMaximumSize(new Dimension(200, 30));
		this.localButton.setMaximumSize(new Dimension(200, 30));
		this.ipAddressField.setMaximumSize(new Dimension(200, 30));
		this.comPortBox.setMaximumSize(new Dimension(200, 30));
		this.portField.setMaximumSize(new Dimension(200, 30));
		this.slaveBox.setMaximumSize(new Dimension(200, 30));

		// The twelve grid cells fill row by row, so the left column holds the network controls and
		// the right column the local ones: the two buttons, then the two labels, then the address
		// field beside the port box, then the network port label, field and slave box over blank
		// labels.
		innerPanel.add(this.networkButton);
		innerPanel.add(this.localButton);

		innerPanel.add(new JLabel(localizedStrings.getString("Setup.Connection.Label.IPAddress")));
		innerPanel.add(new JLabel(localizedStrings.getString("Setup.Connection.Label.LocalPort")));
		innerPanel.add(this.ipAddressField);
		innerPanel.add(this.comPortBox);
		innerPanel.add(new JLabel(localizedStrings.getString("Setup.Connection.Label.IPPort")));
		innerPanel.add(new JLabel(" "));
		innerPanel.add(this.portField);
		innerPanel.add(new JLabel(" "));
		innerPanel.add(this.slaveBox);
		innerPanel.add(new JLabel(" "));

		// Only the controls of the selected connection type stay enabled, and actionPerformed
		// repeats this toggle when the user switches.
		if (this.localButton.isSelected())
		{
			this.ipAddressField.setEnabled(false);
			this.portField.setEnabled(false);
			this.slaveBox.setEnabled(false);
		} else
			this.comPortBox.setEnabled(false);

		final Box mainBox = Box.createVerticalBox();
		mainBox.add(Box.createVerticalStrut(10));
		mainBox.add(innerPanel);
		mainBox.add(Box.createVerticalGlue());
		mainBox.add(Box.createVerticalGlue());
		mainBox.add(Box.createVerticalGlue());
		mainBox.add(Box.createVerticalGlue());
		mainBox.add(Box.createVerticalGlue());
		mainBox.add(Box.createVerticalGlue());

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), localizedStrings.getString("Setup.Connection.Title"),
				TitledBorder.CENTER, TitledBorder.TOP, titleFont));
		this.add(Box.createHorizontalStrut(10));
		this.add(mainBox);
		this.add(Box.createHorizontalGlue());

		// Listeners are added last because setSelectedItem and setValue above would otherwise fire
		// events and write the loaded values straight back into the settings.
		this.networkButton.addActionListener(this);
		this.localButton.addActionListener(this);
		this.ipAddressField.getDocument().addDocumentListener(this);
		this.portField.addPropertyChangeListener("value", this);
		this.slaveBox.addActionListener(this);
		this.comPortBox.addActionListener(this);
	}

	/**
	 * Switching the connection type swaps which controls are enabled and stores "COM" or
	 * "NETWORK". The slave box stores true when checked and removes its key when cleared, so the
	 * "FALSE" default read by the constructor applies again. A combo box action stores the chosen
	 * or typed port name.
	 */
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		if (source == this.localButton)
		{
			this.ipAddressField.setEnabled(false);
			this.portField.setEnabled(false);
			this.slaveBox.setEnabled(false);
			this.comPortBox.setEnabled(true);
			this.settings.setProperty(this.instanceName + "_Connection", "COM");
		} else if (source == this.networkButton)
		{
			this.ipAddressField.setEnabled(true);
			this.portField.setEnabled(true);
			this.slaveBox.setEnabled(true);
			this.comPortBox.setEnabled(false);
			this.settings.setProperty(this.instanceName + "_Connection", "NETWORK");
		} else if (source == this.slaveBox)
		{
			if (this.slaveBox.isSelected())
				this.settings.setProperty(this.instanceName + "_Slave", true);
			else
				this.settings.remove(this.instanceName + "_Slave");
		} else if (source == this.comPortBox)
			this.settings.setProperty(this.instanceName + "_COM-Port", (String) this.comPortBox.getSelectedItem());
	}

	/**
	 * Plain text fields report their edits through insertUpdate and removeUpdate, so attribute
	 * changes need no handling.
	 */
	@Override
	public final void changedUpdate(DocumentEvent event)
	{
	}

	/**
	 * Each typed character stores the whole current address text, so the setting tracks the field
	 * on every keystroke.
	 */
	@Override
	public final void insertUpdate(DocumentEvent event)
	{
		Document doc = event.getDocument();
		if (doc == this.ipAddressField.getDocument())
			this.settings.setProperty(this.instanceName + "_IP-Address", this.ipAddressField.getText());
	}

	/**
	 * Deleted text is handled the same way as insertUpdate, storing the remaining address text.
	 */
	@Override
	public final void removeUpdate(DocumentEvent event)
	{
		Document doc = event.getDocument();
		if (doc == this.ipAddressField.getDocument())
			this.settings.setProperty(this.instanceName + "_IP-Address", this.ipAddressField.getText());
	}

	/**
	 * The listener is registered only for the "value" property, which the formatted field changes
	 * when an edit is committed; the stored setting is the field's text, not the parsed number.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		Object source = event.getSource();
		if (source == this.portField)
			this.settings.setProperty(this.instanceName + "_IP-Port", this.portField.getText());
	}
}
