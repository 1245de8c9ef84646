/*
 * Lets the window's close control go through DimmerSetupFrame.close, so the frame is also removed
 * as a state listener.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DimmerFrameCloser extends WindowAdapter {
  private DimmerSetupFrame frame;

  DimmerFrameCloser(DimmerSetupFrame dimmerFrame) {
    this.frame = dimmerFrame;
  }

  @Override
  public final void windowClosing(WindowEvent event) {
    this.frame.close();
  }
}
