/*
 * Popup menu entry, labelled from the message bundle, that asks the main panel to show its side
 * panel when chosen. The component held by settings must be a TeldeLinPanel, or the cast throws.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

public class JMenuItemSidePanel extends JMenuItem implements ActionListener {

	private Settings settings;
	private ResourceBundle messages;
	
	public JMenuItemSidePanel(Settings settings) {
		super();
		this.settings = settings;
		this.messages = settings.getMessages();
		this.setText(messages.getString("Popup.SidePanel"));
		this.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		((TeldeLinPanel)settings.getComponent()).showSidePanel();
	}

}
