/*
 * Makes visible again the hidden side-panel child whose address equals the clicked menu item's
 * text.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

final class ShowSideComponentAction implements ActionListener {
	private JMenuItem menuItem;
	private SideGroupPanel owner;

	ShowSideComponentAction(SideGroupPanel owner, JMenuItem menuItem) {
		this.owner = owner;
		this.menuItem = menuItem;
	}

	/**
	 * Shows every child whose address equals the item text. All children must be
	 * TeldeLinComponents.
	 */
	public final void actionPerformed(ActionEvent run) {
		for (Component c : owner.getComponents()) {
			String address = ((TeldeLinComponent) c).getAddress();
			// A child whose address differs from the text is left as it is, whether visible or
			// not.
			if (address.equals(menuItem.getText())) {
				c.setVisible(true);
			}
		}
	}
}
