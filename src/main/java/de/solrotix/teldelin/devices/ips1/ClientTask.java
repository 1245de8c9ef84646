/*
 * Serves one network client of the IPS1 device on its own thread. run wraps the socket in a TCPIP
 * connection, adds itself to the device's client list and polls for input. Every received block
 * becomes one or more ClientCommandTask threads that send it to the device. The loop runs while
 * the device is connected and running is set; send and stopTask clear running. On leaving the loop
 * the task removes itself from the list and disconnects.
 */
package de.solrotix.teldelin.devices.ips1;

import de.solrotix.utilities.communication.TCPIP;

import java.net.Socket;

/**
 * <b>Titel:</b> ClientTask.class
 * <b>Beschreibung:</b> Verbindung zu einem Client im Mehrbenutzerbetrieb.
 */
class ClientTask extends Thread {
    private String clientName;
    final IPS1 device;
    private TCPIP tcp;
    private Socket socket;
    private boolean running = false;
    boolean receiving = false;

    /**
     * Konstruktor
     *
     * @param device     ips1 IPS1
     * @param clientName String
     * @param socket     Socket
     */
    public ClientTask(IPS1 device, String clientName, Socket socket) {
        this.device = device;
        this.clientName = clientName;
        this.socket = socket;
        super.setName(device.name + "Client:" + this.clientName);
    }

    /**
     * overwrite run Method
     */
    @Override
    public void run() {
        tcp = new TCPIP(socket);
        tcp.connect();
        if (!tcp.isConnect()) {
            return;
        }
        int i = 0;
        device.logger.fine("Client " + this.clientName + " connect to " + socket.getInetAddress().getHostAddress());
        if (!device.addClientTask(ClientTask.this)) {
            device.logger.fine("Client " + this.clientName + " Fehler: ClientTask not added to List");
        }
        running = true;
        while (device.connected && running) {
            try {
                // The sleep time is read from the settings on every pass, in milliseconds with
                // default 1, so a changed value takes effect without a restart.
                Thread.sleep(device.settings.getPropertyInt(device.name + "_TaskSleepTime", "1"));
            } catch (InterruptedException ie) {
            }
            // Any positive count is read at once. i keeps the count for the disconnect check
            // below.
            if ((tcp != null) && ((i = tcp.available()) > 0)) {
                byte[] inBuffer = null;
                // receiving stays true until a ClientCommandTask resets it, and during that time
                // send drops device output for this client.
                receiving = true;
                inBuffer = tcp.receive(i);
                device.logger.finest("Client " + this.clientName + " received message: " + new String(inBuffer));
                // A second byte of 13 (carriage return) marks console input. Every byte, including
                // the 13, then goes out as its own one-byte command.
                if (inBuffer.length > 1 && inBuffer[1] == 13) {
                    for (byte b : inBuffer) {
                        byte[] buffer = new byte[1];
                        buffer[0] = b;
                        new ClientCommandTask(this, buffer).start();
                        Thread.yield();
                    }
                } else {
                    new ClientCommandTask(this, inBuffer).start();
                }
            } else if (!((tcp == null) || (i >= 0 && tcp.isConnect()))) {
                break;
            }
        }
        if (!device.removeClientTask(ClientTask.this)) {
            device.logger.fine("Client " + this.clientName + " Client not removed from List");
        }
        tcp.disconnect();
    }

    /**
     * Methode um an den Client zu senden
     *
     * @param data byte[]
     */
    public final synchronized void send(byte[] data) {
        // Output is dropped, not queued, while a client command is still pending.
        if (receiving) {
            return;
        }
        // A failed send clears running, so the run loop ends on its next pass.
        if ((tcp == null) || (tcp.send(data) == false)) {
            running = false;
            device.logger.finest("ERROR: Client " + this.clientName + " send message: " + new String(data));
        } else {
            device.logger.finest("Client " + this.clientName + " send message: " + new String(data));
        }
    }

    /**
     * ClientName erfragen
     *
     * @return String
     */
    public final String getClientName() {
        return this.clientName;
    }

    /**
     * Task stoppen
     */
    public final void stopTask() {
        running = false;
    }
}
