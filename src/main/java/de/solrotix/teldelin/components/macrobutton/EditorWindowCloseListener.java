/*
 * Runs when the editor window is closing, and only if the editor's dirty flag is set. It then
 * detaches the editor from its button's component and property-change events and calls the
 * button's clearEventFrame.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class EditorWindowCloseListener extends WindowAdapter {

    private MacroButtonDialog editor;

    EditorWindowCloseListener(MacroButtonDialog editor) {
        this.editor = editor;
    }

    public final void windowClosing(WindowEvent e) {
        if (this.editor.dirty) {
            this.editor.button.removeComponentListener(this.editor);
            this.editor.button.removePropertyChangeListener(this.editor);
            this.editor.button.clearEventFrame();
        }
    }
}
