/*
 * Server settings panel with two checkboxes and a port field, each loaded from a Settings object
 * and written back to it under fixed keys. The panel is its own action listener for both
 * checkboxes: actionPerformed saves the new flag and then starts or stops the server, or adds or
 * removes its system listener, through the TeldeLinPanel that settings returns as its component.
 * Committed port values are stored by PortFieldListener, which writes through the package-visible
 * settings field. The constructor sets every initial value before it registers any listener, so
 * loading the stored state writes nothing back.
 */
package de.teldelin.setup.panels;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public final class ServerSettingsPanel extends JPanel implements ActionListener {
   private JCheckBox activateBox;
   private JCheckBox systemListenerBox;
   JFormattedTextField portField;
   private JLabel portLabel;
   /**
    * Package-visible because PortFieldListener writes the port through this reference.
    */
   Settings settings;

   /**
    * Each checkbox saves its setting first, then starts or stops the matching service. The
    * settings component must be a TeldeLinPanel, or the cast fails.
    */
   public final void actionPerformed(ActionEvent e) {
      Object source;
      // Only the two checkboxes are registered with this listener, so the portField never reaches
      // this method.
      if ((source = e.getSource()) == this.activateBox) {
         if (this.activateBox.isSelected()) {
            this.settings.setProperty("serverMode", true);
            ((TeldeLinPanel)this.settings.getComponent()).getServer().start2();
         } else {
            this.settings.setProperty("serverMode", false);
            ((TeldeLinPanel)this.settings.getComponent()).getServer().stop();
         }
      } else if (source == this.systemListenerBox) {
         if (this.systemListenerBox.isSelected()) {
            this.settings.setProperty("homeVisuServer_SystemListener", true);
            ((TeldeLinPanel)this.settings.getComponent()).getServer().addSystemListener();
         } else {
            this.settings.setProperty("homeVisuServer_SystemListener", false);
            ((TeldeLinPanel)this.settings.getComponent()).getServer().removeSystemListener();
         }
      }

   }

   public ServerSettingsPanel(Settings settings) {
      this.settings = settings;
      // All visible texts come from this bundle, and ResourceBundle.getString throws
      // MissingResourceException for a key it lacks.
      ResourceBundle messages = this.settings.getMessages();
      Font baseFont;
      // Not every look and feel defines this key, so the panel's own font is the fallback.
      if ((baseFont = UIManager.getDefaults().getFont("TitledBorder.font")) == null) {
         baseFont = this.getFont();
      }

      // The title is four points larger than the default titled-border font, or
      // than the panel font when the look and feel defines none.
      Font titleFont = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize() + 4);
      this.activateBox = new JCheckBox(messages.getString("Setup.Server.Button.Activate"));
      this.activateBox.setAlignmentX(Component.LEFT_ALIGNMENT);
      this.systemListenerBox = new JCheckBox(messages.getString("Setup.Server.Button.SystemListener"));
      this.systemListenerBox.setAlignmentX(Component.LEFT_ALIGNMENT);
      NumberFormat portFormat;
      (portFormat = NumberFormat.getIntegerInstance()).setParseIntegerOnly(true);
      portFormat.setGroupingUsed(false);
      this.portField = new JFormattedTextField(portFormat);
      this.portLabel = new JLabel(messages.getString("Setup.Server.Label.IPPort"));
      this.portLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.portLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
      // Passes "30001" as the fallback for the stored port; this setValue runs before
      // PortFieldListener is attached, so it is not written back.
      this.portField.setValue(this.settings.getPropertyInt("homeVisuServer_IP-Port", "30001"));
      this.portField.setHorizontalAlignment(SwingConstants.CENTER);
      this.portField.setAlignmentX(Component.LEFT_ALIGNMENT);
      // Caps the field's size so the vertical Box does not stretch it across the whole column.
      this.portField.setMaximumSize(new Dimension(150, 30));
      // setSelected fires no ActionEvent, so mirroring the stored flags here does not start or
      // stop the server.
      if (this.settings.getPropertyBoolean("serverMode")) {
         this.activateBox.setSelected(true);
      } else {
         this.activateBox.setSelected(false);
      }

      if (this.settings.getPropertyBoolean("homeVisuServer_SystemListener", false)) {
         this.systemListenerBox.setSelected(true);
      } else {
         this.systemListenerBox.setSelected(false);
      }

      Box box;
      (box = Box.createVerticalBox()).add(Box.createVerticalStrut(10));
      box.add(this.activateBox);
      box.add(Box.createVerticalStrut(20));
      box.add(this.systemListenerBox);
      box.add(Box.createVerticalStrut(20));
      box.add(this.portLabel);
      box.add(this.portField);
      box.add(Box.createVerticalGlue());
      // From left to right: a margin, the column of controls, then glue that takes the spare width.
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      // Justification 2 and position 2 are TitledBorder.CENTER and TitledBorder.TOP, so the title
      // sits centred on the top edge.
      this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), messages.getString("Setup.Server.Title"), 2, 2, titleFont));
      this.add(Box.createHorizontalStrut(10));
      this.add(box);
      this.add(Box.createHorizontalGlue());
      // Listeners are added last, after all initial values are set, so only user changes reach
      // them.
      this.activateBox.addActionListener(this);
      this.systemListenerBox.addActionListener(this);
      this.portField.addPropertyChangeListener(new PortFieldListener(this));
   }
}
