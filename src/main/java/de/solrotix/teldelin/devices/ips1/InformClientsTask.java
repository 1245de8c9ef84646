package de.solrotix.teldelin.devices.ips1;

import java.util.Arrays;
import java.util.Iterator;

/**
 * <b>Titel:</b> InformClientsTask.class
 * <b>Beschreibung:</b> Sendet eine Nachricht an alle verbundenen Clients.
 */
class InformClientsTask extends Thread {
    private IPS1 device;
    private byte[] message;
    private boolean sendToDevice;

    /**
     * Konstruktor
     *
     * @param device       ips1 IPS1
     * @param message      byte[]
     * @param sendToDevice ob die Nachricht als Client auch an das Gerät geht
     */
    public InformClientsTask(IPS1 device, byte[] message, boolean sendToDevice) {
        this.device = device;
        this.message = message;
        this.sendToDevice = sendToDevice;
        setName(this.device.name + ":informClients");
        this.device.logger.fine("function: informClients " + new String(this.message));
    }

    /**
     * overwrite run Method
     */
    public void run() {
        if (!device.master && sendToDevice) {
            if (device.comm != null) {
                if (!device.comm.send(message)) {
                    device.vacant = true;
                    device.disconnect();
                    return;
                }
            }
            device.logMessage(false, message);
        }
        if (device.clientTasks.size() <= 0) {
            return;
        }
        Iterator it = Arrays.asList(device.clientTasks.toArray()).iterator();
        try {
            while (it.hasNext()) {
                ((ClientTask) it.next()).send(message);
            }
        } catch (Exception exc) {
        }
    }
}
