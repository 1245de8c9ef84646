/*
 * Pairs a Swing component with a label. toString returns the label, so a tree or list shows it
 * while the component travels along.
 */
package de.solrotix.utilities.config;

import javax.swing.JComponent;

public class SetupTreeItem {

  private String label;
  private JComponent component;

  public SetupTreeItem(JComponent comp, String label) {
    this.label = label;
    component = comp;
  }

  public final JComponent getComponent() {
    return component;
  }

  public final String toString() {
    return label;
  }
}
