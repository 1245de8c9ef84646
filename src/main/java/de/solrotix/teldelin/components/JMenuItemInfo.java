/*
 * Opens the about window. The settings are kept only to read this item's label and to pass them to
 * the dialog.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.AboutDialog;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

/**
 * Popupmenu Item Info in Popup
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemInfo extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private ResourceBundle messages;
	
	/**
	 * Constructor
	 * 
	 * @param settings settings
	 */
	public JMenuItemInfo(Settings settings) {
		super();
		
		this.settings = settings;
		messages = this.settings.getMessages();		
		setText(messages.getString("Popup.Info"));	
		addActionListener(this);
	}

	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {
		
		// The AboutDialog constructor displays itself, so no reference is kept and each click
		// creates a new window.
		new AboutDialog(settings);

	}

}
