package de.solrotix.teldelin.components.ipcamera;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Tells the camera when the user closes a record settings frame.
 */
final class WindowCloseHandler extends WindowAdapter {

    /**
     * The record settings frame this handler belongs to.
     */
    private RecordSettingsFrame owner;

    /**
     * The constructor of the WindowCloseHandler class.
     */
    WindowCloseHandler(RecordSettingsFrame owner) {
        this.owner = owner;
    }

    /**
     * Clears the record settings frame of the camera object.
     *
     * @param e the event to be processed
     */
    @Override
    public final void windowClosing(WindowEvent e) {
        // Runs only on a close request from the window, before DISPOSE_ON_CLOSE disposes the
        // frame; calling dispose() directly skips it.
        owner.camera.recordFrame = null;
    }
}
