/*
 * On Delete, resets the disabled text color. The swatch gets a look-and-feel color, the button's
 * disabledTextColor is cleared, and the setting under keyPrefix plus DisabledTextColor is removed;
 * other keys do nothing.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.UIManager;

final class ResetDisabledColorKeyListener implements KeyListener {

    private MacroButtonDialog editor;

    ResetDisabledColorKeyListener(MacroButtonDialog editor) {
        this.editor = editor;
    }

    public final void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_DELETE:
            try {
                // For a missing UIManager entry, getColor returns null and getRGB then throws,
                // which falls back to Button.foreground. If that also fails, the swatch keeps its
                // color. new Color(int) makes a plain opaque copy.
                this.editor.disabledColorField.setBackground(
                        new Color(UIManager.getColor("Button.disabledText").getRGB()));
            } catch (Exception exception) {
                try {
                    this.editor.disabledColorField.setBackground(
                            new Color(UIManager.getColor("Button.foreground").getRGB()));
                } catch (Exception ee) {
                }
            }
            this.editor.disabledColorField.repaint();
            this.editor.button.disabledTextColor = null;
            this.editor.settings.remove(this.editor.keyPrefix + "DisabledTextColor");
            break;
        }
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
    }
}
