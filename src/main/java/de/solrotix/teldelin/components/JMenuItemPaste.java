/*
 * Pastes into this item's component the address that the copy item stored under the "clipboard"
 * setting.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

/**
 * Popupmenu Item component paste
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemPaste extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private ResourceBundle messages;
	private TeldeLinComponent component;
	
	/**
	 * Constructor
	 * 
	 * @param component component
	 * @param settings settings
	 */
	public JMenuItemPaste(TeldeLinComponent component, Settings settings) {
		super();
		
		this.component = component;	
		this.settings = settings;
		messages = this.settings.getMessages();		
		setText(messages.getString("Popup.Paste"));	
		addActionListener(this);
	}

	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {
		String clipboard;
	
		// "NULL" marks a missing key, so nothing is pasted until something has been copied. The
		// value is not cleared afterwards, so the same address can be pasted again.
		clipboard = settings.getProperty("clipboard", "NULL");
		// The component must be a GroupPanel, or the cast throws ClassCastException.
		if (!clipboard.equals("NULL")) {
			((GroupPanel) component).pasteComponent(clipboard);
		}
	}

}
