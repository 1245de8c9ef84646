/*
 * Drives one or more AMDAR devices over either a TCP link to a port server or a local serial port,
 * turning text commands into 8-byte frames. commandPerformed parses a command and either calls
 * connect or disconnect, or hands an address, channel and command letter to commandFeedback, which
 * claims the vacant flag through waitVacant and sends through sendCommand. Each socket passed to
 * newClientTask gets a ClientTask thread that reads 8-byte messages and forwards each one through
 * a ClientCommandTask using the same vacant handshake. Changes of the connected flag are pushed to
 * registered StateListeners, and AutoConnectTask threads retry connect after a delay while this
 * instance's _AutoConnect setting is true. A Swing console mirrors status messages and transmitted
 * bytes, trimmed to a configured line count.
 */
package de.solrotix.teldelin.devices.amdar;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.amdar.panels.AutoConnectPanel;
import de.solrotix.teldelin.devices.amdar.panels.ConnectionCheckPanel;
import de.solrotix.teldelin.devices.amdar.panels.ComConsolePanel;
import de.solrotix.teldelin.devices.amdar.panels.CommandPanel;
import de.solrotix.teldelin.devices.amdar.panels.ConnectionPanel;
import de.solrotix.teldelin.devices.amdar.panels.AmdarStatusPanel;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.communication.CommInterface;
import de.solrotix.utilities.communication.SerialComm;
import de.solrotix.utilities.communication.ServerOwner;
import de.solrotix.utilities.communication.TCPIP;
import de.solrotix.utilities.config.TeldeLinFormatter;
import de.solrotix.utilities.config.Settings;
import de.solrotix.utilities.config.SetupTreeItem;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * newClientTask, addClientTask and removeClientTask serve the ServerOwner role; actionPerformed
 * handles only the console's clear button.
 */
public class AMDAR implements TeldeLinDevice, ServerOwner, ActionListener {
   /**
    * Built in init from the bundled default.lng merged with the language file; stays null if even
    * default.lng cannot be read.
    */
   private ResourceBundle bundle;

   static {
      // Gets the shared "homeVisu" logger once when the class loads; the returned reference is
      // discarded.
      Logger.getLogger("homeVisu");
   }

   /**
    * Prefix for every settings key of this instance (name + "_Connection", "_COM-Port" and so on)
    * and the name of its logger; sibling instances created from _Instances replace it.
    */
   String name = "AMDAR";
   /**
    * Send-slot flag: waitVacant polls until it is true and then clears it, and every sender sets
    * it back to true after sending; volatile because ClientCommandTask resets it without holding
    * the monitor.
    */
   volatile boolean vacant = true;
   /**
    * Used whenever _COM-Port is not set; init picks COM1, or /dev/ttyS0 when os.name contains
    * "linux".
    */
   public String defaultComPort;
   /**
    * Set only by connect and disconnect; ClientTask loops keep running while it is true.
    */
   boolean connected = false;
   Settings settings;
   Logger logger = null;
   /**
    * Null whenever there is no open link; connect builds a new TCPIP or SerialComm only while this
    * is null.
    */
   private CommInterface comm = null;
   private JFrame consoleFrame = null;
   private JTextArea textArea;
   private JButton clearButton;
   LinkedList stateListeners;
   /**
    * Synchronized list because ClientTask threads add and remove themselves while disconnect may
    * be walking it.
    */
   private List clientTasks;
   /**
    * Most recently started retry thread; disconnect checks isAlive so it does not start a second
    * one, and exit interrupts it.
    */
   private AMDAR.AutoConnectTask autoConnectTask;

   /**
    * Public entry point for the main instance; its init may create more instances through the
    * private constructor.
    */
   public AMDAR(Settings settings) {
      this.settings = settings;
      this.init();
   }

   /**
    * Used only by init for each name listed in AMDAR_Instances; because the name differs from
    * "AMDAR", these instances do not read the list again.
    */
   private AMDAR(Settings settings, String name) {
      this.settings = settings;
      this.name = name;
      this.init();
   }

   private void init() {
      this.settings.setPropertyQuiet(this.name + "_AutoConnect", "FALSE");
      String property;
      // Only the instance named exactly "AMDAR" reads _Instances, and "NULL" marks the key as
      // unset.
      if(this.name.equals("AMDAR") && !(property = this.settings.getProperty(this.name + "_Instances", "NULL")).equals("NULL")) {
         String[] instances;
         // Splits on commas with any surrounding whitespace, e.g. "Roof , Garage" gives "Roof" and
         // "Garage", and each becomes its own device added to the TeldeLinPanel.
         int count = (instances = property.split("\\s*,\\s*")).length;
         for(int index = 0; index < count; ++index) {
            String instanceName = instances[index];
            ((TeldeLinPanel)this.settings.getComponent()).addDevice(new AMDAR(this.settings, instanceName));
         }
      }
      this.defaultComPort = "COM1";
      if(System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
         this.defaultComPort = "/dev/ttyS0";
      }
      // Relative to the working directory, e.g. language "de" gives devices/AMDAR_de.lng.
      String langFile = "devices/AMDAR_" + this.settings.getProperty("language") + ".lng";

      try {
         Properties properties;
         // Loads the bundled defaults first so that the language file loaded next overrides only
         // the keys it defines.
         InputStream defaultStream = this.getClass().getResource("/de/solrotix/teldelin/devices/" + "AMDAR".toLowerCase() + "/default.lng").openConnection().getInputStream();
         (properties = new Properties()).load(defaultStream);
         defaultStream.close();
         FileInputStream stream = new FileInputStream(langFile);
         properties.load(stream);
         stream.close();
         // PropertyResourceBundle can only be built from a stream or reader, so the merged
         // Properties are written out and read back in.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         properties.store(out, "");
         ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
         this.bundle = new PropertyResourceBundle(in);
      } catch (Exception ex) {
         // Reached when any step above fails, including a missing language file, so the texts fall
         // back to default.lng alone.
         try {
            this.bundle = new PropertyResourceBundle(this.getClass().getResource("/de/solrotix/teldelin/devices/" + "AMDAR".toLowerCase() + "/default.lng").openConnection().getInputStream());
         } catch (Exception ex2) {
            ;
         }
      }

      this.stateListeners = new LinkedList();
      this.clientTasks = Collections.synchronizedList(new LinkedList());
      // Created before any connect so appendText always has a target; the console window that
      // shows it is built later, on demand.
      this.textArea = new JTextArea(15, 20);
      this.textArea.setEditable(false);
      this.logger = Logger.getLogger(this.name);
      // _LogLevel defaults to OFF, which turns this logger off with no file handler attached.
      if(!(property = this.settings.getProperty(this.name + "_LogLevel", "OFF")).equals("OFF")) {
         TeldeLinFormatter formatter = new TeldeLinFormatter();

         try {
            FileHandler handler;
            (handler = new FileHandler("logs/" + this.name + "_%g.log", this.settings.getPropertyInt("LogSize", "256000"), this.settings.getPropertyInt("LogFiles", "5"), true)).setFormatter(formatter);
            this.logger.addHandler(handler);
            // Maps the setting to a Level by exact name; any other string, SEVERE included, turns
            // logging off while the file handler stays attached.
            if(property.equals("ALL")) {
               this.logger.setLevel(Level.ALL);
            } else if(property.equals("INFO")) {
               this.logger.setLevel(Level.INFO);
            } else if(property.equals("WARNING")) {
               this.logger.setLevel(Level.WARNING);
            } else if(property.equals("CONFIG")) {
               this.logger.setLevel(Level.CONFIG);
            } else if(property.equals("FINE")) {
               this.logger.setLevel(Level.FINE);
            } else if(property.equals("FINER")) {
               this.logger.setLevel(Level.FINER);
            } else if(property.equals("FINEST")) {
               this.logger.setLevel(Level.FINEST);
            } else {
               this.logger.setLevel(Level.OFF);
            }
         } catch (IOException ex) {
            // The level is then left unset, so the logger inherits its parent's level and
            // handlers.
            this.logger.info("Error: while creating Log-File");
         }

         this.logger.fine(" ");
         this.logger.fine("homeVisu started");
      } else {
         this.logger.setLevel(Level.OFF);
      }
   }

   /**
    * Calls run() directly rather than start(), so listeners are notified synchronously on the
    * caller's thread while connect or disconnect still holds the monitor.
    */
   private void informStateListeners() {
      StateEvent event;
      (event = new StateEvent(this, "CONNECT")).setState(this.connected);
      (new AMDAR.InformStateListenerTask(this, event)).run();
   }

   public final ResourceBundle getResourceBundle() {
      return this.bundle;
   }

   /**
    * One thread per accepted socket, named after the remote host; the task registers itself only
    * after its own TCPIP link opens.
    */
   public void newClientTask(Socket socket) {
      this.logger.fine("function: newClientTask - " + socket.toString());
      (new AMDAR.ClientTask(this, socket.getInetAddress().getHostName(), socket)).start();
   }

   /**
    * The argument must be a ClientTask: the cast in the log line runs first, so any other object
    * throws ClassCastException before the list changes.
    */
   public final boolean addClientTask(Object task) {
      this.logger.fine(this.name + " ClientTask addeed to List" + " " + ((AMDAR.ClientTask)task).getClientName());
      return this.clientTasks.add((AMDAR.ClientTask)task);
   }

   public final boolean removeClientTask(Object task) {
      this.logger.fine(this.name + " ClientTask removed from List" + " " + ((AMDAR.ClientTask)task).getClientName());
      return this.clientTasks.remove((AMDAR.ClientTask)task);
   }

   public void clientTasksAllClose() {
      this.logger.fine("function: clientTasksAllClose");
      // Iterates over a snapshot array so tasks removing themselves from clientTasks do not
      // disturb the walk; close only clears each task's running flag, and the threads finish on
      // their own.
      Iterator iterator = Arrays.asList(this.clientTasks.toArray()).iterator();

      try {
         while(iterator.hasNext()) {
            ((AMDAR.ClientTask)iterator.next()).close();
         }
      } catch (Exception ex) {
         ;
      }

   }

   /**
    * Returns 1 if already connected or newly connected and 0 on failure; synchronized with
    * disconnect so two threads cannot build two links.
    */
   public final synchronized int connect() {
      if(this.connected) {
         return 1;
      }
      // Read at entry and used only on the failure path below to decide whether to schedule a
      // retry.
      boolean autoConnect = this.settings.getPropertyBoolean(this.name + "_AutoConnect", false);
      this.settings.getPropertyBoolean("multiUserMode");
      this.logger.fine("Connect: Started");
      // Any _Connection value other than NETWORK selects the local serial port.
      if(this.settings.getProperty(this.name + "_Connection", "NETWORK").equals("NETWORK")) {
         InetAddress address;
         try {
            // Accepts a host name or a literal address; an unknown host leaves address null and
            // skips the TCP attempt.
            address = InetAddress.getByName(this.settings.getProperty(this.name + "_IP-Address", "192.168.0.45"));
         } catch (UnknownHostException ex) {
            address = null;
            this.appendText(this.bundle.getString("Message.PortServer_Not_Exist"));
            this.logger.fine("Connect: Port-Server do not exist");
         }

         // A TCPIP object that fails to connect is dropped by setting comm back to null, so the
         // next attempt builds a fresh one.
         if(address != null && this.comm == null) {
            this.comm = new TCPIP(address, this.settings.getPropertyInt(this.name + "_IP-Port", "7901"));
            this.comm.connect();
            this.settings.getPropertyBoolean(this.name + "_Slave", false);
            if(!this.comm.isConnect()) {
               this.appendText(this.bundle.getString("Message.PortServer_Not_Response"));
               this.logger.fine("Connect: Port-Server not response");
               address = null;
               this.comm = null;
            } else {
               this.appendText(this.bundle.getString("Message.PortServer_Connected"));
               this.logger.fine("Connect: to Port-Server");
            }
         }

         if(address == null) {
            this.settings.getProperty("multiUsers", "NULL");
         }
      } else if(this.comm == null) {
         this.comm = new SerialComm(this.settings.getProperty(this.name + "_COM-Port", this.defaultComPort));
         ((SerialComm)this.comm).setSerialPortParams(9600, 8, 1, 0);
         this.comm.connect();
         if(!this.comm.isConnect()) {
            Object[] args = new Object[]{this.settings.getProperty(this.name + "_COM-Port", this.defaultComPort)};
            // MessageFormat fills the message's {0} with the configured port name.
            this.appendText((new MessageFormat(this.bundle.getString("Message.Open_LocalComPort_Failed"))).format(args));
            this.logger.fine("Connect: Open COM-Port:" + this.settings.getProperty(this.name + "_COM-Port", this.defaultComPort) + " FAILED!");
            this.comm = null;
         } else {
            Object[] args = new Object[]{this.settings.getProperty(this.name + "_COM-Port", this.defaultComPort)};
            this.appendText((new MessageFormat(this.bundle.getString("Message.Open_LocalComPort_Connected"))).format(args));
            this.logger.fine("Connect: to Local Port " + this.settings.getProperty(this.name + "_COM-Port", this.defaultComPort));
         }
      }

      // Single failure exit for both link types: listeners get CONNECT=false, and with
      // auto-connect on a retry thread calls connect again after _AutoConnectRepeatTime seconds,
      // so failures keep scheduling retries until one succeeds.
      if(this.comm == null) {
         this.appendText(this.bundle.getString("Message.Not_Connected"));
         this.logger.fine("Connect: Not Connected");
         this.connected = false;
         this.informStateListeners();
         if(autoConnect) {
            this.autoConnectTask = new AMDAR.AutoConnectTask(this);
            this.appendText(this.bundle.getString("Message.AutoConnectTask_Started"));
            this.logger.fine("Connect: AutoConnect started");
            this.autoConnectTask.start();
         }

         return 0;
      }

      this.comm.clear();
      this.connected = true;
      this.informStateListeners();
      // Reset so a flag left false by an earlier session cannot block the first command of this
      // one.
      this.vacant = true;
      this.logger.fine("Connect: finish connect " + 1);
      return 1;
   }

   /**
    * Order matters: client tasks are told to stop before the link closes, then flags are reset and
    * listeners notified, and only then is an auto-connect retry considered.
    */
   public final synchronized void disconnect() {
      this.logger.fine("Disconnect: Started");
      if(this.clientTasks.size() > 0) {
         this.clientTasksAllClose();
      }

      if(this.comm != null) {
         this.comm.disconnect();
      }

      this.comm = null;
      this.connected = false;
      this.vacant = true;
      this.informStateListeners();
      boolean autoConnect;
      // Starts a retry only if no earlier retry thread is still sleeping or connecting.
      if((autoConnect = this.settings.getPropertyBoolean(this.name + "_AutoConnect", false)) && (this.autoConnectTask == null || !this.autoConnectTask.isAlive())) {
         this.autoConnectTask = new AMDAR.AutoConnectTask(this);
         this.autoConnectTask.start();
         this.appendText(this.bundle.getString("Message.AutoConnectTask_Started"));
         this.logger.fine("Disconnect: AutoConnect started");
      }

      this.appendText(this.bundle.getString("Message.Disconnected"));
      this.logger.fine("Disconnect: Disconnected");
   }

   public boolean isConnect() {
      return this.connected;
   }

   /**
    * Starts the first auto-connect attempt at once, with zero delay, once setup is complete.
    */
   public void finishedInit() {
      boolean autoConnect;
      if(autoConnect = this.settings.getPropertyBoolean(this.name + "_AutoConnect", false)) {
         this.autoConnectTask = new AMDAR.AutoConnectTask(this, 0);
         this.autoConnectTask.start();
      }

   }

   /**
    * wait(1) releases this object's monitor while polling every millisecond, so other synchronized
    * methods, including a commandFeedback blocked here, do not stall everything; interrupts are
    * ignored and the loop keeps polling.
    */
   final synchronized void waitVacant() {
      this.logger.fine("function: waitVacant");

      while(!this.vacant) {
         try {
            this.wait(1L);
         } catch (InterruptedException ex) {
         }
      }

      // The caller now owns the send slot and must set vacant back to true after sending.
      this.vacant = false;
   }

   private boolean sendCommand(byte[] bytes) {
      this.logger.fine("function: sendCommand");
      // With no link it returns false without disconnecting.
      if(this.comm == null) {
         this.logger.fine("function: sendCommand - Return FALSE - gtp == null !!!");
         return false;
      } else if(!this.comm.send(bytes)) {
         this.logger.warning("function: sendCommand - Return FALSE - ERROR Send");
         // A failed send tears the link down, which also sets vacant back to true and may start an
         // auto-connect retry.
         this.disconnect();
         return false;
      } else {
         byte[] data = bytes;
         int index = 0;
         AMDAR device = this;

         try {
            // The hex trace is built only when the console is visible or the log level is ALL or
            // FINEST; any exception while tracing is swallowed and the send still counts as done.
            if(device.consoleFrame != null && device.consoleFrame.isVisible() || device.logger != null && device.logger.getLevel().equals(Level.ALL) || device.logger != null && device.logger.getLevel().equals(Level.FINEST)) {
               SimpleDateFormat format;
               (format = new SimpleDateFormat("HH:mm:ss,SSS")).setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
               StringBuffer buffer;
               (buffer = new StringBuffer()).append(format.format(new Date()) + " - TX: ");

               for(index = 0; index < data.length; ++index) {
                  // Negative bytes sign-extend, e.g. (byte)0xC8 gives "ffffffc8" and the last two
                  // digits "c8" are kept; 0x0A gives "a", padded to "0a"; the result is
                  // upper-cased, so '>' prints as "3E".
                  String hex = Integer.toHexString(data[index]);
                  if(hex.length() > 2) {
                     hex = hex.substring(hex.length() - 2);
                  }

                  if(hex.length() < 2) {
                     hex = "0" + hex;
                  }

                  String upper = hex.toUpperCase();
                  buffer.append(upper + " ");
               }

               // Also shows the raw bytes as text, decoded with the platform charset.
               String text = new String(data);
               buffer.append("(" + text + ")");
               String line = buffer.toString();
               if(device.consoleFrame != null && device.consoleFrame.isVisible() && device.textArea != null) {
                  device.textArea.append(line + "\n\r");

                  // Drops the oldest line until the area holds no more than _RXTXLines lines
                  // (default 25), cutting after each "\n\r" separator.
                  while(device.textArea.getLineCount() > device.settings.getPropertyInt(device.name + "_RXTXLines", "25")) {
                     if((text = device.textArea.getText()) != null) {
                        device.textArea.setText(text.substring(text.indexOf("\n\r") + 2));
                     }
                  }
               }

               if(device.logger.getLevel().equals(Level.ALL) || device.logger.getLevel().equals(Level.FINEST)) {
                  // substring(14) removes the 12-character timestamp and " -", so the log line
                  // starts with " TX: ".
                  device.logger.finest(new StringBuilder("Message ").append("OUT").append(" : = ").append(line.substring(14)).toString());
               }
            }
         } catch (Exception ex) {
            ;
         }

         return true;
      }
   }

   /**
    * The address needs at least four characters and any extra ones are ignored; e.g. command "ON
    * A1B2 3" yields the frame > A 1 B 2 3 u <.
    */
   private synchronized boolean commandFeedback(String address, char channel, char command) {
      // frame: '>' + 4-character address + channel + command + '<'; built before waitVacant, so a
      // short address throws while the bus is still free
      byte[] frame;
      (frame = new byte[8])[0] = 62;
      frame[1] = (byte)address.charAt(0);
      frame[2] = (byte)address.charAt(1);
      frame[3] = (byte)address.charAt(2);
      frame[4] = (byte)address.charAt(3);
      frame[5] = (byte)channel;
      frame[6] = (byte)command;
      frame[7] = 60;
      this.waitVacant();
      if(!this.sendCommand(frame)) {
         this.logger.warning("function: commandFeedback - Return -1 - ERROR sendCommand");
         // The slot is released on both outcomes, so a failed send does not leave later senders
         // polling forever.
         this.vacant = true;
         return false;
      } else {
         this.vacant = true;
         return true;
      }
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Object source;
      if((source = event.getSource()) == this.clearButton) {
         this.textArea.setText("");
      }

   }

   /**
    * The frame is built once and only shown again on later calls; it wraps the shared text area,
    * so messages appended before the first opening are already there.
    */
   public final synchronized void openCommunicationConsole(int width, int height) {
      this.logger.fine("function: openCommunicationConsole");
      if(this.consoleFrame == null) {
         Object[] args = new Object[]{this.name};
         MessageFormat format = new MessageFormat(this.bundle.getString("RXTXMonitor.Title"));
         this.consoleFrame = new JFrame(format.format(args));
         JPanel panel;
         (panel = new JPanel()).setLayout(new BorderLayout());
         panel.add(new JScrollPane(this.textArea), "Center");
         this.clearButton = new JButton(this.bundle.getString("RXTXMonitor.Button.Clear"));
         this.clearButton.addActionListener(this);
         panel.add(this.clearButton, "South");
         this.consoleFrame.add(panel);
         this.consoleFrame.setSize(300, height);
         Image icon = (new ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif"))).getImage();
         this.consoleFrame.setIconImage(icon);
         this.consoleFrame.setLocationRelativeTo(null);
      }

      this.consoleFrame.setVisible(true);
   }

   /**
    * Every status message lands here even while the console is hidden, trimmed to _RXTXLines the
    * same way sendCommand trims.
    */
   private void appendText(String message) {
      if(this.textArea != null) {
         this.textArea.append(message + "\n\r");

         while(this.textArea.getLineCount() > this.settings.getPropertyInt(this.name + "_RXTXLines", "25")) {
            String text = this.textArea.getText();
            this.textArea.setText(text.substring(text.indexOf("\n\r") + 2));
         }
      }

   }

   public String getName() {
      return this.name;
   }

   public void addStateListener(StateListener listener) {
      this.stateListeners.add(listener);
   }

   public void removeStateListener(StateListener listener) {
      this.stateListeners.remove(listener);
   }

   /**
    * Returns false only for a failed CONNECT or a device command that is refused or not sent; an
    * empty or unknown command returns true.
    */
   public boolean commandPerformed(String command) {
      if(!command.equals("")) {
         String[] parts;
         // Two spaces are appended and the split keeps trailing empties, so parts[1] and parts[2]
         // exist for device commands with an address: "ON  A1B2" becomes "ON  A1B2  " and splits
         // into "ON", "A1B2" and "", since runs of spaces count as one separator.
         if((parts = (command + "  ").split("\\s* \\s*", -1))[0].equals("CONNECT")) {
            this.logger.fine("Command Performed: CONNECT");
            if(this.connect() <= 0) {
               return false;
            }
         } else {
            char channel;
            if(parts[0].equals("DISCONNECT")) {
               this.logger.fine("Command Performed: DISCONNECT");
               this.disconnect();
            } else if(parts[0].equals("OPEN_CC")) {
               this.logger.fine("Command Performed: OPEN_CC");
               this.openCommunicationConsole(300, 480);
            } else if(parts[0].equals("ON")) {
               this.logger.fine("Command Performed: ON " + parts[1]);
               if(!this.connected) {
                  return false;
               }

               if(parts[1].equals("")) {
                  return false;
               }

               String address = parts[1];
               if(parts[2].equals("")) {
                  // A missing channel defaults to '0', and only the first character of a given
                  // channel is used.
                  channel = '0';
               } else {
                  channel = parts[2].charAt(0);
               }

               if(!this.commandFeedback(address, channel, 'u')) {
                  return false;
               }
            } else if(parts[0].equals("OFF")) {
               this.logger.fine("Command Performed: OFF " + parts[1]);
               if(!this.connected) {
                  return false;
               }

               if(parts[1].equals("")) {
                  return false;
               }

               String address = parts[1];
               if(parts[2].equals("")) {
                  channel = '0';
               } else {
                  channel = parts[2].charAt(0);
               }

               if(!this.commandFeedback(address, channel, 'd')) {
                  return false;
               }
            } else if(parts[0].equals("STOP")) {
               this.logger.fine("Command Performed: STOP " + parts[1]);
               if(!this.connected) {
                  return false;
               }

               if(parts[1].equals("")) {
                  return false;
               }

               String address = parts[1];
               if(parts[2].equals("")) {
                  channel = '0';
               } else {
                  channel = parts[2].charAt(0);
               }

               if(!this.commandFeedback(address, channel, 's')) {
                  return false;
               }
            } else if(parts[0].equals("UP")) {
               this.logger.fine("Command Performed: UP " + parts[1]);
               if(!this.connected) {
                  return false;
               }

               if(parts[1].equals("")) {
                  return false;
               }

               String address = parts[1];
               if(parts[2].equals("")) {
                  channel = '0';
               } else {
                  channel = parts[2].charAt(0);
               }

               if(!this.commandFeedback(address, channel, 'u')) {
                  return false;
               }
            } else if(parts[0].equals("DOWN")) {
               this.logger.fine("Command Performed: DOWN " + parts[1]);
               if(!this.connected) {
                  return false;
               }

               if(parts[1].equals("")) {
                  return false;
               }

               String address = parts[1];
               if(parts[2].equals("")) {
                  channel = '0';
               } else {
                  channel = parts[2].charAt(0);
               }

               if(!this.commandFeedback(address, channel, 'd')) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Builds a new panel on every call; nothing is cached.
    */
   public DeviceCommandPanel getCommandPanel() {
      return new CommandPanel(this);
   }

   public DeviceStatePanel getStatePanel() {
      return new AmdarStatusPanel(this);
   }

   /**
    * Root node carries an empty panel labelled with the device name, followed by four child pages
    * in the order they are added.
    */
   public DefaultMutableTreeNode getSetupTree() {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(new SetupTreeItem(new JPanel(), this.getName()));
      DefaultMutableTreeNode connectionNode = new DefaultMutableTreeNode(new SetupTreeItem(new ConnectionPanel(this, this.settings), this.bundle.getString("Setup.Connection.Title")));
      DefaultMutableTreeNode checkConnectionNode = new DefaultMutableTreeNode(new SetupTreeItem(new ConnectionCheckPanel(this, this.settings), this.bundle.getString("Setup.CheckConnection.Title")));
      DefaultMutableTreeNode autoConnectNode = new DefaultMutableTreeNode(new SetupTreeItem(new AutoConnectPanel(this, this.settings), this.bundle.getString("Setup.AutoConnect.Title")));
      DefaultMutableTreeNode comConsoleNode = new DefaultMutableTreeNode(new SetupTreeItem(new ComConsolePanel(this, this.settings), this.bundle.getString("Setup.ComConsole.Title")));
      root.add(connectionNode);
      root.add(checkConnectionNode);
      root.add(autoConnectNode);
      root.add(comConsoleNode);
      return root;
   }

   /**
    * disconnect may itself start a fresh auto-connect thread, so the interrupt below comes after
    * it and ends that thread while it sleeps; listeners are cleared last so they still receive the
    * disconnect event.
    */
   public void exit() {
      if(this.connected) {
         this.disconnect();
      }

      if(this.autoConnectTask != null && this.autoConnectTask.isAlive()) {
         this.autoConnectTask.interrupt();
      }

      this.stateListeners.clear();
   }

   /**
    * Sleeps, then makes exactly one connect attempt; an interrupt during the sleep cancels the
    * attempt. Repeated retries come from connect starting a new task after each failure.
    */
   static class AutoConnectTask extends Thread {
      private int delay;
      private AMDAR amdar;

      // starts the first connection attempt without waiting
      public AutoConnectTask(AMDAR amdar, int noDelay) {
         this.amdar = amdar;
         this.delay = 0;
         super.setName(amdar.name + "AutoConnectTask");
      }

      public AutoConnectTask(AMDAR amdar) {
         this.amdar = amdar;
         // The setting is in seconds, so the default "3" gives a 3000 ms delay.
         this.delay = amdar.settings.getPropertyInt(amdar.name + "_AutoConnectRepeatTime", "3") * 1000;
         super.setName(amdar.name + "AutoConnectTask");
      }

      @Override
      public void run() {
         this.amdar.logger.fine("AutoConnectTask started delay= " + this.delay);

         try {
            Thread.sleep(this.delay);
            this.amdar.connect();
         } catch (InterruptedException ex) {
            ;
         }

      }
   }

   /**
    * Serves one remote client: it polls the client's socket and forwards every 8-byte message to
    * the device in its own thread.
    */
   static class ClientTask extends Thread {
      String clientName;
      private Socket socket;
      private TCPIP comm;
      private boolean running = false;
      final AMDAR amdar;

      public ClientTask(AMDAR amdar, String clientName, Socket socket) {
         this.amdar = amdar;
         this.clientName = clientName;
         this.socket = socket;
         super.setName(amdar.name + "Client:" + this.clientName);
      }

      @Override
      public void run() {
         int available = 0;
         this.comm = new TCPIP(this.socket);
         this.comm.connect();
         if(!this.comm.isConnect()) {
            return;
         }

         this.amdar.logger.fine("Client " + this.clientName + " connect to " + this.socket.getInetAddress().getHostAddress());
         // Registered only once the link is open, so clientTasksAllClose reaches only tasks that
         // are actually serving.
         if(!this.amdar.addClientTask(this)) {
            this.amdar.logger.fine("Client " + this.clientName + " Fehler: ClientTask not added to List");
         }

         this.running = true;

         // Ends when the device disconnects, close is called, available() goes negative or the
         // client link drops.
         while(this.amdar.connected && this.running) {
            try {
               // _TaskSleepTime is in milliseconds, default 1.
               sleep(this.amdar.settings.getPropertyInt(this.amdar.name + "_TaskSleepTime", "1"));
            } catch (InterruptedException ex) {
               ;
            }

            // Waits until more than 5 bytes are buffered, then reads 8, the length of one frame as
            // commandFeedback builds it; the bytes are forwarded unchanged.
            if(this.comm != null && (available = this.comm.available()) > 5) {
               byte[] message = this.comm.receive(8);
               this.amdar.logger.finest("Client " + this.clientName + " received message: " + new String(message));
               (new ClientCommandTask(this, message)).start();
            } else if(this.comm != null && (available < 0 || !this.comm.isConnect())) {
               break;
            }
         }

         // Deregisters before closing its own link so clientTasks never holds a finished task.
         if(!this.amdar.removeClientTask(this)) {
            this.amdar.logger.fine("Client " + this.clientName + " Client not removed from List");
         }

         this.comm.disconnect();
      }

      public final String getClientName() {
         return this.clientName;
      }

      /**
       * Only clears the flag; the loop sees it on its next pass, up to one sleep period later.
       */
      public final void close() {
         this.running = false;
      }

      /**
       * One thread per received message, so messages can reach waitVacant in any order; the vacant
       * flag keeps their sends from overlapping.
       */
      static class ClientCommandTask extends Thread {
         private byte[] bytes;
         private ClientTask task;

         public ClientCommandTask(ClientTask task, byte[] bytes) {
            this.task = task;
            this.bytes = bytes;
            super.setName(task.amdar.name + "ClientCommandTask:" + task.clientName + "-" + System.currentTimeMillis());
         }

         @Override
         public void run() {
            this.task.amdar.logger.fine("ClientCommandTask started " + " ");
            this.task.amdar.waitVacant();
            this.task.amdar.sendCommand(this.bytes);
            // Released whether or not the send succeeded.
            this.task.amdar.vacant = true;
         }
      }
   }

   /**
    * Although this extends Thread, informStateListeners calls run directly, so notification
    * happens on the caller's thread.
    */
   static class InformStateListenerTask extends Thread {
      private StateEvent event;
      private AMDAR amdar;

      public InformStateListenerTask(AMDAR amdar, StateEvent event) {
         this.amdar = amdar;
         this.event = event;
         this.setName(amdar.name + ":InformStateListener_" + event.getSource());
         this.amdar.logger.fine("function: informStateListener " + this.event.getSource());
      }

      @Override
      public void run() {
         Iterator iterator = this.amdar.stateListeners.iterator();

         try {
            while(iterator.hasNext()) {
               StateListener listener = (StateListener)iterator.next();
               // Each listener call is isolated so one failing listener is logged and the rest are
               // still notified; if the list changes during the walk, the iterator throws and the
               // outer catch ends notification.
               try {
                  listener.statePerformed(this.event);
               } catch (Exception ex) {
                  this.amdar.logger.fine("StateListener failed for " + this.event.getSource() + ": " + ex);
               }
            }
         } catch (Exception ex) {
            ;
         }

      }
   }
}
