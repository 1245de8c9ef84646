/*
 * Delete-key handler for the dialog's read-only color field. It repaints the field in the
 * look-and-feel panel color, clears the group panel's background paint and removes the stored
 * BackgroundColor key, so the panel falls back to its default.
 */
package de.solrotix.teldelin.components.grouppanel;

import java.awt.Color;
import java.awt.Paint;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.UIManager;

/** {@link java.awt.event.KeyListener} for the color text field */
final class ColorResetKeyListener implements KeyListener {
	private GroupPanelDialog dialog;

	ColorResetKeyListener(GroupPanelDialog groupPanelDialog) {
		dialog = groupPanelDialog;
	}
	
	@Override
	public final void keyPressed(KeyEvent e) {
		switch(e.getKeyCode()) {
			case KeyEvent.VK_DELETE :
				try {
					// If "Panel.background" is undefined, getRGB throws and the field keeps its
					// color, but the reset below still runs.
					dialog.colorField.setBackground(new Color(UIManager.getColor("Panel.background").getRGB()));
				} catch (Exception exception) {
				}
				dialog.colorField.repaint();

				dialog.groupPanel.setBackgroundPaint((Paint)null);
				dialog.settings.remove(dialog.propertyPrefix + "BackgroundColor");
				break;
		}
	}

	@Override
	public final void keyReleased(KeyEvent arg0) {
	}

	@Override
	public final void keyTyped(KeyEvent arg0) {
	}
}
