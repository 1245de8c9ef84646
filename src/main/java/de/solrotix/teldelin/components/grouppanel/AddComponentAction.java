/*
 * Handles a click on one of the root panel's "add component" menu items by creating a component
 * from each prototype whose menu name matches the item text. For each match it takes a free
 * address from the settings, records the type and the click position there, and builds the
 * instance through the prototype. It then places the instance on top of the panel's existing
 * children at the point where the popup menu was opened.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

final class AddComponentAction implements ActionListener {
	private JMenuItem menuItem;
	private RootGroupPanel owner;

	AddComponentAction(RootGroupPanel owner, JMenuItem menuItem) {
		this.owner = owner;
		this.menuItem = menuItem;
	}

	public final void actionPerformed(ActionEvent run) {
		// Every prototype with a matching menu name is handled, so two prototypes that share a
		// name add two components.
		for (TeldeLinComponent prototype : (ArrayList<TeldeLinComponent>) owner.prototypes) {
			if (prototype.getMenuName().equals(menuItem.getText())) {
				String componentClass = prototype.getClass().getName();

				// The dots are swapped for colons first because split takes a regex, and "." there
				// would match every character; for example "a.b.Foo" becomes "a:b:Foo" and then
				// "Foo".
				String parts[] = (componentClass.replace(".", ":").split(":"));
				String componentBaseType = parts[parts.length - 1];

				// The new address is registered with the owner and given its "Is" type before the
				// instance is built and initialised.
				String address = owner.settings.findFreeHvName();
				owner.addComponentAddress(address);

				owner.settings.setProperty(address + "Is", componentBaseType);

				TeldeLinComponent instance = prototype.getInstance(owner.componentPool, address, owner.settings);
				// The Integer constraint is one above highestLayer(), so the new component sits
				// above every existing child.
				owner.add((JComponent) instance, Integer.valueOf(owner.highestLayer() + 1));

				((Component) instance).addMouseListener(owner.settings.getComponents());
				((Component) instance).addMouseMotionListener(owner.settings.getComponents());
				instance.init();
				// clickPoint is the point stored by the owner's mousePressed, which is where the
				// popup menu was opened.
				owner.settings.setProperty(address + "X", owner.clickPoint.x);
				owner.settings.setProperty(address + "Y", owner.clickPoint.y);

				((Component) instance).setLocation(owner.clickPoint.x, owner.clickPoint.y);
				((Component) instance).repaint();
			}
		}
	}
}
