/*
 * Copies a component's address into the shared settings under the "clipboard" key, where the paste
 * item later reads it.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

/**
 * Popupmenu Item component copy
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemCopy extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private ResourceBundle messages;
	private TeldeLinComponent component;
	
	/**
	 * Constructor
	 * 
	 * @param component component
	 * @param settings settings
	 */
	public JMenuItemCopy(TeldeLinComponent component, Settings settings) {
		super();
		
		this.component = component;	
		this.settings = settings;
		messages = this.settings.getMessages();		
		setText(messages.getString("Popup.Copy"));	
		addActionListener(this);
	}

	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {
		// Only the address string is stored, not the component itself, and a later copy overwrites
		// the earlier value.
		settings.setProperty("clipboard", component.getAddress());
	}

}
