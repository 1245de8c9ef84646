package de.teldelin.setup.panels;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * ListKeyListener.<br><br>
 * 
 * Hilfsklasse AdditionalINIPanel.
 * 
 */
final class ListKeyListener
    implements KeyListener {


  /** Das Panel fuer zusaetzliche INI-Dateien. */
  private AdditionalIniPanel panel;

  /**
   * Konstruktor.
   * 
   * @param p das Panel fuer zusaetzliche INI-Dateien
   */
  ListKeyListener(final AdditionalIniPanel p) {
    super();

    this.panel = p;

  }


  // Interface-Mehoden
  /**
   * Wird ausgefuehrt, wenn eine Taste gedrueckt wird (KeyListener).
   */
  @Override
  public final void keyPressed(final KeyEvent ke) {
    // Delete removes the selected entry and Enter copies it into the input field. Escape clears
    // the selection, so the next Add appends at the end.
    switch (ke.getKeyCode()) {
      case  KeyEvent.VK_DELETE:
        this.panel.removeSelectedEntry();
        break;
      case  KeyEvent.VK_ENTER:
        this.panel.loadSelectedEntry();
        break;
      case  KeyEvent.VK_ESCAPE:
        this.panel.entryList.clearSelection();
        break;
      default:
        break;
    }
  }
  @Override
  public final void keyReleased(final KeyEvent ke) {}
  @Override
  public final void keyTyped(final KeyEvent ke) {}
}
