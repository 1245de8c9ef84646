package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.utilities.config.Settings;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Klasse, die ein Kontextmenueeintrag zur Darstellung der Eigenschaften eines Gruppenpanels
 * repraesentiert.
 */
public final class PropertiesMenuItem extends JMenuItem implements ActionListener {
	
	/**
	 * Die Einstellungen
	 */
	private Settings settings;
		
	/**
	 * Das GroupPanel, dessen Eigenschaften dargestellt werden sollen.
	 */
	private GroupPanel groupPanel;
	
	/**
	 * Konstruktor der Klasse PropertiesMenuItem
	 * @param t GroupPanel, dessen Eigenschaften dargestellt werden sollen
	 * @param se Settings
	 */
	public PropertiesMenuItem(final GroupPanel t, final Settings se) {
		this.groupPanel = t;
		this.settings = se;
		
		this.setText(this.settings.getMessages().getString("Popup.Properties")); 
		addActionListener(this);

	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		
		// The dialog is created only once and kept in the panel's frame field; later clicks reuse
		// it.
		if(this.groupPanel.frame == null) {
			this.groupPanel.frame = new GroupPanelDialog(this.groupPanel, this.settings);
		} else {
			// Shown again in case it was hidden or closed.
			this.groupPanel.frame.setVisible(true);
			// Restores it if minimized, then raises it above other windows.
			this.groupPanel.frame.setExtendedState(Frame.NORMAL);
			this.groupPanel.frame.toFront();
		}
	}
}
