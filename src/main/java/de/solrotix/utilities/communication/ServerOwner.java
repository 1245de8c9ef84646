package de.solrotix.utilities.communication;

import java.net.Socket;

/**
 * Schnittstelle zu Dinstverarbeitungsobjekt fuer Server Objekt
 */

public interface ServerOwner {

  void newClientTask(Socket clientSocket);

  void clientTasksAllClose();
}
