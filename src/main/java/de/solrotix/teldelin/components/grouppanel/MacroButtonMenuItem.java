package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.components.macrobutton.MacroButton;
import de.solrotix.utilities.config.Settings;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

/**
 * Klasse, die ein Kontextmenueeintrag zum Hinzufuegen eines Makrobuttons repraesentiert.
 */
public final class MacroButtonMenuItem extends JMenuItem implements ActionListener {
	
	/**
	 * Die Einstellungen
	 */
	private Settings settings;
	
	/**
	 * Das Sprachpaket
	 */
	private ResourceBundle messages;
	
	/**
	 * Das GroupPanel, in dem der Makrobutton eingefuegt werden soll.
	 */
	private GroupPanel groupPanel;
	
	/**
	 * Konstruktor der Klasse MacroButtonMenuItem
	 * @param t GroupPanel, in dem der Makrobutton eingefuegt werden soll
	 * @param se Settings
	 */
	public MacroButtonMenuItem(final GroupPanel t, final Settings se) {
		this.groupPanel = t;
		this.settings = se;
		this.messages = this.settings.getMessages();
		
		this.setText(this.messages.getString("Popup.MacroButton")); 
		addActionListener(this);

	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		int i;
		/** Freier Name fuer die neue Komponente */
		String freeHVName = this.settings.findFreeHvName();
		
		// The name and the type (key name + "Is") are stored before the macro button is created.
		this.groupPanel.addComponentAddress(freeHVName);
		this.settings.setProperty(freeHVName + "Is", "MacroButton");

		MacroButton macroButton = new MacroButton(
				this.groupPanel.getComponentPool(),
				freeHVName, this.settings);
		
		// One above the highest layer, e.g. 3 gives 4, puts the button on top; the Integer selects
		// the constraint overload of add, not the index one.
		i = this.groupPanel.highestLayer() + 1;
		this.groupPanel.add(macroButton, Integer.valueOf(i));

		macroButton.addMouseListener(this.settings.getComponents());
		macroButton.addMouseMotionListener(this.settings.getComponents());

		macroButton.init();
		
		// The click point is both saved under name + "X"/"Y" and applied, e.g. (40, 25) stores
		// X=40 and Y=25.
		Point point = this.groupPanel.getClickPoint();
		
		this.settings.setProperty(freeHVName + "X", point.x);
		this.settings.setProperty(freeHVName + "Y", point.y);
		macroButton.setLocation(point.x, point.y);
		macroButton.repaint();
	}
}
