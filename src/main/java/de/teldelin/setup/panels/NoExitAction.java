package de.teldelin.setup.panels;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that does nothing, used to swallow the exit key stroke.
 */
@SuppressWarnings("serial")
final class NoExitAction extends AbstractAction {
  
  
  NoExitAction(final FullScreenPanel panel) {
    super();
  }
  
  /**
   * Does nothing, so a key stroke bound to it triggers no action.
   */
  @Override
  public final void actionPerformed(final ActionEvent e) {
  }
}
