/*
 * Popup menu entry, labelled from the message bundle, that calls showWindow on the object
 * settings.getComponents returns when chosen; the item handles its own action events.
 */
package de.solrotix.teldelin.components;

import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

public class JMenuItemPositioner extends JMenuItem implements ActionListener {

	private Settings settings;
	private ResourceBundle messages;
	
	public JMenuItemPositioner(Settings settings) {
		super();
		this.settings = settings;
		this.messages = settings.getMessages();
		this.setText(messages.getString("Popup.Positioner"));
		this.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		settings.getComponents().showWindow();
	}

}
