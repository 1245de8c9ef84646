/*
 * Undoable change of a side panel's width. Undo and redo set the preferred size to the old or new
 * Dimension and revalidate so the parent layout recomputes. In settings they store only that
 * size's width, under the component's address plus "Width". The Dimension's height reaches the
 * component but not the settings.
 */
package de.solrotix.teldelin.components.undo;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.undo.AbstractUndoableEdit;

public final class SetSidePanelWidthEdit extends AbstractUndoableEdit {
    private Settings settings;

    private TeldeLinComponent component;
    private Dimension oldSize, newSize;

    public SetSidePanelWidthEdit(final TeldeLinComponent component, final Dimension oldSize, final Dimension newSize, final Settings settings) {
        this.component = component;
        this.oldSize = oldSize;
        this.newSize = newSize;
        this.settings = settings;
    }

    @Override
    public void undo() {
        ((JComponent) component).setPreferredSize(oldSize);
        ((JComponent) component).revalidate();
        // For example, an old size of 200x400 on address P1 writes P1Width=200.
        settings.setProperty(component.getAddress() + "Width", oldSize.width);
    }

    @Override
    public void redo() {
        ((JComponent) component).setPreferredSize(newSize);
        ((JComponent) component).revalidate();
        settings.setProperty(component.getAddress() + "Width", newSize.width);
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public boolean canRedo() {
        return true;
    }

    @Override
    public String getPresentationName() {
        return "setSidePanelWidth";
    }
}
