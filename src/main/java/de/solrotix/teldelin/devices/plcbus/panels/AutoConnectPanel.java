/*
 * Builds a titled settings panel for one bus with an auto-connect checkbox and a repeat-time
 * spinner, and writes their changes straight into the shared Settings under keys prefixed with the
 * bus name. Ticking the box enables the spinner and its label, stores true under the _AutoConnect
 * key and calls connect on the bus; unticking reverses all three. The spinner starts from the
 * stored repeat time and saves every change back. All three controls start disabled, so the box
 * has to be enabled before the user can reach any of them.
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
	private JCheckBox autoConnectBox;
	private JSpinner repeatTimeSpinner;
	private JLabel repeatTimeLabel;
	
	private PLCBUS plcBus;
	private Settings settings;
	/**
	 * Prefix for every settings key written here, so several buses can keep separate values in one
	 * Settings; a bus named PLC1 reads PLC1_AutoConnectRepeatTime.
	 */
	private String busName;
	
	public AutoConnectPanel(PLCBUS plcBus, Settings settings)
	{
		this.plcBus = plcBus;
		this.settings = settings;
		this.busName = this.plcBus.getName();
		
		ResourceBundle bundle = this.plcBus.getBundle();
		
		Font titleFontI;
		// Uses the look and feel's titled-border font when it defines one and the panel's own font
		// otherwise; the title then gets a bold copy four points larger, so a 12-point font
		// becomes 16.
		if((titleFontI = UIManager.getDefaults().getFont("TitledBorder.font")) == null)
			titleFontI = this.getFont();
		
		final Font titleFont = new Font(titleFontI.getName(), Font.BOLD, titleFontI.getSize() + 4);
		
		this.autoConnectBox = new JCheckBox(bundle.getString("Setup.AutoConnect.Button.Activate"));
		// The stored repeat time must lie within 1 to 100, because SpinnerNumberModel throws
		// IllegalArgumentException for a start value outside its bounds; "3" is the fallback
		// passed when nothing is saved.
		this.repeatTimeSpinner = new JSpinner(new SpinnerNumberModel(settings.getPropertyInt(busName + "_AutoConnectRepeatTime", "3"), 1, 100, 1));
		this.repeatTimeLabel = new JLabel(bundle.getString("Setup.AutoConnect.Label.RepeatTime"));
		
		// SET SIZES
		this.repeatTimeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.repeatTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		this.repeatTimeSpinner.setMaximumSize(new Dimension(100, 30));

		// DISABLE AUTO CONNECT CONTROLS
		this.autoConnectBox.setEnabled(false);
		this.repeatTimeLabel.setEnabled(false);
		this.repeatTimeSpinner.setEnabled(false);
		
		// SET LAYOUT
		final Box vbox;
		(vbox = Box.createVerticalBox()).add(Box.createVerticalStrut(10));
		vbox.add(this.autoConnectBox);
		vbox.add(Box.createVerticalStrut(30));
		vbox.add(this.repeatTimeLabel);
		vbox.add(Box.createVerticalStrut(5));
		vbox.add(this.repeatTimeSpinner);
		vbox.add(Box.createVerticalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.AutoConnect.Title"), TitledBorder.TOP, TitledBorder.CENTER, titleFont));
		
		this.add(Box.createHorizontalStrut(10));
		this.add(vbox);
		this.add(Box.createHorizontalGlue());
		
		this.autoConnectBox.addActionListener(this);
		this.repeatTimeSpinner.addChangeListener(this);
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		final Object source;
		if((source = event.getSource()) == this.autoConnectBox)
		{
			// Reads the box state after the click, so the enabled spinner, the saved flag and the
			// connect or disconnect call match what the user now sees.
			if(this.autoConnectBox.isSelected())
			{
				this.repeatTimeLabel.setEnabled(true);
				this.repeatTimeSpinner.setEnabled(true);
				
				this.settings.setProperty(this.busName + "_AutoConnect", true);
				
				plcBus.connect();
			}
			else
			{
				this.repeatTimeLabel.setEnabled(false);
				this.repeatTimeSpinner.setEnabled(false);
				
				this.settings.setProperty(this.busName + "_AutoConnect", false);
				
				plcBus.disconnect();
			}
			
			return;
		}
	}

	@Override
	public final void stateChanged(ChangeEvent event)
	{
		final Object source;
		if((source = event.getSource()) == this.repeatTimeSpinner)
		{
			// Stores the spinner's Integer value itself rather than a string, unlike the line
			// count saved by the console panel.
			this.settings.setProperty(this.busName + "_AutoConnectRepeatTime", this.repeatTimeSpinner.getValue());
		}
	}
}
