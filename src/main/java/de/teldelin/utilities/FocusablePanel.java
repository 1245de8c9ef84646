/*
 * JPanel that always reports itself focusable, so it can take keyboard focus and receive key
 * events.
 */
package de.teldelin.utilities;

import java.awt.LayoutManager;

import javax.swing.JPanel;

final class FocusablePanel extends JPanel {
   public final boolean isFocusable() {
      return true;
   }

   public FocusablePanel(LayoutManager layout) {
      super(layout);
   }
}
