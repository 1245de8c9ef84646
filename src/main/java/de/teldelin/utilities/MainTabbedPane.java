package de.teldelin.utilities;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * The tabbed pane of the main view. While it is editable (config mode) a tab can be moved by
 * dragging it onto another tab.
 */
public class MainTabbedPane extends JTabbedPane {
   private static final long serialVersionUID = 1L;
   private boolean editable = true;
   private int dragIndex = -1;

   public MainTabbedPane() {
      addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
            dragIndex = indexAtLocation(e.getX(), e.getY());
         }

         public void mouseReleased(MouseEvent e) {
            int target = indexAtLocation(e.getX(), e.getY());
            if (editable && dragIndex >= 0 && target >= 0 && target != dragIndex) {
               moveTab(dragIndex, target);
            }
            dragIndex = -1;
         }
      });
   }

   /**
    * Moves the tab at index from to index to.
    */
   public void moveTab(int from, int to) {
      Component component = getComponentAt(from);
      String title = getTitleAt(from);
      Icon icon = getIconAt(from);
      String tip = getToolTipTextAt(from);
      remove(from);
      insertTab(title, icon, component, tip, to);
      setSelectedIndex(to);
   }

   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   public boolean isEditable() {
      return editable;
   }

   public void setConfigMode(boolean configMode) {
      setEditable(configMode);
   }
}
