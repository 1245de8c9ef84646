/*
 * Shows the setup panel for adding or removing PLCBUS instances. The instance named exactly PLCBUS
 * shows only the add button, and every other instance shows only a remove button under a bold
 * title. Adding asks for a name not yet used, registers a new PLCBUS device with the main panel
 * and appends the name to the comma-separated PLCBUS_Instances setting. Removing calls exit on the
 * device, unregisters it, drops its name from that list and deletes its per-instance settings.
 */
package de.solrotix.teldelin.devices.plcbus.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.plcbus.PLCBUS;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public final class PLCBUSInstancePanel extends JPanel implements ActionListener {
   private JButton addInstanceButton;
   private JButton removeInstanceButton;
   private Settings settings;
   private PLCBUS plcbus;
   private String instanceName;
   private ResourceBundle bundle;
   // Setting suffixes removed together with an instance
   private static final String[] SETTING_SUFFIXES = new String[]{
      "_LogLevel",
      "_CheckConnectOnlineTime",
      "_CheckConnectOfflineTime",
      "_AutoConnect",
      "_AutoConnectRepeatTime",
      "_TaskSleepTime",
      "_TimeoutSleepTime",
      "_TimeoutRepeats",
      "_Connection",
      "_COM-Port",
      "_IP-Address",
      "_IP-Port",
      "_Slave",
      "_RXTXLines",
      "_UserCode",
      "_Phase"
   };

   public PLCBUSInstancePanel(PLCBUS plcbus, Settings settings) {
      this.plcbus = plcbus;
      this.settings = settings;
      // The remove action uses this name to find this instance's list entry and setting keys.
      this.instanceName = this.plcbus.getName();
      this.bundle = this.plcbus.getBundle();
      // Falls back to the panel's own font when the look and feel defines no titled-border font.
      Font baseFont = UIManager.getDefaults().getFont("TitledBorder.font");
      if (baseFont == null) {
         baseFont = this.getFont();
      }

      // The size is the base plus 4, so a 12-point base gives 16.
      Font titleFont = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize() + 4);
      JLabel instanceLabel;
      (instanceLabel = new JLabel(this.bundle.getString("Setup.Main.Label.Instance"))).setFont(titleFont);
      this.addInstanceButton = new JButton(this.bundle.getString("Setup.Main.Button.NewInstance"));
      this.removeInstanceButton = new JButton(this.bundle.getString("Setup.Main.Button.RemoveInstance"));
      // Setting both the maximum and the preferred size fixes both buttons at 200 by 50 pixels in
      // the box.
      this.addInstanceButton.setMaximumSize(new Dimension(200, 50));
      this.removeInstanceButton.setMaximumSize(new Dimension(200, 50));
      this.addInstanceButton.setPreferredSize(new Dimension(200, 50));
      this.removeInstanceButton.setPreferredSize(new Dimension(200, 50));
      // BoxLayout lines up children by their alignmentX, so the label and both buttons get the
      // same left alignment to share one edge.
      instanceLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
      this.addInstanceButton.setAlignmentX(Component.LEFT_ALIGNMENT);
      this.removeInstanceButton.setAlignmentX(Component.LEFT_ALIGNMENT);
      Box box = Box.createVerticalBox();
      box.add(Box.createVerticalStrut(20));
      box.add(instanceLabel);
      box.add(Box.createVerticalStrut(10));
      box.add(this.addInstanceButton);
      box.add(this.removeInstanceButton);
      // The glue takes up the extra height, so the label and buttons stay at the top.
      box.add(Box.createVerticalGlue());
      // From left to right: a 10-pixel margin, then the vertical box, then glue that takes the
      // remaining width.
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(Box.createHorizontalStrut(10));
      this.add(box);
      this.add(Box.createHorizontalGlue());
      // Only the main instance can create new instances; the others can only be removed
      if (!this.instanceName.equals("PLCBUS")) {
         this.addInstanceButton.setVisible(false);
      } else {
         this.removeInstanceButton.setVisible(false);
         instanceLabel.setVisible(false);
      }

      this.addInstanceButton.addActionListener(this);
      this.removeInstanceButton.addActionListener(this);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Object source;
      if ((source = event.getSource()) == this.addInstanceButton) {
         // The dialog starts out filled with PLCBUS_ as a suggested prefix.
         String newName = "PLCBUS" + "_";

         // Loops until a name is accepted, which sets newName to null, or until the dialog is
         // cancelled. A rejected name is offered again for editing.
         while (newName != null) {
            newName = JOptionPane.showInputDialog(this.bundle.getString("Setup.Main.Message.NewInstance"), newName);
            if (newName == null) {
               return;
            }

            boolean isNew = true;
            // The main instance's name is rejected even when the stored list does not contain it.
            if (newName.equals("PLCBUS")) {
               isNew = false;
            }

            String instances;
            // NULL marks a missing list. Splitting on commas trims the spaces around them, so "A ,
            // B" gives A and B.
            if (!(instances = this.settings.getProperty("PLCBUS" + "_Instances", "NULL")).equals("NULL")) {
               String[] existingNames = instances.split("\\s*,\\s*");

               for (int index = 0; index < existingNames.length; ++index) {
                  if (newName.equals(existingNames[index])) {
                     isNew = false;
                     break;
                  }
               }
            }

            if (isNew) {
               ((TeldeLinPanel)this.settings.getComponent()).addDevice(new PLCBUS(this.settings, newName));
               ((TeldeLinPanel)this.settings.getComponent()).refreshDevices();
               // The first name becomes the whole list, and later ones follow a comma, e.g.
               // PLCBUS_1 and then PLCBUS_1,PLCBUS_2.
               if (instances.equals("NULL")) {
                  this.settings.setProperty("PLCBUS" + "_Instances", newName);
               } else {
                  this.settings.setProperty("PLCBUS" + "_Instances", instances + "," + newName);
               }

               // Ends the loop after a successful add.
               newName = null;
            } else {
               // Type 0 is JOptionPane's error message. The loop then shows the input dialog
               // again, holding the rejected name.
               JOptionPane.showMessageDialog(null, this.bundle.getString("Setup.Main.Message.InstanceExist"), this.bundle.getString("Setup.Main.Tile.InstanceExist"), 0);
            }
         }
      } else if (source == this.removeInstanceButton) {
         int answer;
         // Any answer but yes, including closing the dialog, leaves everything untouched.
         if ((answer = JOptionPane.showConfirmDialog(null, this.bundle.getString("Setup.Main.Message.DeleteInstance"), this.bundle.getString("Setup.Main.Tile.DeleteInstance"), JOptionPane.YES_NO_OPTION)) == JOptionPane.YES_OPTION) {
            this.plcbus.exit();
            ((TeldeLinPanel)this.settings.getComponent()).removeDevice(this.plcbus);
            ((TeldeLinPanel)this.settings.getComponent()).refreshDevices();
            String instances;
            String entry;
            // Rebuilds the list without this instance. For example, A,B,C without B builds "A,C,",
            // and dropping the trailing comma gives "A,C". If no name remains, the setting is
            // deleted.
            if (!(instances = this.settings.getProperty("PLCBUS" + "_Instances", "NULL")).equals("NULL")) {
               StringBuffer remaining = new StringBuffer();
               String[] names = instances.split("\\s*,\\s*");
               int count = names.length;

               for (int index = 0; index < count; ++index) {
                  entry = names[index];
                  if (!this.instanceName.equals(entry)) {
                     remaining.append(entry + ",");
                  }
               }

               if (remaining.length() > 0) {
                  remaining.deleteCharAt(remaining.length() - 1);
                  this.settings.setProperty("PLCBUS" + "_Instances", remaining.toString());
               } else {
                  this.settings.remove("PLCBUS" + "_Instances");
               }
            }

            String[] suffixes;
            int suffixCount = (suffixes = SETTING_SUFFIXES).length;

            // Deletes each per-instance key, formed as instance name plus suffix, e.g.
            // PLCBUS_2_LogLevel.
            for (int index = 0; index < suffixCount; ++index) {
               entry = suffixes[index];
               this.settings.remove(this.instanceName + entry);
            }
         }
      }

   }
}
