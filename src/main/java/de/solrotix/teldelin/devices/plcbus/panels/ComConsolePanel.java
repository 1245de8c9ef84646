/*
 * Offers a titled panel for one bus with a button that opens the bus monitor and a spinner for a
 * number of lines, stored in Settings under the bus name plus _RXTXLines. The spinner starts from
 * that stored value and writes each change back as a string; the button's only effect is a call to
 * openMonitor on the bus.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.devices.plcbus.PLCBUS;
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

public final class ComConsolePanel extends JPanel implements ActionListener, ChangeListener
{
	private JButton openButton;
	private JSpinner linesSpinner;
	
	private PLCBUS plcBus;
	private Settings settings;
	/**
	 * Key prefix; for a bus named PLC1 the line count lives under PLC1_RXTXLines.
	 */
	private String busName;
	
	public ComConsolePanel(PLCBUS plcBus, Settings settings)
	{
		this.plcBus = plcBus;
		this.settings = settings;
		this.busName = this.plcBus.getName();
		
		ResourceBundle bundle = this.plcBus.getBundle();
		
		Font titleFontI;
		if((titleFontI = UIManager.getDefaults().getFont("TitledBorder.font")) == null)
			titleFontI = this.getFont();
		
		final Font titleFont = new Font(titleFontI.getName(), Font.BOLD, titleFontI.getSize() + 4);
		
		this.openButton = new JButton(bundle.getString("Setup.ComConsole.Button.Open"));
		// Unlike the other setup spinners this one allows 0; the stored count must lie within 0 to
		// 5000 or SpinnerNumberModel throws IllegalArgumentException, and "25" is the fallback
		// passed to getPropertyInt.
		this.linesSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(busName + "_RXTXLines", "25"), 0, 5000, 1));
		final JLabel description = new JLabel(bundle.getString("Setup.ComConsole.Label.Lines"));

		// SET SIZES
		this.openButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.linesSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		description.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		this.openButton.setMaximumSize(new Dimension(200, 50));
		this.linesSpinner.setMaximumSize(new Dimension(100, 30));

		// SET LAYOUT
		final Box vbox;
		(vbox = Box.createVerticalBox()).add(Box.createVerticalStrut(10));
		vbox.add(this.openButton);
		vbox.add(Box.createVerticalStrut(20));
		vbox.add(description);
		vbox.add(Box.createVerticalStrut(5));
		vbox.add(this.linesSpinner);
		vbox.add(Box.createVerticalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.ComConsole.Title"), TitledBorder.TOP, TitledBorder.CENTER, titleFont));
		this.add(Box.createHorizontalStrut(10));
		this.add(vbox);
		this.add(Box.createHorizontalGlue());
		
		this.openButton.addActionListener(this);
		this.linesSpinner.addChangeListener(this);
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		final Object source;
		if((source = event.getSource()) == this.openButton)
		{
			// Each click calls openMonitor with the same fixed arguments 300 and 550, independent
			// of the line count set here.
			this.plcBus.openMonitor(300, 550);
			
			return;
		}
	}

	@Override
	public final void stateChanged(ChangeEvent event)
	{
		final Object source;
		if((source = event.getSource()) == this.linesSpinner)
		{
			// The value is saved as text, so a spinner at 25 stores the string "25", matching the
			// string fallback used when it is read back.
			this.settings.setProperty(this.busName + "_RXTXLines", String.valueOf(this.linesSpinner.getValue()));
		}
	}
}
