/*
 * Passes one message on from a background thread. If no login is required and sendToDevice is set,
 * the message goes to the device connection first; a failed send frees and disconnects the device
 * and ends the task. Otherwise each registered client then gets it.
 */
package de.solrotix.teldelin.devices.ipio88;

import java.util.Arrays;
import java.util.Iterator;

class InformClientsTask extends Thread {

	private byte[] message;
	private IPIO88 device;
	private boolean sendToDevice;

	public InformClientsTask(IPIO88 device, byte[] message,
			boolean sendToDevice) {
		this.device = device;
		this.message = message;
		this.sendToDevice = sendToDevice;
		setName(device.deviceId + ":informClients");
		device.logger.fine("function: informClients "
				+ new String(this.message));

	}

	public void run() {
		if (device.loginRequired == false && sendToDevice == true) {
			if (device.comm != null && !device.comm.send(this.message)) {
				device.vacant = true;
				device.disconnect();
				return;
			}
			device.logMessage(false, this.message);
		}

		if (device.clientTasks.size() <= 0) {
			return;
		}

		// Iterating over a copied array keeps clients added or removed meanwhile from disturbing
		// this loop.
		Iterator iterator = Arrays.asList(device.clientTasks.toArray()).iterator();
		try {
			while (iterator.hasNext()) {
				((ClientTask) iterator.next()).sendMessage(this.message);
			}
		} catch (Exception e) {
		}
	}
}
