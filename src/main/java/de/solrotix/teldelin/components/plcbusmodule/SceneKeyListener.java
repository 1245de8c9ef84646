/*
 * Maps keys pressed on the scene list to frame actions. Enter loads the selected entry into the
 * input boxes, and Delete removes it and saves. Escape clears the selection, so a following
 * Replace appends rather than overwrites.
 */
package de.solrotix.teldelin.components.plcbusmodule;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A key listener for the scene list.
 *
 */
final class SceneKeyListener
		implements KeyListener {
	
	private SceneEditorFrame frame;
	
	SceneKeyListener(SceneEditorFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void keyPressed(KeyEvent e) {
		switch(e.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				frame.loadSelectedScene();
				break;
			case KeyEvent.VK_DELETE:
				frame.deleteSelectedScene();
				break;
			case KeyEvent.VK_ESCAPE:
				frame.sceneList.clearSelection();
		}
	}

	@Override
	public final void keyReleased(KeyEvent e) {
		// unused
	}

	@Override
	public final void keyTyped(KeyEvent e) {
		// unused
	}

}
