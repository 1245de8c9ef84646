/*
 * Shows a hidden child of a group panel again when its popup entry is chosen. The entry's text is
 * the child's address, and each child whose address equals that text is made visible.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

final class ShowComponentAction2 implements ActionListener {
  private GroupPanel2 groupPanel;
  private JMenuItem menuItem;

  ShowComponentAction2(GroupPanel2 grouppanel, JMenuItem menuitem) {
    groupPanel = grouppanel;
    menuItem = menuitem;
  }

  public final void actionPerformed(ActionEvent e) {
    // The children are read when the entry is clicked, not when the menu was built.
    Component[] components = groupPanel.getComponents();

    for (Component component : components) {
      TeldeLinComponent tmp = (TeldeLinComponent) component;
      String address = tmp.getAddress();

      // Children are matched by address, so every child must be a TeldeLinComponent with a unique
      // address.
      if (address.equals(menuItem.getText())) {
        component.setVisible(true);
      }
    }
  }
}
