package de.solrotix.teldelin.components.macro;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * macro element key listener
 */
final class MacroKeyListener implements KeyListener {
  // My frame.

  private MacroFrame frame;

  /**
   * Constructor.
   *
   * @param frame the macro frame whose list is handled
   */
  MacroKeyListener(MacroFrame frame) {
    this.frame = frame;
  }

  /**
   * Key event handleing
   *
   * @param e Event from a key
   */
  public final void keyPressed(KeyEvent e) {
    // Handle key

    switch (e.getKeyCode()) {
      // Enter loads the selected entry into the device combo and command panel.
      case KeyEvent.VK_ENTER:
        frame.loadSelectedCommand();

        break;

      case KeyEvent.VK_DELETE:
        frame.removeSelected();

        break;

      // Escape clears the selection, so the next add appends at the end instead of inserting after
      // an entry.
      case KeyEvent.VK_ESCAPE:
        frame.list.clearSelection();

        break;
    }
  }

  /**
   * Unused.
   *
   * @param e the key event
   */
  public final void keyReleased(KeyEvent e) {
  }

  /**
   * Unused.
   *
   * @param e the key event
   */
  public final void keyTyped(KeyEvent e) {
  }
}
