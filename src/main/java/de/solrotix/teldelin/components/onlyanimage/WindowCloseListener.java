package de.solrotix.teldelin.components.onlyanimage;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * If the window is close, the OnlyAnImageDialog reference of the component
 * become null to allow Garbage Collector to remove the configuration window.
 * 
 */
final class WindowCloseListener extends WindowAdapter {

	/**
	 * The configuration dialog of the OnlyAnImage.
	 * 
	 */
	private OnlyAnImageDialog aiDialog;

	/**
	 * Standard constructor
	 * 
	 */
	WindowCloseListener(OnlyAnImageDialog aiDialog) {
		this.aiDialog = aiDialog;
	}

	/**
	 * Deletes the OnlyAnImageDialog Reference in the OnlyAnImage, to allow the
	 * Garbage Collector to remove the configuration dialog.
	 * 
	 * @param we
	 *            Window Event
	 */
	public final void windowClosing(WindowEvent we) {
		// Only when the image text was not edited. Detaching the listener and resetting the frame
		// makes the next Properties build a new dialog.
		if (this.aiDialog.canClose) {
			this.aiDialog.component.removeComponentListener(aiDialog);
			this.aiDialog.component.resetFrame();
		}
	}
}
