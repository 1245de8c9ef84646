/*
 * Builds a titled panel for choosing how the device connects: over the network with an address,
 * port and slave flag, or locally through a serial port picked from a combo box. Each control is
 * loaded from Settings under the device name plus a suffix, and every change is written straight
 * back through its listener, so there is no separate save step. The two radio buttons share a
 * ButtonGroup, switch which fields are enabled and store NETWORK or COM under _Connection. The
 * serial port names offered depend on the operating system reported by os.name.
 */
package de.solrotix.teldelin.devices.amdar.panels;

import de.solrotix.teldelin.devices.amdar.AMDAR;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ConnectionPanel
	extends JPanel
	implements ActionListener, PropertyChangeListener, DocumentListener
{
	private JRadioButton networkRadio;
	private JRadioButton localRadio;
	private JTextField ipAddressField;
	private JFormattedTextField portField;
	private JComboBox comPortBox;
	private JCheckBox slaveCheckBox;
	private Settings settings;
	/**
	 * Prefix for every Settings key this panel reads and writes, taken once from the device.
	 */
	private String devName;

	public ConnectionPanel(AMDAR dev, Settings pSettings)
	{
		settings = pSettings;
		devName = dev.getName();
		ResourceBundle resourceBundle1 = dev.getResourceBundle();
		// Only the default title font is read here, made bold and 4 points larger for the panel
		// title.
		TitledBorder  titledBorder1 = BorderFactory.createTitledBorder("");
		Font          font1 = titledBorder1.getTitleFont();
		Font          font2 = new Font(font1.getName(), Font.BOLD,
		                               font1.getSize()+4);

 		// Objekte erzeugen
		NumberFormat numformat = NumberFormat.getIntegerInstance();
		numformat.setParseIntegerOnly(true);
		numformat.setGroupingUsed(false);
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridLayout(6, 2));

		// Radiobuttons
		ButtonGroup buttonGroup1 = new ButtonGroup();
		networkRadio = new JRadioButton(resourceBundle1.getString("Setup.Connection.Button.Network"));
		localRadio = new JRadioButton(resourceBundle1.getString("Setup.Connection.Button.Local"));

		// Any stored value other than NETWORK, such as COM, selects the local radio; with nothing
		// stored the network option is chosen.
		if(settings.getProperty(devName+"_Connection",
		                        "NETWORK").equals("NETWORK"))
			networkRadio.setSelected(true);
		else localRadio.setSelected(true);


		// The group makes the two radios mutually exclusive, so selecting one clears the other.
		buttonGroup1.add(networkRadio);
		buttonGroup1.add(localRadio);

		// Address and port fall back to built-in defaults when nothing is stored for this device.
		ipAddressField = new JTextField(settings.getProperty(devName+
		                       "_IP-Address",
		                       "192.168.0.45"));
		ipAddressField.setHorizontalAlignment(SwingConstants.CENTER);
		portField = new JFormattedTextField(numformat);
		portField.setValue(settings.getPropertyInt(devName+
		                   "_IP-Port",
		                   "7901"));
		portField.setHorizontalAlignment(SwingConstants.CENTER);
		// The slave box starts ticked only when _Slave is stored as true; unticking later removes
		// that key rather than storing false.
		slaveCheckBox = new JCheckBox(resourceBundle1.getString("Setup.Connection.Button.Slave"));

		// Zustand einstellen
		if(settings.getPropertyBoolean(devName+
		                        "_Slave",
		                        "FALSE")) slaveCheckBox.setSelected(true);


		// *** Kommunikationsport ComboBox
		comPortBox = new JComboBox();
		// Editable, so a port name not in the list can be typed in; the typed text reaches
		// Settings through the action event.
		comPortBox.setEditable(true);
		// Windows
		if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)
		{
			// Windows gets COM1 to COM15, since the loop stops before 16.
			for(int i=1; i < 16; i++)
			{
				comPortBox.addItem("COM"+String.valueOf(i));
			}
		}
		// Linux
		else if(System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
		{
			// Linux gets /dev/ttyS0 to /dev/ttyS9 followed by /dev/ttyUSB0 to /dev/ttyUSB9, twenty
			// entries.
			for(int i=0; i < 10; i++)
			{
				comPortBox.addItem("/dev/ttyS"+String.valueOf(i));
			}
			for(int i=0; i < 10; i++)
			{
				comPortBox.addItem("/dev/ttyUSB"+String.valueOf(i));
			}
		}
		// sonstige
		else
		{
			// Any other system is offered only COM1.
			comPortBox.addItem("COM1");
		}

		// The stored port, or the device's defaultComPort, is selected; because the box is
		// editable, a name missing from the list still becomes the selected value.
		comPortBox.setSelectedItem(settings.getProperty(devName+
		                                                "_COM-Port",
		                                                dev.defaultComPort));


		// Maximale Groessen
		networkRadio.setMaximumSize(new Dimension(200, 30));
		localRadio.setMaximumSize(new Dimension(200, 30));
		ipAddressField.setMaximumSize(new Dimension(200, 30));
		comPortBox.setMaximumSize(new Dimension(200, 30));
		portField.setMaximumSize(new Dimension(200, 30));
		slaveCheckBox.setMaximumSize(new Dimension(200, 30));

		// The grid fills row by row, so each pair of adds forms one row: network beside local,
		// then their labels, address beside serial port, port label, port field, and the slave
		// box, with blank labels filling the right column.
		panel1.add(networkRadio);
		panel1.add(localRadio);
		panel1.add(new JLabel(resourceBundle1.getString("Setup.Connection.Label.IPAddress")));
		panel1.add(new JLabel(resourceBundle1.getString("Setup.Connection.Label.LocalPort")));
		panel1.add(ipAddressField);
		panel1.add(comPortBox);
		panel1.add(new JLabel(resourceBundle1.getString("Setup.Connection.Label.IPPort")));
		panel1.add(new JLabel(" "));
		panel1.add(portField);
		panel1.add(new JLabel(" "));
		panel1.add(slaveCheckBox);
		panel1.add(new JLabel(" "));

		// Only the fields of the chosen connection type are enabled, the same split
		// actionPerformed applies when a radio is clicked.
		if(localRadio.isSelected())
		{
			ipAddressField.setEnabled(false);
			portField.setEnabled(false);
			slaveCheckBox.setEnabled(false);
		}
		else
		{
			comPortBox.setEnabled(false);
		}

		// Komponenten auf das Panel links zurechtlegen
		Box box1 = Box.createVerticalBox();
		// The glue below the grid takes the spare height so the grid stays at the top.
		box1.add(Box.createVerticalStrut(10));
		box1.add(panel1);
		box1.add(Box.createVerticalGlue());
		box1.add(Box.createVerticalGlue());
		box1.add(Box.createVerticalGlue());
		box1.add(Box.createVerticalGlue());
		box1.add(Box.createVerticalGlue());
		box1.add(Box.createVerticalGlue());

		// Komponenten auf das Panel
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(
		              BorderFactory.createEtchedBorder(),
		              resourceBundle1.getString("Setup.Connection.Title"),
		              TitledBorder.CENTER, TitledBorder.TOP, font2));

		add(Box.createHorizontalStrut(10));
		add(box1);
		add(Box.createHorizontalGlue());

		// Listeners are attached after every initial value is set, so loading writes nothing back;
		// the port field is watched only for its value property, which changes when an edit is
		// committed, not on each keystroke.
		networkRadio.addActionListener(this);
		localRadio.addActionListener(this);
		ipAddressField.getDocument().addDocumentListener(this);
		portField.addPropertyChangeListener("value", this);
		slaveCheckBox.addActionListener(this);
		comPortBox.addActionListener(this);
	}

	// *** Diese Methode ueberwacht Radiobuttons, Checkbox und ComboBox ****
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();

		// ActionEvent von localRadio
		if(obj == localRadio)
		{
			// Local mode disables the network address, port and slave box, enables the serial port
			// and stores COM.
			ipAddressField.setEnabled(false);
			portField.setEnabled(false);
			slaveCheckBox.setEnabled(false);
			comPortBox.setEnabled(true);
			settings.setProperty(devName+
			                     "_Connection","COM");
		}
		// ActionEvent von networkRadio
		else if(obj == networkRadio)
		{
			ipAddressField.setEnabled(true);
			portField.setEnabled(true);
			slaveCheckBox.setEnabled(true);
			comPortBox.setEnabled(false);
			settings.setProperty(devName+
			                     "_Connection","NETWORK");
		}
		// ActionEvent von slaveCheckBox
		else if(obj == slaveCheckBox)
		{
			// Ticking stores true; unticking removes the key entirely, which the constructor then
			// reads as not slave.
			if(slaveCheckBox.isSelected())
				settings.setProperty(devName+"_Slave",true);
			else settings.remove(devName+"_Slave");
		}
		// ActionEvent von comPortBox
		else if(obj == comPortBox)
		{
			// Fires both when a listed port is picked and when typed text is committed in the
			// editable box.
			settings.setProperty(devName+"_COM-Port",
			                                (String)comPortBox.getSelectedItem());
		}

	}

	@Override
	public final void insertUpdate(DocumentEvent e)
	{
		Object obj = e.getDocument();

		// Document von ipAddressField
		if(obj == ipAddressField.getDocument())
		{
			// Each inserted character saves the whole current text, so a partly typed address is
			// stored too.
			settings.setProperty(devName+"_IP-Address", ipAddressField.getText());
		}
	}

	@Override
	public final void removeUpdate(DocumentEvent e)
	{
		Object obj = e.getDocument();

		// Document von ipAddressField
		if(obj == ipAddressField.getDocument())
		{
			// Deletions save the same way, so clearing the field stores empty text.
			settings.setProperty(devName+"_IP-Address", ipAddressField.getText());
		}
	}

	// Diese Methode wird nicht benoetigt
	@Override
	public final void changedUpdate(DocumentEvent e)
	{
	}

	@Override
	public final void propertyChange(PropertyChangeEvent eve)
	{
		Object obj = eve.getSource();

		// Stores the field's text rather than its value object; with grouping off this text is
		// plain digits.
		if(obj == portField)
			settings.setProperty(devName+"_IP-Port", portField.getText());
	}
}
