package de.solrotix.teldelin.interfaces;

/**
 * This class defines the event sent by Devices Properties.
 *
 */
public class StateEvent {
    
    private TeldeLinDevice device;
    private String source;
    private boolean state;
    private String[] values;
    
    /**
     * Standard Konstruktor.
     */
    public StateEvent() {
        device = null;
        source = "";
        state = false;
        values = new String[16];
        for (int i = 0; i < 16; i++) {
            values[i] = "";
        }
    }
    
    /**
     * Konstruktor, setzt das Geraetedevice.
     *
     * @param device Das Gerät.
     */
    public StateEvent(TeldeLinDevice device) {
        this.device = device;
        source = "";
        state = false;
        values = new String[16];
        for (int i = 0; i < 16; i++) {
            values[i] = "";
        }
    }
    
    /**
     * Konstruktor.
     *
     * @param device Das Gerät
     * @param source Die Property des Gerätes über die der Listener aktiviert wurde
     */
    public StateEvent(TeldeLinDevice device, String source) {
        this.device = device;
        this.source = source;
        state = false;
        values = new String[16];
        for (int i = 0; i < 16; i++) {
            values[i] = "";
        }
    }
    
    /**
     * Setzt die Geräte-Property über die der Listener
     * aktiviert wurde.
     *
     * @param source Setzt das Objekt über das der Listener aktiviert wurde.
     */
    public void setSource(String source) {
        this.source = source;
    }
    
    /**
     * Setzt den Zustand des Ereignisses.
     *
     * @param state Zustand des Ereignisses.
     */
    public void setState(boolean state) {
        this.state = state;
    }
    
    /**
     * Wert (String) an Stelle n setzen im Array.
     *
     * @param i Position im Array (1-16).
     * @param value Parameter an der Stelle i im Array.
     * @return res True bei Erfolg.
     */
    public boolean setValue(int i, String value) {
        if ((i > 0) && (i <= 16)) {
            values[i - 1] = value;
            return true;
        }
        return false;
    }
    
    /**
     * Ermittelt das betreffende Gerät.
     *
     * @return v Das Gerät.
     */
    public TeldeLinDevice getDevice() {
        return device;
    }
    
    /**
     * Ermittelt das Objekt über das der Listener aktiviert wurde.
     *
     * @return method Objekt über das der Listener aktiviert wurde.
     */
    public String getSource() {
        return source;
    }
    
    /**
     * Ermittelt den Zustand des Ereignisses.
     *
     * @return state Zustand des Ereignisses.
     */
    public boolean getState() {
        return state;
    }
    
    /**
     * Ermittelt den Wert (String) an der Stelle n im Array.
     *
     * @param i Position im Array (1-16).
     * @return res String an der Stelle i im Array, sonst "-1".
     */
    public String getValue(int i) {
        if ((i > 0) && (i <= 16)) {
            return values[i - 1];
        }
        return "-1";
    }
}
