/*
 * Hides a group panel chosen from its popup menu by storing it as invisible under its address in
 * the settings, then removing its tab from the main panel.
 */
package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.TeldeLinPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;

final class HideGroupAction implements ActionListener {
  private GroupPanel2 owner;

  HideGroupAction(GroupPanel2 grouppanel) {
    this.owner = grouppanel;
  }

  final public void actionPerformed(ActionEvent e) {
    owner.settings.setProperty(owner.address + "Visible", false);

    JTabbedPane tabbedpane = ((TeldeLinPanel) owner.settings.getComponent()).getTabs();
    tabbedpane.remove(owner);
  }
}
