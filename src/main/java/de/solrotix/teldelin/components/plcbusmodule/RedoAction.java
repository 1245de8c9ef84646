/*
 * Redoes the next edit on the shared undo manager when Ctrl+Y is pressed. It sets the frame's
 * ignoreEvents first, so the frame's handlers show the redone state without recording it as a new
 * edit, and it resets the flag when nothing can be redone or redo throws.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RedoAction extends AbstractAction {
    private PlcbusPropertiesFrame editor;
    
    RedoAction(PlcbusPropertiesFrame editor) {
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent e) {
        editor.ignoreEvents = true;
        try {
            if (editor.settings.getUndoManager().canRedo()) {
                editor.settings.getUndoManager().redo();
            }
            else {
                editor.ignoreEvents = false;
            }
        } catch (Exception ex) {
            editor.ignoreEvents = false;
        }
    }
}
