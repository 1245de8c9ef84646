/*
 * Implements a device that runs commands on the host application itself. "MINIMIZE" iconifies the
 * frame held by the shared Settings, and "DELAY n" blocks the calling thread for n milliseconds.
 * The device always reports itself connected. Each panel getter builds a new panel from the same
 * Settings. Listeners are kept in a list that exit() empties.
 */
package de.solrotix.teldelin.devices.systemsample;

import de.solrotix.teldelin.devices.systemsample.panels.CommandPanel;
import de.solrotix.teldelin.devices.systemsample.panels.StatePanel;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import javax.swing.tree.DefaultMutableTreeNode;

public class SYSTEMSAMPLE implements TeldeLinDevice {
	private static final String name = "SYSTEMSAMPLE";
	private Settings settings;
	private LinkedList<StateListener> stateListeners;
	
	
	public SYSTEMSAMPLE(Settings sets) {
		this.settings = sets;
		this.stateListeners = new LinkedList<StateListener>();
	}
	
	
	public String getName() {
		return name;
	}

	
	public void addStateListener(StateListener sl) {
		this.stateListeners.add(sl);		
	}

	
	public void removeStateListener(StateListener sl) {
		this.stateListeners.remove(sl);		
	}
	
	/**
	 * Hands the event to each registered listener in the order they were added; if any listener
	 * throws, delivery to the rest stops and the exception is swallowed.
	 */
	private void informStateListener(StateEvent stateEvent) {
		Iterator<StateListener> i = this.stateListeners.iterator();
		try {
			while(i.hasNext()) {
				StateListener stateListener = (StateListener)i.next();
				stateListener.statePerformed(stateEvent);
			}
		} catch(Exception e) {}
	}


	public void finishedInit() {
		// not implemented!
	}

	
	/**
	 * Splits on single spaces, and the first token picks the action. For example, "DELAY 500"
	 * gives {"DELAY","500"} and sleeps 500 ms. Empty or unknown commands do nothing. The method
	 * returns true in every case.
	 */
	public boolean commandPerformed(String command) {
		if (!command.equals("")) {
			String[] values = command.split(" ");
			if (values[0].equals("MINIMIZE")) {
				settings.getFrame().setExtendedState(settings.getFrame().ICONIFIED);
			} else if (values[0].equals("DELAY")) {
				int delay = 0; 
				// A bare "DELAY" yields one token. "DELAY  500" (two spaces) yields
				// {"DELAY","","500"}, so values[1] is empty and no sleep happens.
				if (values.length < 2 || values[1].equals("")) return true;
				delay = Integer.parseInt(values[1]);
				try {TimeUnit.MILLISECONDS.sleep(delay);} catch(Exception e) {}
			}
		}	
		return true;
	}

	public boolean isConnect() {
		return true;
	}

	public void exit() {
		stateListeners.clear();
	}

	
	public DeviceCommandPanel getCommandPanel() {return new CommandPanel(this.settings);}
	public DeviceStatePanel getStatePanel() {return new StatePanel(this.settings);}
	public DefaultMutableTreeNode getSetupTree() {return null;}

}
