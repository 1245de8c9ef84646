/*
 * Resets a status field's normal background on Delete: the editor's background swatch goes back to
 * the look-and-feel default, the edited component takes that color only while its state is
 * inactive, and the saved BackgroundColor setting under the editor's address is removed. Other
 * keys and key events do nothing.
 */
package de.teldelin.components.statusfield;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.UIManager;

final class BackgroundResetKeyListener implements KeyListener {

    private StatusFieldEditor statusField;

	BackgroundResetKeyListener(StatusFieldEditor statusField) {
		this.statusField = statusField;
	} //Constructor ends


	@Override
	public final void keyPressed(KeyEvent event) {
		switch (event.getKeyCode()) {

			case KeyEvent.VK_DELETE:
		    	// Falls back to Panel.background when the first lookup fails; if both fail, the
		    	// swatch keeps its old color and the steps below still run.
		    	try {statusField.backgroundColorField.setBackground(new java.awt.Color(UIManager.getColor("TextField.inactiveBackground").getRGB()));}
		    	catch (Exception e) {try{statusField.backgroundColorField.setBackground(new java.awt.Color(UIManager.getColor("Panel.background").getRGB()));} catch (Exception f) {}}

		    	statusField.backgroundColorField.repaint();

				if (!statusField.component.isStateActive()) {
					statusField.component.setBackground(statusField.backgroundColorField.getBackground());
				}

				statusField.component.repaint();

				statusField.settings.remove(statusField.address+"BackgroundColor");

			break;
		} //switch ends
	} //keyPressed ends

    
	@Override
	public final void keyReleased(KeyEvent event) {
	} //keyReleased ends


	@Override
	public final void keyTyped(KeyEvent event) {
	} //keyTyped ends


} //Class ends
