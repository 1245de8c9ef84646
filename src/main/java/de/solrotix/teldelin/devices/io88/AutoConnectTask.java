package de.solrotix.teldelin.devices.io88;

/**
 * Task zum zyklischen Verbinden des IO88 bei Verbindungsfehlder
 * 
 */
class AutoConnectTask extends Thread {
	private int delay;
	private IO88 device;

	public AutoConnectTask(IO88 vonDevice, int delay) {
		device = vonDevice;
		this.delay = delay;
		super.setName(device.deviceName + "AutoConnectTask");
	}

	public AutoConnectTask(IO88 vonDevice) {
		device = vonDevice;
		this.delay = device.settings.getPropertyInt(device.deviceName
				+ "_AutoConnectRepeatTime", "3") * 1000;
		super.setName(device.deviceName + "AutoConnectTask");
	}

	public void run() {
		device.logger.fine("AutoConnectTask started delay= " + this.delay);
		// Warte angegebene Zeit bis der nächste Verbindungsversuch startet
		try {
			Thread.sleep(this.delay);
			device.connect();
		} catch (InterruptedException e) {
		}
	}
} // AutoConnectTask
