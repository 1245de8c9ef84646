package de.solrotix.teldelin.components.ipcamera;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * <p>Dies ist der WindowListener fuer das Konfigurations-Fenster einer IP-Kamera.</p>
 */
final class CameraWindowListener extends WindowAdapter {

	/**
	 * <p>
	 * Das CameraSettingsFrame Objekt.
	 * </p>
	 */
	private CameraSettingsFrame frame;

	/**
	 * <p>
	 * Erzeugt ein neues CameraWindowListener Objekt.
	 * </p>
	 * 
	 * @param fr
	 *            - CameraSettingsFrame Objekt
	 */
	CameraWindowListener(CameraSettingsFrame fr) {
		super();
		frame = fr;
	}

	/**
	 * <p>
	 * Entfernt die ComponentListener des IPCamera Objekts.
	 * </p>
	 */
	public final void windowClosing(WindowEvent e) {

		if (frame.settingsSaved) {
			frame.camera.removeComponentListener(frame);
			frame.camera.resetPropertiesFrame();
		}
	}
}
