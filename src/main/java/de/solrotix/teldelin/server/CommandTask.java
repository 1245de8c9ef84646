package de.solrotix.teldelin.server;

import de.solrotix.teldelin.interfaces.TeldeLinDevice;

import java.util.Date;
import java.util.Iterator;

/**
 * Die CommandTask class interpretiert einzelne Befehle von
 * einem Client. Diese werden in einem separaten Thread ausgefuehrt,
 * damit andere Befehle parallel ausgefuehrt werden koennen.
 *
 */
final class CommandTask
    extends Thread {
    
    private ClientTask client;
    private String command;
    
    /**
     * Standard-Konstruktor.
     *
     * @param client          Der "Mutterthread" der den Befehl empfangen hat.
     * @param command         Der empfangene Befehl.
     */
    public CommandTask(ClientTask client, String command) {
        super();
        this.client = client;
        this.command = new String(command);
        super.setName("homeVisuServer" + "ClientCommandTask:" + client.address + "-" + new Date().getTime());
    }
    
    /**
     * Fuehrt den Befehl auf dem angegebene Geraet aus.
     *
     */
    @Override
    public final void run() {
        String deviceName = command.substring(0, command.indexOf(":")).trim();
        String commandString = command.substring(command.indexOf(":") + 1).trim();
        
        /* Suche das Gerät */
        for (Iterator e = client.server.devices.iterator(); e.hasNext();) {
            TeldeLinDevice tmp = (TeldeLinDevice) e.next();
            if (tmp.getName().equals(deviceName)) {
                Thread.currentThread().setName("MacroAction:" + deviceName + " " + commandString);
                tmp.commandPerformed(commandString);
                /* Nicht mehr weitersuchen */
                return;
            }
        }
    }
}
