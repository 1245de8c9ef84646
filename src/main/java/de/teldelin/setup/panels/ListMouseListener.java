package de.teldelin.setup.panels;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * ListMouseListener.<br><br>
 *
 * Hilfsklasse AdditionalINIPanel.
 *
 */
final class ListMouseListener
    implements MouseListener {


  /** Das Panel fuer zusaetzliche INI-Dateien. */
  private AdditionalIniPanel panel;

  /**
   * Konstruktor.
   *
   * @param p das Panel fuer zusaetzliche INI-Dateien
   */
  ListMouseListener(final AdditionalIniPanel p) {
    super();
    this.panel = p;
  }


  // Interface-Mehoden
  /**
   * Wird ausgefuehrt, wenn die Maus geklickt wird (MouseListener).
   */
  @Override
  public final void mouseClicked(final MouseEvent me) {
    // Only a double click loads. The first press of it has already selected the row, so
    // loadSelectedEntry finds an index.
    if (me.getClickCount() == 2) {
      this.panel.loadSelectedEntry();
    }
  }
  @Override
  public final void mouseReleased(final MouseEvent me) {}
  @Override
  public final void mouseExited(final MouseEvent me) {}
  @Override
  public final void mouseEntered(final MouseEvent me) {}
  @Override
  public final void mousePressed(final MouseEvent me) {}
}
