/*
 * On Delete, drops the custom over text color. The over swatch takes the normal swatch's current
 * color, the button's overTextColor is cleared, and the setting under keyPrefix plus OverTextColor
 * is removed; other keys do nothing.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ResetOverColorKeyListener implements KeyListener {

    private MacroButtonDialog editor;

    ResetOverColorKeyListener(MacroButtonDialog editor) {
        this.editor = editor;
    }

    public final void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_DELETE:
            this.editor.overColorField.setBackground(this.editor.normalColorField.getBackground());
            this.editor.overColorField.repaint();
            this.editor.button.overTextColor = null;
            this.editor.settings.remove(this.editor.keyPrefix + "OverTextColor");
            break;
        }
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
    }

}
