package de.solrotix.teldelin.devices.plcbus;

/**
 * Klasse zum Behandeln von externen Befehlen de_strom<br>
 * <br>
 */
class ClientCommandTask extends Thread {
	  private byte[] message;
	  private ClientTask clientTask = null; // Übergeordnetes Task

	  /**
	   * en_strom Konstruktor für ClientCommandTask<br>
	   */
	  public ClientCommandTask(ClientTask clientTask,byte[] message) {
		this.clientTask = clientTask;
	    this.message = message;
	    super.setName(clientTask.plcbus.deviceName  + "ClientCommandTask:" + clientTask.clientName + "-" + System.currentTimeMillis());
	  }

	  /**
	   * en_strom Ausführung des Tasks<br>
	   */
	  public void run() {
		this.clientTask.plcbus.logger.fine("ClientCommandTask started  ");
		clientTask.plcbus.waitVacant();
		clientTask.plcbus.clearInMessage();
		clientTask.receiving = false;
	    if(clientTask.plcbus.sendCommand(message)) {
	     // Warte auf Antwort (Abbruch nach Timeout)
	      long start = System.currentTimeMillis();
	      int timeOut = clientTask.plcbus.settings.getPropertyInt(clientTask.plcbus.deviceName + "_TimeoutRepeats", "1000");
	      while(clientTask.plcbus.inMessage[0] == 0x05 && System.currentTimeMillis() < (start + timeOut)) {
	        Thread.yield();
	      }
	    }
	    clientTask.plcbus.idle = true;
	  }//run
}
