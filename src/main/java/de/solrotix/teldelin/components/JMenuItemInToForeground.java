/*
 * Raises its component above its siblings by calling bringToFront on the parent group panel.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Popupmenu Item component button In Foreground
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemInToForeground extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private ResourceBundle messages;
	private TeldeLinComponent component;
	
	/**
	 * Constructor 
	 * 
	 * @param component component
	 * @param settings settings
	 */
	public JMenuItemInToForeground(TeldeLinComponent component, Settings settings) {
		super();
		
		this.component = component;		
		this.settings = settings;
		messages = this.settings.getMessages();		
		setText(messages.getString("Popup.InToForeground"));	
		addActionListener(this);
	}

	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {
		GroupPanel groupPanel;
		
		// The component must be a JComponent whose current parent is a GroupPanel, or the casts
		// throw ClassCastException. A component with no parent yields null here.
		groupPanel = (GroupPanel) ((JComponent) component).getParent();
		groupPanel.bringToFront(component);
	}

}
