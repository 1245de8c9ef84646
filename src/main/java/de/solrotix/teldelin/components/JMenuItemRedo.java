/*
 * Popup menu entry that redoes the next edit in the shared undo manager. Its enabled state is read
 * once when the item is built, so a newly built menu is needed to reflect later changes.
 */
package de.solrotix.teldelin.components;

import de.solrotix.utilities.config.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

public class JMenuItemRedo extends JMenuItem implements ActionListener {

	private Settings settings;
	private ResourceBundle messages;
	
	public JMenuItemRedo(Settings settings) {
		super();
		this.settings = settings;
		this.messages = settings.getMessages();
		this.setText(messages.getString("Popup.Redo"));
		this.setEnabled(settings.getUndoManager().canRedo());
		this.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		settings.getUndoManager().redo();
	}

}
