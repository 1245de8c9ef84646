package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.utilities.config.Settings;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

/**
 * Klasse, die ein Kontextmenueeintrag zum Hinzufuegen eines Gruppenpanels repraesentiert.
 */
public final class GroupPanelMenuItem extends JMenuItem implements ActionListener {
	
	/**
	 * Die Einstellungen
	 */
	private Settings settings;
	
	/**
	 * Das Sprachpaket
	 */
	private ResourceBundle messages;
	
	/**
	 * Das GroupPanel, in dem die Komponente eingefuegt werden soll.
	 */
	private GroupPanel groupPanel;
	
	/**
	 * Konstruktor der Klasse GroupPanelMenuItem
	 * @param t GroupPanel, in dem die Komponente eingefuegt werden soll
	 * @param se Settings
	 */
	public GroupPanelMenuItem(final GroupPanel t, final Settings se) {
		this.groupPanel = t;
		this.settings = se;
		this.messages = this.settings.getMessages();
		
		this.setText(this.messages.getString("Popup.GroupPanel")); 
		addActionListener(this);
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		int i;
		/** Freier Name fuer die neue Komponente */
		String freeHVName = this.settings.findFreeHvName();
		
		// The name and the type (key name + "Is") are stored before the panel is created.
		this.groupPanel.addComponentAddress(freeHVName);
		this.settings.setProperty(freeHVName + "Is", "GroupPanel");
		
		GroupPanel panel = new GroupPanel(this.groupPanel.getPrototypes(), this.groupPanel.getComponentPool(),
				freeHVName, this.settings);
		
		// One above the highest layer, e.g. 3 gives 4, puts it on top; the Integer selects the
		// constraint overload of add, not the index one.
		i = this.groupPanel.highestLayer() + 1;
		this.groupPanel.add(panel, Integer.valueOf(i));
		panel.addMouseListener(this.settings.getComponents());
		panel.addMouseMotionListener(this.settings.getComponents());

		panel.init();
		
		// The click point is both saved under name + "X"/"Y" and applied, e.g. (40, 25) stores
		// X=40 and Y=25.
		Point point = this.groupPanel.getClickPoint();
		
		this.settings.setProperty(freeHVName + "X", point.x);
		this.settings.setProperty(freeHVName + "Y", point.y);
		panel.setLocation(point.x, point.y);
		panel.repaint();
	}
}
