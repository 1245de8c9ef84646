/*
 * Undoable rename. Undo and redo call setName with the stored old or new name, and unlike the
 * other edits here they write nothing to settings themselves.
 */
package de.solrotix.teldelin.components.undo;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;

import javax.swing.undo.AbstractUndoableEdit;

public final class SetNameEdit extends AbstractUndoableEdit {
    private TeldeLinComponent component;
    private String oldName, newName;

    public SetNameEdit(final TeldeLinComponent component, final String oldName, final String newName) {
        this.component = component;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void undo() {
        component.setName(oldName);
    }

    @Override
    public void redo() {
        component.setName(newName);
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
        return "setName";
    }
}
