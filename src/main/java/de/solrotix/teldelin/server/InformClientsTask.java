package de.solrotix.teldelin.server;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The InformClientsTask senden die Zustandsänderung
 * von allen Geräten an alle verbundenen Clients.
 *
 */
final class InformClientsTask
    extends Thread {
    
    /* -------- Objekte -------- */
    private byte[] bytes;
    private ServerManager server;
    
    /**
     * Standard-Konstruktor.
     *
     * @param server Der ServerManager mit der Liste der Clients.
     * @param bytes Die zu verschickenden Bytes.
     */
    public InformClientsTask(ServerManager server, byte[] bytes) {
        super();
        this.server = server;
        this.bytes = bytes;
        this.setName("homeVisuServer" + ":informClients");
    }
    
    /**
     * Sends the bytes once to every connected client.
     *
     */
    @Override
    public final void run() {
        if (server.clients.size() <= 0) {
            return;
        }

        // Allen Clients die Änderungen mitteilen.
        Iterator i = Arrays.asList(server.clients.toArray()).iterator();
        while (i.hasNext()) {
            try {
                ClientTask c = (ClientTask) i.next();
                c.sendBytes(bytes);	// Bytes an Client schicken
            } catch (Exception e) {
            }
        }
    }
    
}
