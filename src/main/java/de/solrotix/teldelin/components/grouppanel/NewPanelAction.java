/*
 * Creates a new root panel when its menu item is clicked. It takes a free address, marks it as
 * "RootPanel", adds the panel to TeldeLinPanel's card panel under that address and initialises it.
 * The address is then appended to the comma-separated "HVSingleComponents" list, and the new card
 * is shown.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.TeldeLinPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

final class NewPanelAction implements ActionListener {
	private RootGroupPanel panel;

	NewPanelAction(RootGroupPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent run) {
		String add = panel.settings.findFreeHvName();
		panel.settings.setProperty(add + "Is", "RootPanel");
		// The new panel shares the prototype list, component pool and settings of the panel whose
		// menu was used.
		RootGroupPanel rootpanel = new RootGroupPanel(panel.prototypes, panel.componentPool, add, panel.settings);
		JPanel cards = ((TeldeLinPanel) panel.settings.getComponent()).getCardPanel();
		cards.add(rootpanel, add);
		rootpanel.init();
		panel.settings.remove(add + "Visible");

		String list;
		// "NULL" is the default for a missing key, so the first panel stores only its own address;
		// with "A" already stored and new address "B" the list becomes "A,B".
		if ((list = panel.settings.getProperty("HVSingleComponents", "NULL")).equals("NULL")) {
			panel.settings.setProperty("HVSingleComponents", add);
		} else {
			panel.settings.setProperty("HVSingleComponents", list + "," + add);
		}

		((TeldeLinPanel) panel.settings.getComponent()).showCard(add);
	}
}
