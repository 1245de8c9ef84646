/*
 * Edits how one bus connects: network mode with IP address, port and a slave flag, or local mode
 * with a serial port picked from an editable list. The constructor reads every value from Settings
 * under keys prefixed with the bus name, enables only the controls of the chosen mode, and
 * attaches listeners last; from then on each edit is written back at once, with no apply step.
 * Radio clicks flip which side is enabled and store NETWORK or COM, text edits store the IP
 * address, committed port values store the port text, and the checkbox and list store the slave
 * flag and the serial port.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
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
	/**
	 * Watched through its committed value property rather than its document, so the port is saved
	 * only when an edit is committed.
	 */
	private JFormattedTextField portField;
	private JComboBox comPortBox;
	private JCheckBox slaveBox;
	private Settings settings;
	private String busName;
	
	public ConnectionPanel(PLCBUS plcBus, Settings settings)
	{
		this.settings = settings;
		this.busName = plcBus.getName();
		
		ResourceBundle bundle = plcBus.getBundle();
		
		Font titleFontI;
		if((titleFontI = UIManager.getDefaults().getFont("TitledBorder.font")) == null)
			titleFontI = this.getFont();
		
		final Font titleFont = new Font(titleFontI.getName(), Font.BOLD, titleFontI.getSize() + 4);
		
		final NumberFormat numberFormat;
		(numberFormat = NumberFormat.getIntegerInstance()).setParseIntegerOnly(true);
		numberFormat.setGroupingUsed(false);
		
		final JPanel connectionPanel;
		(connectionPanel = new JPanel()).setLayout(new GridLayout(6, 2));
		
		final ButtonGroup buttongroup;
		this.networkButton = new JRadioButton(bundle.getString("Setup.Connection.Button.Network"));
		this.localButton = new JRadioButton(bundle.getString("Setup.Connection.Button.Local"));

		// READ SETTINGS
		final String connection;
		// Any stored value other than NETWORK, including the COM written for local mode, selects
		// the local button.
		if((connection = this.settings.getProperty(busName + "_Connection", "NETWORK")).equals("NETWORK"))
			this.networkButton.setSelected(true);
		else
			this.localButton.setSelected(true);

		buttongroup = new ButtonGroup();
		buttongroup.add(this.networkButton);
		buttongroup.add(this.localButton);
		
		this.ipAddressField = new JTextField(this.settings.getProperty(busName + "_IP-Address", "192.168.0.20"));
		this.ipAddressField.setHorizontalAlignment(SwingConstants.CENTER);
		this.portField = new JFormattedTextField(numberFormat);
		this.portField.setValue(this.settings.getPropertyInt(busName + "_IP-Port", "10001"));
		this.portField.setHorizontalAlignment(SwingConstants.CENTER);
		this.slaveBox = new JCheckBox(bundle.getString("Setup.Connection.Button.Slave"));
		
		// The box starts ticked only when the stored flag reads as true; since unticking removes
		// the key, the fallback FALSE applies afterwards.
		if(this.settings.getPropertyBoolean(busName + "_Slave", "FALSE"))
			this.slaveBox.setSelected(true);
		
		this.comPortBox = new JComboBox<String>();
		this.comPortBox.setEditable(true);
		// Candidate ports depend on os.name: Windows gets COM1 to COM15, Linux gets /dev/ttyS0 to
		// /dev/ttyS9 followed by /dev/ttyUSB0 to /dev/ttyUSB9, and any other system only COM1.
		if(System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)
		{
			for(int i=1; i<16; i++)
				this.comPortBox.addItem("COM" + String.valueOf(i));
		}
		else if(System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
		{
			for(int i=0; i<10; i++)
				this.comPortBox.addItem("/dev/ttyS" + String.valueOf(i));
			
			for(int i=0; i<10; i++)
				this.comPortBox.addItem("/dev/ttyUSB" + String.valueOf(i));
		}
		else
			this.comPortBox.addItem("COM1");
		
		// Because the box is editable, setSelectedItem accepts a stored port that is not in the
		// list, so a custom device path is shown again on the next start.
		this.comPortBox.setSelectedItem(this.settings.getProperty(busName + "_COM-Port", plcBus.defaultPort));
		
		// SET MAXIMUM SIZES
		this.networkButton.setMaximumSize(new Dimension(200, 30));
		this.localButton.setMaximumSize(new Dimension(200, 30));
		this.ipAddressField.setMaximumSize(new Dimension(200, 30));
		this.comPortBox.setMaximumSize(new Dimension(200, 30));
		this.portField.setMaximumSize(new Dimension(200, 30));
		this.slaveBox.setMaximumSize(new Dimension(200, 30));
		
		// ADD COMPONENTS TO PANEL
		connectionPanel.add(this.networkButton);
		connectionPanel.add(this.localButton);
		connectionPanel.add(new JLabel(bundle.getString("Setup.Connection.Label.IPAddress")));
		connectionPanel.add(new JLabel(bundle.getString("Setup.Connection.Label.LocalPort")));
		connectionPanel.add(this.ipAddressField);
		connectionPanel.add(this.comPortBox);
		connectionPanel.add(new JLabel(bundle.getString("Setup.Connection.Label.IPPort")));
		connectionPanel.add(new JLabel(" "));
		connectionPanel.add(this.portField);
		connectionPanel.add(new JLabel(" "));
		connectionPanel.add(this.slaveBox);
		connectionPanel.add(new JLabel(" "));
		
		// CHECK SELECTION AND DISABLE COMPONENTS
		if(this.localButton.isSelected())
		{
			this.ipAddressField.setEnabled(false);
			this.portField.setEnabled(false);
			this.slaveBox.setEnabled(false);
		}
		else
			this.comPortBox.setEnabled(false);
		
		// SET LAYOUT
		final Box vbox;
		(vbox = Box.createVerticalBox()).add(Box.createVerticalStrut(10));
		vbox.add(connectionPanel);
		vbox.add(Box.createVerticalGlue());
		vbox.add(Box.createVerticalGlue());
		vbox.add(Box.createVerticalGlue());
		vbox.add(Box.createVerticalGlue());
		vbox.add(Box.createVerticalGlue());
		vbox.add(Box.createVerticalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.Connection.Title"), TitledBorder.TOP, TitledBorder.CENTER, titleFont));
		
		this.add(Box.createHorizontalStrut(10));
		this.add(vbox);
		this.add(Box.createHorizontalGlue());
		
		// Listeners are added only after all values are loaded, so filling the fields above writes
		// nothing back into Settings.
		this.networkButton.addActionListener(this);
		this.localButton.addActionListener(this);
		this.ipAddressField.getDocument().addDocumentListener(this);
		this.portField.addPropertyChangeListener("value", this);
		this.slaveBox.addActionListener(this);
		this.comPortBox.addActionListener(this);
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		final Object source;
		if((source = event.getSource()) == localButton)
		{
			this.ipAddressField.setEnabled(false);
			this.portField.setEnabled(false);
			this.slaveBox.setEnabled(false);
			this.comPortBox.setEnabled(true);
			
			this.settings.setProperty(this.busName + "_Connection", "COM");
		}
		else if(source == networkButton)
		{
			this.ipAddressField.setEnabled(true);
			this.portField.setEnabled(true);
			this.slaveBox.setEnabled(true);
			this.comPortBox.setEnabled(false);
			
			this.settings.setProperty(this.busName + "_Connection", "NETWORK");
		}
		
		// Radio sources are handled by the block above and match none of these checks, so this
		// second chain only acts on the checkbox and the list.
		if(source == this.slaveBox)
		{
			if(this.slaveBox.isSelected())
				this.settings.setProperty(this.busName + "_Slave", true);
			else
				this.settings.remove(this.busName + "_Slave");
			
			return;
		}
		else if(source == this.comPortBox)
		{
			// An editable list fires an action both on picking an item and on confirming typed
			// text; either way the current selection is stored as a string.
			this.settings.setProperty(this.busName + "_COM-Port", (String) this.comPortBox.getSelectedItem());
		}
	}

	@Override
	public final void insertUpdate(DocumentEvent event)
	{
		final Document document;
		if((document = event.getDocument()) == this.ipAddressField.getDocument())
		{
			// Saves the full text on every inserted or removed character, so partial addresses are
			// stored while the user is still typing.
			this.settings.setProperty(this.busName + "_IP-Address", this.ipAddressField.getText());
		}
	}

	@Override
	public final void removeUpdate(DocumentEvent event)
	{
		final Document document;
		if((document = event.getDocument()) == this.ipAddressField.getDocument())
		{
			this.settings.setProperty(this.busName + "_IP-Address", this.ipAddressField.getText());
		}
	}

	/**
	 * Left empty: a plain text field's document reports only insertions and removals, which the
	 * two methods above handle.
	 */
	@Override
	public final void changedUpdate(DocumentEvent event)
	{
		
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event)
	{
		final Object source;
		if((source = event.getSource()) == this.portField)
		{
			// Stores the field's text rather than its value object, so the port is saved as the
			// digits shown, such as "10001".
			this.settings.setProperty(this.busName + "_IP-Port", this.portField.getText());
		}
	}
}
