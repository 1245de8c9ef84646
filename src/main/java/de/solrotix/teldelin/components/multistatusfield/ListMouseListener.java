package de.solrotix.teldelin.components.multistatusfield;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * mouse listener for the main list of the dialog
 */
final class ListMouseListener implements MouseListener {

    /**
     * the instance of this class refers to
     */
    private StateFrame frame;

    /**
     * @param owner
     *            frame a specific instance of a <code>StateFrame</code> that
     *            should be handled
     */
    ListMouseListener(final StateFrame owner) {

        frame = owner;
    }

    /**
     * loads the selected state on double click
     */
    public final void mouseClicked(final MouseEvent e) {
        // Exactly two clicks are needed; a triple click does not load again. The first click has
        // already selected the entry under the pointer.
        if (e.getClickCount() == 2) {
            frame.loadSelectedState();
        }
    }

    /**
     * does nothing
     */
    public final void mousePressed(final MouseEvent e) {
        // not needed
    }

    /**
     * does nothing
     */
    public final void mouseReleased(final MouseEvent e) {
        // not needed
    }

    /**
     * does nothing
     */
    public final void mouseEntered(final MouseEvent e) {
        // not needed
    }

    /**
     * does nothing
     */
    public final void mouseExited(final MouseEvent e) {
        // not needed
    }

}
