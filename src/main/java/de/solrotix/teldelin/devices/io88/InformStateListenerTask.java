/*
 * Delivers one StateEvent to each StateListener registered on the IO88 device, on its own thread
 * when started or inline when run is called directly. A listener that throws is logged at fine
 * level and skipped, so later listeners still get the event. An exception from the iteration
 * itself ends delivery silently.
 */
package de.solrotix.teldelin.devices.io88;

import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;

import java.util.Iterator;

/**
 * Klasse zur Benachrichtigung der StateListener
 *  
 */
class InformStateListenerTask extends Thread {
	private IO88 device;
	private StateEvent event;

	public InformStateListenerTask(IO88 vonDevice, StateEvent event) {
		this.device = vonDevice;
		this.event = event;
		super.setName(device.deviceName + ":InformStateListener_"
				+ this.event.getSource());
		device.logger.fine("function: informStateListener "	+ this.event.getSource());
	}

	public void run() {
		Iterator iterator = device.stateListeners.iterator();

		try {
			while (iterator.hasNext()) {
				StateListener listener = (StateListener) iterator.next();
				try {
					listener.statePerformed(event);
				} catch (Exception e) {
					device.logger.fine("StateListener failed for " + event.getSource() + ": " + e);
				}
			}
		} catch (Exception e) {
		}
	}
} // InformStateListenerTask
