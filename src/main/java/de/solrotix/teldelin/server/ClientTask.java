package de.solrotix.teldelin.server;

import de.solrotix.utilities.communication.TCPIP;

import java.io.IOException;
import java.net.Socket;

/**
 * The ClientTask class interprets the commands issued by
 * a client and passes them on to the devices.
 *
 */
final class ClientTask
    extends Thread {
    
    /* -------- Objekte -------- */
    private Socket socket;
    private TCPIP tcp;
    String address;
    private boolean running = false;
    final ServerManager server;
    
    /**
     * Standard-Konstruktor.
     *
     * @param server ServerManager
     * @param address Adresse des Clients.
     * @param socket Socket fuer die Verbindung.
     */
    public ClientTask(final ServerManager server, String address, Socket socket) {
        super();
        this.server = server;
        this.address = address;
        this.socket = socket;
        super.setName("homeVisuServer" + "Client:" + address);
    }
    
    /**
     * The TaskThread runs as long as data can be read.
     *
     */
    @Override
    public final void run() {
        synchronized (ClientTask.class) {
            // nur ein Client erlaubt
            if (server.clients.size() > 0) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                return;
            }
            // Connect with the socket
            tcp = new TCPIP(socket);
            tcp.connect();
            if (!tcp.isConnect()) {
                return;
            }
            // Install the connection in the connection list
            server.addClient(this);
        }
        byte[] bytes = null;
        int available = 0;
        running = true;
        while (running) {
            try {
                Thread.currentThread().sleep(server.settings.getPropertyInt("homeVisuServer" + "_TaskSleepTime", "1"));
            } catch (InterruptedException i) {
            };
            if (tcp != null && (available = tcp.available()) > 3) {
                // Eingehende Nachricht bis zum Carriage Return lesen
                if ((bytes = tcp.receiveStopByte((byte) 13)) != null) {
                    String message = new String(bytes, 0, bytes.length - 1);
                    if (message.startsWith("BYE")) {
                        running = false;
                    }
                    if (message.startsWith("CHECK_DEVICE_IS_CONNECT")) {
                        new ConnectCheckTask(server).start();
                    } else if (message.contains(":")) {
                        // Nur auswerten, wenn ein ":" vorhanden ist. Das ist
                        // der Trenner zwischen dem Geraet und der Aktion
                        new CommandTask(this, message).start();
                    }
                }
            } else if (tcp != null && (available < 0 || !tcp.isConnect())) {
                // Verbindung unterbrochen (Stream terminiert)
                break;
            }
        }
        // Verbindung aus der Verbindungsliste entfernen
        server.removeClient(this);
        // Verbindung zum Client schliessen
        tcp.disconnect();
    }
    
    /**
     * Sends the array of bytes to this client.
     * Stops the task if sending fails.
     *
     */
    public synchronized final void sendBytes(byte b[]) {
        if (tcp == null || !tcp.send(b)) {
            running = false;
        }
    }
    
    /**
     * Stops the client task.
     */
    public final void close() {
        running = false;
    }
    
}
