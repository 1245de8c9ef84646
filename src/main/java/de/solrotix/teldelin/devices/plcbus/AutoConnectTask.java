package de.solrotix.teldelin.devices.plcbus;

/**
 * Hilfsklasse für automatische Verbindung mit dem Gerät<br>
 * <br>
 */
class AutoConnectTask extends Thread {
	  private PLCBUS plcbus;
	  private int delay = 0;
	  
	  /**
	   * en_strom Konstruktor für automatische Verbindung mit dem Gerät<br>
	   * starte den Versuch nicht sofort sondern erst nach einer Verzögerung
	   */
	  public AutoConnectTask(PLCBUS plcbus) {
	    this.plcbus = plcbus;
	    delay = plcbus.settings.getPropertyInt(plcbus.deviceName + "_AutoConnectRepeatTime","3") * 1000;
	    super.setName(plcbus.deviceName + "AutoConnectTask");
	  }

	  
	  /**
	   * en_strom Konstruktor für automatische Verbindung mit dem Gerät<br>
	   * starte den Versuch ohne Verzögerung
	   */
	  public AutoConnectTask(PLCBUS plcbus,int delay) {
		this.plcbus = plcbus;
	    super.setName(plcbus.deviceName + "AutoConnectTask");
	  }

	  /**
	   * en_strom Ausführung der Aufgabe<br>
	   */
	  public void run() {
		this.plcbus.logger.fine("AutoConnectTask started delay= " + delay);
	    try {
	      // Pause vor dem Verbindungsversuch
	      Thread.sleep(delay);
	      plcbus.connect();
	    } catch (InterruptedException e) {}
	  }
}
