/*
 * Waits on its own thread, then calls connect on the IPIO88 device. An interrupt during the wait
 * ends the task without connecting.
 */
package de.solrotix.teldelin.devices.ipio88;

class AutoConnectTask extends Thread {

	private IPIO88 device;
	private int sleepTime;

	public AutoConnectTask(IPIO88 device, int second) {
		this.device = device;
		this.sleepTime = 0;
		super.setName(device.deviceId + "AutoConnectTask");
	}

	public AutoConnectTask(IPIO88 device) {
		this.device = device;
		// The repeat time is stored in seconds (default 3) and turned into milliseconds, so 3
		// gives 3000.
		this.sleepTime = device.settings.getPropertyInt(device.deviceId
				+ "_AutoConnectRepeatTime", "3") * 1000;
		super.setName(device.deviceId + "AutoConnectTask");
	}

	public void run() {
		device.logger.fine("AutoConnectTask started " + "delay= " + sleepTime);
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException ex) {
			return;
		}
		device.connect();
	}
}
