package de.solrotix.teldelin.interfaces;

/**
 * Interface für die Parameter eines Makros.
 *
 */
public interface DeviceCommandPanel {
  
  /**
   * Ermittel den vom Benutzer gesetzten Befehl.
   *
   * @return Den Namen des Befehls.
   */
  public String getCommand();
  
  /**
   * Setzt den angezeigten Befehl.
   *
   * @param command Der Name des Befehls
   */
  public void setCommand(String command);
  
  /**
   * Liste der einzelnen Werte, die das Makro benötigt.
   *
   * @return Liste mit den Namen der einzelnen Werte.
   */
  public String []getParamList();
}
