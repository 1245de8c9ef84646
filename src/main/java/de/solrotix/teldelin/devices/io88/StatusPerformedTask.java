/*
 * Spreads one status byte over eight port events, lowest bit first: bit i becomes source
 * "I<i+1>ON" for direction 1, otherwise "O<i+1>ON", with state true when the bit is set. Example:
 * 0x05 with direction 2 sets O1ON and O3ON true and the other six false. Each event is delivered
 * synchronously through InformStateListenerTask.run.
 */
package de.solrotix.teldelin.devices.io88;

import de.solrotix.teldelin.interfaces.StateEvent;

/**
 * Klasse zum Abarbeiten von Status Meldungen
 * 
 */
class StatusPerformedTask extends Thread {
	private IO88 device;
	private byte states;
	private int direction;

	public StatusPerformedTask(IO88 vonDevice, int direction, byte states) {
		this.device = vonDevice;
		this.direction = direction;
		this.states = states;
		super.setName(vonDevice.deviceName + ":statusPerformed");
		vonDevice.logger.fine("function: statusPerformed");
	}

	public void run() {
		byte bit = 0x01;
		StateEvent event;

		for (int i = 0; i <= 7; ++i) {
			event = new StateEvent(device);
			if (direction == 1)	event.setSource("I"	+ String.valueOf(i + 1)	+ "ON");
			else
				event.setSource("O" + String.valueOf(i + 1) + "ON");
			if ((states & bit) != 0) {
				event.setState(true);
			} else {
				event.setState(false);
			}
			// Informiere Listener über geänderten Status
			device.logger.fine("function: statusPerformed->informingStateListener");
			(new InformStateListenerTask(device, event)).run();
			bit <<= 1;
		}
	}
} // StatusPerformedTask
