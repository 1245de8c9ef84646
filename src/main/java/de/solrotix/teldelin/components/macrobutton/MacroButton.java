/*
 * Implements a configurable Swing button that runs a stored macro when clicked, reacts to device
 * state events and timer notifications, and restyles itself on hover, press and disable. All of
 * its configuration lives in Settings under keys formed from the button's address plus a suffix.
 * init reads those keys to set font, geometry, colors, images and flags, and to attach device
 * listeners and timer notifications; clone, delete and export walk the same suffix list. Device
 * events arrive in statePerformed, which matches them against the EventList entries to start a
 * MacroRunner or to change visibility or enablement. The mouse handlers swap text colors and
 * images and, in config mode, open the edit popup, while paintComponent draws the chosen image
 * scaled, tiled or at actual size.
 */
package de.solrotix.teldelin.components.macrobutton;

import de.solrotix.teldelin.components.JMenuItemCopy;
import de.solrotix.teldelin.components.JMenuItemDelete;
import de.solrotix.teldelin.components.JMenuItemExport;
import de.solrotix.teldelin.components.JMenuItemInToForeground;
import de.solrotix.teldelin.components.JMenuItemInvisible;
import de.solrotix.teldelin.components.JMenuItemName;
import de.solrotix.teldelin.components.grouppanel.GroupPanel;
import de.solrotix.teldelin.components.macro.MacroFrame;
import de.solrotix.teldelin.components.macro.MacroHost;
import de.solrotix.teldelin.components.macro.MacroRunner;
import de.solrotix.teldelin.interfaces.TeldeLinComponent;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.config.Settings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class MacroButton extends JButton implements MacroHost, TeldeLinComponent, StateListener, ActionListener, MouseListener {
   /**
    * Setting-key suffixes that make up a button's configuration; clone copies, delete removes and
    * export writes exactly these keys plus the bare address holding the name, so a suffix read in
    * init but missing here would survive deletion and be lost on copy or export.
    */
   private static final String[] propertySuffixes = new String[]{"Is", "Enable", "Visible", "FontPoints", "FontStyle", "Images", "ButtonImage", "ButtonTextColor", "OverImage", "OverTextColor", "PressedImage", "PressedTextColor", "DisabledImage", "DisabledTextColor", "ImageStyle", "ImageText", "Transparent", "ShowImage", "Border", "Width", "Height", "X", "Y", "Makro", "Macro", "MacroFlowControl", "EventList", "Timer"};
   /**
    * Settings key prefix for every value of this button; it is also handed to each MacroRunner and
    * used as the timer notification key.
    */
   String address;
   private String name;
   Settings settings;
   private Paint paint = null;
   /**
    * Image drawn by paintComponent; the mouse handlers and setEnabled swap it among the four
    * images below, and it may be null, in which case only the plain button is painted.
    */
   private BufferedImage currentImage = null;
   public BufferedImage buttonImage = null;
   public BufferedImage overImage = null;
   public BufferedImage pressedImage = null;
   public BufferedImage disabledImage = null;
   public Color buttonTextColor = null;
   public Color overTextColor = null;
   public Color pressedTextColor = null;
   public Color disabledTextColor = null;
   /**
    * 0 scaled, 1 tiled, 2 actual size, as mapped from the ImageStyle setting in init and used by
    * the switch in paintComponent.
    */
   private int imageStyle = 0;
   /**
    * Fractions of the free space used to place an actual-size image inside the insets; 0.5 on both
    * axes centers it.
    */
   private float alignX = 0.5F;
   private float alignY = 0.5F;
   /**
    * Editor windows opened from the popup menu; the clear methods and close set them back to null.
    */
   JFrame eventFrame = null;
   MacroFrame macroDialog = null;
   JFrame timerDialog = null;
   JFrame setStateFrame = null;
   /**
    * Device list shared with every MacroRunner started here and searched by name in init to attach
    * this button as a state listener.
    */
   ArrayList devices;
   // timer notification ids registered in init, removed again in delete
   public ArrayList<int[]> notificationIds;
   // timer notification listener added in init, removed again in delete
   private MacroNotificationListener notificationListener = null;
   // device/source/state keys whose ACTION already ran; cleared when the opposite state arrives
   private ArrayList firedStates = new ArrayList();

   /**
    * Reads only the display name, falling back to the address when none is stored; everything else
    * waits for init, so a new instance shows nothing configured until init runs.
    */
   public MacroButton(ArrayList devices, String address, Settings settings) {
      this.address = address;
      this.devices = devices;
      this.settings = settings;
      this.name = this.settings.getProperty(address, address);
      this.notificationIds = new ArrayList<int[]>();
   }

   @Override
   public final TeldeLinComponent getInstance(ArrayList devices, String address, Settings settings) {
      return new MacroButton(devices, address, settings);
   }

   @Override
   public final String getMenuName() {
      return "MacroButton";
   }

   @Override
   public final void init() {
      // Not focusable, so a click does not take keyboard focus; the button then listens to its own
      // mouse and action events.
      this.setFocusable(false);
      this.addMouseListener(this);
      this.addActionListener(this);
      this.setText(this.name);
      int fontPoints;
      // A FontPoints of -1 (the default) or any other negative value keeps the look-and-feel size;
      // 0 or more replaces it.
      if ((fontPoints = this.settings.getPropertyInt(this.address + "FontPoints", "-1")) >= 0) {
         this.setFont(new Font(this.getFont().getName(), this.getFont().getStyle(), fontPoints));
      }

      String property;
      int style = 0;
      // Maps the FontStyle word onto the Font constants PLAIN 0, BOLD 1, ITALIC 2 and BOLD|ITALIC
      // 3; an unknown word falls back to plain.
      if ((property = this.settings.getProperty(this.address + "FontStyle", "PLAIN")).equals("PLAIN")) {
         style = 0;
      } else if (property.equals("BOLD")) {
         style = 1;
      } else if (property.equals("ITALIC")) {
         style = 2;
      } else if (property.equals("BOLDITALIC")) {
         style = 3;
      }

      this.setFont(new Font(this.getFont().getName(), style, this.getFont().getSize()));
      // Geometry defaults to an 80 by 40 button placed at 200, 100.
      int x = this.settings.getPropertyInt(this.address + "X", "200");
      int y = this.settings.getPropertyInt(this.address + "Y", "100");
      int width = this.settings.getPropertyInt(this.address + "Width", "80");
      int height = this.settings.getPropertyInt(this.address + "Height", "40");
      this.setSize(width, height);
      this.setLocation(x, y);
      // Colors are stored as decimal RGB integers, e.g. 16711680 becomes pure red, and the text
      // NULL means unset; a malformed number throws NumberFormatException out of init.
      if (!(property = this.settings.getProperty(this.address + "ButtonTextColor", "NULL")).equals("NULL")) {
         this.buttonTextColor = new Color(Integer.parseInt(property));
         this.setForeground(this.buttonTextColor);
      }

      if (!(property = this.settings.getProperty(this.address + "OverTextColor", "NULL")).equals("NULL")) {
         this.overTextColor = new Color(Integer.parseInt(property));
      }

      if (!(property = this.settings.getProperty(this.address + "PressedTextColor", "NULL")).equals("NULL")) {
         this.pressedTextColor = new Color(Integer.parseInt(property));
      }

      if (!(property = this.settings.getProperty(this.address + "DisabledTextColor", "NULL")).equals("NULL")) {
         this.disabledTextColor = new Color(Integer.parseInt(property));
      }

      // SCALED, TILED and ACTUAL map to styles 0, 1 and 2; the default is ACTUAL, and an
      // unrecognised word leaves the style at 0, which paints scaled.
      if ((property = this.settings.getProperty(this.address + "ImageStyle", "ACTUAL")).equals("SCALED")) {
         this.setImageStyle(0);
      } else if (property.equals("TILED")) {
         this.setImageStyle(1);
      } else if (property.equals("ACTUAL")) {
         this.setImageStyle(2);
      }

      // Each image path is read from disk; an unreadable file leaves that image null without any
      // message.
      if (!(property = this.settings.getProperty(this.address + "ButtonImage", "")).equals("")) {
         try {
            this.buttonImage = ImageIO.read(new File(property));
         } catch (Exception e) {
         }
      }

      boolean images;
      // With Images on, the normal image becomes current right away; the over, pressed and
      // disabled images are only swapped in later by the mouse handlers and setEnabled.
      if (images = this.settings.getPropertyBoolean(this.address + "Images", false)) {
         this.setCurrentImage(this.buttonImage);
      }

      if (!(property = this.settings.getProperty(this.address + "OverImage", "")).equals("")) {
         try {
            this.overImage = ImageIO.read(new File(property));
         } catch (Exception e) {
         }
      }

      if (!(property = this.settings.getProperty(this.address + "PressedImage", "")).equals("")) {
         try {
            this.pressedImage = ImageIO.read(new File(property));
         } catch (Exception e) {
         }
      }

      if (!(property = this.settings.getProperty(this.address + "DisabledImage", "")).equals("")) {
         try {
            this.disabledImage = ImageIO.read(new File(property));
         } catch (Exception e) {
         }
      }

      // Disabling comes after all colors and images are loaded so the overridden setEnabled can
      // switch to the disabled text color and disabled image.
      boolean enable;
      if (!(enable = this.settings.getPropertyBoolean(this.address + "Enable", true))) {
         this.setEnabled(false);
      }

      // The overridden setVisible is used, which writes Visible as false; it is already false
      // here, so the store is left as it is.
      boolean visible;
      if (!(visible = this.settings.getPropertyBoolean(this.address + "Visible", true))) {
         this.setVisible(false);
      }

      boolean border;
      if (border = this.settings.getPropertyBoolean(this.address + "Border", true)) {
         this.setBorderPainted(true);
      } else {
         this.setBorderPainted(false);
      }

      boolean transparent;
      // A transparent button paints neither background nor content area, and paintComponent then
      // also skips the image unless ShowImage is set.
      if (transparent = this.settings.getPropertyBoolean(this.address + "Transparent", false)) {
         this.setOpaque(false);
         this.setContentAreaFilled(false);
      } else {
         this.setOpaque(true);
         this.setContentAreaFilled(true);
      }

      // Each ';'-separated entry yields its device name, the text between the first and second ':
      // ', e.g. "ACTION: Lamp: TRUE: Switch1" yields Lamp. Each name is registered once even if
      // several entries use it, so one device event reaches statePerformed once, where all
      // matching entries are handled.
      if (!(property = this.settings.getProperty(this.address + "EventList", "NULL")).equals("NULL")) {
         String[] entries = property.split("\\s*;\\s*");
         ArrayList seenDevices = new ArrayList();

         entryLoop:
         for(int index = 0; index < entries.length; ++index) {
            String entry = entries[index];
            String rest = entry.substring(entry.indexOf(": ") + 2);
            String deviceName = rest.substring(0, rest.indexOf(": "));
            if (!seenDevices.contains(deviceName)) {
               seenDevices.add(deviceName);
               Iterator iterator = this.devices.iterator();

               // register with the first device of that name only
               TeldeLinDevice device;
               do {
                  if (!iterator.hasNext()) {
                     // No device carries that name: move on to the next entry without registering
                     // anything.
                     continue entryLoop;
                  }
               } while(!(device = (TeldeLinDevice)iterator.next()).getName().equals(deviceName));

               device.addStateListener(this);
            }
         }
      }

      // The address doubles as the timer key: notifications are created with types key_ACTION,
      // key_VISIBLE and so on, and the listener and filter built here are given the same key.
      String key = this.address;
      this.notificationListener = new MacroNotificationListener(this, key);

      try {
         // Any exception during registration is swallowed, so the button still comes up without
         // timer delivery.
         this.settings.getMBeanServer().addNotificationListener(this.settings.getTimerName(), this.notificationListener, new NotificationTypeFilter(this, key), null);
      } catch (Exception e) {
      }

      // Only the first ';'-separated Timer entry is scheduled. Its space-separated fields are:
      // date (year, month, day joined by . or :), time HH:mm, a code whose first digit selects
      // single 0, periodic 1 or weekly 2 and whose remaining digits select the action, then a
      // count and a unit for periodic timers or a weekday mask for weekly ones.
      if (!(property = this.settings.getProperty(this.address + "Timer", "NULL")).equals("NULL")) {
         ResourceBundle messages = this.settings.getMessages();
         String[] timerEntries = property.split("\\s*;\\s*");
         GregorianCalendar calendar = new GregorianCalendar();
         // today ends as local midnight, while the two last-change markers are taken one
         // millisecond earlier, so any run at or after midnight counts as newer than them.
         GregorianCalendar today;
         (today = new GregorianCalendar()).set(Calendar.HOUR_OF_DAY, 0);
         today.set(Calendar.MINUTE, 0);
         today.set(Calendar.SECOND, 0);
         today.set(Calendar.MILLISECOND, 0);
         today.add(Calendar.MILLISECOND, -1);
         Date lastVisibleChange = today.getTime();
         Date lastEnableChange = today.getTime();
         today.add(Calendar.MILLISECOND, 1);
         Date now = new Date();
         if (timerEntries.length > 0) {
            String timerEntry = timerEntries[0];
            // One timer id per weekday slot; single and periodic timers use slot 0 only, and a 0
            // means nothing was registered, which delete relies on when it removes only ids
            // greater than 0.
            int[] ids = new int[7];

            for(int index = 0; index < 7; ++index) {
               ids[index] = 0;
            }

            String[] parts;
            // Dots are turned into colons so both separators are accepted and Y.M.D or Y:M:D both
            // split into three numbers; Calendar months are 0-based, hence the minus one.
            String[] dateParts = (parts = timerEntry.split(" "))[0].replace(".", ":").split(":");
            String[] timeParts = parts[1].split(":");
            calendar.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(dateParts[2]));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String action = "ACTION";

            // Digits after the first select the action: 0 ACTION, 1 VISIBLE, 2 INVISIBLE, 3
            // ENABLE, 4 DISABLE. A one-digit code leaves an empty substring, parseInt throws and
            // the action stays ACTION, as it does for any other number. Example: code 12 is a
            // periodic timer that hides the button.
            try {
               switch(Integer.parseInt(parts[2].substring(1))) {
               case 0:
                  action = "ACTION";
                  break;
               case 1:
                  action = "VISIBLE";
                  break;
               case 2:
                  action = "INVISIBLE";
                  break;
               case 3:
                  action = "ENABLE";
                  break;
               case 4:
                  action = "DISABLE";
               }
            } catch (Exception e) {
            }

            switch(Integer.parseInt(parts[2].substring(0, 1))) {
            case 0:
               // A single timer whose moment has already passed, or any single timer when no timer
               // service exists, is not registered.
               if (calendar.getTime().before(now) || this.settings.getTimer() == null) {
                  break;
               }

               ids[0] = this.settings.getTimer().addNotification(key + "_" + action, this.name, messages.getString("TimerFrame.TimerType.Single"), calendar.getTime());
               break;
            case 1: {
               // Unit index 0 to 3 selects second, minute, hour or day; the period in milliseconds
               // is unit times count, e.g. unit 1 with count 15 gives 900000.
               long interval = 0L;
               // Starts from yesterday at the configured clock time and steps forward by count
               // units until reaching now, so runs stay aligned to that clock time. Example: time
               // 08:00, count 15 minutes, now 10:07 today gives a first run at 10:15 today.
               calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
               calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
               calendar.set(Calendar.DATE, today.get(Calendar.DATE));
               calendar.add(Calendar.DATE, -1);
               int field = Calendar.SECOND;
               switch(Integer.parseInt(parts[4])) {
               case 0:
                  interval = 1000L;
                  field = Calendar.SECOND;
                  break;
               case 1:
                  interval = 60000L;
                  field = Calendar.MINUTE;
                  break;
               case 2:
                  interval = 3600000L;
                  field = Calendar.HOUR_OF_DAY;
                  break;
               case 3:
                  interval = 86400000L;
                  field = Calendar.DAY_OF_MONTH;
               }

               int count = Integer.parseInt(parts[3]);
               long period = interval * (long)count;

               while(calendar.getTime().before(now)) {
                  calendar.add(field, count);
               }

               // Registers a repeating notification that starts at the first future run and recurs
               // every period milliseconds.
               if (this.settings.getTimer() != null) {
                  ids[0] = this.settings.getTimer().addNotification(key + "_" + action, this.name, messages.getString("TimerFrame.TimerType.Periode"), calendar.getTime(), period, 0L, true);
               }

               // apply the state of the most recent run that already passed today
               if (!action.equals("ACTION")) {
                  // Stepping back one period yields the last past run, 10:00 in the example; it is
                  // acted on only when later than the marker one millisecond before midnight, so a
                  // run that fell yesterday leaves the state alone.
                  calendar.add(field, -count);
                  if (action.equals("VISIBLE") || action.equals("INVISIBLE")) {
                     if (!calendar.getTime().after(lastVisibleChange)) {
                        break;
                     }

                     calendar.getTime();
                     if (action.equals("VISIBLE")) {
                        // super.setVisible bypasses the override, so timer-driven visibility is
                        // not written back to the Visible setting.
                        super.setVisible(true);
                        break;
                     }

                     super.setVisible(false);
                     break;
                  }

                  if ((action.equals("ENABLE") || action.equals("DISABLE")) && calendar.getTime().after(lastEnableChange)) {
                     calendar.getTime();
                     if (action.equals("ENABLE")) {
                        // The overridden setEnabled is bypassed here too, so the text color and
                        // image stay as they are.
                        super.setEnabled(true);
                     } else {
                        super.setEnabled(false);
                     }
                  }
               }
               break;
            }
            case 2: {
               // Weekly timers also start from yesterday at the configured time; each active
               // weekday gets its own repeating notification with a 604800000 ms, seven-day,
               // period.
               calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
               calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
               calendar.set(Calendar.DATE, today.get(Calendar.DATE));
               calendar.add(Calendar.DATE, -1);
               long interval = 86400000L;
               Date start = calendar.getTime();

               // one character per weekday, '1' marks an active day
               for(int day = 0; day < parts[3].length(); ++day) {
                  // 49 is the code point of '1'. Mask position 0 is Monday: day+2 maps positions 0
                  // to 5 onto Calendar MONDAY to SATURDAY, and day-5 maps position 6 onto SUNDAY
                  // (1).
                  if (parts[3].codePointAt(day) == 49) {
                     calendar.setTime(start);

                     // Advances one day at a time until the date is not in the past and falls on
                     // that weekday, giving the next run on or after now.
                     while(calendar.getTime().before(now) || calendar.get(Calendar.DAY_OF_WEEK) != (day <= 5 ? day + 2 : day - 5)) {
                        calendar.add(Calendar.DATE, 1);
                     }

                     if (this.settings.getTimer() != null) {
                        ids[day] = this.settings.getTimer().addNotification(key + "_" + action, this.name, messages.getString("TimerFrame.TimerType.Week"), calendar.getTime(), 7L * interval, 0L, true);
                     }

                     // When that next run falls on today's weekday, moving it back to today's date
                     // shows whether today's run already happened; if that moment is before now
                     // and after the last applied change, the action is applied and the marker
                     // advances. Example: Monday 08:00 with now Monday 09:00 finds next Monday,
                     // today's 08:00 lies in the past, so it is applied.
                     if (!action.equals("ACTION") && calendar.get(Calendar.DAY_OF_WEEK) == today.get(Calendar.DAY_OF_WEEK)) {
                        calendar.set(Calendar.YEAR, today.get(Calendar.YEAR));
                        calendar.set(Calendar.MONTH, today.get(Calendar.MONTH));
                        calendar.set(Calendar.DATE, today.get(Calendar.DATE));
                        if (!action.equals("VISIBLE") && !action.equals("INVISIBLE")) {
                           if ((action.equals("ENABLE") || action.equals("DISABLE")) && calendar.getTime().after(lastEnableChange) && calendar.getTime().before(now)) {
                              lastEnableChange = calendar.getTime();
                              if (action.equals("ENABLE")) {
                                 super.setEnabled(true);
                              } else {
                                 super.setEnabled(false);
                              }
                           }
                        } else if (calendar.getTime().after(lastVisibleChange) && calendar.getTime().before(now)) {
                           lastVisibleChange = calendar.getTime();
                           if (action.equals("VISIBLE")) {
                              super.setVisible(true);
                           } else {
                              super.setVisible(false);
                           }
                        }
                     }
                  }
               }
               break;
            }
            default:
               break;
            }

            // The id array is stored even when nothing was registered, e.g. for an unknown timer
            // type, and then holds only zeros.
            this.notificationIds.add(ids);
         }
      }

   }

   public final void clearEventFrame() {
      this.eventFrame = null;
   }

   /**
    * Changes visibility through the superclass, skipping the Visible setting that the overridden
    * setVisible keeps in step.
    */
   final void setButtonsVisible(boolean visible) {
      super.setVisible(visible);
   }

   /**
    * Changes enablement through the superclass, leaving the foreground and current image as they
    * are.
    */
   final void setButtonsEnabled(boolean enabled) {
      super.setEnabled(enabled);
   }

   @Override
   protected void fireActionPerformed(ActionEvent event) {
      super.fireActionPerformed(event);
   }

   @Override
   public final void close() {
      this.macroDialog = null;
   }

   public final void clearTimerDialog() {
      this.timerDialog = null;
   }

   public final void clearSetStateFrame() {
      this.setStateFrame = null;
   }

   @Override
   public final String getAddress() {
      return this.address;
   }

   @Override
   public final String getName() {
      return this.name;
   }

   @Override
   public final void setName(String newName) {
      this.firePropertyChange("name", this.name, newName);
      this.name = newName;
      this.setText(this.name);
      if (this.name != null) {
         this.settings.setProperty(this.address, this.name);
      }

   }

   @Override
   public final void clone(String sourceAddress) {
      String property;
      if (!(property = this.settings.getProperty(sourceAddress, "NULL")).equals("NULL")) {
         this.name = property;
         this.settings.setProperty(this.address, this.name);
      }

      String[] suffixes;
      int length = (suffixes = propertySuffixes).length;

      for(int index = 0; index < length; ++index) {
         String suffix = suffixes[index];
         if (!(property = this.settings.getProperty(sourceAddress + suffix, "NULL")).equals("NULL")) {
            this.settings.setProperty(this.address + suffix, property);
         }
      }

      this.init();
   }

   @Override
   public final void delete() {
      for(int index = 0; index < this.notificationIds.size(); ++index) {
         int[] ids = (int[])this.notificationIds.get(index);
         int length = ids.length;

         for(int idIndex = 0; idIndex < length; ++idIndex) {
            int id = ids[idIndex];

            try {
               if (id > 0) {
                  this.settings.getTimer().removeNotification(id);
               }
            } catch (Exception e) {
            }
         }
      }

      try {
         if (this.notificationListener != null) {
            this.settings.getMBeanServer().removeNotificationListener(this.settings.getTimerName(), this.notificationListener);
         }
      } catch (Exception e) {
      }

      this.settings.remove(this.address);
      String[] suffixes;
      int length = (suffixes = propertySuffixes).length;

      for(int index = 0; index < length; ++index) {
         String suffix = suffixes[index];
         this.settings.remove(this.address + suffix);
      }

      ((GroupPanel)this.getParent()).deleteComponent(this);
   }

   @Override
   public final boolean export(BufferedWriter writer) {
      try {
         String property;
         if (!(property = this.settings.getProperty(this.address, "NULL")).equals("NULL")) {
            writer.write("Ex" + this.address + "=" + property);
            writer.newLine();
         }

         String[] suffixes;
         int length = (suffixes = propertySuffixes).length;

         for(int index = 0; index < length; ++index) {
            String suffix = suffixes[index];
            if (!(property = this.settings.getProperty(this.address + suffix, "NULL")).equals("NULL")) {
               writer.write("Ex" + this.address + suffix + "=" + property);
               writer.newLine();
            }
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   @Override
   public final synchronized void statePerformed(StateEvent event) {
      String property;
      // The EventList is reread on each event, so edited entries take effect without init, though
      // a newly named device still needs init to register this listener.
      if (!(property = this.settings.getProperty(this.address + "EventList", "NULL")).equals("NULL")) {
         String[] entries = property.split("\\s*;\\s*");
         String state = "FALSE";
         if (event.getState()) {
            state = "TRUE";
         }

         String deviceName = event.getDevice().getName();
         // firedStates keys join device name, source and state, e.g. LampSwitch1true. An event for
         // the opposite state removes that key and re-arms the entry, so an ACTION on TRUE runs
         // once per FALSE-to-TRUE change, not on every repeated TRUE event.
         if (this.firedStates.contains(deviceName + event.getSource() + !event.getState())) {
            this.firedStates.remove(deviceName + event.getSource() + !event.getState());
         }

         // entry format: "<type>: <device>: <state>: <source>"
         for(int index = 0; index < entries.length; ++index) {
            String entry = entries[index];
            String type = entry.substring(0, entry.indexOf(": "));
            String rest = entry.substring(entry.indexOf(": ") + 2);
            String entryDevice = rest.substring(0, rest.indexOf(": "));
            String stateRest = rest.substring(rest.indexOf(": ") + 2);
            String entryState = stateRest.substring(0, stateRest.indexOf(": "));
            String entrySource = stateRest.substring(stateRest.indexOf(": ") + 2);
            // An entry applies only when device, source and the state text TRUE or FALSE all match
            // exactly; several entries may match one event and are handled in list order.
            if (deviceName.equals(entryDevice) && event.getSource().equals(entrySource) && state.equals(entryState)) {
               if (type.equals("ACTION")) {
                  // The key is recorded even when the button is hidden or disabled, so the same
                  // state does not run the macro later just because the button became usable.
                  if (!this.firedStates.contains(deviceName + entrySource + event.getState())) {
                     this.firedStates.add(deviceName + entrySource + event.getState());
                     if (this.isVisible() && this.isEnabled()) {
                        (new MacroRunner(this.address, this.settings, this.devices)).start();
                     }
                  }
               } else if (!type.equals("ENABLE") && !type.equals("ENABELD")) {
                  if (!type.equals("DISABLE") && !type.equals("UNENABELD")) {
                     if (type.equals("VISIBLE")) {
                        super.setVisible(true);
                     } else if (type.equals("INVISIBLE") || type.equals("UNVISIBLE")) {
                        super.setVisible(false);
                     }
                  } else {
                     this.setEnabled(false);
                  }
               } else {
                  this.setEnabled(true);
               }
            }
         }

      }
   }

   @Override
   public final synchronized void actionPerformed(ActionEvent event) {
      // With any cursor but the default one, a click runs the macro only when noCursor is set.
      if (this.getCursor().getType() == Cursor.DEFAULT_CURSOR || this.settings.getPropertyBoolean("noCursor")) {
         (new MacroRunner(this.address, this.settings, this.devices)).start();
      }

   }

   private void showPopupMenu(MouseEvent event) {
      // Called from both mousePressed and mouseReleased because the popup trigger comes on press
      // on some platforms and on release on others; Ctrl or Shift clicks never open it, and
      // outside configMode nothing happens.
      if (event.isPopupTrigger() && !event.isControlDown() && !event.isShiftDown()) {
         boolean configMode;
         if (configMode = this.settings.getPropertyBoolean("configMode")) {
            ResourceBundle messages = this.settings.getMessages();
            JPopupMenu menu = new JPopupMenu();
            JMenuItemName nameItem = new JMenuItemName(this, this.settings);
            JMenuItem propertiesItem = new JMenuItem(messages.getString("Popup.Properties"));
            JMenuItem macroItem = new JMenuItem(messages.getString("Popup.Macro"));
            JMenuItem setStateItem = new JMenuItem(messages.getString("Popup.SetState"));
            JMenuItem timerItem = new JMenuItem(messages.getString("Popup.Timer"));
            JMenuItemExport exportItem = new JMenuItemExport(this, this.settings);
            JMenuItemInToForeground foregroundItem = new JMenuItemInToForeground(this, this.settings);
            JMenuItemCopy copyItem = new JMenuItemCopy(this, this.settings);
            JMenuItem enableItem = new JMenuItem(messages.getString("Popup.Disable"));
            JMenuItemInvisible invisibleItem = new JMenuItemInvisible(this, this.settings);
            JMenuItemDelete deleteItem = new JMenuItemDelete(this, this.settings);
            // The enable item reads Disable while the button is enabled and Enable otherwise.
            if (!this.isEnabled()) {
               enableItem.setText(messages.getString("Popup.Enable"));
            }

            propertiesItem.addActionListener(new OpenButtonStyleEditorAction(this));
            macroItem.addActionListener(new OpenMacroEditorAction(this));
            setStateItem.addActionListener(new OpenEventFrameAction(this));
            timerItem.addActionListener(new OpenButtonDisplayFrameAction(this));
            enableItem.addActionListener(new ToggleEnabledAction(this));
            menu.add(nameItem);
            menu.add(propertiesItem);
            menu.add(macroItem);
            menu.add(setStateItem);
            menu.add(timerItem);
            menu.addSeparator();
            menu.add(exportItem);
            menu.add(foregroundItem);
            menu.add(copyItem);
            menu.add(enableItem);
            menu.add(invisibleItem);
            menu.add(deleteItem);
            menu.show(event.getComponent(), event.getX(), event.getY());
         }
      }

   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      Object source = event.getSource();
      this.showPopupMenu(event);
      if (source == this && this.isEnabled()) {
         if (this.overTextColor != null) {
            this.setForeground(this.overTextColor);
         } else if (this.buttonTextColor != null) {
            this.setForeground(this.buttonTextColor);
         } else {
            try {
               this.setForeground(new Color(UIManager.getColor("Button.foreground").getRGB()));
            } catch (Exception e) {
            }
         }

         boolean images;
         if ((images = this.settings.getPropertyBoolean(this.address + "Images", false)) && this.currentImage != this.buttonImage) {
            if (this.overImage == null) {
               this.setCurrentImage(this.buttonImage);
            } else {
               this.setCurrentImage(this.overImage);
            }
         }

      }
   }

   @Override
   public final void mouseExited(MouseEvent event) {
      Object source;
      if ((source = event.getSource()) == this && this.isEnabled()) {
         if (this.buttonTextColor != null) {
            this.setForeground(this.buttonTextColor);
         } else {
            try {
               this.setForeground(new Color(UIManager.getColor("Button.foreground").getRGB()));
            } catch (Exception e) {
            }
         }

         boolean images;
         if (images = this.settings.getPropertyBoolean(this.address + "Images", false)) {
            this.setCurrentImage(this.buttonImage);
         }

      }
   }

   @Override
   public final void mouseEntered(MouseEvent event) {
      Object source;
      if ((source = event.getSource()) == this && this.isEnabled()) {
         if (this.overTextColor != null) {
            this.setForeground(this.overTextColor);
         }

         boolean images;
         if ((images = this.settings.getPropertyBoolean(this.address + "Images", false)) && this.overImage != null) {
            this.setCurrentImage(this.overImage);
         }

      }
   }

   @Override
   public final void mousePressed(MouseEvent event) {
      Object source = event.getSource();
      this.showPopupMenu(event);
      if (source == this && this.isEnabled() && SwingUtilities.isLeftMouseButton(event)) {
         if (this.pressedTextColor != null) {
            this.setForeground(this.pressedTextColor);
         }

         boolean images;
         if ((images = this.settings.getPropertyBoolean(this.address + "Images", false)) && this.pressedImage != null) {
            this.setCurrentImage(this.pressedImage);
         }
      }

      this.settings.getComponents().componentPressed(this);
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
   }

   @Override
   public final void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      if (enabled) {
         if (this.buttonTextColor != null) {
            this.setForeground(this.buttonTextColor);
         } else {
            try {
               this.setForeground(new Color(UIManager.getColor("Button.foreground").getRGB()));
            } catch (Exception e) {
            }
         }

         this.setCurrentImage(this.buttonImage);
      } else {
         if (this.disabledTextColor != null) {
            this.setForeground(this.disabledTextColor);
         } else {
            try {
               this.setForeground(new Color(UIManager.getColor("Button.disabledText").getRGB()));
            } catch (Exception e) {
               try {
                  this.setForeground(new Color(UIManager.getColor("Button.foreground").getRGB()));
               } catch (Exception e2) {
               }
            }
         }

         this.setCurrentImage(this.disabledImage);
      }
   }

   @Override
   public final void setVisible(boolean visible) {
      super.setVisible(visible);
      if (visible) {
         if (!this.settings.getPropertyBoolean(this.address + "Visible", true)) {
            this.settings.remove(this.address + "Visible");
         }
      } else if (this.settings.getPropertyBoolean(this.address + "Visible", true)) {
         this.settings.setProperty(this.address + "Visible", false);
      }

   }

   /**
    * Accepts any image, including null; the repaint makes the change show at once.
    */
   public final void setCurrentImage(BufferedImage image) {
      this.currentImage = image;
      this.repaint();
   }

   public final void setImageStyle(int style) {
      this.imageStyle = style;
      this.repaint();
   }

   @Override
   protected final void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      // A transparent button draws an image only if ShowImage is on; with no current image only
      // the standard button painting remains.
      boolean showImage = this.settings.getPropertyBoolean(this.address + "ShowImage", false);
      if (!this.isOpaque() && !showImage) {
         return;
      }

      if (this.currentImage == null) {
         return;
      }

      switch(this.imageStyle) {
      case 0:
         this.paintScaled(graphics);
         break;
      case 1:
         this.paintTiled(graphics);
         break;
      case 2:
         // Actual size splits the space left inside the insets by alignX and alignY. Example: an
         // 80 by 40 button with 2-pixel insets and a 50 by 20 image gives offsets (76-50)*0.5 = 13
         // and (36-20)*0.5 = 8, drawn at 15, 10; a larger image gets negative offsets and is
         // cropped evenly on both sides.
         Dimension size = this.getSize();
         Insets insets = this.getInsets();
         int innerWidth = size.width - insets.left - insets.right;
         int innerHeight = size.height - insets.top - insets.bottom;
         float offsetX = (float)(innerWidth - this.currentImage.getWidth(null)) * this.alignX;
         float offsetY = (float)(innerHeight - this.currentImage.getHeight(null)) * this.alignY;
         graphics.drawImage(this.currentImage, (int)offsetX + insets.left, (int)offsetY + insets.top, this);
         break;
      default:
         this.paintScaled(graphics);
      }

      boolean imageText;
      // The name is painted over the image by a centered label sized to the whole button, using
      // the button's font and current foreground; ImageText defaults to on.
      if ((imageText = this.settings.getPropertyBoolean(this.address + "ImageText", true)) && this.name != null && !this.name.equals("") && this.name.length() > 0) {
         Graphics2D graphics2D = (Graphics2D)graphics;
         JLabel label;
         (label = new JLabel(this.name)).setHorizontalAlignment(SwingConstants.CENTER);
         label.setFont(this.getFont());
         label.setForeground(this.getForeground());
         label.setSize(this.getSize());
         label.paint(graphics2D);
      }

   }

   private void paintScaled(Graphics graphics) {
      // Stretches the image over the whole button, insets included, without keeping its aspect
      // ratio.
      Dimension size = this.getSize();
      graphics.drawImage(this.currentImage, 0, 0, size.width, size.height, null);
   }

   private void paintTiled(Graphics graphics) {
      // Tiles from the top-left corner; e.g. a 30 by 30 image on an 80 by 40 button is drawn at x
      // 0, 30, 60 and y 0, 30, six copies, with the right and bottom ones clipped.
      Dimension size = this.getSize();
      int width = this.currentImage.getWidth(null);
      int height = this.currentImage.getHeight(null);

      for(int x = 0; x < size.width; x += width) {
         for(int y = 0; y < size.height; y += height) {
            graphics.drawImage(this.currentImage, x, y, null, null);
         }
      }

   }
}
