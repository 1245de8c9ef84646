/*
 * Undoes the last edit of the undo manager held by settings, with the editor's updating flag
 * raised.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class UndoAction extends AbstractAction {
    private MacroButtonDialog editor;

    UndoAction(MacroButtonDialog editor) {
        super();
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent evt) {
        // The flag is set before undo, so it is already true while the edit is reverted. It is
        // cleared when nothing can be undone or when undo throws, and it stays set after a
        // successful undo.
        this.editor.updating = true;
        try {
            if (this.editor.settings.getUndoManager().canUndo()) {
                this.editor.settings.getUndoManager().undo();
            } else {
                this.editor.updating = false;
            }
        } catch (Exception canNotUndoExcepiton) {
            this.editor.updating = false;
        }
    }
}
