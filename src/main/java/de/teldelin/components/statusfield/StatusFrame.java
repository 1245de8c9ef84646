package de.teldelin.components.statusfield;

import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.utilities.config.Settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A Status Window, used with the StatusField. 
 * @see StatusField
 */

public final class StatusFrame extends JFrame implements ActionListener  {

	/* the 'device' text field. shows the selected device */
	private JTextField stateDeviceField;	
	
	/* the 'source' text field. shows the selected source of the device */
	private JTextField stateSourceField;	
	
	/* the check box for state negation */
	private JCheckBox negationBox;			
	
	/* list of all loaded devices */
	private JComboBox deviceCombo;			

	private JPanel cardPanel;		
	private JButton setStateButton, closeButton; 
	private StatusField host;
	private Settings settings;
	
	/**
	 * Every element must be a TeldeLinDevice, since buildUi and actionPerformed cast each one. A
	 * device's name serves as both its combo item and its card name, so show() can find the card
	 * by name.
	 */
	private ArrayList devices;

	/* the address of the StatusField */
	private String address;				

	/** 
	 * Construct a new StatusFrame.
	 * @param host	The {@link StatusField} owning this StatusFrame.
	 * @param set	The program settings.
	 * @param devices	An ArrayList containing all known devices.
	 */

	public StatusFrame(StatusField host, Settings set, ArrayList devices)	{

		this.host = host;
		this.settings = set;
		this.devices = devices;
		// The address prefixes every settings key this frame reads or writes. For example, address
		// "A" gives keys such as "AStateDevice".
		address = this.host.getAddress();

		buildUi();
	}


	private void buildUi()	{

		ResourceBundle messages = settings.getMessages();

		JLabel deviceLabel = new JLabel(messages.getString("StatusFrame.Label.Device"));
		deviceCombo = new JComboBox();

		// Combo items are added in device list order, and the cards below are added in the same
		// order. So combo index i matches cardPanel component i, which
		// getComponent(getSelectedIndex()) relies on.
		for (TeldeLinDevice device : (ArrayList<TeldeLinDevice>) devices) {
			deviceCombo.addItem(device.getName());
		}

		/* create the text fields and the check box */

		stateDeviceField = new JTextField("");
		stateSourceField = new JTextField("");
		negationBox = new JCheckBox(messages.getString("StatusFrame.Button.Negation"));

		/* make both text fields read only */

		stateDeviceField.setEditable(false);
		stateSourceField.setEditable(false);

		/* create the buttons */

		setStateButton = new JButton(messages.getString("StatusFrame.Button.SetState"));
		closeButton = new JButton(messages.getString("StatusFrame.Button.FrameClose"));

		/* create both labels */

		JLabel stateDeviceLabel = new JLabel(messages.getString("StatusFrame.Label.StateDevice"));
		JLabel stateSourceLabel = new JLabel(messages.getString("StatusFrame.Label.StateSource"));

		/* set the preferred size of the combo box, the buttons and both text fields */

		Dimension prefSize = new Dimension(150, 35);
		Dimension textSize = new Dimension(150, 25);

		deviceCombo.setPreferredSize(prefSize);
		setStateButton.setPreferredSize(prefSize);
		stateDeviceField.setPreferredSize(textSize);
		stateSourceField.setPreferredSize(textSize);
		closeButton.setPreferredSize(prefSize);

		/* set the maximum size of the combo box, the buttons and both text fields */

		Dimension maxSize = new Dimension(1500, 35);
		deviceCombo.setMaximumSize(maxSize);
		setStateButton.setMaximumSize(maxSize);
		stateDeviceField.setMaximumSize(maxSize);
		stateSourceField.setMaximumSize(maxSize);
		closeButton.setMaximumSize(prefSize);

		/* align the components to the left */

		deviceCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		deviceLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		setStateButton.setAlignmentX(Component.LEFT_ALIGNMENT);

		stateDeviceLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		stateDeviceField.setAlignmentX(Component.LEFT_ALIGNMENT);

		stateSourceLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		stateSourceField.setAlignmentX(Component.LEFT_ALIGNMENT);

		negationBox.setAlignmentX(Component.LEFT_ALIGNMENT);

		cardPanel = new JPanel(new CardLayout());

		for (TeldeLinDevice device : (ArrayList<TeldeLinDevice>) devices) {
			// Each state panel is registered under the device name, the same string the combo
			// shows. The panel must be a JPanel for this cast.
			cardPanel.add((JPanel)device.getStatePanel(), device.getName());
		}

		JScrollPane devScroller = new JScrollPane(cardPanel);
		devScroller.setAlignmentX(Component.LEFT_ALIGNMENT);

		/* fill the 'stateDevice' text field and set the combo box to the selected device */

		String stateDevice = new String(settings.getProperty(address + "StateDevice", "NULL"));
		if (stateDevice.equals("NULL")) {
			stateDevice = settings.getProperty(address + "stateDevice", "NULL");
		}
		if (!stateDevice.equals("NULL")) {
			stateDeviceField.setText(stateDevice);
			// This selection happens before the frame registers itself as action listener, so no
			// action event reaches actionPerformed here.
			deviceCombo.setSelectedItem(stateDevice);
			CardLayout l = (CardLayout)cardPanel.getLayout();
			l.show(cardPanel, stateDevice);
		}

		/* fill the 'stateSource' text field */

		String stateSource = new String(settings.getProperty(address + "StateSource", "NULL"));
		if (stateSource.equals("NULL")) {
			stateSource = settings.getProperty(address + "stateSource", "NULL");
		}
		if (!stateDevice.equals("NULL")) {
			if (!stateDevice.equals("NULL")) {
				// The stored source goes to the state panel at the selected combo index, which
				// works only while combo and cards share one order.
				stateSourceField.setText(stateSource);
				((DeviceStatePanel) cardPanel.getComponent(deviceCombo.getSelectedIndex())).setStateListener(stateSource);
			}
		}

		/* fill the negation check box with correct value */

		String stateNegation = new String(settings.getProperty(address + "StateNegation", "NULL"));
		// Negation defaults to "FALSE", so any value other than the exact string "TRUE" leaves the
		// box unchecked.
		if (stateNegation.equals("NULL")) {
			stateNegation = settings.getProperty(address + "stateNegation", "FALSE");
		}
		if (stateNegation.equals("TRUE")) {
			negationBox.setSelected(true); 
		}
		else {
			negationBox.setSelected(false);  
		}

		/* create a JPanel and add every element on it */

		JPanel frameContent = new JPanel();
		frameContent.setLayout(new BorderLayout());	/* use a BorderLayout */

		/* create a Box for the left side of the frame */

		Box leftBox = Box.createVerticalBox();
		leftBox.setBorder(BorderFactory.createEtchedBorder());
		leftBox.add(Box.createVerticalStrut(10));
		leftBox.add(stateDeviceLabel);
		leftBox.add(Box.createVerticalStrut(5));
		leftBox.add(stateDeviceField);
		leftBox.add(Box.createVerticalStrut(10));
		leftBox.add(stateSourceLabel);
		leftBox.add(Box.createVerticalStrut(5));
		leftBox.add(stateSourceField);
		leftBox.add(Box.createVerticalStrut(10));
		leftBox.add(negationBox);
		leftBox.add(Box.createVerticalGlue());

		frameContent.add(leftBox, BorderLayout.WEST);

		/* create a Box for the center of the frame */

		Box border = Box.createVerticalBox();
		border.setBorder(BorderFactory.createEtchedBorder());
		border.add(deviceLabel);
		border.add(deviceCombo);
		border.add(Box.createVerticalStrut(10));
		border.add(devScroller);
		border.add(Box.createVerticalStrut(5));
		border.add(setStateButton);
		border.add(Box.createVerticalStrut(20));

		/* add an ActionListener to the buttons, the check box and the combo box */

		deviceCombo.addActionListener(this);
		negationBox.addActionListener(this);
		setStateButton.addActionListener(this);
		closeButton.addActionListener(this);

		/* add the border to the center of the frame */

		frameContent.add(border, BorderLayout.CENTER);

		/* create a new Box for the headline */

		Box northBox = Box.createVerticalBox();
		JLabel hx = new JLabel("<html><b>" + address + "<html>");
		hx.setHorizontalAlignment(SwingConstants.CENTER);
		northBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);
		northBox.add(hx, BorderLayout.NORTH);
		northBox.add(Box.createVerticalStrut(5), BorderLayout.NORTH);

		/* add the headline to the north of the frame */

		frameContent.add(northBox, BorderLayout.NORTH);

		/* create a Box for the buttons on the bottom and fill it */

		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(closeButton);
		buttonBox.add(Box.createHorizontalGlue());

		/* create a Box for the bottom and fill it */

		Box bottomBox = Box.createVerticalBox();
		bottomBox.add(Box.createVerticalStrut(20));
		bottomBox.add(buttonBox);
		bottomBox.add(Box.createVerticalStrut(10));

		/* add the bottomBox to the bottom */

		frameContent.add(bottomBox, BorderLayout.SOUTH);

		/* add a WindowListener that closes the frame properly */

		addWindowListener(new StatusFrameCloseListener(this));

		/* add the frame content to the frame */

		setTitle(messages.getString("StatusFrame.Title"));
		// The content sits in a scroll pane so it stays reachable when the window is smaller than
		// its packed size.
		add(new JScrollPane(frameContent));
		// pack must come before setLocationRelativeTo so that centring uses the final window size.
		pack();

		/* set the image icon of the frame */

		Image img = new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage();
		setIconImage(img);

		/* locate the status window into the center and show it */

		setLocationRelativeTo(null);
		// Constructing a StatusFrame shows it immediately; no separate setVisible call is needed
		// by the host.
		setVisible(true);
	}


	/**
	 * This method is the ActionListener method.
	 * It is responsible for the specific buttons to act.
	 */

	@Override
	public final void actionPerformed(ActionEvent e)	{

		Object o = e.getSource();	/* get the source of the event */


		// Keeps the visible state panel in step with the selected device.
		if (o == deviceCombo) {		/* if another device is selected (event on combobox) */
			CardLayout l = (CardLayout)cardPanel.getLayout();
			l.show(cardPanel, (String)deviceCombo.getSelectedItem());
		}
		else if (o == setStateButton)	{		/* 'set state' button */
			String dev = (String)deviceCombo.getSelectedItem();
			// The source comes from the panel at the selected index, which relies on combo and
			// cards sharing one order.
			String source = ((DeviceStatePanel) cardPanel.getComponent(deviceCombo.getSelectedIndex())).getStateListener();
			stateDeviceField.setText(dev);
			stateSourceField.setText(source);

			/* remove the old listener for the space variable
			 * which defines the status on the StatusField 
			 */

			String oldDevice = new String(settings.getProperty(address + "StateDevice", "NULL"));
			if (oldDevice.equals("NULL")) {
				oldDevice = settings.getProperty(address + "stateDevice", "NULL");
			}

			// Removal runs before adding. If the same device is chosen again, the host ends up
			// detached and then reattached, not detached from the new registration.
			if (!oldDevice.equals("NULL")) {
				for (Iterator i = devices.iterator(); i.hasNext();) {
					TeldeLinDevice device = (TeldeLinDevice) i.next();
					// Only the first device with a matching name is changed.
					if (device.getName().equals(oldDevice)) {
						device.removeStateListener(host);
						break;
					}

				}
			}

			/* add a new one */

			for (Iterator i = devices.iterator(); i.hasNext();) {
				TeldeLinDevice d = (TeldeLinDevice) i.next();
				if (d.getName().equals(dev)) {
					d.addStateListener(host);

					/* write into properties */

					settings.setProperty(address + "StateDevice", dev);
					settings.setProperty(address + "StateSource", source);
					break;
				}
			}

		}
		else if (o == negationBox)	{		/* if the negation is selected or not */

			/* the negation wanted? */
			if (negationBox.isSelected())	{
				settings.setProperty(address + "StateNegation", true);
			}
			else	{
				// Both spellings are removed so the lowercase fallback in buildUi cannot bring
				// back an older value.
				settings.remove(address + "StateNegation");
				settings.remove(address + "stateNegation");
			}
		}
		else if (o == closeButton)	{
			close();
		}

	}


	/**
	 * Closes the frame and notifies the StatusField. 
	 */

	public final void close()	{

		// Reached from the close button and from the window-closing listener. Both paths end by
		// clearing the host's reference.
		this.setVisible(false);		/* make the frame invisible */ 
		this.dispose();				/* dispose the frame */

		/* clear the stateWindow variable on the StatusField */

		host.clearStateWindow();
	}

}
