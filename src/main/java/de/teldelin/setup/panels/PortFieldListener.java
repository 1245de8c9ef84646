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
    * Runs on every property change of the field, but stores only committed values of the
    * "value" property.
    */
   public final void propertyChange(PropertyChangeEvent e) {
      if ("value".equals(e.getPropertyName()) && e.getNewValue() != null) {
         this.panel.settings.setProperty("homeVisuServer_IP-Port", String.valueOf(e.getNewValue()));
      }
   }
}
