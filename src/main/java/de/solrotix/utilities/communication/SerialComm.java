/*
 * Drives an RS232 port through the gnu.io serial API and plugs its streams into the inherited send
 * and receive methods. Callers give the port name to the constructor, may change line parameters
 * with setSerialPortParams, then call connect. The parameters are only applied inside connect, so
 * changing them afterwards needs a new connect. disconnect releases the port and clears both
 * inherited streams.
 */
package de.solrotix.utilities.communication;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Schnittstellenobjekt fuer Kommunikationsobjekt ueber RS232 Schnittstellen
 */

public class SerialComm extends CommInterface {
  private SerialPort port = null;
  /**
   * Defaults used when setSerialPortParams is never called: 9600 baud, 8 data bits, 1 stop bit,
   * parity 0.
   */
  private String portName = "COM1";
  private int baudRate = 9600;
  private int dataBits = 8;
  private int stopBits = 1;
  private int parity = 0;

  /**
   * Standard Konstruktor
   *
   * @param portName ID der RS232-Schnittstelle
   */
  public SerialComm(String portName) {
    super();
    this.portName = portName;
  }

  /**
   * Setzt weitere Verbindungsparameter fuer diese RS232-Schnittstelle
   *
   * @param baudRate Baudrate
   * @param dataBits Anzahl der Daten-Bits
   * @param stopBits Anzahl der Stop-Bits
   * @param parity   Paritaet
   */
  public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
    // The baud rate is taken unchecked, while the other three keep their previous value when out
    // of range; setSerialPortParams(19200, 9, 1, 0) therefore leaves dataBits at 8.
    this.baudRate = baudRate;
    if(dataBits >= 5 && dataBits <= 8) {
      this.dataBits = dataBits;
    }
    if(stopBits > 0 && stopBits <= 2) {
      this.stopBits = stopBits;
    }
    if(parity >= 0 && parity <= 2) {
      this.parity = parity;
    }
  }

  /**
   * Startet die Verbindung zur spezifizierten RS232-Schnittstelle
   */
  public synchronized void connect() {

    CommPortIdentifier port_id = null;

    try {
      port_id = CommPortIdentifier.getPortIdentifier(portName);
    } catch(Exception e) {
      port_id = null;
    }

    if(port_id == null) {
      return;
    }

    // A port held by another owner is left alone and connect returns quietly, so isConnect stays
    // false.
    if(port_id.isCurrentlyOwned()) {
      return;
    }

    CommPort port;
    try {
      // Opens the port under this class name as owner and waits up to 2000 ms for it.
      port = port_id.open(this.getClass().getName(), 1000 * 2);
    } catch(Exception e) {
      return;
    }

    if(port instanceof SerialPort) {
      this.port = (SerialPort) port;
      try {
        this.port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
        super.setDis(new DataInputStream(new BufferedInputStream(this.port.getInputStream())));
        super.setDos(new DataOutputStream(new BufferedOutputStream(this.port.getOutputStream())));
      } catch(Exception e) {
        // On failure the port is closed and reset to null, so isConnect reports false afterwards.
        this.port.close();
        this.port = null;
        return;
      }
    }
  }

  /**
   * Zugehoeriges Objekt verbunden?
   */
  public boolean isConnect() {
    if(port == null) {
      return false;
    }
    return true;
  }

  /**
   * Beendet die Verbindung zur spezifizierten RS232-Schnittstelle
   */
  public synchronized void disconnect() {
    if(port != null) {
      try {
        port.close();
        port = null;
        super.setDis(null);
        super.setDos(null);
      } catch(Exception e) {
      }
    }
  }
}
