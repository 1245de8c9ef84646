/*
 * Keyboard shortcuts for the event list: Escape clears the selection, Delete removes the selected
 * event and saves, and Enter loads it into the editing widgets. Other keys are ignored.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EventFrameKeyListener implements KeyListener {

	private EventFrame frame;

	EventFrameKeyListener(EventFrame frame) {
		this.frame = frame;
	}

	public final void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ESCAPE:
			this.frame.eventList.clearSelection();
			break;
		case KeyEvent.VK_DELETE:
			this.frame.removeSelectedEvent();
			break;
		case KeyEvent.VK_ENTER:
			this.frame.loadSelectedEvent();
			break;
		}
	}

	public final void keyReleased(KeyEvent e) {
	}

	public final void keyTyped(KeyEvent e) {
	}
}
