package de.solrotix.teldelin.devices.io88;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Klasse zum Informieren der Clients über Statusänderungen
 * 
 */
class InformClientsTask extends Thread {
	private IO88 device;
	private byte[] message;
	private boolean sendToPort;

	public InformClientsTask(IO88 vonDevice, byte[] message, boolean sendToPort) {
		this.device = vonDevice;
		this.message = message;
		this.sendToPort = sendToPort;
		super.setName(device.deviceName + ":informClients");
		device.logger.fine("function: informClients "	+ new String(this.message));
	}

	public void run() {
		Iterator iterator;

		/* Wenn Slave melde Änderung an Master */
		if (!device.master && sendToPort) {
			// Sende Wert an den I/O com
			if (device.comm != null) {
				if (!device.comm.send(message)) {
					device.vacant = true; // setze auf empfangbereit
					device.disconnect();
					return;
				}
			}
			device.logMessage(false, message);
		}

		// informiere verbleibende Clients
		if (device.clientTasks.size() <= 0)	return;

		iterator = Arrays.asList(device.clientTasks.toArray()).iterator();
		try {
			while (iterator.hasNext())
				((ClientTask) iterator.next()).send(message);
		} catch (Exception e) {
		}
	}

} // InformClientsTask
