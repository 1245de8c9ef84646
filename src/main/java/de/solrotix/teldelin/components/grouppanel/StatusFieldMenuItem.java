package de.solrotix.teldelin.components.grouppanel;

import de.teldelin.components.statusfield.StatusField;
import de.solrotix.utilities.config.Settings;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

/**
 * Klasse, die ein Kontextmenueeintrag zum Hinzufuegen eines Statusfelds repraesentiert.
 */
public final class StatusFieldMenuItem extends JMenuItem implements ActionListener {
	
	/**
	 * Die Einstellungen
	 */
	private Settings settings;
	
	/**
	 * Das Sprachpaket
	 */
	private ResourceBundle messages;
	
	/**
	 * Das GroupPanel, in dem das Statusfeld eingefuegt werden soll.
	 */
	private GroupPanel groupPanel;
	
	/**
	 * Konstruktor der Klasse StatusFieldMenuItem
	 * @param t GroupPanel, in dem das Statusfeld eingefuegt werden soll.
	 * @param se Settings
	 */
	public StatusFieldMenuItem(final GroupPanel t, final Settings se) {
		this.groupPanel = t;
		this.settings = se;
		this.messages = this.settings.getMessages();
		
		this.setText(this.messages.getString("Popup.StatusField")); 
		addActionListener(this);

	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		int i;
		/** Freier Name fuer die neue Komponente */
		String freeHVName = this.settings.findFreeHvName();
		
		// The name and the type (key name + "Is") are stored before the status field is created.
		this.groupPanel.addComponentAddress(freeHVName);
		this.settings.setProperty(freeHVName + "Is", "StatusField");

		StatusField statusField = new StatusField(
				this.groupPanel.getComponentPool(),
				freeHVName, this.settings);
		
		// One above the highest layer, e.g. 3 gives 4, puts the field on top; the Integer selects
		// the constraint overload of add, not the index one.
		i = this.groupPanel.highestLayer() + 1;
		this.groupPanel.add(statusField, Integer.valueOf(i));

		statusField.addMouseListener(this.settings.getComponents());
		statusField.addMouseMotionListener(this.settings.getComponents());

		statusField.init();
		
		// The click point is both saved under name + "X"/"Y" and applied, e.g. (40, 25) stores
		// X=40 and Y=25.
		Point point = this.groupPanel.getClickPoint();
		
		this.settings.setProperty(freeHVName + "X", point.x);
		this.settings.setProperty(freeHVName + "Y", point.y);
		statusField.setLocation(point.x, point.y);
		statusField.repaint();
	}
}
