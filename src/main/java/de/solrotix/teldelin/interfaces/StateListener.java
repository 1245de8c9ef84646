package de.solrotix.teldelin.interfaces;

/**
 * This class defines the StateListener for use with StateEvent.
 *
 */
public interface StateListener {
    
    /**
     * Event wurde ausgelöst.
     *
     * @param e Das auslösende Ereignis.
     */
    public void statePerformed(StateEvent e);
}
