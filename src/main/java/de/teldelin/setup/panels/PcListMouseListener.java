/*
 * Lets a double click on the PC name list load the selected name into the owning MultiUserPanel's
 * text field.
 */
package de.teldelin.setup.panels;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class PcListMouseListener implements MouseListener {
    private MultiUserPanel owner;

    PcListMouseListener(final MultiUserPanel muPanel) {
        this.owner = muPanel;
    }
    @Override
    public final void mouseReleased(final MouseEvent evt) {
    }

    @Override
    public final void mouseExited(final MouseEvent evt) {
        
    }

    @Override
    public final void mouseEntered(final MouseEvent evt) {
        
    }

    @Override
    public final void mousePressed(final MouseEvent evt) {
    }

    @Override
    public final void mouseClicked(final MouseEvent evt) {
        // Only a click count of exactly two loads. Single clicks just select, and a rapid third
        // click reports a count of three and is ignored.
        if (evt.getClickCount() == 2) {
            owner.loadSelected();
        }
    }

}
