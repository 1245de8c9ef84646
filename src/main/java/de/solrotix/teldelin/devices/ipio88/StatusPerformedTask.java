/*
 * Splits one status byte into eight StateEvents, one per bit from bit 0 to bit 7, with sources "1"
 * to "8". Each event is delivered in order by running InformStateListenerTask synchronously on
 * this thread.
 */
package de.solrotix.teldelin.devices.ipio88;

import de.solrotix.teldelin.interfaces.StateEvent;

class StatusPerformedTask extends Thread {

	private IPIO88 device;
	private byte s;
	private int statusNr;

	public StatusPerformedTask(IPIO88 device, int statusNr, byte s) {
		this.device = device;
		this.statusNr = statusNr;
		this.s = s;
		setName(device.deviceId + ":statusPerformed");
		device.logger.fine("function: statusPerformed");
	}

	public void run() {
		byte msk;
		msk = 1;
		StateEvent event;

		for (int i = 0; i <= 7; i++) {
			event = new StateEvent(device);
			if (statusNr == 1) {
				event.setSource("" + String.valueOf(i + 1) + "");
			} else {
				event.setSource("" + String.valueOf(i + 1) + "");
			}
			// Example: s = 0x05 sets sources "1" and "3" to true and the other six to false.
			if ((s & msk) != 0) {
				event.setState(true);
			} else {
				event.setState(false);
			}
			device.logger.fine("function: statusPerformed->informingStateListener");
			new InformStateListenerTask(device, event).run();
			msk = (byte) (msk << 1);
		}
	}
}
