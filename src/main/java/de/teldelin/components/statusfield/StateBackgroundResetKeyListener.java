/*
 * Resets the background used while a status field's state is active on Delete: the state
 * background swatch goes back to the look-and-feel default, the component takes it only while its
 * state is active, and the saved StateBackgroundColor setting is removed.
 */
package de.teldelin.components.statusfield;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.UIManager;

final class StateBackgroundResetKeyListener implements KeyListener {

    private StatusFieldEditor statusField;

	StateBackgroundResetKeyListener(StatusFieldEditor statusField) {
		this.statusField = statusField;
	} //Constructor ends


	@Override
	public final void keyPressed(KeyEvent event) {
		switch (event.getKeyCode()) {

			case KeyEvent.VK_DELETE:
		    	try {statusField.stateBackgroundColorField.setBackground(new java.awt.Color(UIManager.getColor("TextField.inactiveBackground").getRGB()));}
		    	catch (Exception e) {try{statusField.stateBackgroundColorField.setBackground(new java.awt.Color(UIManager.getColor("Panel.background").getRGB())); } catch (Exception f) {}}

				statusField.stateBackgroundColorField.repaint();

				// The reverse of the plain background reset: while the state is inactive the
				// component shows its normal colors, so only the swatch and the setting change.
				if (statusField.component.isStateActive()) {
					statusField.component.setBackground(statusField.stateBackgroundColorField.getBackground());
				}
				
				statusField.component.repaint();
				
				statusField.settings.remove(statusField.address+"StateBackgroundColor");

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
