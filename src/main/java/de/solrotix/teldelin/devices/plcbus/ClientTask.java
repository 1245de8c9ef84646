/*
 * Serves one client connection accepted by the PLCBUS device: it opens a TCPIP wrapper on the
 * socket, registers itself with the device, then polls for 8-byte frames until the device
 * disconnects or the client goes inactive. Frames whose second byte exceeds 6 carry text read up
 * to a carriage return; a "StateEvent=" text is relayed to the other clients and turned into a
 * StateEvent for the device's listeners, while "OFFLINE" ends the loop. Shorter frames are device
 * commands handed to a ClientCommandTask thread. sendMessage is the outbound path other tasks
 * call, and it checks the receiving flag and sentMessages list that the read loop sets.
 */
package de.solrotix.teldelin.devices.plcbus;

import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.utilities.communication.TCPIP;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Hilfsklasse für die Verwaltung der Clients<br>
 * <br>
 */
class ClientTask extends Thread {
	  String clientName;
	  private boolean active = false;
	  /**
	   * True from reading a frame header until a text frame is recognised or a ClientCommandTask
	   * clears it; sendMessage drops outgoing messages meanwhile.
	   */
	  boolean receiving = false;
	  private Socket socket;
	  final PLCBUS plcbus;
	  private TCPIP connection;
	  /**
	   * Holds the exact array objects relayed from this client; arrays compare by reference, so
	   * sendMessage recognises the same object coming back and skips echoing it to its sender.
	   */
	  private ArrayList sentMessages;

	  /**
	   * en_strom Konstruktor<br>
	   */
	  public ClientTask(PLCBUS plcbus,String clientName,Socket socket) {
		this.plcbus = plcbus;
	    this.clientName = clientName;
	    this.socket = socket;
	    sentMessages = new ArrayList();
	    super.setName(plcbus.deviceName + "Client:" + this.clientName);
	  }

	  /**
	   * en_strom Ausführung des Tasks<br>
	   */
	  public void run() {
	    // prüfe Verbindung
	    connection = new TCPIP(socket);
	    connection.connect();  //Verbindung herstellen
	    if(!connection.isConnect()) {
	      return;     // Verbindung nicht geöffnet
	    }
	    plcbus.logger.fine("Client " + clientName + " connect to " + socket.getInetAddress().getHostAddress());
	    if(!plcbus.addClientTask(this)) {
	    	plcbus.logger.fine("Client " + clientName + " Fehler: ClientTask not added to List");
	    }
	    int length = 0;
	    String command = "";
	    // Schleife für eingehende Befehle
	    active = true;
	    while (plcbus.connected && active) {
	      try {
	        // Task pausieren
	        sleep(plcbus.settings.getPropertyInt(plcbus.deviceName + "_TaskSleepTime", "1"));
	      } catch (InterruptedException e1) {} //sonst nicht abgearbeitet
	      // Waits for a full 8-byte header; a negative count or a closed connection ends the loop,
	      // anything else polls again after the sleep.
	      if(connection == null ||(length = connection.available()) < 8) {
	        if(connection != null && (length < 0 || !connection.isConnect())) {
	          break;
	        }
	        continue; // TCP/IP Verbindung aktiv, Kommando noch nicht vollständig erhalten
	      }
	      // There are 8 bytes in the message, save them
	      receiving = true;
	      byte[] commandArray = connection.receive(8);
	      // Byte 1 chooses the frame kind: above 6 means a text message follows, otherwise the 8
	      // bytes are a command.
	      length = commandArray[1];
	      if(length > 6) { // Verarbeite StateEvent Meldungen vom Client
	    	  receiving = false;
	          byte[] messageData = connection.receiveStopByte((byte) 13); // bis CR lesen
	          // Kommando zusammensetzen
	          byte[] messageArray = new byte[commandArray.length+messageData.length];
	          for(int i = 0; i < commandArray.length; i++) {
	        	  messageArray[i] = commandArray[i];
	          }
	          for(int i = 0; i < messageData.length; i++) {
	        	  messageArray[i+commandArray.length] = messageData[i];
	          }
      	      // Skips the first byte and drops the last two of the joined frame.
      	      command = new String(messageArray,1,messageArray.length-3);
      	      if(command.startsWith("StateEvent=")) {
    	    	  // Nachricht merken, damit sie nicht an den Absender zurückgeht
    	          sentMessages.add(messageArray);
      	    	  InformClientsTask informClients = new InformClientsTask(plcbus, messageArray,true);
      	    	  // run is called directly, so relaying finishes on this thread before the event
      	    	  // is parsed.
      	    	  informClients.run();
      	    	  // StateEvent erzeugen und StateListener informieren
          	      String[] stateArray = command.substring(11).split("\\s*;\\s*"); 
          	      // After the 11-character prefix come source, TRUE or FALSE, then up to 16
          	      // address values, where "_" leaves a value unset; e.g.
          	      // "StateEvent=Port1Switch;TRUE;_;ON" sets source Port1Switch, state true and
          	      // value 2 to "ON".
          	      if(stateArray.length < 2) {
          	    	  plcbus.logger.fine("Client " + clientName + " received incomplete StateEvent: " + command);
          	    	  continue;
          	      }
        	      StateEvent event = new StateEvent(plcbus);
        		  event.setSource(stateArray[0]);
        		  if(stateArray[1].equals("TRUE")){
        			  event.setState(true);
        		  } else {
        			  event.setState(false);
        		  }
        		  // Zustände der Adressen eintragen
        		  for(int i = 0; i < 16 && i + 2 < stateArray.length;i++) {
        			  if(!stateArray[i+2].equals("_")) {
        				  event.setValue(i+1,stateArray[i+2]);
        			  }
        		  }
      	    	  InformStateListenerTask informStates = new InformStateListenerTask(plcbus, event,true);
      	    	  informStates.run();
      	      } else if(command.startsWith("OFFLINE")) {
      	    	  // Client beenden
      	    	  active = false;
      	      }
	      } else {
	        // Verarbeiten von externen Steuerkommandos
	        plcbus.logger.finest("Client " + clientName + " received message: " + new String(commandArray));
	        // Commands run on their own thread so this loop keeps reading while the command waits
	        // for the device reply.
	        ClientCommandTask clientTask = new ClientCommandTask(this,commandArray);
	        clientTask.start();
	      }
	    } // while run
	    if(!plcbus.removeClientTask(this)) {
	    	plcbus.logger.fine("Client " + clientName + " Client not removed from List");
	    }
	    connection.disconnect();
	  } // run

	  /**
	   * en_strom Daten an Client senden<br>
	   */
	  public synchronized final void sendMessage(byte[] message) {
	    if(receiving) return; // Noch Daten vom Client empfangen
	    if(sentMessages.contains(message)) {
	    	sentMessages.remove(message);
	    	return; // wurde vom Client gesendet, nicht zurück senden
	    }
	    boolean ok = false;
	    if(connection != null) {
	      ok = connection.send(message);
	    }
	    // A failed send marks the client inactive, so its read loop ends and it unregisters
	    // itself.
	    if(!ok) {
	      active = false;
	      plcbus.logger.finest("ERROR: Client " + clientName + " send message: " + new String(message));
	    } else {
	      plcbus.logger.finest("Client " + clientName + " send message: " + new String(message));
	    }
	  }
	  
	 public final void deactivate() {
		 this.active = false;
	 }
	  
	  public final String getClientName() {
		 return(clientName);
	  } 
	  
}
