package de.solrotix.teldelin.components;

import de.solrotix.teldelin.components.undo.SetNameEdit;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Popupmenu Item component TextField to set name of component
 * 
 */	
@SuppressWarnings("serial")
public class JMenuItemName extends JTextField implements ActionListener, DocumentListener {
	
	private Settings settings;
	private TeldeLinComponent component;
	
	/**
	 * Constructor
	 * 
	 * @param component component
	 * @param settings settings
	 */
	public JMenuItemName(TeldeLinComponent component, Settings settings) {
		super();
		
		this.component = component;	
		this.settings = settings;
		this.settings.getMessages();		
		setText(this.component.getName());
		// The width is fixed at 80 pixels and the height keeps the default.
		setPreferredSize(new Dimension(80, getPreferredSize().height));
		setEditable(true);
		// Enter hides the parent container.
		addActionListener(this);
		// The listener is added after setText, so the initial name records no undo edit.
		getDocument().addDocumentListener(this);
	}

	/**
	 * Actionhandler
	 * 
	 * @param event event
	 */
	public void actionPerformed(ActionEvent event) {
		/* hide parent container */
		getParent().setVisible(false);		
	}
	
	/**
	 * inert listener
	 * 
	 * @param event event
	 */
	public void insertUpdate(DocumentEvent event) {
		// Each insertion records its own edit holding the old and new name, so undo steps back one
		// change at a time. The name is read before setName overwrites it.
		SetNameEdit comand;
		comand = new SetNameEdit(component, component.getName(), getText());
		settings.getUndoManager().addEdit(comand);
		component.setName(getText());
	}
	
	/**
	 * remove listener
	 * 
	 * @param event event
	 */
	public void removeUpdate(DocumentEvent event) {
		// Deletions record edits the same way as insertions.
		SetNameEdit comand;
		comand = new SetNameEdit(component, component.getName(), getText());
		settings.getUndoManager().addEdit(comand);
		component.setName(getText());
	}
	
	/**
	 * changed listener
	 * 
	 * @param event event
	 */
	public void changedUpdate(DocumentEvent event) {}
	

}
