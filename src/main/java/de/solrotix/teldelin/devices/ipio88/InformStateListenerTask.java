/*
 * Delivers one StateEvent to each StateListener of the IPIO88 device, on a new thread or inline
 * when run is called directly. Each listener call is guarded on its own, so a failing listener is
 * logged and the rest still receive the event. Errors from the iteration itself end delivery
 * silently.
 */
package de.solrotix.teldelin.devices.ipio88;

import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;

import java.util.Iterator;

class InformStateListenerTask extends Thread {

	private StateEvent event;
	private IPIO88 device;

	public InformStateListenerTask(IPIO88 device, StateEvent event) {
		this.device = device;
		this.event = event;
		setName(device.deviceId + ":InformStateListener_" + event.getSource());
		device.logger.fine("function: informStateListener "
				+ this.event.getSource());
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
}
