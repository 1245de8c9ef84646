package de.teldelin.setup.panels;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Saves the port text into the settings whenever the field changes.
 */
final class PortFieldListener implements PropertyChangeListener {
   private ServerSettingsPanel panel;

   PortFieldListener(ServerSettingsPanel panel) {
      this.panel = panel;
   }

   /**
    * Runs on every property change of the field, not only on value changes. It stores the text
    * exactly as shown, even before it is committed.
    */
   public final void propertyChange(PropertyChangeEvent e) {
      this.panel.settings.setProperty("homeVisuServer_IP-Port", this.panel.portField.getText());
   }
}
