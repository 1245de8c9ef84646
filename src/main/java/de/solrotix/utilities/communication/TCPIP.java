/*
 * Connects the inherited stream methods to a TCP socket, either one it opens itself or one already
 * accepted elsewhere. connect must follow construction: it sets a 3 s read timeout and wraps the
 * socket streams. disconnect closes the socket and forgets it.
 */
package de.solrotix.utilities.communication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Schnittstellenobjekt fuer Server/Client über TCP/IP
 *
 */
public class TCPIP extends CommInterface {

  private Socket socket = null;

  /**
   * Standard Konstruktor
   */
  public TCPIP(InetAddress addr, int port) {
    Socket newSocket = null;
    InetSocketAddress sockaddr = new InetSocketAddress(addr.getHostAddress(), port);

    try {
      newSocket = new Socket();
      // Waits up to 3000 ms to connect. On failure socket stays null, so connect does nothing and
      // isConnect returns false.
      newSocket.connect(sockaddr, 1000 * 3);
    } catch(IOException e) {
      socket = null;
      return;
    }
    socket = newSocket;
  }

  public TCPIP(Socket s) {
    socket = s;
  }

  /**
   * Startet die Verbindung ueber das Socket
   */
  public synchronized void connect() {
    if(socket == null) {
      return;
    }

    try {
      // With this timeout a blocking read throws after 3 s instead of waiting forever. If setting
      // it fails, no streams are attached.
      socket.setSoTimeout(1000 * 3);
    } catch(IOException e) {
      return;
    }

    try {
      super.setDis(new DataInputStream(new BufferedInputStream(socket.getInputStream())));
    } catch(Exception e) {
    }

    try {
      super.setDos(new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())));
    } catch(Exception e) {
    }
  }

  /**
   * Beendet die Verbindung ueber das Socket
   */
  public synchronized void disconnect() {
    if(socket != null) {
      try {
        socket.close();
        super.setDis(null);
        super.setDos(null);
      } catch(IOException e) {
      }
      // Cleared even when close throws, so a later disconnect does nothing.
      socket = null;
    }
  }

  /**
   * Zugehoeriges Objekt verbunden?
   */
  public boolean isConnect() {
    if(socket == null) {
      return false;
    }
    return socket.isConnected();
  }

  /**
   * Gibt den Port zurueck an dem das Socket verbunden ist
   */
  public int getPort() {
    if(socket != null) {
      return socket.getPort();
    }
    return -1;
  }
}
