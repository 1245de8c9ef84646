package de.solrotix.teldelin.components.macro;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Mouse listener to react to double-clicks in the list of activities in the
 * macro dialog
 */
final class MacroMouseListener implements MouseListener {
  private MacroFrame frame;

  /**
   * Constructor.
   *
   * @param frame the macro frame whose list is handled
   */
  MacroMouseListener(MacroFrame frame) {
    this.frame = frame;
  }

  /**
   * React on double-click on item.
   *
   * @param e the mouse event
   */
  public final void mouseClicked(MouseEvent e) {
    // The first click of a double-click has already selected the entry, so the entry under the
    // pointer is loaded.
    if (e.getClickCount() == 2) {
      frame.loadSelectedCommand();
    }
  }

  /** Unused. */
  public final void mousePressed(MouseEvent e) {
  }

  /** Unused. */
  public final void mouseReleased(MouseEvent e) {
  }

  /** Unused. */
  public final void mouseEntered(MouseEvent e) {
  }

  /** Unused. */
  public final void mouseExited(MouseEvent e) {
  }
}
