/*
 * Hides its component and stores the hidden state in the settings under the component's address
 * plus "Visible".
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Popupmenu Item component Visible false (Invisible)
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemInvisible extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private TeldeLinComponent component;
	
	/**
	 * Constructor
	 * 
	 * @param component component
	 * @param settings settings
	 */
	public JMenuItemInvisible(TeldeLinComponent component, Settings settings) {
		super();
		
		this.component = component;	
		this.settings = settings;
		setText(this.settings.getMessages().getString("Popup.Invisible"));	
		addActionListener(this);
	}

	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {
		// Example: address "HV3" stores "HV3Visible" as false. The property is written before the
		// component is hidden, and the cast below requires a JComponent.
		settings.setProperty(component.getAddress() + "Visible", false);
		((JComponent) component).setVisible(false);
	}

}
