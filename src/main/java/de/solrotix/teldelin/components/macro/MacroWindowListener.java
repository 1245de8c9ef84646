/*
 * Makes closing the window from its title bar run MacroFrame.close, the same path as the close
 * button.
 */
package de.solrotix.teldelin.components.macro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MacroWindowListener extends WindowAdapter {
  private MacroFrame frame;

  MacroWindowListener(MacroFrame frame) {
    super();
    this.frame = frame;
  }

  public final void windowClosing(WindowEvent e) {
    frame.close();
  }
}
