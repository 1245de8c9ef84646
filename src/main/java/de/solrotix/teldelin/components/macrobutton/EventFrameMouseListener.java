/*
 * Loads the selected event into the editing widgets on a double click in the list. Because the
 * count must equal exactly 2, triple clicks do nothing; all other mouse events are ignored.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class EventFrameMouseListener implements MouseListener {

	private EventFrame frame;

	EventFrameMouseListener(EventFrame frame) {
		this.frame = frame;
	}

	public final void mouseReleased(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			this.frame.loadSelectedEvent();
		}
	}
}
