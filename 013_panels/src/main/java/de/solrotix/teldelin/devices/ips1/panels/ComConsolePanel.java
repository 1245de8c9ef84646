/*
 * Swing panel with a button that calls device.a(300, 550) and a spinner for the value stored in
 * Settings under the device name plus "_RXTXLines". The constructor loads the stored value, lays
 * both controls out in a titled, left-aligned column and registers itself as listener. After that,
 * each spinner change is saved immediately.
 */
package de.solrotix.teldelin.devices.ips1.panels;

import de.solrotix.teldelin.devices.ips1.IPS1;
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
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ComConsolePanel extends JPanel implements ActionListener, ChangeListener {

	private JButton openButton;
	private JSpinner rxtxSpinner;

	private IPS1 device;
	private Settings settings;
	private String deviceName;

	public ComConsolePanel(final IPS1 device, final Settings settings) {
		super();

		this.device = device;
		this.settings = settings;
		deviceName = device.getName();
		ResourceBundle bundle = this.device.a();

		// Standardschrift abfragen
		Font oldFont = BorderFactory.createTitledBorder("").getTitleFont();
		Font font = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize() + 4);

		openButton = new JButton(bundle.getString("Setup.ComConsole.Button.Open"));
		// The range is 0 to 5000, so zero is accepted here, unlike in the other two panels. A
		// stored value outside the range makes the SpinnerNumberModel constructor throw
		// IllegalArgumentException.
		rxtxSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(deviceName + "_RXTXLines", "25"), 0, 5000, 1));
		// The label needs no field because nothing changes it after construction.
		JLabel rxtxLabel = new JLabel(bundle.getString("Setup.ComConsole.Label.Lines"));

		openButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		rxtxSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);
		rxtxLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

		// These caps stop BoxLayout from widening the button and the spinner across the panel.
		openButton.setMaximumSize(new Dimension(200, 50));
		rxtxSpinner.setMaximumSize(new Dimension(100, 30));

		Box box_Control = Box.createVerticalBox();
		box_Control.add(Box.createVerticalStrut(10));
		box_Control.add(openButton);
		box_Control.add(Box.createVerticalStrut(20));
		box_Control.add(rxtxLabel);
		box_Control.add(Box.createVerticalStrut(5));
		box_Control.add(rxtxSpinner);
		box_Control.add(Box.createVerticalGlue());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.ComConsole.Title"), TitledBorder.CENTER, TitledBorder.TOP, font));
		add(Box.createHorizontalStrut(10));
		add(box_Control);
		add(Box.createHorizontalGlue());

		// ActionListener hinzufuegen (fuer die Bedienelemente in 'box_Control')
		openButton.addActionListener(this);

		// ChangeListener hinzufuegen (fuer die Bedienelemente in 'box_Control')
		rxtxSpinner.addChangeListener(this);
	}

	// === Dieser Methode werden die ausgefuehrten Aktionen von den Bedien-Elementen uebergeben === // 
	public final void actionPerformed(final ActionEvent event) {
		Object source;

		// The arguments 300 and 550 are fixed, and this call is the button's only effect in this
		// listener.
		if((source = event.getSource()) == openButton) {
			device.a(300, 550);
		}
	}

	// === Dieser Methode wird der geaenderte Zustand von den ChangeListenern uebergeben === // 
	public final void stateChanged(final ChangeEvent event) {
		Object source;

		if((source = event.getSource()) == rxtxSpinner) {
			// The value is stored as its decimal string, so Integer 25 becomes "25", whereas the
			// other panels pass the Integer object as is.
			settings.setProperty(deviceName + "_RXTXLines", String.valueOf(rxtxSpinner.getValue()));
		}
	}
}
