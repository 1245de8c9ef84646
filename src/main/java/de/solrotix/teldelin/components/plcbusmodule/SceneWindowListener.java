package de.solrotix.teldelin.components.plcbusmodule;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window listener for the scene editor.
 *
 */
final class SceneWindowListener
		extends WindowAdapter {
	
	private SceneEditorFrame frame;
	
	/**
	 * Creates a window listener for the specified scene editor.
	 * @param frame The scene editor that will be controlled by this listener.
	 */
	SceneWindowListener(SceneEditorFrame frame) {
		this.frame = frame;
	}
	
	/**
	 * Sends the close box through closeWindow, so it disposes the frame and notifies the module
	 * just like the Close button.
	 */
	@Override
	public final void windowClosing(WindowEvent e) {
		frame.closeWindow();
	}
}
