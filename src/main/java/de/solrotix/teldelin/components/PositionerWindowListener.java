/*
 * Deselects the positioner's target when its window is closing, which detaches the component
 * listener and clears and disables the spinners.
 */
package de.solrotix.teldelin.components;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PositionerWindowListener extends WindowAdapter {
	
	private ComponentPositioner owner;
	
	PositionerWindowListener(ComponentPositioner owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void windowClosing(WindowEvent e) {
		owner.setActive(false);
	}
	
}
