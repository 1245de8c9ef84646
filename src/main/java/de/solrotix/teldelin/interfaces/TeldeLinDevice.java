package de.solrotix.teldelin.interfaces;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Interface für alle Geräte
 *
 */
public interface TeldeLinDevice {
    
    /**
     * Name des Geräts.
     *
     * @return Der Name als String.
     */
    public String getName();
    
    /**
     * Callback für den Abschluss der Initialisierung.
     */
    public void finishedInit();
    
    /**
     * Gerät beenden.
     */
    public void exit();
    
    /**
     * Ein Objekt registriert einen Listener auf Zustandsveränderungen des Geräts.
     *
     * @param s Der OnStateListener.
     */
    public void addStateListener(StateListener s);
    
    /**
     * Ein Objekt entfernt einen registrierten Listener.
     *
     * @param s Der OnStateListener.
     */
    public void removeStateListener(StateListener s);
    
    /**
     * Verbindungsstatus des Geräts.
     *
     * @return state = true, wenn das Gerät noch verbunden ist.
     */
    public boolean isConnect();
   
    /**
     * Eine Methode des Geräts ausführen.
     *
     * @param command Der auszuführende Befehl.
     * @return r True, wenn die Methode erfolgreich ausgeführt wurde.
     */
    public boolean commandPerformed(String command);
    
    /**
     * Ermittelt das Panel des Befehl.
     *
     * @return d Das DeviceCommandPanel, wenn das Gerät mindestens einen Befehl
     * unterstützt, oder null, wenn es keine Befehle unterstützt.
     */
    public DeviceCommandPanel getCommandPanel();
    
    /**
     * Ermittelt das Panel des Listeners.
     *
     * @return d Das DeviceStatePanel, wenn das Gerät mindestens einen Listener
     * unterstützt, oder null, wenn es keine Listener unterstützt.
     */
    public DeviceStatePanel getStatePanel();
    
    /**
     * Ermittelt den Baumknoten zum einstellen aller Gerätedaten.
     *
     * @return t Der Baumknoten mit den Einstellungen des Geräts oder null,
     * wenn es keine Einstellungen gibt.
     */
    public DefaultMutableTreeNode getSetupTree();
}
