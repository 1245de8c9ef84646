package de.solrotix.utilities.communication;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Server Task fuer einkommende Client Verbindungsanfragen.<br>
 * Dieser Thread Dient als Serverobjekt, was an ein Port angemeldet wird und dort nach Clients faehndet,
 * bei einem einkommenden Client wird
 * die Methode <span style="color:orange">newClientTask(Socket clientSocket)</span> des Dienst Objekts ausgefuehrt.
 *
 * @see                ServerOwner
 */

public class ServerTask extends Thread {
  private ServerOwner owner;
  private ServerSocket serverSocket = null;
  private boolean       running;

  /**
   * Standard Konstruktor
   *
   * @param o     Dienst Objekt
   * @param port  Anzuhoerender Port
   */
  public ServerTask(ServerOwner o, int port) {
    owner = o;
    try {
      serverSocket = new ServerSocket(port);
    } catch(IOException ex) {
      ex.printStackTrace();
    }
  }

  public void run() {
    if(serverSocket == null) {
      return;
    }
    try {
      Socket clientSocket;
      running = true;
      while(running) {
        clientSocket = serverSocket.accept();
        owner.newClientTask(clientSocket);
      }
    } catch(IOException ex) {
    }
  }

  public boolean isRunning() {
    return running;
  }

  public void close() {
    if(serverSocket == null) {
      return;
    }
    try {
      serverSocket.close();
      serverSocket = null;
      running = false;
      owner.clientTasksAllClose();
    } catch(IOException ex) {
    }
  }
}
