package de.solrotix.teldelin.interfaces;

import de.solrotix.utilities.config.Settings;

import java.io.BufferedWriter;
import java.util.ArrayList;

/**
 * Interface für alle Komponenten
 *
 */
public interface TeldeLinComponent {
  
  /**
   * Ermittel eine neue Instanz der Anzeigekomponente.
   *
   * @param devices      Liste mit allen Geräten.
   * @param address      Adresse unter der die Komponente später exportiert
   *                     wird.
   * @param settings     Die Einstellungen des Programms.
   * @return Die neue Instanz der Komponente.
   */
  public TeldeLinComponent getInstance(ArrayList devices, String address, Settings settings);
  
  /**
   * Name der Komponente.
   *
   * @return Name der Komponente.
   */
  public String getMenuName();
  
  /**
   * Adresse der Komponente (Pfad und Name).
   *
   * @return Adresse der Komponente.
   */
  public String getAddress();
  
  /**
   * Name der Instanz der Komponente.
   *
   * @return Name der Instanz der Komponente.
   */
  public String getName();
  
  /**
   * Name der Instanz der Komponente setzen.
   *
   * @param name Name der Instanz der Komponente.
   */
  public void setName(String name);
  
  /**
   * Komponente initialisieren.
   *
   */
  public void init();
  
  /**
   * Komponente beenden.
   *
   */
  public void delete();
  
  /**
   * Exportiert die Zusatzinformationen der Komponente.
   *
   * @param fs Der Stream zum exportieren der Informationen.
   * @return True bei Erfolg.
   */
  public boolean export(BufferedWriter fs);
  
  /**
   * Die Komponente wird geklont (kopiert).
   *
   * @param component Die Komponente die geklont wird.
   */
  public void clone(String component);
}
