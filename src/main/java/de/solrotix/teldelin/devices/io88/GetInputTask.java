package de.solrotix.teldelin.devices.io88;

/**
 * Task zur Statusanfrage am IO88
 */
class GetInputTask extends Thread {
	private IO88 device;
	
	public GetInputTask(IO88 vonDevice) {
		device = vonDevice;
		super.setName(device.deviceName + "_GetInputTask");
	}
	
	public void run() {
		device.logger.fine("GetInputTask started");		
		// Frage Eingänge ab
		device.getStatus(1);
	}		
} // Get Input Task
