/*
 * Asks for confirmation and then deletes its component. An undo edit is recorded for every
 * component except a root group panel.
 */
package de.solrotix.teldelin.components;

import de.solrotix.teldelin.components.grouppanel.RootGroupPanel;
import de.solrotix.teldelin.components.undo.DeleteComponentEdit;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Popupmenu Item component delete
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemDelete extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private ResourceBundle messages;
	private TeldeLinComponent component;
	
	/**
	 * constructor
	 * 
	 * @param component component
	 * @param settings settings
	 */
	public JMenuItemDelete(TeldeLinComponent component, Settings settings) {
		super();
		
		this.component = component;	
		this.settings = settings;
		messages = this.settings.getMessages();		
		setText(messages.getString("Popup.Delete"));	
		addActionListener(this);
	}
	
	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {
		MessageFormat messageFormat;
		int result;
		
		/* show info message */
		Object[] arguments = {component.getName()};	     
		// The bundle pattern is filled with the component's name as argument {0}.
		messageFormat = new MessageFormat(messages.getString("MessageBox.Delete.Message"));
		result = JOptionPane.showConfirmDialog(settings.getComponent(), 
				messageFormat.format(arguments), 
				messages.getString("MessageBox.Delete.Title"),
				JOptionPane.YES_NO_OPTION);		
		// Any answer other than Yes, including closing the dialog, leaves the component untouched.
		if (result == JOptionPane.YES_OPTION) {
			// A root group panel is deleted without an undo edit, so the undo manager cannot
			// restore it.
			if (!(RootGroupPanel.class.isInstance(component))) {
				DeleteComponentEdit comand;
				comand = new DeleteComponentEdit(component, settings);
				// The edit is created and registered before delete() runs.
				settings.getUndoManager().addEdit(comand);
			}
			component.delete();
		}
	}

}
