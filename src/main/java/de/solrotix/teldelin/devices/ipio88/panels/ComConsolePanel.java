/*
 * Builds a titled setup panel for the IPIO88 device. A button calls openCommunicationConsole with
 * the arguments 300 and 550, and a spinner sets the console line count. The spinner starts from
 * the stored setting, and every change is written back at once, so the setting always matches the
 * spinner. Texts come from the device's resource bundle.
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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Setup panel to open the console and set its line count, stored as the device name followed by
 * "_RXTXLines".
 */
public final class ComConsolePanel extends JPanel implements ActionListener, ChangeListener
{
	// Komponenten
	private JButton openButton;
	private JSpinner linesSpinner;
	
	private IPIO88 device;
	private Settings settings;
	private String deviceName;
	
	public ComConsolePanel(IPIO88 aDevice, Settings aSettings)
	{
		device = aDevice;
		settings = aSettings;
		// The device name prefixes the settings key, so each device keeps its own line count.
		deviceName = device.getName();
		ResourceBundle resourse = device.getBundle();
		
		// Standard Schriftart fuer Schriftarten aendern
		Font font = (UIManager.getDefaults().getFont("TitledBorder.font"));
		// If the look and feel gives no title font, the panel's own font is used.
		if(font == null)
			font = getFont();
		// Bold and four points larger, e.g. 12 becomes 16.
		font = new Font(font.getName(), Font.BOLD, font.getSize() + 4);
		
		openButton = new JButton(resourse.getString("Setup.ComConsole.Button.Open"));
		// The stored count must lie within 0 to 5000 (default 25); unlike the other spinners, 0 is
		// allowed.
		linesSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(deviceName + "_RXTXLines", "25"), 0, 5000, 1));
		JLabel linesLabel = new JLabel(resourse.getString("Setup.ComConsole.Label.Lines"));
		
		openButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		linesSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		linesLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// Maximum sizes stop the vertical box from stretching the button and spinner across the
		// full width.
		openButton.setMaximumSize(new Dimension(200, 50));
		linesSpinner.setMaximumSize(new Dimension(100, 30));
		///////////////////////////////////////////////////////////////////////////////////////////////////////
		// komplettes Panel erstellen
		Box controlsBox = Box.createVerticalBox();
		controlsBox.add(Box.createVerticalStrut(10));
		controlsBox.add(openButton);
		controlsBox.add(Box.createVerticalStrut(20));
		controlsBox.add(linesLabel);
		controlsBox.add(Box.createVerticalStrut(5));
		controlsBox.add(linesSpinner);
		// The glue takes the spare height, so the controls stay at the top of the panel.
		controlsBox.add(Box.createVerticalGlue());
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), resourse.getString("Setup.ComConsole.Title"), TitledBorder.CENTER, TitledBorder.TOP, font));
		add(Box.createHorizontalStrut(10));
		add(controlsBox);
		// The horizontal glue takes the spare width, so the controls stay at the left edge.
		add(Box.createHorizontalGlue());
		
		// ActionListener anmelden
		openButton.addActionListener(this);
		// Listeners are added only after the spinner holds its stored value, so building the panel
		// writes nothing back to the settings.
		linesSpinner.addChangeListener(this);
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		if(source == openButton)
			device.openCommunicationConsole(300, 550);
	}
	
	@Override
	public final void stateChanged(ChangeEvent event)
	{
		Object source = event.getSource();
		
		// Spinner ändern
		if(source == linesSpinner)
		{
			// Saved in its text form, e.g. "25", the same form as the default handed to
			// getPropertyInt.
			settings.setProperty(deviceName + "_RXTXLines", String.valueOf(linesSpinner.getValue()));
		}
	}
}
