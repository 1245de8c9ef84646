/*
 * Lets the user switch automatic connecting of one IPIO88 device on or off and set its repeat
 * time, writing each change straight into Settings. The constructor reads the stored repeat time,
 * stacks checkbox, label and spinner inside a titled border and registers the panel as listener on
 * both controls. Ticking the checkbox stores the flag and calls connect() on the device; unticking
 * stores false and calls disconnect().
 */
package de.solrotix.teldelin.devices.ipio88.panels;

import de.solrotix.teldelin.devices.ipio88.IPIO88;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AutoConnectPanel extends JPanel implements ActionListener, ChangeListener
{
	// Komponenten
	private JCheckBox enableCheckBox;
	private JSpinner repeatTimeSpinner;
	private JLabel repeatTimeLabel;
	
	private IPIO88 device;
	private Settings settings;
	/**
	 * Prefix of both settings keys, read once from the device in the constructor, so each device
	 * keeps its own values.
	 */
	private String deviceName;
	
	public AutoConnectPanel(IPIO88 device, Settings settings)
	{
		this.device = device;
		this.settings = settings;
		this.deviceName = this.device.getName();
		
		ResourceBundle resourse = this.device.getBundle();
		
		// Standard Schriftart fuer Schriftarten aendern
		Font font = (UIManager.getDefaults().getFont("TitledBorder.font"));
		if(font == null)
			font = getFont();
		// Title font is the look and feel's TitledBorder font, or the panel's own font if none is
		// set, made bold and four points larger, e.g. 12 pt becomes 16 pt bold.
		font = new Font(font.getName(), Font.BOLD, font.getSize() + 4);
		
		enableCheckBox = new JCheckBox(resourse.getString("Setup.AutoConnect.Button.Activate"));
		// Starts from the stored repeat time, with "3" passed as fallback, in the range 1..100
		// with step 1; a stored value outside that range makes the SpinnerNumberModel constructor
		// throw IllegalArgumentException.
		repeatTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(this.deviceName + "_AutoConnectRepeatTime", "3"), 1, 100, 1));
		repeatTimeLabel = new JLabel(resourse.getString("Setup.AutoConnect.Label.RepeatTime"));
		
		repeatTimeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		repeatTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// Caps the spinner's size so the vertical Box does not stretch it over the free space.
		repeatTimeSpinner.setMaximumSize(new Dimension(100, 30));
		
		// All three controls start disabled; label and spinner get enabled only when the checkbox
		// is ticked in actionPerformed.
		enableCheckBox.setEnabled(false);
		repeatTimeLabel.setEnabled(false);
		repeatTimeSpinner.setEnabled(false);
		///////////////////////////////////////////////////////////////////////////////////////////////////////
		// komplettes Panel erstellen
		Box controlsBox = Box.createVerticalBox();
		controlsBox.add(Box.createVerticalStrut(10));
		controlsBox.add(enableCheckBox);
		controlsBox.add(Box.createVerticalStrut(30));
		controlsBox.add(repeatTimeLabel);
		controlsBox.add(Box.createVerticalStrut(5));
		controlsBox.add(repeatTimeSpinner);
		// Glue takes the spare height and keeps the controls at the top.
		controlsBox.add(Box.createVerticalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), resourse.getString("Setup.AutoConnect.Title"), TitledBorder.CENTER, TitledBorder.TOP, font));
		this.add(Box.createHorizontalStrut(10));
		this.add(controlsBox);
		this.add(Box.createHorizontalGlue());
		
		// ActionListener anmelden
		enableCheckBox.addActionListener(this);
		repeatTimeSpinner.addChangeListener(this);
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		// CheckBox aktivieren
		if(source == enableCheckBox)
		{
			if(enableCheckBox.isSelected())
			{
				repeatTimeLabel.setEnabled(true);
				repeatTimeSpinner.setEnabled(true);
				// Einstellung speichern
				settings.setProperty(deviceName + "_AutoConnect", true);
				// Automatisches Verbinden starten
				device.connect();
			}
			else
			{
				repeatTimeLabel.setEnabled(false);
				repeatTimeSpinner.setEnabled(false);
				// Einstellung speichern
				settings.setProperty(deviceName + "_AutoConnect", false);
				// Automatisches Verbinden stoppen
				device.disconnect();
			}
		}
	}
	
	@Override
	public final void stateChanged(ChangeEvent event)
	{
		Object source = event.getSource();
		
		// Spinner aendern
		if(source == repeatTimeSpinner)
		{
			// Stores the spinner's value under the repeat-time key on every change, so each arrow
			// step is saved at once.
			settings.setProperty(deviceName + "_AutoConnectRepeatTime", repeatTimeSpinner.getValue());
		}
	}
}
