package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * Klasse, die ein Kontextmenueeintrag repraesentiert, mit dem alle Komponenten auf einem
 * GroupPanel wieder sichtbar gemacht werden koennen.
 */
public final class AllVisibleMenuItem extends JMenuItem implements ActionListener {
	
	/**
	 * Die Einstellungen
	 */
	private Settings settings;
		
	/**
	 * Das GroupPanel, in dem alle Komponenten sichtbar geschaltet werden sollen.
	 */
	private GroupPanel groupPanel;
	
	/**
	 * Konstruktor der Klasse AllVisibleMenuItem
	 * @param t GroupPanel, in dem alle Komponenten sichtbar geschaltet werden sollen.
	 * @param se Settings
	 */
	public AllVisibleMenuItem(final GroupPanel t, final Settings se) {
		this.groupPanel = t;
		this.settings = se;
		
		this.setText(this.settings.getMessages().getString("Popup.AllVisible")); 
		addActionListener(this);

	}

	/**
	 * This method does not write the settings, so the change is not stored.
	 */
	@Override
	public final void actionPerformed(final ActionEvent event) {
		// Only direct children are shown again; components inside a nested GroupPanel keep their
		// own visibility, since setVisible does not reach down.
		for(Component component : this.groupPanel.getComponents()) {
			component.setVisible(true);
		}
	}
}
