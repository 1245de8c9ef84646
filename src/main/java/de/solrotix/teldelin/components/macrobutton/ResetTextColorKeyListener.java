/*
 * On Delete, applies the default text color to both the swatch and the button at once. It then
 * clears buttonTextColor, repaints, and removes the setting under keyPrefix plus ButtonTextColor.
 */
package de.solrotix.teldelin.components.macrobutton;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.UIManager;

final class ResetTextColorKeyListener implements KeyListener {

    private MacroButtonDialog editor;

    ResetTextColorKeyListener(MacroButtonDialog editor) {
        this.editor = editor;
    }

    public final void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_DELETE:
            // A fresh JButton's foreground is the fallback. The UIManager value Button.foreground
            // replaces it when present; a missing entry makes getRGB throw, which keeps the
            // fallback.
            Color defaultColor = new JButton().getForeground();
            try {
                defaultColor = new Color(UIManager.getColor("Button.foreground").getRGB());
            } catch (Exception exception) {
            }
            this.editor.normalColorField.setBackground(defaultColor);
            this.editor.normalColorField.repaint();
            this.editor.button.setForeground(defaultColor);
            this.editor.button.buttonTextColor = null;
            this.editor.button.repaint();
            this.editor.settings.remove(this.editor.keyPrefix + "ButtonTextColor");
            break;
        }
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
    }
}
