package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemImport;
import de.solrotix.teldelin.components.JMenuItemName;
import de.solrotix.teldelin.components.JMenuItemPaste;
import de.solrotix.teldelin.components.JMenuItemPositioner;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * Multi Group Panel Implementation
 */

public final class GroupPanel2 extends RootGroupPanel implements MouseListener {
  //~ Constructors -----------------------------------------------------------

  /**
   * Constructor
   *
   * @param prototypes    component prototypes offered in the add menu
   * @param componentPool list of devices handed to new components
   * @param name          String that holds the groupPanel's Name
   * @param settings      the project settings
   */
  public GroupPanel2(ArrayList prototypes, ArrayList componentPool,
                     String name, Settings settings) {
    // The add menu offers one entry per prototype, and the component pool is handed to each new
    // component and to the macro frame.
    super(prototypes, componentPool, name, settings);
  }

  //~ Methods ----------------------------------------------------------------

  /**
   * sets the groupPanel's name to the given one and also changes the displayed
   * name
   *
   * @param s String whom the groupPanel's name should be set to
   */
  public final void setName(String s) {
    // rename group panel

    super.setName(s);

    // if available, rename tab

    JTabbedPane tabbedpane = ((TeldeLinPanel) settings.getComponent()).getTabs();
    // The tab is found by identity, so this panel must already be a tab of the project panel's
    // tabbed pane; the title is the name plus a trailing space.
    tabbedpane.setTitleAt(tabbedpane.indexOfComponent(this), this.name + " ");
  }

  /**
   * deletes the group
   */
  public final void delete() {
    // The children are deleted and their addresses forgotten before the Swing children are
    // removed, and init() then rebuilds an empty panel before the tab is dropped.
    deleteComponents();
    componentAddresses.clear();
    this.removeAll();
    init();
    // The group is marked invisible under its address, so it stays hidden in the stored settings.
    settings.setProperty(address + "Visible", false);

    JTabbedPane tabbedpane = ((TeldeLinPanel) settings.getComponent()).getTabs();
    tabbedpane.remove(this);
  }

  /** Shows the Popup-Menu. */
  private void showPopupMenu(MouseEvent e) {
    // Only events on the panel itself open the menu, not those from child components, and only
    // without Ctrl or Shift held.
    if (e.getSource() == this && e.isPopupTrigger() && !e.isControlDown() &&
        !e.isShiftDown()) {
      boolean configMode = settings.getPropertyBoolean("configMode");

      // The menu exists only in config mode; otherwise the trigger is ignored.
      if (configMode == true) {
        ResourceBundle messages = settings.getMessages();

        JPopupMenu popup = new JPopupMenu();
        JMenuItemName nameItem = new JMenuItemName(this, settings);
        PropertiesMenuItem propsItem = new PropertiesMenuItem(this, settings);
        JMenuItem macroItem = new JMenuItem(messages.getString("Popup.Macro"));
        JMenuItemExport exportItem = new JMenuItemExport(this, settings);
        JMenuItemImport importItem = new JMenuItemImport(this, settings);
        JMenuItemPaste pasteItem = new JMenuItemPaste(this, settings);
        JMenuItem hideItem = new JMenuItem(messages.getString(
                                               "Popup.Invisible"));
        DeleteMenuItem delItem = new DeleteMenuItem(this, settings);
        JMenuItemPositioner positionerItem = new JMenuItemPositioner(settings);
        GroupPanelMenuItem altAddItem = new GroupPanelMenuItem(this, settings);
        MacroButtonMenuItem macroButtonItem = new MacroButtonMenuItem(this,
                                                                      settings);
        StatusFieldMenuItem statusFieldItem = new StatusFieldMenuItem(this,
                                                                      settings);
        JMenuItem showItem = new AllVisibleMenuItem(this, settings);

        macroItem.addActionListener(new OpenMacroAction(this));
        hideItem.addActionListener(new HideGroupAction(this));
        popup.add(nameItem);
        popup.add(propsItem);
        popup.add(macroItem);
        popup.addSeparator();
        popup.add(exportItem);
        popup.add(importItem);
        popup.add(pasteItem);
        popup.add(hideItem);
        popup.add(delItem);
        popup.addSeparator();
        popup.add(positionerItem);
        popup.add(altAddItem);
        popup.add(macroButtonItem);
        popup.add(statusFieldItem);

        // get objects of prototypes intended to add

        for (Object prototype : prototypes) {
          TeldeLinComponent mctmp = (TeldeLinComponent) prototype;
          JMenuItem addMenuItem = new JMenuItem(mctmp.getMenuName());
          String name = mctmp.getClass().getName();
          name.replace(".", ":");
          // The add action finds its prototype again by the menu text, so prototype menu names
          // must be unique.
          addMenuItem.addActionListener(new AddComponentAction2(this,
                                                                addMenuItem));
          popup.add(addMenuItem);
        }

        popup.addSeparator();
        popup.add(showItem);

        // add submenu entries for every single hidden component

        int cntHidden = 0;

        Component[] components = getComponents();

        // Every child must be a TeldeLinComponent; each hidden child gets an entry labelled with
        // its address.
        for (Component component : components) {
          if (!component.isVisible()) {
            String address = ((TeldeLinComponent) component).getAddress();
            JMenuItem item = new JMenuItem(address);
            item.addActionListener(new ShowComponentAction2(this, item));
            popup.add(item);
            cntHidden++;
          }
        }

        if (cntHidden == 0) {
          // With nothing hidden, the separator added just before the "show all" entry is removed,
          // so the menu does not end with a bare separator.
          popup.remove(popup.getComponentIndex(showItem) - 1);
        }

        // "Show all" is kept only for two or more hidden children; a single one already has its
        // own entry.
        if (cntHidden < 2) {
          showItem.setVisible(false);
        }

        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  // MouseListener-methods

  /**
   * shows the popup menu if the event is a popup trigger
   *
   * @param e The Event which triggered this
   */
  public final void mouseReleased(MouseEvent e) {
    // Both press and release are checked because the popup trigger is set on press on some
    // platforms and on release on others.
    showPopupMenu(e);
  }

  /**
   * not implemented yet
   *
   * @param e The Event which triggered this
   */
  public final void mouseExited(MouseEvent e) {
  }

  /**
   * not implemented yet
   *
   * @param e The Event which triggered this
   */
  public final void mouseEntered(MouseEvent e) {
  }

  /**
   * remembers the click point, shows the popup menu if triggered and hides
   * the side panel
   *
   * @param e The Event which triggered this
   */
  public final void mousePressed(MouseEvent e) {
    // The click point is stored before the menu opens, so an add chosen from that menu places the
    // new component where the user clicked.
    clickPoint = e.getPoint();
    showPopupMenu(e);
    // Any press on the panel closes the side panel.
    settings.getComponents().setSidePanelVisible(false);
  }

  /**
   * not implemented yet
   *
   * @param e The Event which triggered this
   */
  public final void mouseClicked(MouseEvent e) {
  }
}
