/*
 * Detaches the properties frame from its module when the window is closing, but only while the
 * frame's listenersAttached flag is set: it calls clearPropertiesFrame and unregisters the frame
 * as component listener and as "name" listener.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class EditorWindowAdapter extends WindowAdapter {
    private PlcbusPropertiesFrame editor;

    EditorWindowAdapter(PlcbusPropertiesFrame editor) {
        this.editor = editor;
    }

    public final void windowClosing(WindowEvent e) {
        if (editor.listenersAttached) {
            editor.module.clearPropertiesFrame();
            editor.module.removeComponentListener(editor);
            editor.module.removePropertyChangeListener("name", editor);
            editor.module.clearPropertiesFrame();
        }
    }
}
