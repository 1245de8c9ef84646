package de.solrotix.teldelin.components.grouppanel;

import de.solrotix.teldelin.interfaces.TeldeLinComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * ActionListener class to react on component add menu items
 */
final class AddComponentAction2 implements ActionListener {
  private GroupPanel2 owner;
  private JMenuItem menuItem;

  /**
   * Constructor.
   *
   * @param grouppanel GroupPanel2 which holds the button that called this
   * @param menuItem   JMenuItem that was hit
   */
  AddComponentAction2(GroupPanel2 grouppanel, JMenuItem menuItem) {
    this.owner = grouppanel;
    this.menuItem = menuItem;
  }

  /**
   * handles the action fired
   *
   * @param e ActionEvent that was fired
   */
  public final void actionPerformed(ActionEvent e) {
    for (Object prototype : owner.prototypes) {
      TeldeLinComponent tmp = (TeldeLinComponent) prototype;

      // Every prototype whose menu name equals the item text adds a component, so duplicate names
      // add several.
      if (tmp.getMenuName().equals(menuItem.getText())) {
        String className = tmp.getClass().getName();
        String[] split = className.replace(".", ":").split(":");
        // The simple class name is stored as the component type, e.g. "a.b.Lamp" gives "Lamp".
        String name = split[split.length - 1];
        // The new address is registered with the panel before the instance is created with it.
        String address = owner.settings.findFreeHvName();
        owner.addComponentAddress(address);
        owner.settings.setProperty(address + "Is", name);

        // add component initialized

        TeldeLinComponent c = tmp.getInstance(owner.componentPool, address, 
                                             owner.settings);
        // One layer above the current highest puts the new component on top.
        owner.add((JComponent) c, Integer.valueOf(owner.highestLayer() + 1));
        ((Component) c).addMouseListener(owner.settings.getComponents());
        ((Component) c).addMouseMotionListener(owner.settings.getComponents());
        // init() runs only after the component is added and has its listeners.
        c.init();

        // move component where menu was opened

        owner.settings.setProperty(address + "X", owner.clickPoint.x);
        // The position is both stored in settings and applied, so the component keeps it when the
        // project is reloaded.
        owner.settings.setProperty(address + "Y", owner.clickPoint.y);
        ((Component) c).setLocation(owner.clickPoint.x, owner.clickPoint.y);
        ((Component) c).repaint();
      }
    }
  }
}
