package de.solrotix.teldelin.server;

import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.communication.ServerOwner;
import de.solrotix.utilities.communication.ServerTask;
import de.solrotix.utilities.config.Settings;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The ServerManager spawns the new client threads and holds the list of clients.
 *
 * For each client a separate thread is generated.
 *
 */
public final class ServerManager
    implements StateListener,
               ServerOwner {
    
    Settings settings;
    ArrayList devices;
    List clients;
    private ServerTask serverTask;

    
    /**
     * Standard constructor.
     *
     * @param settings General Settings.
     * @param devices Array with list of all devices.
     */
    public ServerManager(Settings settings, ArrayList devices) {
        clients = Collections.synchronizedList(new LinkedList());
        serverTask = null;
        this.settings = settings;
        this.devices = devices;
    }
    
    /**
     * A new client connection was added.
     *
     * @param socket
     */
    @Override
    public final void newClientTask(Socket socket) {
        ClientTask c = new ClientTask(this, socket.getInetAddress().getHostName(), socket);
        c.start();
        new ConnectCheckTask(this).start();
    }
    
    /**
     * Adds a new client into the client list.
     *
     * @param client The new client.
     */
    public final boolean addClient(Object client) {
        return clients.add((ClientTask) client);
    }
    
    /**
     * Removes a client from the client list.
     *
     * @param client The client to remove.
     * @return state True if the client could be removed.
     */
    public final boolean removeClient(Object client) {
        return clients.remove((ClientTask) client);
    }
    
    /**
     * Sends the command "BYE" to all clients and closes every one.
     */
    @Override
    public final void clientTasksAllClose() {
        Thread t = broadcast("BYE");
        while (t != null && t.isAlive()) {
            Thread.currentThread().yield();
        }
        Iterator i = new ArrayList(clients).iterator();
        while (i.hasNext()) {
            ClientTask c = (ClientTask) i.next();
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Writes the array of bytes to all clients.
     *
     * @param  cmd Text to send.
     * @return s Thread welcher die Nachricht verschicket.
     */
    public final Thread broadcast(String cmd) {
        // 13 ist das Carriage Return
        byte b[] = new byte[cmd.length() + 1];
        for (int i = 0; i < cmd.length(); i++) {
            b[i] = (byte) cmd.charAt(i);
        }
        b[b.length - 1] = 13;
        Thread s = new InformClientsTask(this, b);
        s.start();
        return s;
    }
    
    /**
     * The server thread will listen to a specified port for the
     * connections of external clients.
     */
    public final void start2() {
        if (serverTask == null) {
            serverTask = new ServerTask(this, settings.getPropertyInt("homeVisuServer_IP-Port", "30001"));
            serverTask.start();
            boolean systemListener = settings.getPropertyBoolean("homeVisuServer_SystemListener", false);
            
            /* Setzt die Listener der Devices*/
            for (Iterator e = devices.iterator(); e.hasNext();) {
                TeldeLinDevice tmp = (TeldeLinDevice) e.next();
                if (!tmp.getName().equals("SYSTEM") || systemListener) {
                    tmp.addStateListener(this);
                }
            }
        }
    }
    
    /**
     * Stops the server.
     */
    public final void stop() {
        if (clients.size() > 0) {
            clientTasksAllClose();
        }

        if (serverTask != null) {
            serverTask.close();
        }
        serverTask = null;
        for (Iterator e = devices.iterator(); e.hasNext();) {
            TeldeLinDevice tmp = (TeldeLinDevice) e.next();
            tmp.removeStateListener(this);
        }
    }
    
    /**
     * Registriert den Server als Eventlistener beim SYSTEM-Gerät,
     * so dass Systemveränderungen übertragen werden.
     *
     */
    public final void addSystemListener() {
        for (Iterator e = devices.iterator(); e.hasNext();) {
            TeldeLinDevice tmp = (TeldeLinDevice) e.next();
            if (tmp.getName().equals("SYSTEM")) {
                tmp.addStateListener(this);
            }
        }
    }
    
    /**
     * Entfernt den Eventlistener.
     *
     */
    public final void removeSystemListener() {
        for (Iterator e = devices.iterator(); e.hasNext();) {
            TeldeLinDevice tmp = (TeldeLinDevice) e.next();
            if (tmp.getName().equals("SYSTEM")) {
                tmp.removeStateListener(this);
            }
        }
    }
    
    /**
     * Ein Event wurde ausgelöst.
     *
     * @param e Das auslösende Ereignis.
     */
    @Override
    public final synchronized void statePerformed(StateEvent e) {
        String state = "TRUE;";
        if (e.getState() == false) {
            state = "FALSE;";
        }
        StringBuffer sb = new StringBuffer("StateEvent=");
        sb.append(e.getDevice().getName() + ";");
        sb.append(e.getSource() + ";" + state);
        for (int i = 1; i <= 16; i++) {
            if (e.getValue(i).equals("")) {
                sb.append("_;");
            } else {
                sb.append(e.getValue(i) + ";");
            }
        }
        broadcast(sb.toString());
    }
}
