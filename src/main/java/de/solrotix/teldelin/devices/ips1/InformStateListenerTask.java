/*
 * Delivers one StateEvent to every StateListener registered on the IPS1 device. This happens on a
 * new thread when started, or on the caller's thread when run is called directly.
 */
package de.solrotix.teldelin.devices.ips1;

import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;

import java.util.Iterator;

/**
 * <b>Titel:</b> InformStateListenerTask.class
 * <b>Beschreibung:</b> Benachrichtigt alle StateListener.
 */
class InformStateListenerTask extends Thread {
    private IPS1 device;
    private StateEvent event;

    /**
     * Konstruktor
     *
     * @param device ips1 IPS1
     * @param event  StateEvent
     */
    public InformStateListenerTask(IPS1 device, StateEvent event) {
        this.device = device;
        this.event = event;
        // The thread name joins the device name and the event source; a source "3" gives the
        // device name followed by ":InformStateListener_3".
        setName(this.device.name + ":InformStateListener_" + this.event.getSource());
        this.device.logger.fine("function: informStateListener " + this.event.getSource());
    }

    /**
     * overwrite run Method
     */
    public void run() {
        Iterator it = device.stateListeners.iterator();
        try {
            while (it.hasNext()) {
                StateListener listener = (StateListener) it.next();
                try {
                    // Each call is guarded on its own, so a listener that throws is logged at fine
                    // level and the remaining listeners still get the event. An exception from the
                    // iterator itself is swallowed and ends delivery.
                    listener.statePerformed(event);
                } catch (Exception e) {
                    device.logger.fine("StateListener failed for " + event.getSource() + ": " + e);
                }
            }
        } catch (Exception exc) {
        }
    }
}
