/*
 * Adds a context-menu entry that deletes a component only after the user confirms in a yes/no
 * dialog. The constructor caches the message bundle from the settings and sets the entry's label.
 * On click, the component's name is inserted into the confirmation text, and delete runs only on a
 * yes.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Klasse, die ein Kontextmenueeintrag zum Loeschen einer Komponente repraesentiert.
 *
 */
public final class DeleteMenuItem extends JMenuItem implements ActionListener {
	
	private Settings settings;
	private ResourceBundle messages;
	
	/**
	 * Komponente, die geloescht werden soll.
	 */
	private TeldeLinComponent component;
	
	/**
	 * Konstruktor der Klasse DeleteMenuItem
	 */
	public DeleteMenuItem(final TeldeLinComponent component, final Settings settings) {
		this.component = component;
		this.settings = settings;
		this.messages = this.settings.getMessages();
		
		this.setText(messages.getString("Popup.Delete")); 
		addActionListener(this);
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		int result;
		
		// The single element fills argument index 0 of the message pattern.
		Object[] arg = {component.getName()};

		MessageFormat mf = new MessageFormat(messages.getString("MessageBox.Delete.Message"));
		
		
		result = JOptionPane.showConfirmDialog(settings.getComponent(), mf.format(arg), messages.getString("MessageBox.Delete.Title"), JOptionPane.YES_NO_OPTION);
		
		// OK_OPTION has the same value as YES_OPTION, so Yes passes, while No or closing the
		// dialog skips deletion.
		if(result == JOptionPane.OK_OPTION) {
			component.delete();
		}
	}
}
