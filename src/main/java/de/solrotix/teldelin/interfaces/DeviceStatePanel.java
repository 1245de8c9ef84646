package de.solrotix.teldelin.interfaces;

/**
 * Interface für die Bedingung eines Wenn-Makros.
 *
 */
public interface DeviceStatePanel {
  
  /**
   * Ermittel den vom Benutzer gesetzten OnStateListener.
   *
   * @return Der vom Benutzer gesetzte OnStateListener.
   */
  public String getStateListener();
  
  /**
   * Setzt den angezeigten OnStateListener.
   *
   * @param command Der Name des OnStateListeners.
   */
  public void setStateListener(String command);
  
  /**
   * Liste der einzelnen Werte, die der OnStateListener liefert.
   *
   * @return Liste mit den Namen der einzelnen Werte.
   */
  public String []getValueList();
}
