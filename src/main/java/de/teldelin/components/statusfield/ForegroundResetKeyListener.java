/*
 * Resets a status field's normal text color on Delete: the font swatch shows the look-and-feel
 * text field foreground, the component adopts it only while its state is inactive, and the saved
 * TextColor setting is removed.
 */
package de.teldelin.components.statusfield;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.UIManager;

final class ForegroundResetKeyListener implements KeyListener {

    private StatusFieldEditor statusField;

    ForegroundResetKeyListener(StatusFieldEditor statusField) {
        this.statusField = statusField;
    } //Constructor ends

    @Override
    public final void keyPressed(KeyEvent event) {
        switch (event.getKeyCode()) {

            case KeyEvent.VK_DELETE:
                try {
                    // The swatch's background, not its foreground, holds the chosen text color,
                    // which is why it is read back with getBackground below; if the lookup fails
                    // there is no fallback and the old color stays.
                    statusField.fontColorField.setBackground(new java.awt.Color(UIManager.getColor("TextField.foreground").getRGB()));
                } catch (Exception e) {
                }

                statusField.fontColorField.repaint();

                if (!statusField.component.isStateActive()) {
                	statusField.component.setForeground(statusField.fontColorField.getBackground());
                }

                statusField.component.repaint();

                statusField.settings.remove(statusField.address+"TextColor");

                break;

            default:
        }
    } //keyPressed ends


    @Override
    public final void keyReleased(KeyEvent event) {
    } //keyReleased ends


    @Override
    public final void keyTyped(KeyEvent event) {
    } //keyTyped ends

}
