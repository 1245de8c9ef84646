package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.components.macro.MacroFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * ActionListener class to react on click on the macro menu item
 */
final class OpenMacroAction implements ActionListener {
  private GroupPanel2 owner;

  /**
   * Constructor.
   *
   * @param grouppanel GroupPanel2 which holds the button that called this
   */
  OpenMacroAction(GroupPanel2 grouppanel) {
    this.owner = grouppanel;
  }

  /**
   * handles the answer required by an actionfire
   *
   * @param e ActionEvent that triggered this method call
   */
  public final void actionPerformed(ActionEvent e) {
    // The first click creates the frame, whose constructor shows it. Later clicks reuse it,
    // restoring it from iconified state and raising it.
    if (owner.macroFrame == null) {
      owner.macroFrame = new MacroFrame(owner, owner.settings, 
                                       owner.componentPool);
    } else {
      owner.macroFrame.setVisible(true);

      // de-iconify

      owner.macroFrame.setExtendedState(JFrame.NORMAL);

      // bring to the front

      owner.macroFrame.toFront();
    }
  }
}
