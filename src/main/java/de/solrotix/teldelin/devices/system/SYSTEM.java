/*
 * Acts as a built-in device that carries out text commands and, as a state source, publishes the
 * current date and time. commandPerformed splits a space-separated command string, in the form
 * CommandPanel builds; the first word picks the action and the later words are its parameters.
 * Adding the first state listener starts a background thread running run, which sends a DATE event
 * to a snapshot of the listeners about once a second. Removing the last listener or calling exit
 * clears the flag, so that thread ends after its current sleep. Every access to the listener list
 * goes through methods synchronized on this object.
 */
package de.solrotix.teldelin.devices.system;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.system.panels.CommandPanel;
import de.solrotix.teldelin.devices.system.panels.StatePanel;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Virtual device for system commands like exit, minimize, delay, jump or execute.
 * <p/>
 * While state listeners are registered, it reports the current date and time once a second.
 */

public class SYSTEM implements TeldeLinDevice, Runnable {

    private static final String name = "SYSTEM";

    private Settings settings;
    private LinkedList stateListeners;
    /**
     * Identifies the current clock thread. A thread whose reference no longer matches stops, so a
     * thread started after a quick remove-then-add replaces the old one instead of running beside
     * it.
     */
    private volatile Thread running;
    /**
     * Volatile so the clock thread sees a change made by addStateListener, removeStateListener or
     * exit on another thread.
     */
    private volatile boolean isRunning;

    public SYSTEM(Settings s) {
        settings = s;
        stateListeners = new LinkedList();
    }

    public void run() {
        Thread me = Thread.currentThread();
        while (isRunning && running == me) {
            GregorianCalendar date = new GregorianCalendar();
            String year = String.valueOf(date.get(Calendar.YEAR));
            // Calendar months count from 0, so January gives 0 + 1 = 1, which is padded below to
            // "01".
            String month = String.valueOf(date.get(Calendar.MONTH) + 1);
            String day = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
            String hour = String.valueOf(date.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(date.get(Calendar.MINUTE));
            String second = String.valueOf(date.get(Calendar.SECOND));
            // Pads to two digits so every part except the year has a fixed width, for example
            // minute 7 becomes "07".
            if (month.length() <= 1) {
                month = "0" + month;
            }
            if (day.length() <= 1) {
                day = "0" + day;
            }
            if (hour.length() <= 1) {
                hour = "0" + hour;
            }
            if (minute.length() <= 1) {
                minute = "0" + minute;
            }
            if (second.length() <= 1) {
                second = "0" + second;
            }
            // The values go to indices 1 to 6 in the order year, month, day, hour, minute, second,
            // the same order as the labels StatePanel lists.
            StateEvent _event = new StateEvent(this, "DATE");
            _event.setState(true);
            _event.setValue(1, year);
            _event.setValue(2, month);
            _event.setValue(3, day);
            _event.setValue(4, hour);
            _event.setValue(5, minute);
            _event.setValue(6, second);
            informStateListener(_event);
            try {
                // The pause follows the event, so a stop request takes effect within about a
                // second; an interruption just returns to the loop test.
                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (Exception ee) {
                continue;
            }
        }
        return;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Implement of interface TeldeLinDevice Methodes

    public boolean isConnect() {
        return true;
    }

    public String getName() {
        return name;
    }

    /**
     * Starts a clock thread only when none is flagged as running, so several listeners share one
     * thread.
     */
    public synchronized void addStateListener(StateListener l) {
        stateListeners.add(l);
        if (!isRunning) {
            isRunning = true;
            running = new Thread(this);
            running.start();
        }
    }

    public synchronized void removeStateListener(StateListener l) {
        stateListeners.remove(l);
        // Only the flag is cleared; the thread notices it at its next loop test, after its current
        // sleep.
        if (isRunning && stateListeners.size() <= 0) {
            isRunning = false;
        }
    }

    /**
     * An exception from one listener is swallowed, so the listeners after it still get the event
     * and the clock thread keeps running.
     */
    private void informStateListener(StateEvent event) {
        Iterator i;
        synchronized (this) {
            // Copies the list under the lock and calls the listeners outside it, so a listener may
            // add or remove listeners during the call without altering the list being iterated.
            i = new ArrayList(stateListeners).iterator();
        }
        try {
            while (i.hasNext()) {
                StateListener l = (StateListener) i.next();
                try {
                    l.statePerformed(event);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    public void finishedInit() {
    }

    public boolean commandPerformed(String command) {
        String[] items;

        if (!command.equals("")) {
            // The pattern matches a space with any whitespace around it, so a run of spaces counts
            // as one separator: "DELAY   500" gives "DELAY" and "500".
            items = command.split("\\s* \\s*"); // Split the command string

            // A first word that matches no branch falls through, and the method still returns
            // true.
            if (items[0].equals("MINIMIZE")) { // Minimize Window

                // Minimize window
                try {
                    settings.getFrame().setExtendedState(Frame.ICONIFIED);
                } catch (Exception e) {
                    return false;
                }
            } else if (items[0].equals("EXIT")) { // Exit TeldeLin

                // Close TeldeLin
                try {
                    System.exit(0);
                } catch (Exception e) {
                    return false;
                }
            } else if (items[0].equals("DELAY")) { // Pause for n milliseconds

                // DELAY blocks the calling thread, e.g. "DELAY 500" pauses half a second; a
                // missing or non-numeric count returns false.
                if (items.length < 2 || items[1].equals("")) {
                    return false;
                }

                // Pause execution
                try {
                    int value = Integer.parseInt(items[1]);
                    TimeUnit.MILLISECONDS.sleep(value);
                } catch (Exception e) {
                    return false;
                }
            } else if (items[0].equals("JUMP")) { // Navigate to a certain panel

                // Navigate to panel
                ((TeldeLinPanel) settings.getComponent()).showCard(items[1]);
            } else if (items[0].equals("SIDEPANEL")) { // Show or hide SidePanel

                // Show/hide sidepanel
                boolean state = true;
                if (items[1].equals("FALSE")) state = false;
                ((TeldeLinPanel) settings.getComponent()).setSidePanelVisible(state);
            } else if (items[0].equals("EXECUTE")) {
                // EXECUTE takes three words: program, arguments and working directory. Each is
                // "NULL" when absent and uses '?' for a space, because spaces separate the words:
                // "my?tool" runs "my tool". The argument text is passed as one single argument.
                if (items[1].equals("NULL")) return false;
                try {
                    ArrayList a = new ArrayList();
                    a.add(items[1].replace('?', ' ')); // command
                    if (!items[2].equals("NULL")) {
                        a.add(items[2].replace('?', ' ')); // args
                    }
                    ProcessBuilder pb = new ProcessBuilder(a);
                    if (!items[3].equals("NULL")) {
                        File dir = new File(items[3].replace('?', ' ')); // dir
                        pb.directory(dir);
                    }
                    // The process is started but not waited for; only a failure to start it
                    // returns false.
                    pb.start();
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return true; // Everything went fine
    }

    private void showAppletMessage() {
        JOptionPane.showMessageDialog(settings.getComponent(), settings.getMessages().getString("MessageBox.System.AppletSecurity.Message"), settings.getMessages().getString("MessageBox.System.AppletSecurity.Title"), JOptionPane.ERROR_MESSAGE);
    }

    public DeviceCommandPanel getCommandPanel() {
        return new CommandPanel(settings);
    }

    public DeviceStatePanel getStatePanel() {
        return new StatePanel(settings);
    }

    public DefaultMutableTreeNode getSetupTree() {
        return null;
    }

    /**
     * Clearing the listeners along with the flag ends the clock thread, and any event still in
     * progress reaches only the snapshot already taken.
     */
    public synchronized void exit() {
        isRunning = false;
        stateListeners.clear();
    }

    //------------------------------------------------------------------------------------------------------------------
}
