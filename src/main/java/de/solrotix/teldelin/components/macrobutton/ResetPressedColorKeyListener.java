/*
 * On Delete, drops the custom pressed text color. The pressed swatch copies the over swatch's
 * current color, so resetting over first and then pressed leaves both swatches on the normal
 * color. It also clears pressedTextColor and removes keyPrefix plus PressedTextColor.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ResetPressedColorKeyListener implements KeyListener {

    private MacroButtonDialog editor;

    ResetPressedColorKeyListener(MacroButtonDialog editor) {
        this.editor = editor;
    }

    public final void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_DELETE:
            this.editor.pressedColorField.setBackground(this.editor.overColorField.getBackground());
            this.editor.pressedColorField.repaint();
            this.editor.button.pressedTextColor = null;
            this.editor.settings.remove(this.editor.keyPrefix + "PressedTextColor");
            break;
        }
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
    }
}
