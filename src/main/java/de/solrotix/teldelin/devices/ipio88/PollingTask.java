/*
 * Runs device.getStatus with the given mode on a separate thread, so the caller does not wait for
 * it.
 */
package de.solrotix.teldelin.devices.ipio88;

class PollingTask extends Thread {

	private IPIO88 device;
	private int mode;

	public PollingTask(IPIO88 device, int mode) {
		this.device = device;
		super.setName(device.deviceId + "_GetInputTask");
		this.mode = mode;
	}

	public void run() {
		device.logger.fine("GetInputTask started");
		device.getStatus(mode);
	}
}
