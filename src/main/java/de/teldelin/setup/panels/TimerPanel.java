/*
 * Builds a panel that lists the timer's notifications in a single-selection table placed below a
 * label. The constructor gets every notification ID from the settings' timer. For each ID it asks
 * the timer for the type, message and user data, and turns them into a five-value row. The event
 * part of the type is shown through a localized message.
 */
package de.teldelin.setup.panels;

import de.solrotix.utilities.config.Settings;

import java.awt.Component;
import java.awt.Font;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

/**
 * Read-only table of the timer notifications, with one row per notification ID.
 */
public final class TimerPanel extends JPanel {
   public TimerPanel(Settings settings) {
      ResourceBundle messages = settings.getMessages();
      Font baseFont;
      if ((baseFont = UIManager.getDefaults().getFont("TitledBorder.font")) == null) {
         baseFont = this.getFont();
      }

      // The title is bold and four points larger than the look and feel's titled-border font, or
      // than the panel font when none is defined.
      Font titleFont = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize() + 4);
      // With no timer, the table shows only its column headers.
      Vector notificationIds = null;
      if (settings.getTimer() != null) {
         notificationIds = settings.getTimer().getAllNotificationIDs();
      }

      JLabel label = new JLabel(messages.getString("Setup.Timer.Label"));
      DefaultTableModel model;
      (model = new NonEditableTableModel(this)).addColumn(messages.getString("Setup.Timer.Tabel.Label_Index"));
      model.addColumn(messages.getString("Setup.Timer.Tabel.Label_Address"));
      model.addColumn(messages.getString("Setup.Timer.Tabel.Label_Name"));
      model.addColumn(messages.getString("Setup.Timer.Tabel.Label_Typ"));
      model.addColumn(messages.getString("Setup.Timer.Tabel.Label_Event"));
      if (notificationIds != null) {
         // Walks from the last ID to the first, so rows appear in reverse of the order the timer
         // returns them.
         for(int i = notificationIds.size() - 1; i >= 0; --i) {
            // Every element of the vector is cast to Integer, so any other element type throws
            // ClassCastException here.
            Integer id = (Integer)notificationIds.get(i);
            String notificationType;
            // types without an event part are treated as actions
            if (!(notificationType = settings.getTimer().getNotificationType(id)).contains("_")) {
               notificationType = notificationType + "_ACTION";
            }

            String eventType;
            Object[] row;
            (row = new Object[5])[0] = id;
            // The type is split at its first '_' (char 95). For example, "12_VISIBLE" gives
            // address "12" and event "VISIBLE", and a bare "12" has already become "12_ACTION".
            row[1] = notificationType.substring(0, notificationType.indexOf(95));
            row[2] = settings.getTimer().getNotificationMessage(id);
            row[3] = settings.getTimer().getNotificationUserData(id);
            // Any event part not matched below also falls back to the Action label, for example
            // "12_FOO" shows as Action.
            if ((eventType = notificationType.substring(notificationType.indexOf(95) + 1)).equals("ACTION")) {
               row[4] = messages.getString("TimerFrame.TimerType.Action");
            } else if (eventType.equals("VISIBLE")) {
               row[4] = messages.getString("TimerFrame.TimerType.Visible");
            } else if (eventType.equals("INVISIBLE")) {
               row[4] = messages.getString("TimerFrame.TimerType.Invisible");
            } else if (eventType.equals("ENABLE")) {
               row[4] = messages.getString("TimerFrame.TimerType.Enable");
            } else if (eventType.equals("DISABLE")) {
               row[4] = messages.getString("TimerFrame.TimerType.Disable");
            } else {
               row[4] = messages.getString("TimerFrame.TimerType.Action");
            }

            model.addRow(row);
         }
      }

      JTable table;
      (table = new JTable(model)).setSelectionMode(0);
      table.setRowHeight(32);
      JScrollPane scrollPane = new JScrollPane(table);
      label.setAlignmentX(Component.LEFT_ALIGNMENT);
      scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
      Box box;
      (box = Box.createVerticalBox()).add(Box.createVerticalStrut(10));
      box.add(label);
      box.add(Box.createVerticalStrut(10));
      box.add(scrollPane);
      box.add(Box.createVerticalGlue());
      // From left to right: a 10-pixel margin, the label and table column, then glue that takes
      // the spare width.
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      // Justification 2 and position 2 place the title centered on the top edge of the etched
      // border.
      this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), messages.getString("Setup.Timer.Title"), 2, 2, titleFont));
      this.add(Box.createHorizontalStrut(10));
      this.add(box);
      this.add(Box.createHorizontalGlue());
   }
}
