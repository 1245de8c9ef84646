package de.solrotix.teldelin.devices.plcbus;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Klasse für das Informieren der Clients<br>
 * <br>
 */
class InformClientsTask extends Thread {
	  private byte[] message;
	  private boolean sendToDevice;
	  
	  private PLCBUS plcbus;

	  /**
	   * en_strom Konstruktor für das Informieren der Clients<br>
	   */
	  public InformClientsTask(PLCBUS plcbus,byte[] message,boolean sendToDevice) {
		this.plcbus = plcbus;
	    this.message = message;
	    this.sendToDevice = sendToDevice;
	    super.setName(plcbus.deviceName + ":informClients");
	    plcbus.logger.fine("function: informClients " + new String(message));
	  }

	  /**
	   * en_strom Ausführung des Tasks<br>
	   * Alle Clients informieren<br>
	   */	  
	  public void run() {
	    // Nachricht an Hardware senden
		if(!plcbus.masterMode && sendToDevice) {
	      if(plcbus.comm != null && !plcbus.comm.send(message)) {
	        plcbus.idle = true;
	        plcbus.disconnect();
	        return;
	      }
	      // Return last received data to clients 
	      plcbus.logMessage(false, message);
	    }
	    if(plcbus.clientTasks.size() <= 0) return;
	    // Clients informieren
	    Iterator it = Arrays.asList(plcbus.clientTasks.toArray()).iterator();
	    try {
	      while(it.hasNext()) {
	        ClientTask clientTask = (ClientTask) it.next();
	        clientTask.sendMessage(message);
	      }
	    } catch(Exception e) {}
	  }//run
}
