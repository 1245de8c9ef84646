package de.solrotix.teldelin.components.basicslider;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Calls the close()-method from {@link ValueFrame} when the
 * {@link ValueFrame} is closing.
 */
@SuppressWarnings({ "serial" })
final class ValueFrameCloseListener extends WindowAdapter {
	// ////////////////////////////////////////////////
	// Section: Variables
	// ////////////////////////////////////////////////

	private ValueFrame frame;

	// //////////////////////////////////////////////////
	// Section: Constructors
	// //////////////////////////////////////////////////

	ValueFrameCloseListener(ValueFrame frame) {
		// The frame is kept so that windowClosing can call its close().
		super();
		this.frame = frame;
	}

	// ////////////////////////////////////////////////
	// Section: Methods
	// ////////////////////////////////////////////////

	public final void windowClosing(WindowEvent we) {
		// Routes the window's own close through ValueFrame.close(), so the slider's reference is
		// cleared just as it is with the close button.
		frame.close();
	}
}
