package de.solrotix.teldelin.components.macro;

import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.utilities.config.Settings;

import java.util.ArrayList;

/**
 * Class to run a Macro from a given text input.
 */
public final class MacroRunner extends Thread {
  private String address;
  private Settings settings;
  private ArrayList devices;

  /**
   * Constructor.
   *
   * @param address Host address of Macro
   * @param settings the project settings holding the macro
   * @param devices List of devices
   */
  public MacroRunner(String address, Settings settings, ArrayList devices) {
    this.address = address;
    this.devices = devices;
    this.settings = settings;
  }

  /** used by the thread, sending all commands. */
  public final void run() {
    // With flow control on, the macro stops at the first command that reports failure; otherwise
    // every step is sent.
    boolean checkCommands = settings.getPropertyBoolean(address +
                                                        "MacroFlowControl", 
                                                        false);
    String macroString = settings.getProperty(address + "Macro", 
                                              "NULL");

    if (macroString.equals("NULL")) {
      // Try old property name

      macroString = settings.getProperty(address + "Makro", 
                                         "NULL");
    }

    if (!macroString.equals("NULL")) {
      // The same "device: command" entries split at ';' as MacroFrame stores them; each must
      // contain ": ".
      String[] steps = macroString.split("\\s*;\\s*");

      loop:
      for (int pos = 0; pos < steps.length; pos++) {
        String print = steps[pos];
        String device = print.substring(0, print.indexOf(": "));
        String command = 
          print.substring(print.indexOf(": ") + 2);

        // A step is sent to the first device with a matching name; a step naming no device is
        // skipped.
        for (Object device1 : devices) {
          TeldeLinDevice d = (TeldeLinDevice) device1;

          if (d.getName().equals(device)) {
            // The thread name shows the current step, which helps when following a running macro.
            Thread.currentThread().setName("MacroAction:" + device + " " + 
                                           command);

            // Commands are sent one after another on this thread, each only after the previous
            // call returns.
            boolean state = d.commandPerformed(command);

            if (checkCommands && !state) {
              break loop;
            }

            // Only the inner device search ends here; the macro goes on with the next step.
            break;
          }
        }
      }
    }
  }
}
