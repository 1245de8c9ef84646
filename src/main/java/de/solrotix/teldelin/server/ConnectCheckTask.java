package de.solrotix.teldelin.server;

import de.solrotix.teldelin.interfaces.TeldeLinDevice;

import java.util.Iterator;

/**
 * Prueft in einem separaten Thread, ob die Geraete noch verbunden sind, und
 * meldet den Verbindungsstatus an alle Clients.
 *
 */
final class ConnectCheckTask
    extends Thread {
    
    private ServerManager server;

    /**
     * Standard Konstruktor.
     *
     * @param server Der ServerManager mit der Liste der Geraete.
     */
    public ConnectCheckTask(ServerManager server) {
        super();
        this.server = server;
        super.setName("homeVisuServer" + "CheckDeviceIsConnect");
    }

    /**
     * Verschickt den Verbindungsstatus aller Geraete.
     *
     */
    @Override
    public final void run() {
        for (Iterator i = server.devices.iterator(); i.hasNext();) {
            TeldeLinDevice tmp = (TeldeLinDevice) i.next();
            String state = "FALSE;";
            if (tmp.isConnect()) {
                state = "TRUE;";
            }
            StringBuffer sb = new StringBuffer("StateEvent=");
            sb.append(tmp.getName() + ";");
            sb.append("CONNECT;" + state);
            for (int j = 1; j <= 16; j++) {
                sb.append("_;");
            }
            server.broadcast(sb.toString());
        }
    }

}
