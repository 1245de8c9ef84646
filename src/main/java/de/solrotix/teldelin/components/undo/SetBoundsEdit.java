/*
 * Undoable move or resize of a component. Undo and redo apply the old or new rectangle, then
 * revalidate so the layout picks up the change. They also mirror the four values into settings
 * under the component's address plus X, Y, Width and Height. The constructor stores the rectangles
 * by reference, so later changes to them alter what undo and redo apply.
 */
package de.solrotix.teldelin.components.undo;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.undo.AbstractUndoableEdit;

public final class SetBoundsEdit extends AbstractUndoableEdit {
    private Settings settings;

    private TeldeLinComponent component;
    private Rectangle oldBounds, newBounds;

    public SetBoundsEdit(final TeldeLinComponent component, final Rectangle oldBounds, final Rectangle newBounds, final Settings settings) {
        this.component = component;
        this.oldBounds = oldBounds;
        this.newBounds = newBounds;
        this.settings = settings;
    }

    @Override
    public void undo() {
        ((JComponent) component).setBounds(oldBounds);
        ((JComponent) component).revalidate();

        // For address A3 and old bounds (10,20,100,50), this writes A3X=10, A3Y=20, A3Width=100
        // and A3Height=50.
        settings.setProperty(component.getAddress() + "X", oldBounds.x);
        settings.setProperty(component.getAddress() + "Y", oldBounds.y);
        settings.setProperty(component.getAddress() + "Width", oldBounds.width);
        settings.setProperty(component.getAddress() + "Height", oldBounds.height);
    }

    @Override
    public void redo() {
        ((JComponent) component).setBounds(newBounds);
        ((JComponent) component).revalidate();

        settings.setProperty(component.getAddress() + "X", newBounds.x);
        settings.setProperty(component.getAddress() + "Y", newBounds.y);
        settings.setProperty(component.getAddress() + "Width", newBounds.width);
        settings.setProperty(component.getAddress() + "Height", newBounds.height);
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
        return "setBounds";
    }
}
