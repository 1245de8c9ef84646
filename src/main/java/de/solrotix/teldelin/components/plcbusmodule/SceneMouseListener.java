package de.solrotix.teldelin.components.plcbusmodule;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A mouse listener for the scene list.
 *
 */
final class SceneMouseListener
		implements MouseListener {
	
	private SceneEditorFrame frame;
	
	SceneMouseListener(SceneEditorFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public final void mouseReleased(MouseEvent e) {
		// unused
	}
	
	@Override
	public final void mouseExited(MouseEvent e) {
		// unused
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		// unused
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// unused
	}

	/**
	 * Only an exact double click loads the scene. Single clicks are left to the list's own
	 * selection handling, and a triple click (count 3) does nothing.
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) { // double click?
			frame.loadSelectedScene();  // load the selected scene into the input boxes
		}
	}

}
