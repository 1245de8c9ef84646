/*
 * Builds a titled settings panel for one AMDAR device where the user switches automatic connecting
 * on or off and picks a repeat time. The constructor loads both values from Settings under keys
 * made of the device name plus a suffix, so panels for different devices keep separate entries.
 * Ticking or unticking the check box stores the flag and calls connect or disconnect on the device
 * at once, while the spinner writes each new value back as it changes. The repeat-time label and
 * spinner are enabled only while the box is ticked.
 */
package de.solrotix.teldelin.devices.amdar.panels;

import de.solrotix.teldelin.devices.amdar.AMDAR;
import de.solrotix.utilities.config.Settings;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AutoConnectPanel
	extends JPanel
	implements ActionListener, ChangeListener
{
	private JCheckBox autoConnectBox;
	private JSpinner repeatTimeSpinner;
	private JLabel repeatTimeLabel;
	private AMDAR dev;
	private Settings settings;
	/**
	 * Device name read once in the constructor; every Settings key this panel reads or writes is
	 * this name followed by a suffix such as _AutoConnect.
	 */
	private String devName;

	public AutoConnectPanel(AMDAR dev1, Settings settings1)
	{
		dev = dev1;
		settings = settings1;
		devName = dev.getName();
		ResourceBundle resourceBundle1 = dev.getResourceBundle();
		// An untitled TitledBorder is made only to read the look-and-feel's default title font,
		// which is then made bold and 4 points larger for this panel's border title, e.g. 12-point
		// becomes 16-point bold.
		TitledBorder  titledBorder1 = BorderFactory.createTitledBorder("");
		Font          font1 = titledBorder1.getTitleFont();
		Font          font2 = new Font(font1.getName(), Font.BOLD,
		                               font1.getSize()+4);


 		// Objekte erzeugen
		autoConnectBox = new JCheckBox(resourceBundle1.getString("Setup.AutoConnect.Button.Activate"));
		// The stored repeat time, or 3 when none is stored, becomes the start value within 1 to
		// 100 in steps of 1; a stored value outside that range makes the SpinnerNumberModel
		// constructor throw IllegalArgumentException.
		repeatTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(devName+
		                                                        "_AutoConnectRepeatTime",
		                                                        "3"),
		                                                        1, 100, 1));
		repeatTimeLabel = new JLabel(resourceBundle1.getString("Setup.AutoConnect.Label.RepeatTime"));

		repeatTimeLabel.setAlignmentX(Container.LEFT_ALIGNMENT);
		repeatTimeSpinner.setAlignmentX(Container.LEFT_ALIGNMENT);
		// Without a maximum size the vertical box would stretch the spinner to the full column
		// width.
		repeatTimeSpinner.setMaximumSize(new Dimension(100, 30));

		// Zustand einstellen
		if(settings.getPropertyBoolean(devName+"_AutoConnect",
		                               false))
		{
			// A stored true (default false) shows the box ticked with the repeat controls enabled;
			// otherwise they start disabled, the same states actionPerformed sets on later clicks.
			autoConnectBox.setSelected(true);
		}
		else
		{
			repeatTimeLabel.setEnabled(false);
			repeatTimeSpinner.setEnabled(false);
		}


		// Komponenten auf das Panel links zurechtlegen
		Box box1 = Box.createVerticalBox();
		// Struts give fixed gaps of 10, 30 and 5 pixels between rows, and the trailing glue takes
		// spare height so the controls stay at the top.
		box1.add(Box.createVerticalStrut(10));
		box1.add(autoConnectBox);
		box1.add(Box.createVerticalStrut(30));
		box1.add(repeatTimeLabel);
		box1.add(Box.createVerticalStrut(5));
		box1.add(repeatTimeSpinner);
		box1.add(Box.createVerticalGlue());

		// Komponenten auf das Panel
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(
		              BorderFactory.createEtchedBorder(),
		              resourceBundle1.getString("Setup.AutoConnect.Title"),
		              TitledBorder.CENTER, TitledBorder.TOP, font2));

		// The strut indents the column by 10 pixels and the glue keeps it at the left edge.
		add(Box.createHorizontalStrut(10));
		add(box1);
		add(Box.createHorizontalGlue());

		// Listeners are registered only after the initial values are in place, so building the
		// panel writes nothing to Settings.
		autoConnectBox.addActionListener(this);
		repeatTimeSpinner.addChangeListener(this);
	}

	// *** Diese Methode ueberwacht die Checkbox ***************************
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();

		// ActionEvent von autoConnectBox
		if(obj == autoConnectBox)
		{
			// Ticking enables the repeat controls, saves true under _AutoConnect and connects
			// right away; unticking disables them, saves false and disconnects.
			if(autoConnectBox.isSelected())
			{
				repeatTimeLabel.setEnabled(true);
				repeatTimeSpinner.setEnabled(true);
				settings.setProperty(devName+
				                     "_AutoConnect", true);
				dev.connect();
			}
			else
			{
				repeatTimeLabel.setEnabled(false);
				repeatTimeSpinner.setEnabled(false);
				settings.setProperty(devName+
				                     "_AutoConnect", false);
				dev.disconnect();
			}
		}
	}

	// *** Diese Methode ueberwacht die Spinner **********************************
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		Object obj = e.getSource();

		// ChangeEvent von repeatTimeSpinner
		if(obj == repeatTimeSpinner)
		{
			// Every spinner step is saved immediately under _AutoConnectRepeatTime, the same key
			// the constructor reads.
			settings.setProperty(devName+
			                     "_AutoConnectRepeatTime",
			                     repeatTimeSpinner.getValue());
		}
	}
}
