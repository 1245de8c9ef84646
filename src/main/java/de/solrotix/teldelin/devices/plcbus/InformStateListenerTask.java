/*
 * Delivers one StateEvent to every registered state listener of a PLCBUS device and then, unless
 * network sending is skipped or the source is "CONNECT", rebuilds the event as a "StateEvent="
 * text and hands it to sendSetPropertyMessage. A failing listener is logged and the remaining
 * listeners still run.
 */
package de.solrotix.teldelin.devices.plcbus;

import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;

import java.util.Iterator;

/**
 * Klasse für das Informieren der StateListener<br>
 * <br>
 */
class InformStateListenerTask extends Thread {
	  /**
	   * When true, the event is only delivered to local listeners and no text is built.
	   */
	  private boolean skipNetwork = false;
	  private StateEvent event = null;
	  private PLCBUS plcbus = null;

	  /**
	   * en_strom Konstruktor für das Informieren der StateListener<br>
	   */
	  public InformStateListenerTask(PLCBUS plcbus,StateEvent event) {
		this.plcbus = plcbus;
	    this.event = event;
	    super.setName(plcbus.deviceName + ":InformStateListener_" + event.getSource());
	    plcbus.logger.fine("function: informStateListener " + event.getSource());
	  }

	  /**
	   * en_strom Konstruktor für das Informieren der StateListener<br>
	   * Senden ohne Rückübertragung an TCP_Server<br>
	   */
	  public InformStateListenerTask(PLCBUS plcbus,StateEvent event,boolean skipNetwork) {
		this.plcbus = plcbus;
	    this.event = event;
	    this.skipNetwork = true;
	    super.setName(plcbus.deviceName + ":InformStateListener_" + event.getSource());
	    plcbus.logger.fine("function: informStateListener " + event.getSource());
	  }
	  
	  /**
	   * en_strom Ausführung des Tasks<br>
	   */
	  public void run() {
	    // Errors thrown by the iteration itself are swallowed, so the network step below still
	    // runs.
	    Iterator it = plcbus.stateListeners.iterator();
	    try {
	      while(it.hasNext()) {
	        StateListener sl = (StateListener) it.next();
	        try {
	          sl.statePerformed(event);
	        } catch(Exception e) {
	          plcbus.logger.fine("StateListener failed for " + event.getSource() + ": " + e);
	        }
	      }
	    } catch(Exception e) {}
	    // CONNECT events are only delivered to local listeners.
	    if(!skipNetwork && !event.getSource().equals("CONNECT")) {
	    	// Send stateEvent to server
    		String stateText = "TRUE;";
    		if(!event.getState()) {
    			stateText = "FALSE;";
    		}
    		StringBuffer eventText = new StringBuffer("StateEvent=");
    	    eventText.append(event.getSource() + ";" + stateText); //"Port1Switch;TRUE;"
    	    // Store address states in string
    	    for(int i = 1;i <= 16; i++) {
    	      if(event.getValue(i).equals("")) {
    	    	  eventText.append("_;");
    	      } else {
        	      eventText.append(event.getValue(i) + ";");
    	      }
    	    }
	    	plcbus.sendSetPropertyMessage(eventText.toString(), true);
	    }
	  }
}
