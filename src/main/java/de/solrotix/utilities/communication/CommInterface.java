package de.solrotix.utilities.communication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

/**
 * Basisklasse fuer Kommunikationsschnittstellen
 */
public class CommInterface {
  private DataInputStream dis = null;
  private DataOutputStream dos = null;

  /**
   * Standard Konstruktor
   */
  public CommInterface() { }

  /**
   * Aufbau der Verbindung
   */
  public void connect() { }

  /**
   * Abbau der Verbindung
   */
  public void disconnect() { }

  /**
   * Zugehoeriges Objekt verbunden?
   */
  public boolean isConnect() {
    return false;
  }

  /**
   * Setzt den Eingangsdatenstream
   */
  public void setDis(DataInputStream dataIs) {
    dis = dataIs;
  }

  /**
   * Setzt den Asugangsdatenstream
   */
  public void setDos(DataOutputStream dataOs) {
    dos = dataOs;
  }

  /**
   * Gibt den Eingangsdatenstream zurueck
   */
  public DataInputStream getDis() {
    return dis;
  }

  /**
   * Gibt den Ausgangsdatenstream zurueck
   */
  public DataOutputStream getDos() {
    return dos;
  }

  /**
   * Sendet ein Datenpaket <b>send</b>
   *
   * @param send Zu sendenes Datenpaket
   * @return true wenn Datenpaket erfolgreich gesendet wurde
   */
  public synchronized boolean send(byte[] send) {
    try {
      dos.write(send, 0, send.length);
      dos.flush();
    } catch(Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Sendet ein Datenpaket <b>sendData</b>
   *
   * @param sendData Zu sendenes Datenpaket
   * @param len      Laenge des Datenpakets
   * @return true wenn Datenpaket erfolgreich gesendet wurde
   */
  public synchronized boolean send(byte[] sendData, int len) {
    try {
      dos.write(sendData, 0, len);
      dos.flush();
    } catch(Exception e) {
      return false;
    }
    return true;
  }

  /**
   * Liest Daten am Eingang <b>dis</b>
   *
   * @return Gelesene Datenpaket <b>gotData</b>
   */
  public synchronized byte[] receive() {
    byte[] gotData = new byte[0];
    int wait = 0;
    try {
      while(dis.available() == 0) {
        Thread.currentThread().sleep(20);
        if(wait > 200) {
          return null;
        }
        wait++;
      }
    } catch(Exception e) {
    }
    try {
      gotData = new byte[dis.available()];
    } catch(IOException e) {
      gotData = new byte[0];
    }
    try {
      dis.read(gotData);
    } catch(IOException e) {
      return null;
    }
    return gotData;
  }

  /**
   * Liest die angegebene Anzahl an Daten am Eingang <b>dis</b>
   *
   * @param size Anzahl der zu empfangenden Daten <b>size</b>
   * @return Gelesenes Datenpaket <b>gotData</b>
   */
  public synchronized byte[] receive(int size) {
    byte[] gotData = new byte[size];
    int wait = 0;
    try {
      while(dis.available() == 0) {
        Thread.currentThread().sleep(20);
        if(wait > 200) {
          return null;
        }
        wait++;
      }
    } catch(Exception e) {
    }
    try {
      int n = dis.read(gotData);
      if(n < size) {
        return n < 0 ? null : Arrays.copyOf(gotData, n);
      }
    } catch(IOException e) {
    }
    return gotData;
  }

  /**
   * Liest die anzahl der zu lesenen Datenbytes bis <b>stopbyte</b> gefunden ist
   * oder wenn keine Daten innerhalb von 1 Sekunde mehr verfuegbar sind
   *
   * @param stopbyte Stopzeichen <b>stopbyte</b>
   * @return Gelesenes Datenpaket <b>gotData</b> oder <b>null</b> bei Fehler
   */
  public synchronized byte[] receiveStopByte(byte stopbyte) {
    byte[] tmp = new byte[250];
    long timeout = new Date().getTime();
    int p = -1;
    byte by = 0;
    while((new Date().getTime() <= timeout + 1000) && (p < 249)) {
      try {
        if(dis.available() > 0) {
          by = dis.readByte();
          p++;
          tmp[p] = by;
          timeout = new Date().getTime();
          Thread.currentThread().yield();
        }
      } catch(Exception e) {
      }
      if(p >= 0 && by == stopbyte) {
        byte[] back = new byte[p + 1];
        for(int i = 0; i <= p; i++) {
          back[i] = tmp[i];
        }
        return back;
      }
    }
    return null;
  }

  /**
   * Loescht alle Eingangsdaten
   */
  public synchronized void clear() {
    try {
      byte[] gotData = new byte[dis.available()];
      dis.read(gotData);
    } catch(Exception e) {
    }
  }

  /**
   * Gibt an wie viel Bytes im Eingangspuffer zum auslesen ueber die Empfangsmethode
   * bereitstehen
   */
  public synchronized int available() {
    int bytes = -1;
    try {
      bytes = dis.available();
    } catch(Exception e) {
    }
    return bytes;
  }
}
