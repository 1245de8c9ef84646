/*
 * Sends the window's close box through EventFrame.close, so it disposes the frame just as the
 * close button does.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class EventFrameWindowListener extends WindowAdapter {

	private EventFrame frame;

	EventFrameWindowListener(EventFrame frame) {
		this.frame = frame;
	}

	public final void windowClosing(WindowEvent e) {
		this.frame.close();
	}

}
