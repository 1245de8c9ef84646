/*
 * Builds a titled panel with a button that opens the device's communication console and a spinner
 * for a line count. The count is loaded from Settings under the device name plus _RXTXLines and
 * written back as text each time the spinner changes. The button only forwards to the device with
 * two fixed arguments; the line count is not passed there and stays in Settings.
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
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ComConsolePanel
	extends JPanel
	implements ActionListener, ChangeListener
{
	private JButton openButton;
	private JSpinner linesSpinner;
	private AMDAR dev;
	private Settings settings;
	/**
	 * Prefix for every Settings key this panel uses, read once from the device.
	 */
	private String devName;

	public ComConsolePanel(AMDAR dev1, Settings settings1)
	{
		dev = dev1;
		settings = settings1;
		devName = dev.getName();
		ResourceBundle resourceBundle1 = dev.getResourceBundle();
		// The untitled border exists only to supply the default title font, enlarged by 4 points
		// and made bold for this panel's title.
		TitledBorder  titledBorder1 = BorderFactory.createTitledBorder("");
		Font          font1 = titledBorder1.getTitleFont();
		Font          font2 = new Font(font1.getName(), Font.BOLD,
		                               font1.getSize()+4);

 		// Objekte erzeugen
		openButton = new JButton(resourceBundle1.getString("Setup.ComConsole.Button.Open"));
		// Start value is the stored line count or 25 when none is stored, kept within 0 to 5000 in
		// steps of 1; a stored value outside that range makes the model constructor throw
		// IllegalArgumentException.
		linesSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(devName+
		                                                        "_RXTXLines",
		                                                        "25"),
		                                                        0, 5000, 1));
		JLabel jlabel1 = new JLabel(resourceBundle1.getString("Setup.ComConsole.Label.Lines"));

		openButton.setAlignmentX(Container.LEFT_ALIGNMENT);
		linesSpinner.setAlignmentX(Container.LEFT_ALIGNMENT);
		jlabel1.setAlignmentX(Container.LEFT_ALIGNMENT);
		// Maximum sizes stop the vertical box from stretching the button and spinner across the
		// whole column.
		openButton.setMaximumSize(new Dimension(200, 50));
		linesSpinner.setMaximumSize(new Dimension(100, 30));


		// Komponenten auf das Panel links zurechtlegen
		Box box1 = Box.createVerticalBox();
		// Fixed struts of 10, 20 and 5 pixels space the rows; the glue takes the remaining height
		// so everything stays at the top.
		box1.add(Box.createVerticalStrut(10));
		box1.add(openButton);
		box1.add(Box.createVerticalStrut(20));
		box1.add(jlabel1);
		box1.add(Box.createVerticalStrut(5));
		box1.add(linesSpinner);
		box1.add(Box.createVerticalGlue());

		// Komponenten auf das Panel
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(
		              BorderFactory.createEtchedBorder(),
		              resourceBundle1.getString("Setup.ComConsole.Title"),
		              TitledBorder.CENTER, TitledBorder.TOP, font2));

		add(Box.createHorizontalStrut(10));
		add(box1);
		add(Box.createHorizontalGlue());

		// Listeners are added after the spinner has its loaded value, so construction does not
		// write back to Settings.
		openButton.addActionListener(this);
		linesSpinner.addChangeListener(this);
	}

	// *** Diese Methode ueberwacht den Button *****************************
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();

		// ActionEvent von openButton
		if(obj == openButton)
		{
			// Each click calls openCommunicationConsole with the fixed arguments 300 and 550.
			dev.openCommunicationConsole(300, 550);
		}
	}

	// *** Diese Methode ueberwacht die Spinner **********************************
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		Object obj = e.getSource();

		// ChangeEvent von linesSpinner
		if(obj == linesSpinner)
		{
			// String.valueOf turns the spinner's number into text before storing, e.g. 40 is saved
			// as "40".
			settings.setProperty(devName+
			                     "_RXTXLines",
			                     String.valueOf(linesSpinner.getValue()));
		}
	}
}
