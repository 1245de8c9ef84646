/*
 * Resets the text color used while a status field's state is active on Delete, updating the state
 * font swatch, the component's foreground when its state is active, and removing the saved
 * StateTextColor setting.
 */
package de.teldelin.components.statusfield;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.UIManager;

final class StateForegroundResetKeyListener implements KeyListener {

    private StatusFieldEditor statusField;

	StateForegroundResetKeyListener(StatusFieldEditor statusField) {
		this.statusField = statusField;
	} //Constructor ends


    @Override
    public final void keyPressed(KeyEvent event) {
		switch (event.getKeyCode()) {

			case KeyEvent.VK_DELETE:
		    	try {statusField.stateFontColorField.setBackground(new java.awt.Color(UIManager.getColor("TextField.foreground").getRGB()));} catch (Exception e) {}

				statusField.stateFontColorField.repaint();

				if (statusField.component.isStateActive()) {
					statusField.component.setForeground(statusField.stateFontColorField.getBackground());
				}
				
				statusField.component.repaint();

				// A failed lookup above leaves the swatch unchanged, but the saved state text
				// color for this address is still removed.
				statusField.settings.remove(statusField.address+"StateTextColor");

			break;

		} //switch ends
    } //keyPressed ends

    
    @Override
    public final void keyReleased(KeyEvent event) {
    } //keyReleased ends

    
    @Override
    public final void keyTyped(KeyEvent event) {
    } //keyTyped ends

}
