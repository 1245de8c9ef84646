/*
 * Swing panel that lets the user switch automatic connecting of an IPS1 device on or off and set a
 * repeat time, storing both in Settings under keys that start with the device name. The
 * constructor reads the stored values and builds one left-aligned column inside a titled border.
 * Only after that does it register itself as listener, so the handlers below write each later
 * change straight back to Settings. Toggling the check box also enables or disables the
 * repeat-time controls and calls device.b() or device.c().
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class AutoConnectPanel extends JPanel implements ActionListener, ChangeListener {

	private JCheckBox autoConnectBox;
	private JSpinner repeatTimeSpinner;
	private JLabel repeatTimeLabel;

	private IPS1 device;
	private Settings settings;
	private String deviceName;

	public AutoConnectPanel(final IPS1 device, final Settings settings) {
		super();

		this.device = device;
		this.settings = settings;
		deviceName = device.getName();
		ResourceBundle bundle = this.device.a();

		// Standardschrift abfragen
		Font oldFont = BorderFactory.createTitledBorder("").getTitleFont();
		// The title font is bold and four points larger than the default titled-border font; a
		// 12-point default gives 16-point bold.
		Font font = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize() + 4);

		autoConnectBox = new JCheckBox(bundle.getString("Setup.AutoConnect.Button.Activate"));
		// SpinnerNumberModel throws IllegalArgumentException when the initial value lies outside 1
		// to 100, so a stored 0 or 150 would make this constructor fail.
		repeatTimeSpinner = new JSpinner(new SpinnerNumberModel(this.settings.getPropertyInt(deviceName + "_AutoConnectRepeatTime", "3"), 1, 100, 1));
		repeatTimeLabel = new JLabel(bundle.getString("Setup.AutoConnect.Label.RepeatTime"));
		repeatTimeLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		repeatTimeSpinner.setAlignmentX(Component.LEFT_ALIGNMENT);

		// BoxLayout stretches components up to their maximum size, so without this cap the spinner
		// would widen to fill the column.
		repeatTimeSpinner.setMaximumSize(new Dimension(100, 30));

		// The repeat-time label and spinner are enabled only while auto-connect is on, and
		// actionPerformed keeps the same rule on every toggle.
		if(this.settings.getPropertyBoolean(deviceName + "_AutoConnect", false)) {
			autoConnectBox.setSelected(true);
		} else {
			repeatTimeLabel.setEnabled(false);
			repeatTimeSpinner.setEnabled(false);
		}

		Box box_Control = Box.createVerticalBox();
		box_Control.add(Box.createVerticalStrut(10));
		box_Control.add(autoConnectBox);
		box_Control.add(Box.createVerticalStrut(30));
		box_Control.add(repeatTimeLabel);
		box_Control.add(Box.createVerticalStrut(5));
		box_Control.add(repeatTimeSpinner);
		box_Control.add(Box.createVerticalGlue());

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("Setup.AutoConnect.Title"), TitledBorder.CENTER, TitledBorder.TOP, font));
		add(Box.createHorizontalStrut(10));
		add(box_Control);
		add(Box.createHorizontalGlue());

		// ActionListener hinzufuegen (fuer die Bedienelemente in 'box_Control')
		autoConnectBox.addActionListener(this);

		// ChangeListener hinzufuegen (fuer die Bedienelemente in 'box_Control')
		repeatTimeSpinner.addChangeListener(this);
	}

	// === Dieser Methode werden die ausgefuehrten Aktionen von den Bedien-Elementen uebergeben === // 
	public final void actionPerformed(final ActionEvent event) {
		Object source;

		// Only the check box is registered with this listener, so events from any other source are
		// ignored.
		if((source = event.getSource()) == autoConnectBox) {
			if(autoConnectBox.isSelected()) {
				repeatTimeLabel.setEnabled(true);
				repeatTimeSpinner.setEnabled(true);
				settings.setProperty(deviceName + "_AutoConnect", true);
				device.b();
			} else {
				repeatTimeLabel.setEnabled(false);
				repeatTimeSpinner.setEnabled(false);
				settings.setProperty(deviceName + "_AutoConnect", false);
				device.c();
			}
		}
	}

	// === Dieser Methode wird der geaenderte Zustand von den ChangeListenern uebergeben === // 
	public final void stateChanged(final ChangeEvent event) {
		Object source;

		if((source = event.getSource()) == repeatTimeSpinner) {
			// This fires on every value change, so each arrow click is saved at once; the
			// spinner's Integer value is passed unconverted.
			settings.setProperty(deviceName + "_AutoConnectRepeatTime", repeatTimeSpinner.getValue());
		}
	}
}
