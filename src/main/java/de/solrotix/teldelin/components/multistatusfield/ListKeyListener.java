package de.solrotix.teldelin.components.multistatusfield;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * key listener for handling user input performed on the main list
 * 
 */
final class ListKeyListener implements KeyListener {

    /**
     * the state chain frame to act on user input
     */
    private StateFrame frame;

    /**
     * @param owner
     *            frame a specific instance of a <code>StateFrame</code> that
     *            should be handled
     */
    ListKeyListener(final StateFrame owner) {
        frame = owner;
    }

    /**
     * does nothing
     */
    public final void keyTyped(final KeyEvent e) {
        // not needed
    }

    /**
     * handle several key actions typed into the state chain list:
     * <ul>
     * <li>ENTER - load selected state data to property sheet</li>
     * <li>DELETE - remove the selected state from the chain</li>
     * <li>ESCAPE - cancel any selection in the list</li>
     * </ul>
     */
    public final void keyPressed(final KeyEvent e) {
        // getKeyCode is meaningful only in keyPressed and keyReleased; keyTyped reports an
        // undefined code for these keys.
        switch (e.getKeyCode()) {
        // VK_ENTER
            case '\n' : {
                frame.loadSelectedState();
                break;
            }
            // Escape only clears the selection. Enter and Delete then do nothing, because both
            // require a selected entry.
            case KeyEvent.VK_ESCAPE: {
                frame.list.clearSelection();
                break;
            }
            // VK_DELETE
            case 127: {
                frame.removeSelectedState();
                break;
            }
                // do nothing if other key pressed
        }
    }

    /**
     * does nothing
     */
    public final void keyReleased(final KeyEvent e) {
        // not needed
    }

}
