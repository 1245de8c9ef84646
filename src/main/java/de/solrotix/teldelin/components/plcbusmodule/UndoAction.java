/*
 * Undoes the last edit on the shared undo manager when Ctrl+Z is pressed. It sets the frame's
 * ignoreEvents first, so the frame's handlers show the restored state without recording it as a
 * new edit, and it resets the flag when nothing can be undone or undo throws.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UndoAction extends AbstractAction {
    private PlcbusPropertiesFrame editor;

    UndoAction(PlcbusPropertiesFrame editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e) {
        editor.ignoreEvents = true;
        try {
            if (editor.settings.getUndoManager().canUndo()) {
                editor.settings.getUndoManager().undo();
            }
            else {
                editor.ignoreEvents = false;
            }
        } catch (Exception ex) {
            editor.ignoreEvents = false;
        }
    }
}
