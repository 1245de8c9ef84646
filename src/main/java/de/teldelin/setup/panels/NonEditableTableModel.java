/*
 * Table model on which every cell reports as not editable, so tables built on it stay read-only.
 */
package de.teldelin.setup.panels;

import javax.swing.table.DefaultTableModel;

final class NonEditableTableModel extends DefaultTableModel {
   NonEditableTableModel(TimerPanel panel) {
   }

   public final boolean isCellEditable(int row, int column) {
      return false;
   }
}
