/*
 * Routes the window's close button through TimerFrame.close, the same path the frame's own close
 * button uses.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {

	private TimerFrame frame;

	WindowCloseListener(final TimerFrame frame) {
		super();
		this.frame = frame;
	}

	@Override
	public final void windowClosing(final WindowEvent e) {
		frame.close();
	}

}
