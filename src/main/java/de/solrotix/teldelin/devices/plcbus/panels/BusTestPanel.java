/*
 * Shows a titled panel for one bus that embeds the panel returned by a PLCBUSTestPanel created
 * with false, and offers a button that creates a further PLCBUSTestPanel with true. The click
 * handler disables the button before creating that instance and keeps no reference to it. Settings
 * is only passed through to both PLCBUSTestPanel instances.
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
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public final class BusTestPanel extends JPanel implements ActionListener
{
	private JButton openButton;

	private PLCBUS plcBus;
	private Settings settings;
	
	public BusTestPanel(PLCBUS plcBus, Settings settings)
	{
		this.plcBus = plcBus;
		this.settings = settings;
		
		ResourceBundle bundle = this.plcBus.getBundle();
		
		Font titleFontI;
		// Same title-font rule as the other setup panels: the look-and-feel font if set, else the
		// panel font, made bold and four points larger.
		if((titleFontI = UIManager.getDefaults().getFont("TitledBorder.font")) == null)
			titleFontI = this.getFont();
		
		final Font titleFont = new Font(titleFontI.getName(), Font.BOLD, titleFontI.getSize() + 4);
		
		this.openButton = new JButton(bundle.getString("Setup.BusTest.Button.Open"));
		
		// SET SIZES
		this.openButton.setPreferredSize(new Dimension(150, 35));
		this.openButton.setMaximumSize(new Dimension(200, 50));
		
		// CREATE EMBEDDED TESTPANEL
		final JPanel testPanel;
		(testPanel = new PLCBUSTestPanel(this.plcBus, this.settings, false).getPanel()).setBorder(BorderFactory.createEtchedBorder());
		testPanel.setMaximumSize(new Dimension(300, 450));
		testPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		final Box hbox;
		(hbox = Box.createHorizontalBox()).add(this.openButton);
		// Left alignment on the box wrapping the button matches the test panel below, since a
		// vertical Box lines up its children by their X alignment.
		hbox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// SET LAYOUT
		final Box vbox;
		(vbox = Box.createVerticalBox()).add(Box.createVerticalStrut(10));
		vbox.add(hbox);
		vbox.add(Box.createVerticalStrut(30));
		vbox.add(testPanel);
		vbox.add(Box.createVerticalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.BusTest.Title"), TitledBorder.TOP, TitledBorder.CENTER, titleFont));
		
		this.add(Box.createHorizontalStrut(10));
		this.add(vbox);
		this.add(Box.createHorizontalGlue());
		
		this.openButton.addActionListener(this);
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		final Object source;
		if((source = event.getSource()) == this.openButton)
		{
			// Disabling first keeps further clicks from creating more instances; the button is
			// private and nothing in this class enables it again.
			this.openButton.setEnabled(false);
			new PLCBUSTestPanel(this.plcBus, this.settings, true);
			
			return;
		}
	}
}
