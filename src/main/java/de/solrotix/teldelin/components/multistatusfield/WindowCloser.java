package de.solrotix.teldelin.components.multistatusfield;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * window listener that closes the StateFrame on closing through window
 * manager
 */
final class WindowCloser extends WindowAdapter {

    /**
     * the instance of this class refers to
     */
    private StateFrame frame;

    /**
     * @param owner
     *            frame a specific instance of a <code>StateFrame</code> that
     *            should be handled
     */
    WindowCloser(final StateFrame owner) {
        super();
        frame = owner;
    }

    /**
     * closing of the state dialog
     */
    public final void windowClosing(final WindowEvent e) {
        // Closing from the window manager goes through close(), so the owner's reference is
        // cleared just as with the Close button.
        frame.close();
    }
}
