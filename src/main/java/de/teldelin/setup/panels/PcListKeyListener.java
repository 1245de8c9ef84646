/*
 * Gives the PC name list keyboard shortcuts by forwarding key presses to its owning
 * MultiUserPanel.
 */
package de.teldelin.setup.panels;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class PcListKeyListener implements KeyListener {
    private MultiUserPanel owner;

    PcListKeyListener(final MultiUserPanel muPanel) {
        this.owner = muPanel;
    }

    @Override
    public final void keyPressed(final KeyEvent evt) {
        // Acts on key press: Enter loads the selected name into the text field, Delete removes it
        // and Escape clears the selection. Other keys are ignored.
        switch (evt.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            owner.loadSelected();
            break;

        case KeyEvent.VK_DELETE:
            owner.removeSelected();
            break;
        
        case KeyEvent.VK_ESCAPE:
            owner.pcList.clearSelection();
            break;
            
        default:
            break;
        }

    }

    @Override
    public final void keyReleased(final KeyEvent e) {
    }

    @Override
    public final void keyTyped(final KeyEvent e) {
    }
}
