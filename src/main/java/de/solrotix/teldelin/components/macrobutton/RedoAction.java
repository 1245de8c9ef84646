/*
 * Redoes the next edit of the undo manager held by settings, with the editor's updating flag
 * raised.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
final class RedoAction extends AbstractAction {
    private MacroButtonDialog editor;

    RedoAction(MacroButtonDialog editor) {
        super();
        this.editor = editor;
    }

    public final void actionPerformed(ActionEvent evt) {
        // The flag is set before redo, so it is already true while the edit is applied again. It
        // is cleared when nothing can be redone or when redo throws, and it stays set after a
        // successful redo.
        this.editor.updating = true;
        try {
            if (this.editor.settings.getUndoManager().canRedo()) {
                this.editor.settings.getUndoManager().redo();
            } else {
                this.editor.updating = false;
            }
        } catch (Exception canNotRedoExcepiton) {
            this.editor.updating = false;
        }
    }
}
