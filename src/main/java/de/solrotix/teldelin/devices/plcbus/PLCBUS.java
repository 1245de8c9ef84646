package de.solrotix.teldelin.devices.plcbus;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.plcbus.panels.AddressPanel;
import de.solrotix.teldelin.devices.plcbus.panels.AutoConnectPanel;
import de.solrotix.teldelin.devices.plcbus.panels.BusTestPanel;
import de.solrotix.teldelin.devices.plcbus.panels.CheckConnectionPanel;
import de.solrotix.teldelin.devices.plcbus.panels.ComConsolePanel;
import de.solrotix.teldelin.devices.plcbus.panels.CommandPanel;
import de.solrotix.teldelin.devices.plcbus.panels.ConnectionPanel;
import de.solrotix.teldelin.devices.plcbus.panels.PLCBUSInstancePanel;
import de.solrotix.teldelin.devices.plcbus.panels.PhaseSetupPanel;
import de.solrotix.teldelin.devices.plcbus.panels.DeviceStateSetupPanel;
import de.solrotix.teldelin.devices.plcbus.panels.UserCodePanel;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Device driver for the PLCBUS System.
 * Connects to the PLCBUS interface over TCP/IP or a serial port and
 * informs StateListeners and ClientTasks about the transactions.
 */
public class PLCBUS implements TeldeLinDevice, ServerOwner, ActionListener, Runnable
{
  // declaration of all needed Data, Listeners etc.

  /** Devicename */
  String deviceName = "PLCBUS";

  /** Logger */
  Logger logger = null;
  /** Link to the general program settings*/
  Settings settings;
  private ResourceBundle bundle;

  /**
   * idle is set true if no Communication over Serial-interface is in progress
   * and so Bus is free for new Transactions
   */
  volatile boolean idle = true;
  /**
   * masterMode is set true if Interface is in Master-Mode
   */
  boolean masterMode = false;
  /**
   * connected is set true if Serial-Interface is opened by client program
   * also used for AutoConnect Feature
   */
  boolean connected = false;
  /**
   * Set when the other side sent OFFLINE; clientTasksAllClose() then does not send OFFLINE back
   * and resets the flag.
   */
  private boolean offlineReceived = false;
  /** the communication interface layer */
  CommInterface comm = null;
  // Communication variables
  /** received message of 9 bytes stored in inMessage if answer needed */
  byte inMessage[] = new byte[9];
  /** received message of 9 bytes stored in lastStatus for later use */
  private byte lastStatus[] = new byte[9];
  /**
   * Messages Monitor
   */
  private JTextArea monitorText;
  private javax.swing.JFrame monitorFrame = null;
  private JButton clearButton;
  /** Array of StateListeners - Components who needs to be informed */
  LinkedList stateListeners;
  /**
   * List of active ClientTasks
   */
  List clientTasks;
  /** Reconnect Task */
  private AutoConnectTask autoConnectTask;
  /** Thread for interface listening */
  private Thread runThread;
  /** lookup-table list of dim-Values and fades */
  private Properties dimValues;

  /** Default COM-Port, COM1 or /dev/ttyS0 on Linux */
  public String defaultPort;

  /**
   * Constructor
   * Settings Object is kept for later use.
   * <br>In init() the ResourceBundle is loaded with the language file
   * in the given Language. If the language file is not available, the
   * default.lng in the jarfile is used.
   * <br>Also the default COM-Port and the Logfile are initialized there
   * @param settingsObj the link to the general Properties
   */
  public PLCBUS(Settings settingsObj)
  {
    settings = settingsObj;
    init();
  }

  /**
   * Constructor with DeviceName - for multiple Instance Devices
   * @param settingsObj
   * @param devName
   */
  public PLCBUS(Settings settingsObj, String devName)
  {
    settings = settingsObj;
    deviceName = devName;
    init();
  }

  /**
   * Device-Initialisierung
   */
  private void init()
  {
    settings.setPropertyQuiet(deviceName + "_AutoConnect", "FALSE");

    String tmp;

    // Only the instance named PLCBUS reads _Instances (comma separated, spaces allowed), so the
    // instances it creates do not create further ones. Each extra instance is added to the main
    // panel before this one finishes init().
    if (deviceName.equals("PLCBUS"))
    {
      if (!(tmp = settings.getProperty(deviceName + "_Instances", "NULL")).equals("NULL"))
      {
        String[] instances = tmp.split("\\s*,\\s*");
        // Links the Devices
        for (String instance : instances)
        {
          ((TeldeLinPanel) settings.getComponent()).addDevice(new PLCBUS(settings, instance));
        }
      }
    }

    // Determination of Standard-COM-Port (Linux or Windows)
    defaultPort = "COM1";
    // Any os.name without "linux" keeps COM1.
    if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0)
    {
      defaultPort = "/dev/ttyS0";
    }

    // Lademethode für die Sprachdatei
    // default.lng als ResourceBundle laden
    // das default.lng liegt innerhalb der Jar-Datei
    String langFileName = "devices/PLCBUS_" + settings.getProperty("language") + ".lng";
    try
    {
      // defaults Objekt
      Properties defaults = new Properties();
      // default.lng from the jar is loaded first and the language file on top of it, so keys
      // missing from the language file keep their default text.
      InputStream defIs = this.getClass().getResource("/de/solrotix/teldelin/devices/" + "PLCBUS".toLowerCase() + "/default.lng").openConnection().getInputStream();
      try
      {
        defaults.load(defIs);
      } finally
      {
        defIs.close();
      }
      FileInputStream fis = new FileInputStream(langFileName);
      try
      {
        // Properties mit Sprachdaten laden
        defaults.load(fis);
      } finally
      {
        fis.close();
      }
      // ResourceBundle generieren und in bundel-Objekt speichern
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The properties are stored and read back because PropertyResourceBundle is built from a
      // stream.
      defaults.store(baos, "");
      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
      this.bundle = new PropertyResourceBundle(bais);
    } catch (Exception e)
    {
      // Any failure above, such as a missing language file, falls back to default.lng alone. If
      // that cannot be read either, bundle stays null.
      try
      {
        // wenn die Sprachdatei nicht gefunden oder inkompatibel, Standardeinstellungen verwenden
        this.bundle = new PropertyResourceBundle(this.getClass().getResource("/de/solrotix/teldelin/devices/" + "PLCBUS".toLowerCase() + "/default.lng").openConnection().getInputStream());
      } catch (Exception ee)
      {
      }
    }

    stateListeners = new LinkedList();
    clientTasks = Collections.synchronizedList(new LinkedList());

    // Created before any monitor frame exists, so appendMonitor() collects text even while the
    // monitor is closed.
    monitorText = new JTextArea(15, 20);
    monitorText.setEditable(false);
    // A cache keyed by house code + unit code + "BRIGHT" or "FADE", such as "3AB2BRIGHT".
    // presetDim and requestStatus fill it, events read it as defaults, and it is kept only in
    // memory.
    dimValues = new Properties();

    // Setting-up the Logger for this Class
    logger = Logger.getLogger(deviceName);
    tmp = settings.getProperty(deviceName + "_LogLevel", "OFF");
    // nur wenn Loglevel definiert wurde wird ein File angelegt
    if (!tmp.equals("OFF"))
    {
      // Log-Fileformat festlegen
      TeldeLinFormatter formatter = new TeldeLinFormatter();

      // Assign handler to logger
      FileHandler handler = null;
      try
      {
        // %g is the rotation number, giving up to LogFiles files (default 5) of about LogSize
        // bytes (default 256000) each, appended to across restarts.
        handler = new FileHandler("logs/" + deviceName + "_%g.log",settings.getPropertyInt("LogSize","256000"),settings.getPropertyInt("LogFiles","5"),true);
        handler.setFormatter(formatter);
        logger.addHandler(handler);

        // Level zum Log hinzufügen
        if (tmp.equals("ALL"))
        {
          logger.setLevel(Level.ALL);
        } else if (tmp.equals("INFO"))
        {
          logger.setLevel(Level.INFO);
        } else if (tmp.equals("WARNING"))
        {
          logger.setLevel(Level.WARNING);
        } else if (tmp.equals("CONFIG"))
        {
          logger.setLevel(Level.CONFIG);
        } else if (tmp.equals("FINE"))
        {
          logger.setLevel(Level.FINE);
        } else if (tmp.equals("FINER"))
        {
          logger.setLevel(Level.FINER);
        } else if (tmp.equals("FINEST"))
        {
          logger.setLevel(Level.FINEST);
        } else
        {
          // An unknown level name switches logging off even though the file handler was added.
          logger.setLevel(Level.OFF);
        }
      } catch (IOException e)
      {
        logger.info("Error: while creating Log-File");
      }
      logger.fine(" ");
      logger.fine("homeVisu started");

    } else
    {
      logger.setLevel(Level.OFF);
    }
  }

  /**
   * Interface Listening Thread.
   * Just loops here to check for incoming Messages
   * If the bus is idle, this Thread also checks if Interface is
   * responding.
   * If no answer is detected, Connection is closed or reconnect mode is entered.
   * <br>Received data from CI is dispatched into three types of transaction:
   * <br>9-Bytes are a normal PLC-Transaction and passed to all open ClientTasks
   * <br>Longer Transactions are passed to all ClientTasks; a StateEvent message
   * is analyzed and StateEvents are send to all Statelisteners
   * <br>OFFLINE means that the remote interface has been closed,
   * the Connection is therefore also closed
   */
  @SuppressWarnings("empty-statement")
  public void run()
  {
    byte inBuf[];
    int availableData = 0;
    // checkTimer counts loop passes, not milliseconds. Each pass sleeps TaskSleepTime ms (default
    // 1), so 30 × 1000 passes is about 30 s plus loop overhead. It only counts down while the bus
    // is idle.
    int checkTimer = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;
    // AutoConnect is read once, so changing the setting while this thread runs has no effect on
    // it.
    boolean reConnectMode = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);

    // disconnect() sets comm to null, which ends this loop. In reconnect mode the loop keeps
    // running while not connected, so the periodic check can set connected back to true.
    while (comm != null && (connected || reConnectMode))
    {
      try
      {
        Thread.sleep(settings.getPropertyInt(deviceName + "_TaskSleepTime", "1"));
      } catch (InterruptedException ie)
      {
      }

      if (idle)  // Bus frei für CheckConnection??
      {
        // Check for Status-Request to Interface
        if (--checkTimer <= 0)  // CheckInterval erreicht?
        {
          // checkInterface() skips the check and returns true when the bus is busy, but this call
          // only happens while idle.
          if (checkInterface())
          {
            connected = true;
            notifyConnectState();
            // Interface OK
            // Send connect Status to ClientTasks
            new InformClientsTask(this, lastStatus, false).run();
            checkTimer = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;
            settings.getPropertyBoolean("multiUserMode");
          } else
          {
            // Interface is DOWN,
            appendMonitor(bundle.getString("Message.PLCBUS_OFF_ERROR"));
            logger.fine("Running: " + deviceName + "-Interface not connected or communication problems");
            connected = false;
            notifyConnectState();
            if (reConnectMode)
            {
              // In reconnect mode the link stays open and is checked again after
              // CheckConnectOfflineTime, which by default is 10 × 1000 passes.
              checkTimer = settings.getPropertyInt(deviceName + "_CheckConnectOfflineTime", "10") * 1000;
              // Reset so that clientTasksAllClose() sends OFFLINE to the clients.
              offlineReceived = false;
              // also close all ClientTasks
              if (clientTasks.size() > 0)
              {
                clientTasksAllClose();
              }
            } else
            {
              disconnect();
            }
          }
        }
      }

      // Start Message Analyse: a message has at least 9 bytes
      // availableData may become negative on communication errors
      if (comm != null && (availableData = comm.available()) > 8)
      {
        // When comm is null, availableData keeps its previous value, and that value is tested
        // again in the else branch below.
        inBuf = comm.receive(9);
        // Any received message restarts the check interval, so the interface is only polled after
        // a quiet period. In slave mode the interval is doubled, to 30 × 2000 passes by default.
        if (masterMode)
        {
          // Interface ist in Masterstellung. Normales Delay
          checkTimer = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000; // Zeitwert zurücksetzen
        } else
        {
          // Interface ist in slaveStellung
          checkTimer = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 2000; // Zeitwert zurücksetzen (doppeltes Delay)
        }
        // Byte 1 decides the type: 6 or less is a plain 9-byte message, and anything above starts
        // a longer text frame ended by byte 13. Byte 1 is signed, so 0x80..0xFF also count as
        // plain messages.
        if (inBuf != null)
        {
          // nun schauen, ob empfangene Nachricht eine normale 9-Byte-Nachricht ist
          if (inBuf[1] <= 6)
          {
            // Only plain messages reach inMessage, which the waiting command methods poll; text
            // frames never do. run() is not synchronized, so this copy happens while a command
            // method holds the lock.
            for (int i = 0; i < inBuf.length; i++)
            {
              inMessage[i] = inBuf[i];
            }

            // InformClientsTask is a Thread, but run() is called directly, so clients are served
            // on this thread before the next message is read.
            logMessage(true, inBuf);
            // Send Message to ClientTasks for processing (if running):
            new InformClientsTask(this, inBuf, false).run();

          } else  // Nachricht ist Softwarebefehl und länger
          {
            // Rest der Nachricht bis zum Stop-Byte \r (13) lesen
            byte rest[];
            // If reading up to the stop byte returns null, the first 9 bytes are dropped without
            // notice.
            if ((rest = comm.receiveStopByte((byte) 13)) != null)
            {
              // die ersten 9 Bytes und den Rest verbinden
              byte data[] = new byte[rest.length + 9];
              for (int i = 0; i < 9; i++)
              {
                data[i] = inBuf[i];
              }
              for (int i = 0; i < rest.length; i++)
              {
                data[i + 9] = rest[i];
              }
              logMessage(true, data);
              // Nachricht zu allen Clients senden
              new InformClientsTask(this, data, false).run();

              // Skips the start byte at index 0 and the last two bytes, decoding with the platform
              // default charset. For a frame laid out as sendSetPropertyMessage builds it, 0x02
              // "OFFLINE" 0x03 0x0D (10 bytes), this gives new String(data, 1, 7) = "OFFLINE".
              String message = new String(data, 1, data.length - 3);

              // Schauen, ob es sich um einen StateChange handelt
              if (message.startsWith("StateEvent="))  // Kommando für StateChange ist Eingegangen
              {
                // 11 is the length of "StateEvent=". Example payload "Lamp;TRUE;_;40": source
                // "Lamp", state true, value 1 unset, value 2 "40". Whitespace around ';' is
                // dropped by the split.
                message = message.substring(11);
                String[] splitTokens = message.split("\\s*;\\s*");
                // Token 0 is Source, Token 1 is State (TRUE or FALSE)
                // Token 2..17 are values with "_" if value not set
                // creating StateEvent
                if (splitTokens.length >= 2)
                {
                  StateEvent event;
                  event = new StateEvent(this);
                  event.setSource(splitTokens[0]);
                  // Only the exact text "TRUE" gives true; anything else, including "true", gives
                  // false.
                  if (splitTokens[1].equals("TRUE"))
                  {
                    event.setState(true);
                  } else
                  {
                    event.setState(false);
                  }
                  // Token i + 2 becomes value i + 1, so values are numbered 1..16, and tokens
                  // beyond the eighteenth are ignored.
                  for (int i = 0; i < 16 && i + 2 < splitTokens.length; i++)
                  {
                    if (!splitTokens[i + 2].equals("_"))
                    {
                      event.setValue((i + 1), splitTokens[i + 2]);
                    }
                  }
                  // sendEvent
                  new InformStateListenerTask(this, event, true).run();
                }

              } else if (message.startsWith("OFFLINE"))
              {
                // OFFLINE Message from Server, serial Communication down!!!
                offlineReceived = true;
                // set Bus to idle -> so no sendCommands will stay in wait-Loop
                idle = true;
                // offlineReceived keeps clientTasksAllClose(), called inside disconnect(), from
                // sending OFFLINE back to the clients.
                disconnect();
              }
            }
          }
        } else
        {
          // error: Data in Buffer but no answer
          appendMonitor(bundle.getString("Message.PLCBUS_Not_Response"));
          logger.fine("Running: " + deviceName + " not response!");
        }
      } else
      {
        // A negative available() or a closed stream ends the link even in reconnect mode.
        // disconnect() then starts the AutoConnectTask if that setting is on.
        if (comm != null && (availableData < 0 || !comm.isConnect()))
        {
          // Communication Error, connection got lost
          disconnect();
        }
      }
    }
  } // end of run()

  // notify all connect state listeners
  private void notifyConnectState()
  {
    // The CONNECT event's state mirrors connected, and it is delivered on the calling thread.
    StateEvent event = new StateEvent(this, "CONNECT");
    if (connected)
    {
      event.setState(true);
    } else
    {
      event.setState(false);
    }
    new InformStateListenerTask(this, event).run();
  }

  // <editor-fold defaultstate="collapsed" desc="basic Interface, no need to modify this">
  /**
   * Bundle of Resources, used by all Panels to get the right String for Setup
   * @return
   */
  public final ResourceBundle getBundle()
  {
    return bundle;
  }

  /*
   * Initiates a new ClientTask if request accepted
   */
  public void newClientTask(Socket sock)
  {
    // getHostName() may do a reverse name lookup on this thread.
    logger.fine("function: newClientTask - " + sock.toString());
    new ClientTask(this, sock.getInetAddress().getHostName(), sock).start();
  }

  /*
   * Method used by ClientTask
   */
  public final boolean addClientTask(Object clientTask)
  {
    // Any object that is not a ClientTask throws ClassCastException.
    logger.fine(deviceName + " ClientTask addeed to List " + ((ClientTask) clientTask).getClientName());
    return clientTasks.add((ClientTask) clientTask);
  }

  public final boolean removeClientTask(Object clientTask)
  {
    logger.fine(deviceName + " ClientTask removed from List " + ((ClientTask) clientTask).getClientName());
    return clientTasks.remove((ClientTask) clientTask);
  }

  /**
   * Sends OFFLINE to all clients (if not received from remote) and
   * deactivates all Client-Threads.
   */
  public void clientTasksAllClose()
  {
    // OFFLINE is sent first, and this thread spins until that send thread has ended, so the
    // clients receive it before they are deactivated. offlineReceived is reset so that the next
    // close sends OFFLINE again.
    java.lang.Thread sendThread = null;
    java.util.Iterator iter;

    logger.fine("function: clientTasksAllClose");

    if (!offlineReceived)
    {
      // Send OFFLINE Message - WAIT for return
      sendThread = sendSetPropertyMessage("OFFLINE", false);
    }
    offlineReceived = false;
    // wait for ending of Thread
    while (sendThread != null && sendThread.isAlive())
    {
      Thread.yield();
    }

    iter = Arrays.asList(clientTasks.toArray()).iterator();
    try
    {
      while (iter.hasNext())
      {
        ((ClientTask) (iter.next())).deactivate();
      }
    } catch (Exception e)
    {
    }
  }

  /**
   * Send a Message to all ClientTasks in a new thread
   * @return the started thread
   */
  public final Thread sendSetPropertyMessage(String message, boolean sync)
  {

    // Frame layout is 0x02, the text, 0x03, 0x0D, so "OFFLINE" (7 chars) becomes 10 bytes. Each
    // char is cast to a byte, so only its low 8 bits are sent. Unlike the notifications in run(),
    // this task runs on its own thread, and callers can wait on the returned thread.
    logger.fine("function: sendSetPropertyMessage " + message);

    byte out[] = new byte[message.length() + 3];
    for (int i = 0; i < message.length(); i++)  // loop thru given command
    {
      out[i + 1] = (byte) message.charAt(i);
    }
    out[0] = 2;                // add start of frame
    out[out.length - 2] = 3;
    out[out.length - 1] = 0xD; // add end of frame

    java.lang.Thread sendThread;
    if (sync)
    {
      sendThread = new InformClientsTask(this, out, true);
    } else
    {
      sendThread = new InformClientsTask(this, out, false);
    }
    sendThread.start();
    return sendThread;
  }

  /**
   * Interface open is done in this method, standart procedure to connect.
   * The interface is opened over TCP/IP or a serial port.
   * <br>If no interface could be opened and AutoConnect is set, an
   * AutoConnectTask is started.
   * @return 1 if connected, else 0
   */
  public final synchronized int connect()
  {
    // Returns 1 at once when already connected. Serial links are always master. Network links are
    // slave when _Slave is set, and then the interface is not checked.
    int returnCode = 0;
    InetAddress ia = null;
    String tmpStr;
    Object[] foo;
    MessageFormat temp;
    boolean reconnect;

    if (connected)  // check if already connected
    {
      return 1;
    }

    reconnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
    settings.getPropertyBoolean("multiUserMode");

    logger.fine("Connect: Started");

    // Check Connection-Type
    tmpStr = settings.getProperty(deviceName + "_Connection", "NETWORK");
    if (tmpStr.equals("NETWORK"))
    {
      try // to Resolve Network-Address
      {
        // Open Interface on Address storred in Property
        ia = InetAddress.getByName(settings.getProperty(deviceName + "_IP-Address", "192.168.0.20"));
      } catch (UnknownHostException uhe)
      {
        // address could not be resolved
        ia = null;
        appendMonitor(bundle.getString("Message.PortServer_Not_Exist"));
        logger.fine("Connect: Port-Server do not exist");
      }
      // if IP could be resolved, now try to open TCP-IP Connection
      if (ia != null && comm == null)
      {
        // An existing comm is reused; a new socket is only opened when none exists.
        comm = new TCPIP(ia, settings.getPropertyInt(deviceName + "_IP-Port", "10001"));
        comm.connect();
        if (settings.getPropertyBoolean(deviceName + "_Slave", false))
        {
          masterMode = false;
        } else
        {
          masterMode = true;
        }
        if (!comm.isConnect())
        {
          appendMonitor(bundle.getString("Message.PortServer_Not_Response"));
          logger.fine("Connect: Port-Server not response");
          // Resetting ia makes a socket that did not open count the same as an unresolved address
          // below.
          ia = null;
          comm = null;
          masterMode = false;
        } else
        {
          appendMonitor(bundle.getString("Message.PortServer_Connected"));
          logger.fine("Connect: to Port-Server");
        }
      }

      if (ia == null)
      {
        tmpStr = settings.getProperty("multiUsers", "NULL");
      }
    } // if ends here
    else // It's a serial Connection
    {
      if (comm == null)
      {
        comm = new SerialComm(settings.getProperty(deviceName + "_COM-Port", defaultPort));
        ((SerialComm) (comm)).setSerialPortParams(9600, 8, 1, 0);
        comm.connect();
        masterMode = true;
        if (!comm.isConnect())
        {
          foo = new Object[]
          {
            settings.getProperty(deviceName + "_COM-Port", defaultPort)
          };
          temp = new MessageFormat(bundle.getString("Message.Open_LocalComPort_Failed"));
          tmpStr = temp.format(foo);
          appendMonitor(tmpStr);
          logger.fine("Connect: Open COM-Port:" + settings.getProperty(deviceName + "_COM-Port", defaultPort) + " FAILED!");
          comm = null;
        } else
        {
          foo = new Object[]
          {
            settings.getProperty(deviceName + "_COM-Port", defaultPort)
          };
          temp = new MessageFormat(bundle.getString("Message.Open_LocalComPort_Connected"));
          tmpStr = temp.format(foo);
          appendMonitor(tmpStr);
          logger.fine("Connect: to Local Port " + settings.getProperty(deviceName + "_COM-Port", defaultPort));
        }
      }
    } // ends here the Serial Test

    // comm is null here only when opening failed. With AutoConnect on, further attempts are left
    // to the AutoConnectTask.
    if (comm == null)  // no Interface Connection
    {
      appendMonitor(bundle.getString("Message.Not_Connected"));
      logger.fine("Connect: Not Connected");
      connected = false;
      notifyConnectState();
      if (reconnect)  // periodical reconnect is active, so start ReconnectThread
      {
        autoConnectTask = new AutoConnectTask(this);
        appendMonitor(bundle.getString("Message.AutoConnectTask_Started"));
        logger.fine("Connect: AutoConnect started");
        autoConnectTask.start();
      }
      return 0;
    } else // Interface opened
    {
      // check if Interface is really responding, only in master mode
      comm.clear();
      // Only master mode checks the interface; in slave mode the link counts as connected as soon
      // as it is open.
      if (masterMode && !checkInterface()) // Interface is DOWN
      {
        appendMonitor(bundle.getString("Message.PLCBUS_OFF_ERROR"));
        logger.fine("Connect: " + deviceName + "  not connected or communication problems");
        returnCode = 0;
        connected = false;
      } else  // Interface is on or slave Mode
      {
        appendMonitor(bundle.getString("Message.Connected"));
        logger.fine("Connect: " + deviceName + " connected");
        returnCode = 1;
        connected = true;
      }

      // With AutoConnect the run thread starts even after a failed check, so it can notice when
      // the interface answers again.
      if ((connected || reconnect) && (runThread == null || !runThread.isAlive()))  // connection is OK or reconnect is active, so start runThread if none is running
      {
        // hier den Receiver Thread starten
        idle = false;
        // idle was set to false just before and only returns to true at the end of connect(), so
        // the new thread cannot start a periodic check while connect() is still running.
        runThread = new Thread(this, deviceName + "_running");
        runThread.start();
        appendMonitor(bundle.getString("Message.RunThread_Started"));
        logger.fine("Connect: Run-Thread started");
      }
      boolean connectState = connected;
      notifyConnectState();
    }
    // Release Interface
    idle = true;
    logger.fine("Connect: finish connect " + returnCode);
    return returnCode;

  } // End of function connect()

  /**
   * Disconnect is done here:
   * all ClientTasks are closed and the interface is closed.
   * Disconnect check if it was previous connected
   * to Interface.
   * <br>AutoConnectThread is started if option set
   */
  public final synchronized void disconnect()
  {
    // Order matters. Client tasks are closed while comm is still open, then in slave mode OFFLINE
    // goes to the interface, then comm is closed and set to null, which also ends the run loop.
    // idle is set to true so that the next waitVacant() does not spin forever.
    String outString;
    byte outBuf[];

    /*
     * on Startup status is: connected = false idle = true comm = null so no End of
     * communication here
     */
    if (connected || comm != null || !idle)
    {
      logger.fine("Disconnect: Started");

      if (clientTasks.size() > 0)
      {
        clientTasksAllClose();
      }

      // Only slave mode sends OFFLINE to the interface, in the same frame layout as
      // sendSetPropertyMessage.
      if (!masterMode)
      {
        outString = "OFFLINE";
        outBuf = new byte[outString.length() + 3];
        for (int i = 0; i < outString.length(); i++)  // loop thru given command
        {
          outBuf[i + 1] = (byte) outString.charAt(i);
        }
        outBuf[0] = 2;                // add start of frame
        outBuf[outBuf.length - 2] = 3;
        outBuf[outBuf.length - 1] = 0xD; // add end of frame

        comm.send(outBuf);
        logMessage(false, outBuf);
      }

      if (comm != null)
      {
        comm.disconnect();
      }
      comm = null;
      connected = false;
      idle = true; // release Interface for new Transaction to start

      notifyConnectState();

      boolean reconnectCheck = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
      // start AutoConnectTask only if not already running
      if ((reconnectCheck) && (autoConnectTask == null || !autoConnectTask.isAlive()))
      {
        // An AutoConnectTask is only started when none is alive, so repeated disconnects do not
        // start several.
        autoConnectTask = new AutoConnectTask(this);
        autoConnectTask.start();
        appendMonitor(bundle.getString("Message.AutoConnectTask_Started"));
        logger.fine("Disconnect: AutoConnect started");
      }

      appendMonitor(bundle.getString("Message.Disconnected"));
      logger.fine("Disconnect: Disconnected");
    }
  }

  public boolean isConnect()
  {
    return connected;
  }

  /**
   * Call this here if you need to initialise thinks, after Settings finished read.
   * OnStartup activate Autoconnect
   */
  public void finishedInit()
  {
    boolean reconnectCheck = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
    if (reconnectCheck)
    {
      autoConnectTask = new AutoConnectTask(this, 0);
      autoConnectTask.start();
    }
  }

  /**
   * Interface Send is done in this method.
   * On a send error the interface is disconnected
   * @param out the given Message
   */
  boolean sendCommand(byte[] out)
  {
    // A failed send calls disconnect() at once, and that sets idle to true. Callers may therefore
    // return after a false result without releasing the bus themselves.
    logger.fine("function: sendCommand");

    if (comm == null)
    {
      logger.fine("function: sendCommand - Return FALSE - gtp == null !!!");
      return false;
    }
    if (!comm.send(out))
    {
      logger.warning("function: sendCommand - Return FALSE - ERROR Send");
      // ab hier Connect=off
      disconnect();
      return false;
    }
    logMessage(false, out);
    return true;
  } // End of function sendCommand()

  /**
   *
   * @return StatusCode from Interface
   * returns "??" if no data has been received
   */
  public final String getLastStatusHex()
  {
    // Shows byte 2 of the last plain message; a zero byte gives "??" only while disconnected. The
    // result is the last two hex digits without zero padding: -1 gives "FF", 5 gives "5", and so
    // does the state after clearInMessage().
    if (inMessage[2] == 0 && !isConnect())
    {
      return "??";
    }
    String tmp = Integer.toHexString(inMessage[2]);
    if (tmp.length() > 2)
    {
      tmp = tmp.substring(tmp.length() - 2);
    }
    return tmp.toUpperCase();
  }

  /**
   * Display the Com-Window to monitor the Interface.
   */
  public final synchronized void openMonitor(int xPos, int yPos) // Debug-Console
  {
    // The frame is built once and reused. xPos is not used; yPos sets the height, the width is
    // fixed at 300, and the frame is centred on screen.
    Object[] foo;
    MessageFormat temp;
    String tmpStr;

    //--- Test, ob debug frame geöffnet ist ---
    if (monitorFrame == null)
    {
      foo = new Object[]
      {
        deviceName
      };
      temp = new MessageFormat(bundle.getString("RXTXMonitor.Title"));
      tmpStr = temp.format(foo);
      monitorFrame = new javax.swing.JFrame(tmpStr);
      JPanel jp = new JPanel();
      jp.setLayout(new java.awt.BorderLayout());

      jp.add(new javax.swing.JScrollPane(monitorText), java.awt.BorderLayout.CENTER);
      clearButton = new JButton(bundle.getString("RXTXMonitor.Button.Clear"));
      clearButton.addActionListener(this);
      jp.add(clearButton, java.awt.BorderLayout.SOUTH);

      monitorFrame.add(jp);
      monitorFrame.setSize(300, yPos);
      java.awt.Image img = new javax.swing.ImageIcon(this.getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage();
      monitorFrame.setIconImage(img);

      monitorFrame.setLocationRelativeTo(null);
    }

    monitorFrame.setVisible(true);
  } // End of function openMonitor()

  /**
   * Appends the String to the RX/TX Window.
   * Also limits number of list lines
   * @param str
   */
  private void appendMonitor(String str)
  {
    // Lines end in "\n\r", and trimming cuts up to the first "\n\r", so this method and logMessage
    // must keep that separator. Lines beyond _RXTXLines (default 25) are dropped oldest first.
    if (monitorText != null)
    {
      monitorText.append(str + "\n\r");
      while (monitorText.getLineCount() > settings.getPropertyInt(deviceName + "_RXTXLines", "25"))
      {
        String tmp = monitorText.getText();
        monitorText.setText(tmp.substring(tmp.indexOf("\n\r") + 2));
      }
    }
  }

  /**
   * This Method logs the sending and receiving command into a given logfile.
   * Also send data to the RXTXMonitor
   * @param directionIn boolean to set log to send or receive text
   * @param msg the raw-data of command
   */
  void logMessage(boolean directionIn, byte[] msg)
  {
    // Formatting only happens when the monitor is visible or the level is ALL or FINEST. Any
    // exception, including one from a null level, drops the line without breaking the transfer.
    String str = null;
    StringBuffer tmp;
    String out;
    String direct;

    try
    {
      if ((monitorFrame != null && monitorFrame.isVisible()) || (logger != null && logger.getLevel().equals(Level.ALL)) || (logger != null && logger.getLevel().equals(Level.FINEST)))
      {
        // Timestamps always use the Europe/Berlin zone, whatever the host zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss,SSS");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        tmp = new StringBuffer();
        if (directionIn)
        {
          tmp.append(dateFormat.format(new Date()) + " - RX: ");

        } else
        {
          tmp.append(dateFormat.format(new Date()) + " - TX: ");

        }
        for (int i = 0; i < msg.length; i++)
        {
          // Negative bytes sign-extend: -128 gives "ffffff80", cut to "80", while 5 gives "5",
          // padded to "05".
          out = Integer.toHexString(msg[i]);
          if (out.length() > 2)
          {
            out = out.substring(out.length() - 2);
          }
          if (out.length() < 2)
          {
            out = "0" + out;
          }
          out = out.toUpperCase();
          tmp.append(out + " ");
        }
        str = tmp.toString();

        if (monitorFrame != null && monitorFrame.isVisible() && monitorText != null)
        {
          monitorText.append(str + "\n\r");
          while (monitorText.getLineCount() > settings.getPropertyInt(deviceName + "_RXTXLines", "25"))
          {
            String tmpStr;
            if ((tmpStr = monitorText.getText()) != null)
            {
              monitorText.setText(tmpStr.substring(tmpStr.indexOf("\n\r") + 2));
            }
          }
        }

        if (logger.getLevel().equals(Level.ALL) || logger.getLevel().equals(Level.FINEST))
        {
          if (directionIn)
          {
            direct = "IN ";
          } else
          {
            direct = "OUT";
          }
          // substring(14) drops the 12-character time and " -", leaving for example " RX: 02 05
          // ...".
          logger.finest("Message " + direct + " : = " + str.substring(14));
        }
      }
    } catch (Exception e)
    {
    }
  } // End of logMessage()

  // </editor-fold>

  // hier beginnt der Teil, der die Kommunikation auf Befehlsebene regelt

  // <editor-fold defaultstate="collapsed" desc="Communikation auf Befehlsebene - Schnittstellenabfragen">
  /**
   * inMessage is set to 0x05 (Status is invalid until now)
   */
  final void clearInMessage()
  {
    // The waiting loops compare bytes 2..4 with the request, so this fill marks "no matching reply
    // yet". It is applied before each send and after each timeout.
    logger.fine("function: clearInMessage");
    Arrays.fill(inMessage, (byte) 5);
  }

  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Communikation auf Befehlsebene - Bus freihalten">
  /**
   * Waits until idle is true, then reserves the bus
   */
  final synchronized void waitVacant()
  {
    // Polls while releasing the object lock between polls, so the run thread and disconnect() can
    // set idle back to true meanwhile. Every caller must set idle to true again on each return
    // path, or the next call waits forever.
    logger.fine("function: waitVacant");
    while (!idle)
    {
      try
      {
        wait(1);
      } catch (InterruptedException ie)
      {
      }
    }
    idle = false;
  }
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Communikation auf Befehlsebene - hier kommen Funktionen für automatische Checks">

  // here are the explicit Interface Methods ------------------------------------

  /**
   * Hier die Methode zur Überpüfung der Schnittstelle
   * Statusanfrage an das Interface, Rückgabe wird in lastStatus gespeichert
   *
   * returns TRUE if Interface responded, the answer is stored in lastStatus.
   * If the bus is not idle, true is returned without check
   *
   * @return true or false if transfer suceeded
   */
  private boolean checkInterface()
  {
    // Reads the reply from comm itself instead of from inMessage. idle is held false for the whole
    // exchange and restored on every return; on the disconnect path, disconnect() restores it.
    byte[] outBuf, inBuf;
    int readRetryCount, rxcount, timeout;
    long timerStart;

    logger.fine("function: checkInterface");

    if (idle)  // dont check again if idle = false
    {
      // While this is false, command methods wait in waitVacant() and the periodic check in run()
      // is skipped, so no second exchange starts.
      idle = false;

      // Setzen der Initialen In-Message
      inBuf = new byte[]
      {
        0x1F, 0x20, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27
      };
      // Generiere das Sendepacket
      outBuf = new byte[]
      {
        2, 5, 0, 0, 10, 0, 0, 3
      };

      // Bytes 2..4 of the initial inBuf are 0x21, 0x22 and 0x23, which differ from the request's
      // 0, 0 and 10. The inner loop therefore cannot end before a real reply arrives.
      readRetryCount = 0;
      rxcount = 0;
      // Here TimeoutRepeats is used directly as milliseconds per attempt (default 1000 ms), unlike
      // the polling helpers, where it counts sleeps.
      timeout = settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000");

      do
      {
        // Senden des Packets
        if (!sendCommand(outBuf)) // sind Daten auf der Leitung ?
        {
          this.idle = true;
          return false; // Rückgabe: Es konnten keine Daten gesendet werden
        }

        // Zeitmesser start
        timerStart = System.currentTimeMillis();
        do
        {
          Thread.yield();
          // gibt es Daten im Buffer ?
          if (comm != null && (rxcount = comm.available()) > 8)
          {
            inBuf = comm.receive(9);
            logMessage(true, inBuf);

            // Any received message pushes the count past the limit. If the message matches, the
            // outer loop ends with success; if not, the next timeout returns false without
            // resending.
            readRetryCount = 5;
          } else if (comm == null || rxcount < 0)
          {
            // Transmitter is no more connected
            disconnect();
            return false;
          }

          // Zeit gestoppen
          if (System.currentTimeMillis() > timerStart + timeout)  // Timer > gesetzt ??
          {
            // Without any reply the request is sent three times, as timeouts raise the count 0 → 1
            // → 2. The third timeout returns false, after about 3 s with the default timeout.
            if (readRetryCount > 1)
            {
              idle = true;
              return false; // Zugriffe und Timerabbruch
            }
            readRetryCount++;
            break;
          }
        // prüfe mal die Rückgabe
        } while (outBuf[2] != inBuf[2] || outBuf[3] != inBuf[3] || outBuf[4] != inBuf[4]);
      // Schleife wird verlassen bei Erfolg nach Empfang
      } while (readRetryCount < 3);

      // lastStatus takes the reply array itself; run() forwards it to the clients after a
      // successful check.
      lastStatus = inBuf;

      idle = true;
      return true;
    } else // bus ist belegt
    {
      return true;
    }
  } // End of checkInterface()
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Communikation auf Befehlsebene - Befehle aus Geräteupdate">

  /**
   * Befehl an Benutzer-Einheit senden
   * @return true if the message could NOT be sent
   */
  private synchronized boolean sendUnitMessage(String hUCode, String uCode, int com, int d1, int d2, String confString)
  {
    // Sends without waiting for a reply. The result is inverted compared with the other send
    // helpers: true means the send failed. d2 is not sent, and byte 6 is always 0. Every caller in
    // this class ignores the result.
    byte[] outBuf;
    int c1;
    int c2;

    // Unit-Code (Buchstabe und Nummer) in ein Byte umrechnen
    c1 = uCode.charAt(0) - 1;
    // The part after the letter is parsed as decimal; a non-numeric rest throws
    // NumberFormatException to the caller.
    int c2loop = Integer.parseInt(uCode.substring(1, uCode.length()));
    // Packs the unit code into one byte: the letter A..P gives the high nibble 0..F and the number
    // 1..16 gives the low nibble 0..F. The letter part keeps extra high bits: for "B3", 65 << 4 =
    // 0x410, and 0x410 | 2 = 0x412. Only the (byte) cast in the packet drops them, so "B3" is sent
    // as 0x12 and "A1" as 0x00. Numbers outside 1..16 wrap into the low nibble, so 17 packs like
    // 1.
    c1 = ((byte) c1 << 4) | ((byte) c2loop - 1 & 0x0f);

    // Home-Code aus zwei Hex-Ziffern
    c2 = Integer.parseInt(hUCode.substring(0, 1), 16) << 4 | Integer.parseInt(hUCode.substring(1, 2), 16);

    // bei confString 3 wird 0x40 im Befehl gesetzt
    if (confString.equals("3"))
    {
      // confString "3" adds bit 0x40, so command 2 becomes 0x42; any other confString leaves the
      // command unchanged.
      com = com | 0x40;
    }

    // Generiere das Sendepacket
    outBuf = new byte[]
    {
      0x2, 5, (byte) c2, (byte) c1, (byte) com, (byte) d1, 0, 3
    };

    // Senden des Packets
    if (!sendCommand(outBuf)) // sind Daten auf der Leitung ?
    {
      return true; // Rückgabe: Es konnten keine Daten gesendet werden
    }
    return false; // Daten wurden gesendet
  }

  /**
   * Befehl an Benutzer-Einheit senden und mit Ack rückmelden
   * Hier warten wir auf die Rückmeldung mit gleichem Home-, Unit-Code und Befehl
   */
  private synchronized boolean sendUnitMessageAndWait(String hUCode, String uCode, int com, int d1, int d2, String confString)
  {
    // Polls inMessage, which only the run thread fills, until bytes 2..4 of a message (home code,
    // unit code, command) equal the sent ones. The wait is TimeoutRepeats + 1 polls of
    // TimeoutSleepTime ms, which with defaults is 1001 × 1 ms, about one second plus scheduling
    // delay.
    byte[] outBuf;
    int readRetryCount, c1, c2;

    c1 = uCode.charAt(0) - 1;
    int c2loop = Integer.parseInt(uCode.substring(1, uCode.length()));
    c1 = ((byte) c1 << 4) | ((byte) c2loop - 1 & 0x0f);

    // The home code is two hex digits, so "3A" gives 0x3A. Only the first two characters are read,
    // and a shorter string throws StringIndexOutOfBoundsException to the caller.
    c2 = Integer.parseInt(hUCode.substring(0, 1), 16) << 4 | Integer.parseInt(hUCode.substring(1, 2), 16);

    // bei confString 3 wird 0x40 im Befehl gesetzt
    if (confString.equals("3"))
    {
      com = com | 0x40;
    }

    // Generiere das Sendepacket
    outBuf = new byte[]
    {
      0x2, 5, (byte) c2, (byte) c1, (byte) com, (byte) d1, (byte) d2, 3
    };

    // Clearing first keeps an earlier message from matching this request. On success the buffer is
    // left as it is, so a following waitForReply() still sees the matched message.
    clearInMessage();

    // Senden des Packets
    if (!sendCommand(outBuf)) // wurden Daten gesendet ?
    {
      return false; // Rückgabe: Es konnten keine Daten gesendet werden
    }

    // auf die Rückmeldung warten, Wartezeit ist konfigurierbar
    readRetryCount = 0;
    do
    {
      if (outBuf[2] == inMessage[2] && outBuf[3] == inMessage[3] && outBuf[4] == inMessage[4])
      {
        return true;
      }
      readRetryCount++;
      try
      {
        Thread.sleep(settings.getPropertyInt(deviceName + "_TimeoutSleepTime", "1")); // Millisec, Timeoutwarteschleife
      } catch (InterruptedException ie)
      {
      }
    } while (readRetryCount <= settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000"));

    clearInMessage();
    return false; // Zugriffe und Timerabbruch
  }

  /**
   * Befehl an Benutzer-Einheit senden und mit Ack rückmelden
   * Bit 0x20 wird im Befehl gesetzt, gewartet wird auf die Rückmeldung
   * mit gesetztem Bit5 (0x20) im Byte 7
   */
  private synchronized boolean sendUnitMessageWaitBit5(String hUCode, String uCode, int com, int d1, int d2, String confString)
  {
    // Like sendUnitMessageAndWait, but 0x20 is always added to the command and the reply must also
    // have bit 0x20 in byte 7. Example: command 2 with confString "3" is sent as 0x62, and the
    // reply must carry 0x62 in byte 4.
    byte[] outBuf;
    int readRetryCount, c1, c2;

    c1 = uCode.charAt(0) - 1;
    int c2loop = Integer.parseInt(uCode.substring(1, uCode.length()));
    c1 = ((byte) c1 << 4) | ((byte) c2loop - 1 & 0x0f);

    c2 = Integer.parseInt(hUCode.substring(0, 1), 16) << 4 | Integer.parseInt(hUCode.substring(1, 2), 16);

    // 0x20 im Befehl setzen
    com = com | 0x20;

    // bei confString 3 wird 0x40 im Befehl gesetzt
    if (confString.equals("3"))
    {
      com = com | 0x40;
    }

    // Generiere das Sendepacket
    outBuf = new byte[]
    {
      0x2, 5, (byte) c2, (byte) c1, (byte) com, (byte) d1, (byte) d2, 3
    };

    clearInMessage();

    // Senden des Packets
    if (!sendCommand(outBuf)) // wurden Daten gesendet ?
    {
      return false; // Rückgabe: Es konnten keine Daten gesendet werden
    }

    // auf die Rückmeldung mit gesetztem Bit5 warten
    readRetryCount = 0;
    do
    {
      if (outBuf[2] == inMessage[2] && outBuf[3] == inMessage[3] && outBuf[4] == inMessage[4] && (inMessage[7] & 0x20) != 0)
      {
        return true;
      }
      readRetryCount++;
      try
      {
        Thread.sleep(settings.getPropertyInt(deviceName + "_TimeoutSleepTime", "1")); // Millisec, Timeoutwarteschleife
      } catch (InterruptedException ie)
      {
      }
    } while (readRetryCount <= settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000"));

    clearInMessage();
    return false; // Zugriffe und Timerabbruch
  }

  /**
   * Befehl an Benutzer-Einheit senden und mit Ack rückmelden
   * Gewartet wird auf die Rückmeldung mit gesetztem Bit6 (0x40) im Byte 7
   */
  private synchronized boolean sendUnitMessageWaitBit6(String hUCode, String uCode, int com, String confString)
  {
    // Only the command is sent, with data bytes 5 and 6 always 0. 0x20 is not added here, and
    // success needs bit 0x40 in byte 7.
    byte[] outBuf;
    int readRetryCount, c1, c2;

    c1 = uCode.charAt(0) - 1;
    int c2loop = Integer.parseInt(uCode.substring(1, uCode.length()));
    c1 = ((byte) c1 << 4) | ((byte) c2loop - 1 & 0x0f);

    c2 = Integer.parseInt(hUCode.substring(0, 1), 16) << 4 | Integer.parseInt(hUCode.substring(1, 2), 16);

    // bei confString 3 wird 0x40 im Befehl gesetzt
    if (confString.equals("3"))
    {
      com = com | 0x40;
    }

    // Generiere das Sendepacket
    outBuf = new byte[]
    {
      0x2, 5, (byte) c2, (byte) c1, (byte) com, 0, 0, 3
    };

    clearInMessage();

    // Senden des Packets
    if (!sendCommand(outBuf)) // wurden Daten gesendet ?
    {
      return false; // Rückgabe: Es konnten keine Daten gesendet werden
    }

    // auf die Rückmeldung mit gesetztem Bit6 warten
    readRetryCount = 0;
    do
    {
      if (outBuf[2] == inMessage[2] && outBuf[3] == inMessage[3] && outBuf[4] == inMessage[4] && (inMessage[7] & 0x40) != 0)
      {
        return true;
      }
      readRetryCount++;
      try
      {
        Thread.sleep(settings.getPropertyInt(deviceName + "_TimeoutSleepTime", "1")); // Millisec, Timeoutwarteschleife
      } catch (InterruptedException ie)
      {
      }
    } while (readRetryCount <= settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000"));

    clearInMessage();
    return false; // Zugriffe und Timerabbruch
  }

  /**
   * Warten auf eine Meldung mit bestimmtem Home-Code, Unit-Code und Befehl
   *
   * Wartezeit: 2 * TimeoutRepeats Durchläufe von TimeoutSleepTime Millisekunden
   *
   * Rückgabecode: true wenn die Meldung eingegangen ist.
   */
  private synchronized boolean waitForReply(String hUCode, String uCode, int Ack)
  {
    // The (byte) casts below make the expected values sign-extend the same way the received bytes
    // do. Without them, groups I..P (high nibble 8..F) and home codes 0x80..0xFF would never
    // match. Example: "I1" packs to 0x480, and the cast turns it into -128, the same int that
    // inMessage[3] yields for 0x80.
    byte ack = (byte) Ack;
    int readRetryCount, unitCode_int, homeUnitCode_int, save;

    save = uCode.charAt(0) - 1;
    unitCode_int = Integer.parseInt(uCode.substring(1, uCode.length()));
    unitCode_int = (byte) (((byte) save << 4) | ((byte) unitCode_int - 1 & 0x0f));

    save = Integer.parseInt(hUCode.substring(0, 1), 16) << 4 | Integer.parseInt(hUCode.substring(1, 2), 16);
    homeUnitCode_int = (byte) save;

    readRetryCount = 0;
    do
    {
      // Ack is compared exactly, without the 0x20 or 0x40 bits a sent command may carry. Only a
      // message whose byte 4 equals Ack matches.
      if (homeUnitCode_int == inMessage[2] && unitCode_int == inMessage[3] && ack == inMessage[4])
      {
        return true;
      }
      readRetryCount++;
      try
      {
        Thread.sleep(settings.getPropertyInt(deviceName + "_TimeoutSleepTime", "1"));
      } catch (InterruptedException ie)
      {
      }
    } while (readRetryCount <= (2 * settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000")));

    // Clearing on timeout keeps a late reply from satisfying the next wait.
    clearInMessage();
    return false; // Rückgabe: Meldung nicht erkannt
  }

  // das war die allgemeine Warte-Funktion für Reply von der Einheit
  // </editor-fold>
  // <editor-fold defaultstate="collapsed" desc="Communikation auf Befehlsebene - hier kommen Funktionen für die Gebäudesteuerung - Gruppenschaltung ein-aus">

  /**
   * Switch all units of all unit groups off (command 8, sent to A1)
   * and send ON and LIGHTON states for A1..P16
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  private synchronized boolean switchUserUnitsOff(String houseUnitCode, String confString)
  {
    // Command 8 goes to unit A1 only, but on success the events cover all 256 units A1..P16, with
    // an ON and a LIGHTON event each, 512 in total. At most two attempts are made.
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    char Char;
    int Inte;
    int foo;

    for (foo = 0; foo <= 1; foo++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseUnitCode, "A1", 8, 0, 0, confString))
        {
          StateEvent event;
          // here all events are generated
          for (Char = 'A'; Char <= 'P'; Char++)
          {
            for (Inte = 1; Inte <= 16; Inte++)
            {
              // all ON states are send to statelisteners
              event = new StateEvent(this, houseUnitCode + "-" + Char + String.valueOf(Inte) + "-ON");
              event.setState(false);
              new InformStateListenerTask(this, event).run();
              // all ON states for Light Events are here send to statelisteners
              event = new StateEvent(this, houseUnitCode + "-" + Char + String.valueOf(Inte) + "-LIGHTON");
              event.setValue(1, "0");
              // Brightness is reported as "0", and the fade is the cached FADE value, or 3 if none
              // was cached.
              event.setValue(2, dimValues.getProperty(houseUnitCode + Char + String.valueOf(Inte) + "FADE", "3"));
              event.setState(false);
              new InformStateListenerTask(this, event).run();
            }
          }
          idle = true;
          return true;
        }
      } else
      {
        if (sendUnitMessageAndWait(houseUnitCode, "A1", 8, 0, 0, confString))
        {
          if (waitForReply(houseUnitCode, "A1", 8))
          {
            // here all events are generated
            StateEvent event;
            for (Char = 'A'; Char <= 'P'; Char++)
            {
              for (Inte = 1; Inte <= 16; Inte++)
              {
                // all ON states are send to statelisteners
                event = new StateEvent(this, houseUnitCode + "-" + Char + String.valueOf(Inte) + "-ON");
                event.setState(false);
                new InformStateListenerTask(this, event).run();
                // all ON states for Light Events are here send to statelisteners
                event = new StateEvent(this, houseUnitCode + "-" + Char + String.valueOf(Inte) + "-LIGHTON");
                event.setValue(1, "0");
                event.setValue(2, dimValues.getProperty(houseUnitCode + Char + String.valueOf(Inte) + "FADE", "3"));
                event.setState(false);
                new InformStateListenerTask(this, event).run();
              }
            }
            idle = true;
            return true;
          }
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Switch all lights of all unit groups on (command 7, sent to A1)
   * and send LIGHTON states for A1..P16
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  private synchronized boolean switchUserLightsOn(String houseUnitCode, String confString)
  {
    // Command 7 goes to A1. On success, LIGHTON events for all 256 units carry each unit's cached
    // BRIGHT and FADE values, with defaults 100 and 3.
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    char Char;
    int Inte;
    int foo = 0;

    for (foo = 0; foo <= 1; foo++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseUnitCode, "A1", 7, 0, 0, confString))
        {
          StateEvent event;
          // here all events are generated
          for (Char = 'A'; Char <= 'P'; Char++)
          {
            for (Inte = 1; Inte <= 16; Inte++)
            {
              // all ON states for Light Events are here send to statelisteners
              event = new StateEvent(this, houseUnitCode + "-" + Char + String.valueOf(Inte) + "-LIGHTON");
              event.setValue(1, dimValues.getProperty(houseUnitCode + Char + String.valueOf(Inte) + "BRIGHT", "100"));
              event.setValue(2, dimValues.getProperty(houseUnitCode + Char + String.valueOf(Inte) + "FADE", "3"));
              event.setState(true);
              new InformStateListenerTask(this, event).run();
            }
          }
          idle = true;
          return true;
        }
      } else
      {
        if (sendUnitMessageAndWait(houseUnitCode, "A1", 7, 0, 0, confString))
        {
          if (waitForReply(houseUnitCode, "A1", 7))
          {
            // here all events are generated
            StateEvent event;
            for (Char = 'A'; Char <= 'P'; Char++)
            {
              for (Inte = 1; Inte <= 16; Inte++)
              {
                // all ON states for Light Events are here send to statelisteners
                event = new StateEvent(this, houseUnitCode + "-" + Char + String.valueOf(Inte) + "-LIGHTON");
                event.setState(true);
                event.setValue(1, dimValues.getProperty(houseUnitCode + Char + String.valueOf(Inte) + "BRIGHT", "100"));
                event.setValue(2, dimValues.getProperty(houseUnitCode + Char + String.valueOf(Inte) + "FADE", "3"));
                new InformStateListenerTask(this, event).run();
              }
            }
            idle = true;
            return true;
          }
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Switch all lights of all unit groups off (command 9, sent to A1)
   * and send LIGHTON states for A1..P16
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  private synchronized boolean switchUserLightsOff(String houseUnitCode, String confString)
  {
    // Command 9 goes to A1. Only LIGHTON events are sent, with brightness "0".
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    char Char;
    int Inte;
    int foo;

    for (foo = 0; foo <= 1; foo++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseUnitCode, "A1", 9, 0, 0, confString))
        {
          StateEvent event;
          // here all events are generated
          for (Char = 'A'; Char <= 'P'; Char++)
          {
            for (Inte = 1; Inte <= 16; Inte++)
            {
              event = new StateEvent(this, houseUnitCode + "-" + Char + String.valueOf(Inte) + "-LIGHTON");
              event.setValue(1, "0");
              event.setValue(2, dimValues.getProperty(houseUnitCode + Char + String.valueOf(Inte) + "FADE", "3"));
              event.setState(false);
              new InformStateListenerTask(this, event).run();
            }
          }
          idle = true;
          return true;
        }
      } else
      {
        if (sendUnitMessageAndWait(houseUnitCode, "A1", 9, 0, 0, confString))
        {
          if (waitForReply(houseUnitCode, "A1", 9))
          {
            // here all events are generated
            StateEvent event;
            for (Char = 'A'; Char <= 'P'; Char++)
            {
              for (Inte = 1; Inte <= 16; Inte++)
              {
                event = new StateEvent(this, houseUnitCode + "-" + Char + String.valueOf(Inte) + "-LIGHTON");
                event.setState(false);
                event.setValue(1, "0");
                event.setValue(2, dimValues.getProperty(houseUnitCode + Char + String.valueOf(Inte) + "FADE", "3"));
                new InformStateListenerTask(this, event).run();
              }
            }
            idle = true;
            return true;
          }
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Switch a unit on
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  public final synchronized boolean switchOn(String houseCode, String unitCode, String confString)
  {
    // Reserves the bus itself; internal callers that already hold it use switchOnInternal with
    // switchOnNoWait set.
    return switchOnInternal(houseCode, unitCode, confString, false);
  }

  /**
   * With switchOnNoWait the caller must already hold the bus. idle is set to true on every return,
   * so a caller that sends more afterwards has to call waitVacant() again.
   */
  private synchronized boolean switchOnInternal(String houseCode, String unitCode, String confString, boolean switchOnNoWait)
  {
    if (comm == null)
    {
      return false;
    }

    if (!switchOnNoWait)
    {
      waitVacant();
    }

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        // The helper adds 0x20, so command 2 goes out as 0x22, the same byte the other branch
        // sends as 34. Data byte 5 is 100.
        if (sendUnitMessageWaitBit5(houseCode, unitCode, 2, 100, 0, confString))
        {
          StateEvent event = new StateEvent(this, houseCode + "-" + unitCode + "-ON");
          event.setState(true);
          new InformStateListenerTask(this, event).run();
          event = new StateEvent(this, houseCode + "-" + unitCode + "-LIGHTON");
          event.setState(true);
          event.setValue(1, dimValues.getProperty(houseCode + unitCode + "BRIGHT", "100"));
          event.setValue(2, dimValues.getProperty(houseCode + unitCode + "FADE", "3"));
          new InformStateListenerTask(this, event).run();

          idle = true;
          return true;
        }
      } else
      {
        sendUnitMessage(houseCode, unitCode, 34, 100, 0, confString);
        // 13 is the reply code that requestStatus reads as "on".
        if (waitForReply(houseCode, unitCode, 13))
        {
          StateEvent event = new StateEvent(this, houseCode + "-" + unitCode + "-ON");
          event.setState(true);
          new InformStateListenerTask(this, event).run();
          event = new StateEvent(this, houseCode + "-" + unitCode + "-LIGHTON");
          event.setState(true);
          event.setValue(1, dimValues.getProperty(houseCode + unitCode + "BRIGHT", "100"));
          event.setValue(2, dimValues.getProperty(houseCode + unitCode + "FADE", "3"));
          new InformStateListenerTask(this, event).run();

          idle = true;
          return true;
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Anwendung für Szenen Adressen
   * Immer Dim-Level 100 - volle Helligkeit
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  public final synchronized boolean sceneOn(String unitCode, String housePos, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    int rep = 0;
    do
    {
      // Here the argument names are swapped against the helpers: unitCode is parsed as the two hex
      // digits and housePos as letter plus number. commandPerformed passes them in its [1], [2]
      // order.
      if (sendUnitMessageAndWait(unitCode, housePos, 2, 100, 0, confString))
      {
        if (confString.equals("3"))
        {
          // With confString "3" the matched message in inMessage carries 0x42, which differs from
          // 2, so this waits for a separate message. The ON event is sent whether it arrives or
          // not; only the return value differs.
          if (!waitForReply(unitCode, housePos, 2))
          {
            StateEvent event = new StateEvent(this, unitCode + "-" + housePos + "-ON");
            event.setState(true);
            new InformStateListenerTask(this, event).run();
            idle = true;
            return false;
          } else
          {
            StateEvent event = new StateEvent(this, unitCode + "-" + housePos + "-ON");
            event.setState(true);
            new InformStateListenerTask(this, event).run();
            idle = true;
            return true;
          }
        }
        StateEvent event = new StateEvent(this, unitCode + "-" + housePos + "-ON");
        event.setState(true);
        new InformStateListenerTask(this, event).run();
        idle = true;
        return true;
      }
    } while (++rep <= 1);
    idle = true;
    return false;
  }

  /**
   * Switch a unit off
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  public final synchronized boolean switchOff(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseCode, unitCode, 3, 0, 0, confString))
        {
          // all ON states are send to statelisteners
          StateEvent event = new StateEvent(this, houseCode + "-" + unitCode + "-ON");
          event.setState(false);
          new InformStateListenerTask(this, event).run();
          // all ON states for Light Events are here send to statelisteners
          event = new StateEvent(this, houseCode + "-" + unitCode + "-LIGHTON");
          event.setState(false);
          event.setValue(1, "0");
          event.setValue(2, dimValues.getProperty(houseCode + unitCode + "FADE", "3"));
          new InformStateListenerTask(this, event).run();

          idle = true;
          return true;
        }
      } else
      {
        // 35 = 0x23, command 3 with 0x20 added. The awaited 14 is the code requestStatus reads as
        // "off".
        sendUnitMessage(houseCode, unitCode, 35, 0, 0, confString);
        if (waitForReply(houseCode, unitCode, 14))
        {
          // all ON states are send to statelisteners
          StateEvent event = new StateEvent(this, houseCode + "-" + unitCode + "-ON");
          event.setState(false);
          new InformStateListenerTask(this, event).run();
          // all ON states for Light Events are here send to statelisteners
          event = new StateEvent(this, houseCode + "-" + unitCode + "-LIGHTON");
          event.setState(false);
          event.setValue(1, "0");
          event.setValue(2, dimValues.getProperty(houseCode + unitCode + "FADE", "3"));
          new InformStateListenerTask(this, event).run();
          idle = true;
          return true;
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Anwendung für Szenen Adressen
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  public final synchronized boolean sceneOff(String unitCode, String housePos, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    int rep = 0;
    do
    {
      if (sendUnitMessageAndWait(unitCode, housePos, 3, 0, 0, confString))
      {
        if (confString.equals("3"))
        {
          // Same as in sceneOn, with command 3 sent as 0x43.
          if (!waitForReply(unitCode, housePos, 3))
          {
            StateEvent event = new StateEvent(this, unitCode + "-" + housePos + "-ON");
            event.setState(false);
            new InformStateListenerTask(this, event).run();
            idle = true;
            return false;
          } else
          {
            StateEvent event = new StateEvent(this, unitCode + "-" + housePos + "-ON");
            event.setState(false);
            new InformStateListenerTask(this, event).run();
            idle = true;
            return true;
          }
        }
        StateEvent event = new StateEvent(this, unitCode + "-" + housePos + "-ON");
        event.setState(false);
        new InformStateListenerTask(this, event).run();
        idle = true;
        return true;
      }
    } while (++rep <= 1);
    idle = true;
    return false;
  }

  /**
   * Hier wird ein Unit gedimmt
   *
   * Rückgabecode: true wenn Schaltbefehl bestätigt wird
   */
  public final synchronized boolean dimUnit(String houseCode, String unitCode, int dimAmount, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    // dimAmount goes in data byte 5 with command 4. No state events are sent, and dimValues is not
    // updated.
    waitVacant();

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseCode, unitCode, 4, dimAmount, 0, confString))
        {
          idle = true;
          return true;
        }
      } else
      {
        if (sendUnitMessageAndWait(houseCode, unitCode, 4, dimAmount, 0, confString))
        {
          if (waitForReply(houseCode, unitCode, 4))
          {
            idle = true;
            return true;
          }
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Hier wird ein Unit heller gesetzt
   *
   * Rückgabecode: true wenn Schaltbefehl bestätigt wird
   */
  public final synchronized boolean brightenUnit(String houseCode, String unitCode, int dimAmount, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    // Command 5 with dimAmount in data byte 5; as with dimUnit, no events are sent and nothing is
    // cached.
    waitVacant();

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseCode, unitCode, 5, dimAmount, 0, confString))
        {
          idle = true;
          return true;
        }
      } else
      {
        if (sendUnitMessageAndWait(houseCode, unitCode, 5, dimAmount, 0, confString))
        {
          if (waitForReply(houseCode, unitCode, 5))
          {
            idle = true;
            return true;
          }
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Switch all lights of a unit group off (command 6)
   * and send LIGHTON states for the 16 units
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  private synchronized boolean switchAllLightsOff(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    // Command 6 goes to unitCode, but the events cover all 16 units of its letter, so "B7" reports
    // B1..B16.
    waitVacant();

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseCode, unitCode, 6, 0, 0, confString))
        {
          char unitChar = unitCode.charAt(0);
          // all LIGHTON states are send to statelisteners
          for (int i = 1; i <= 16; i++)
          {
            StateEvent event = new StateEvent(this, houseCode + "-" + unitChar + String.valueOf(i) + "-LIGHTON");
            event.setValue(1, "0");
            event.setValue(2, dimValues.getProperty(houseCode + unitChar + String.valueOf(i) + "FADE", "3"));
            event.setState(false);
            new InformStateListenerTask(this, event).run();
          }
          idle = true;
          return true;
        }
      } else
      {
        // With &&, waitForReply() only runs once the matching message has arrived.
        if (sendUnitMessageAndWait(houseCode, unitCode, 6, 0, 0, confString) && waitForReply(houseCode, unitCode, 6))
        {
          char unitChar = unitCode.charAt(0);
          // all LIGHTON states are send to statelisteners
          for (int i = 1; i <= 16; i++)
          {
            StateEvent event = new StateEvent(this, houseCode + "-" + unitChar + String.valueOf(i) + "-LIGHTON");
            event.setState(false);
            event.setValue(1, "0");
            event.setValue(2, dimValues.getProperty(houseCode + unitChar + String.valueOf(i) + "FADE", "3"));
            new InformStateListenerTask(this, event).run();
          }
          idle = true;
          return true;
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Switch all lights of a unit group on (command 1)
   * and send LIGHTON states for the 16 units
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  private synchronized boolean switchAllLightsOn(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    // Command 1. The LIGHTON events for the 16 units of the letter carry the cached BRIGHT values,
    // default 100.
    waitVacant();

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseCode, unitCode, 1, 0, 0, confString))
        {
          char unitChar = unitCode.charAt(0);
          // all LIGHTON states are send to statelisteners
          for (int i = 1; i <= 16; i++)
          {
            StateEvent event = new StateEvent(this, houseCode + "-" + unitChar + String.valueOf(i) + "-LIGHTON");
            event.setState(true);
            event.setValue(1, dimValues.getProperty(houseCode + unitChar + String.valueOf(i) + "BRIGHT", "100"));
            event.setValue(2, dimValues.getProperty(houseCode + unitChar + String.valueOf(i) + "FADE", "3"));
            new InformStateListenerTask(this, event).run();
          }
          idle = true;
          return true;
        }
      } else
      {
        if (sendUnitMessageAndWait(houseCode, unitCode, 1, 0, 0, confString) && waitForReply(houseCode, unitCode, 1))
        {
          char unitChar = unitCode.charAt(0);
          // all LIGHTON states are send to statelisteners
          for (int i = 1; i <= 16; i++)
          {
            StateEvent event = new StateEvent(this, houseCode + "-" + unitChar + String.valueOf(i) + "-LIGHTON");
            event.setState(true);
            event.setValue(1, dimValues.getProperty(houseCode + unitChar + String.valueOf(i) + "BRIGHT", "100"));
            event.setValue(2, dimValues.getProperty(houseCode + unitChar + String.valueOf(i) + "FADE", "3"));
            new InformStateListenerTask(this, event).run();
          }
          idle = true;
          return true;
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Switch all units of a unit group off (command 0)
   * and send ON and LIGHTON states for the 16 units
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  private synchronized boolean switchAllUnitsOff(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    // Command 0. Both ON and LIGHTON events are sent for the 16 units of the letter.
    waitVacant();

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseCode, unitCode, 0, 0, 0, confString))
        {
          char unitChar = unitCode.charAt(0);
          for (int i = 1; i <= 16; i++)
          {
            // all ON states are send to statelisteners
            StateEvent event = new StateEvent(this, houseCode + "-" + unitChar + String.valueOf(i) + "-ON");
            event.setState(false);
            new InformStateListenerTask(this, event).run();
            // all ON states for Light Events are here send to statelisteners
            StateEvent lightEvent = new StateEvent(this, houseCode + "-" + unitChar + String.valueOf(i) + "-LIGHTON");
            lightEvent.setState(false);
            lightEvent.setValue(1, "0");
            lightEvent.setValue(2, dimValues.getProperty(houseCode + unitChar + String.valueOf(i) + "FADE", "3"));
            new InformStateListenerTask(this, lightEvent).run();
          }
          idle = true;
          return true;
        }
      } else
      {
        if (sendUnitMessageAndWait(houseCode, unitCode, 0, 0, 0, confString) && waitForReply(houseCode, unitCode, 0))
        {
          char unitChar = unitCode.charAt(0);
          for (int i = 1; i <= 16; i++)
          {
            // all ON states are send to statelisteners
            StateEvent event = new StateEvent(this, houseCode + "-" + unitChar + String.valueOf(i) + "-ON");
            event.setState(false);
            new InformStateListenerTask(this, event).run();
            // all ON states for Light Events are here send to statelisteners
            StateEvent lightEvent = new StateEvent(this, houseCode + "-" + unitChar + String.valueOf(i) + "-LIGHTON");
            lightEvent.setValue(1, "0");
            lightEvent.setValue(2, dimValues.getProperty(houseCode + unitChar + String.valueOf(i) + "FADE", "3"));
            lightEvent.setState(false);
            new InformStateListenerTask(this, lightEvent).run();
          }
          idle = true;
          return true;
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Stop dimming on a unit
   *
   * Rückgabecode: true wenn Antwort übereinstimmt
   */
  public final synchronized boolean stopDimming(String unitCode, String housePos, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    // Command 11. The argument order is the same as in sceneOn: unitCode is the hex pair.
    waitVacant();

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(unitCode, housePos, 11, 0, 0, confString))
        {
          idle = true;
          return true;
        }
      } else
      {
        if (sendUnitMessageAndWait(unitCode, housePos, 11, 0, 0, confString))
        {
          if (waitForReply(unitCode, housePos, 11))
          {
            idle = true;
            return true;
          }
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Hier wird ein Unit auf bestimmte Helligkeit gesetzt und ein Dimstate gegeben
   *
   * Rückgabecode: true wenn Schaltbefehl bestätigt wird
   */
  public final synchronized boolean presetDim(String houseCode, String unitCode, int dimLevel, int dimState, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    // Events are built before sending and only sent on success. A dimLevel of 0 reports LIGHTON
    // and ON as off while DIMSTATE stays true. On success BRIGHT and FADE are cached for later
    // events.
    StateEvent statEvent;
    statEvent = new StateEvent(this, houseCode + "-" + unitCode + "-DIMSTATE");
    statEvent.setState(true);
    statEvent.setValue(1, String.valueOf(dimLevel));
    statEvent.setValue(2, String.valueOf(dimState));

    StateEvent lightEvent = new StateEvent(this, houseCode + "-" + unitCode + "-LIGHTON");
    lightEvent.setState(true);
    lightEvent.setValue(1, String.valueOf(dimLevel));
    lightEvent.setValue(2, String.valueOf(dimState));

    StateEvent onEvent = new StateEvent(this, houseCode + "-" + unitCode + "-ON");
    onEvent.setState(true);
    if (dimLevel == 0)
    {
      lightEvent.setState(false);
      onEvent.setState(false);
    }
    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(houseCode, unitCode, 0x0c, dimLevel, dimState, confString))
        {
          // all dimstates are send to statelisteners
          new InformStateListenerTask(this, statEvent).run();
          // all ON states for Light Events are here send to statelisteners
          new InformStateListenerTask(this, lightEvent).run();
          // all ON states send to statelisteners
          new InformStateListenerTask(this, onEvent).run();

          //in den HashWert das Dimmen ablegen
          dimValues.setProperty(houseCode + unitCode + "BRIGHT", String.valueOf(dimLevel));
          dimValues.setProperty(houseCode + unitCode + "FADE", String.valueOf(dimState));
          idle = true;
          return true;
        }
      } else
      {
        // Modul zuerst anschalten
        // Wait-Flag auf TRUE, da wir hier selber das Warten kontrollieren (waitVacant())
        if (!switchOnInternal(houseCode, unitCode, confString, true))
        {
          // If the unit cannot be switched on, no dim command is sent and false is returned.
          break;
        }

        // switchOnInternal has released the bus, so it is reserved again before the dim command.
        waitVacant();

        if (sendUnitMessageAndWait(houseCode, unitCode, 0x0c, dimLevel, dimState, confString))
        {
          if (waitForReply(houseCode, unitCode, 0x0c))
          {
            // all dimstates are send to statelisteners
            new InformStateListenerTask(this, statEvent).run();
            // all ON states for Light Events are here send to statelisteners
            new InformStateListenerTask(this, lightEvent).run();
            // all ON states send to statelisteners
            new InformStateListenerTask(this, onEvent).run();

            //in den HashWert das Dimmen ablegen
            dimValues.setProperty(houseCode + unitCode + "BRIGHT", String.valueOf(dimLevel));
            dimValues.setProperty(houseCode + unitCode + "FADE", String.valueOf(dimState));
            idle = true;
            return true;
          }
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Gets actual State of Socket from Interface
   *
   * @param houseCode
   * @param unitCode
   * @param confString
   * @return Array of int with [0] State, [1] Dimlevel [2] Dimstate,
   *      [0] is -1 on error
   */
  public final synchronized int[] requestStatus(String houseCode, String unitCode, String confString)
  {
    byte[] outBuf;
    int readRetryCount, unitCode_int, housePos_int, save, sleepTime;
    long timerStart, timeout;
    int[] retValue =
    {
      -1, -1, -1
    };

    if (comm == null)
    {
      return retValue;
    }

    waitVacant();

    save = unitCode.charAt(0) - 1;
    unitCode_int = Integer.parseInt(unitCode.substring(1, unitCode.length()));
    unitCode_int = ((byte) save << 4) | ((byte) unitCode_int - 1 & 0x0f);

    save = Integer.parseInt(houseCode.substring(0, 1), 16) << 4 | Integer.parseInt(houseCode.substring(1, 2), 16);
    housePos_int = save;

    // status request command, with 0x40 for confString 3
    if (confString.equals("3"))
    {
      // 0x6f is 0x2f plus the 0x40 bit that confString "3" adds in the send helpers.
      outBuf = new byte[]
      {
        0x2, 5, (byte) housePos_int, (byte) unitCode_int, 0x6f, 0, 0, 3
      };
    } else
    {
      outBuf = new byte[]
      {
        0x2, 5, (byte) housePos_int, (byte) unitCode_int, 0x2f, 0, 0, 3
      };
    }

    readRetryCount = 0;
    // One wait lasts TimeoutRepeats × TimeoutSleepTime ms, 1000 × 1 = 1000 ms by default, and the
    // request is sent at most twice.
    sleepTime = settings.getPropertyInt(deviceName + "_TimeoutSleepTime", "1");
    // wait repeats * timeouts time
    timeout = settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000") * sleepTime;

    do
    {
      clearInMessage();
      // Senden des Packets
      if (!sendCommand(outBuf)) // sind Daten auf der Leitung ?
      {
        // No idle reset is needed here, because the failed send has already run disconnect(),
        // which sets idle to true.
        return retValue; // Rückgabe: Es konnten keine Daten gesendet werden
      }

      // Zeitmesser start
      timerStart = System.currentTimeMillis();
      // warten auf die Statusmeldung (13 = on, 14 = off) der Einheit
      while (outBuf[2] != inMessage[2] || outBuf[3] != inMessage[3] || (13 != inMessage[4] && 14 != inMessage[4]))
      {
        try
        {
          // Timeoutwarteschleife
          Thread.sleep(sleepTime);
        } catch (InterruptedException ie)
        {
        }

        // Zeit gestoppen
        if (System.currentTimeMillis() > timerStart + timeout)  // Timer > gesetzt ??
        {
          if (readRetryCount > 0)
          {
            retValue[0] = -1;
            idle = true;
            clearInMessage();
            return retValue; // Zugriffe und Timerabbruch
          }
          clearInMessage();
          // A timerStart of 0 marks a timeout and lets the outer loop resend once. After a reply
          // it holds a real time, and the loop ends.
          timerStart = 0;
          break;
        }
      }
    // nach Timeout einmal neu senden
    } while (timerStart == 0 && ++readRetryCount <= 1);

    if (inMessage[4] == 13)
    {
      retValue[0] = 1; // SwitchState on
    } else if (inMessage[4] == 14)
    {
      retValue[0] = 0; // SwitchState off
    }
    // Bytes 5 and 6 are signed, so values 0x80..0xFF come back negative.
    retValue[1] = inMessage[5]; // dimLevel
    retValue[2] = inMessage[6]; // dimState

    clearInMessage();

    timerStart = System.currentTimeMillis();
    if (confString.equals("3"))
    {
      // With confString "3", this waits up to one more timeout for a message whose byte 4 equals
      // the decoded state (1 or 0). The result is the same whether or not that message arrives.
      while (retValue[0] != inMessage[4])
      {
        try
        {
          // Timeoutwarteschleife
          Thread.sleep(sleepTime);
        } catch (InterruptedException ie)
        {
        }

        // Zeit gestoppen
        if (System.currentTimeMillis() > timerStart + timeout)  // Timer > gesetzt ??
        {
          break;
        }
      }
    }

    // Any retValue[0] other than 1 is reported as off. The cached BRIGHT and FADE values below are
    // taken from this reply.
    StateEvent statEvent = new StateEvent(this, houseCode + "-" + unitCode + "-DIMSTATE");
    if (retValue[0] == 1)
    {
      statEvent.setState(true);
    } else
    {
      statEvent.setState(false);
    }
    statEvent.setValue(1, String.valueOf(retValue[1]));
    statEvent.setValue(2, String.valueOf(retValue[2]));
    new InformStateListenerTask(this, statEvent).run();

    StateEvent lightEvent = new StateEvent(this, houseCode + "-" + unitCode + "-LIGHTON");
    if (retValue[0] == 1)
    {
      lightEvent.setState(true);
    } else
    {
      lightEvent.setState(false);
    }
    lightEvent.setValue(1, String.valueOf(retValue[1]));
    lightEvent.setValue(2, String.valueOf(retValue[2]));
    new InformStateListenerTask(this, lightEvent).run();

    StateEvent onEvent = new StateEvent(this, houseCode + "-" + unitCode + "-ON");
    if (retValue[0] == 1)
    {
      onEvent.setState(true);
    } else
    {
      onEvent.setState(false);
    }
    new InformStateListenerTask(this, onEvent).run();

    //in den HashWert das Dimmen ablegen
    dimValues.setProperty(houseCode + unitCode + "BRIGHT", String.valueOf(retValue[1]));
    dimValues.setProperty(houseCode + unitCode + "FADE", String.valueOf(retValue[2]));

    clearInMessage();
    idle = true; // Interface wieder freigeben

    return (retValue);
  }

  /**
   * Switches the unit on and then sends command 16 with the two data bytes
   */
  public final synchronized boolean sendExtendedDim(String produktCode, String houseUnitCode, String dimCmds, String dimDelay, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    // dimCmds "A5" gives data byte 5 = 0xA5. dimDelay is packed like a unit code: "B3" gives
    // 0x412, which the byte cast sends as 0x12.
    int DimLevel, len1;

    // erstes Datenbyte aus zwei Hex-Ziffern
    DimLevel = Integer.parseInt(dimCmds.substring(0, 1), 16) << 4 | Integer.parseInt(dimCmds.substring(1, 2), 16);
    // zweites Datenbyte im Format eines Unit-Codes
    len1 = (byte) dimDelay.charAt(0) - 1 << 4 | (byte) Integer.parseInt(dimDelay.substring(1, dimDelay.length())) - 1 & 0x0f;

    // SwitchOn Unit first
    if (switchOnInternal(produktCode, houseUnitCode, confString, true))
    {
      // switchOnInternal has released the bus, so it is reserved again with waitVacant() before
      // the attempts.
      waitVacant();
      for (int rep = 0; rep <= 1; rep++)
      {
        if (confString.equals("1"))
        {
          if (sendUnitMessageWaitBit5(produktCode, houseUnitCode, 0x10, DimLevel, len1, confString))
          {
            idle = true;
            return true;
          }
        } else
        {
          if (sendUnitMessageAndWait(produktCode, houseUnitCode, 0x10, DimLevel, len1, confString))
          {
            if (waitForReply(produktCode, houseUnitCode, 0x10))
            {
              idle = true;
              return true;
            }
          }
        }
      } // end of repeat
    }

    idle = true; // Interface wieder freigeben
    return false;
  }

  /**
   * Sends command 17 with the two data bytes, without switching on first
   */
  @SuppressWarnings("empty-statement")
  public final synchronized boolean sendExtendedDimWait(String produktCode, String houseUnitCode, String dimCmds, String dimDelay, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    // Same data bytes as sendExtendedDim, sent with command 0x11, and the unit is not switched on
    // first.
    int DimLevel, len1;

    // erstes Datenbyte aus zwei Hex-Ziffern
    DimLevel = Integer.parseInt(dimCmds.substring(0, 1), 16) << 4 | Integer.parseInt(dimCmds.substring(1, 2), 16);
    // zweites Datenbyte im Format eines Unit-Codes
    len1 = (byte) dimDelay.charAt(0) - 1 << 4 | (byte) Integer.parseInt(dimDelay.substring(1, dimDelay.length())) - 1 & 0x0f;

    int rep = 0;

    do
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageWaitBit5(produktCode, houseUnitCode, 0x11, DimLevel, len1, confString))
        {
          idle = true;
          return true;
        }
      } else if (sendUnitMessageAndWait(produktCode, houseUnitCode, 0x11, DimLevel, len1, confString) && waitForReply(produktCode, houseUnitCode, 0x11))
      {
        idle = true;
        return true;
      }
    } while (++rep <= 1);
    idle = true;
    return false;
  }

  /**
   * Sets the switch state ON or OFF with command 18
   */
  public final synchronized boolean setSwitchState(String houseCode, String unitCode, String state, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    // state selects data byte 5: "ON" gives 2 and "OFF" gives 3. Any other text returns false
    // without sending. With confString "1" only the matching message is awaited; otherwise a
    // separate reply with command 18.
    int command;

    if (state.equals("ON"))
    {
      command = 2; // unit ON
    } else if (state.equals("OFF"))
    {
      command = 3; // unit OFF
    } else
    {
      idle = true;
      return false;
    }

    for (int rep = 0; rep <= 1; rep++)
    {
      if (confString.equals("1"))
      {
        if (sendUnitMessageAndWait(houseCode, unitCode, 18, command, 0, confString))
        {
          idle = true;
          return true;
        }
      } else
      {
        sendUnitMessage(houseCode, unitCode, 18, command, 0, confString);
        if (waitForReply(houseCode, unitCode, 18))
        {
          idle = true;
          return true;
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Blink an Unit
   *
   * The unit is switched ON, after the timeout command 0x13 is sent
   */
  public final synchronized boolean blinkUnit(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    waitVacant();

    // Sleeps TimeoutSleepTime × TimeoutRepeats ms (1 s by default) between the two sends while
    // holding the lock and the bus, so every other command waits. No reply is checked, and the
    // result is always true.
    int sleepTime = settings.getPropertyInt(deviceName + "_TimeoutSleepTime", "1") * settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000");

    sendUnitMessage(houseCode, unitCode, 0x02, 0, 0, confString);

    try
    {
      Thread.sleep(sleepTime);
    } catch (InterruptedException ie)
    {
    }

    sendUnitMessage(houseCode, unitCode, 0x13, 0, 0, confString);

    idle = true;
    return true;
  }

// </editor-fold>
  // hier fängt der Teil, der Szenensteuerung unterstützt
  // <editor-fold defaultstate="collapsed" desc="Communikation auf Befehlsebene - hier kommen Funktionen für die Szenensteuerung">

  /**
   * Szene speichern
   *
   * Rückgabecode: true wenn Schaltbefehl bestätigt wird
   */
  public final synchronized boolean storeScene(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return false;
    }

    // Command 20 is only sent once the unit has been switched on; in every confString mode only
    // the matching message is awaited.
    waitVacant();

    // Modul anschalten
    if (switchOnInternal(houseCode, unitCode, confString, true))
    {
      for (int rep = 0; rep <= 1; rep++)
      {
        if (sendUnitMessageAndWait(houseCode, unitCode, 20, 0, 0, confString))
        {
          idle = true;
          return true;
        }
      }
    }
    idle = true;
    return false;
  }

  /**
   * Requests the signal level of a unit
   *
   * @param houseCode
   * @param unitCode
   * @param confString
   * @return received Level from device.
   */
  private synchronized int getSignal(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return -1;
    }

    // Request 24 is answered by 26, with the level in byte 5. The level is signed, so a byte of
    // 0xFF also reads as -1. A SIGNAL event goes out either way, with state false and "-1" after
    // two misses.
    waitVacant();

    StateEvent event = new StateEvent(this, houseCode + "-" + unitCode + "-SIGNAL");
    int retry = 0;
    do
    {
      sendUnitMessage(houseCode, unitCode, 24, 0, 0, confString);
      if (waitForReply(houseCode, unitCode, 26)) // Message: Signal level is
      {                                             // signal value is stored in StateEvent
        idle = true;
        event.setState(true);
        event.setValue(1, String.valueOf(inMessage[5]));
        new InformStateListenerTask(this, event).run();
        return inMessage[5];
      }
    } while (++retry <= 1);

    idle = true;
    event.setState(false);
    event.setValue(1, "-1");
    new InformStateListenerTask(this, event).run();
    return -1;
  }

  /**
   * Requests the noise level of a unit
   *
   * @param houseCode
   * @param unitCode
   * @param confString
   * @return received Level from device.
   */
  private synchronized int getNoise(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return -1;
    }

    // Request 25 is answered by 27; otherwise the same rules as getSignal apply, with a NOISE
    // event.
    waitVacant();

    StateEvent event = new StateEvent(this, houseCode + "-" + unitCode + "-NOISE");
    int retry = 0;
    do
    {
      sendUnitMessage(houseCode, unitCode, 25, 0, 0, confString);
      if (waitForReply(houseCode, unitCode, 27)) // Message: noise is
      {                                             // noise value is stored in StateEvent
        idle = true;
        event.setState(true);
        event.setValue(1, String.valueOf(inMessage[5]));
        new InformStateListenerTask(this, event).run();
        return inMessage[5];
      }
    } while (++retry <= 1);

    idle = true;
    event.setState(false);
    event.setValue(1, "-1");
    new InformStateListenerTask(this, event).run();
    return -1;
  }

  /**
   * Requests the on/off states of the 16 units of a unit group (command 0x1c)
   *
   * @return Array of 16 states (1 = on, 0 = off) or null on error
   */
  public final synchronized int[] readUnitStates(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return null;
    }

    // Without confString "1" the request is tried twice (retry 0 → 1), and null is returned after
    // the second miss.
    waitVacant();

    int retry = 0;

    do
    {
      if (confString.equals("1"))
      {
        if (!sendUnitMessageWaitBit6(houseCode, unitCode, 0x1c, confString))
        {
          if (retry != 0)
          {
            idle = true;
            return null;
          }
          retry = 1;
        } else
        {
          retry = 0;
        }
      } else
      {
        sendUnitMessage(houseCode, unitCode, 0x1c, 0, 0, confString);
        if (waitForReply(houseCode, unitCode, 0x1e))
        {
          retry = 0;
        } else
        {
          if (retry != 0)
          {
            idle = true;
            return null;
          }
          retry = 1;
        }
      }

    } while (retry != 0);

    // Example: byte 6 = 0x05 and byte 5 = 0x80 give units 1, 3 and 16 on.
    byte stateHigh = inMessage[5];
    byte stateLow = inMessage[6];
    int[] states = new int[16];
    // bits of byte 6 are units 1..8, bits of byte 5 are units 9..16
    byte mask = 1;
    for (int i = 0; i <= 7; i++)
    {
      if ((stateLow & mask) != 0)
      {
        states[i] = 1;
      } else
      {
        states[i] = 0;
      }
      // On the last pass mask is (byte)0x80 = -128. The & still tests only bit 7, because both
      // sides widen to int the same way.
      mask <<= 1;
    }
    mask = 1;
    for (int i = 0; i <= 7; i++)
    {
      if ((stateHigh & mask) != 0)
      {
        states[i + 8] = 1;
      } else
      {
        states[i + 8] = 0;
      }
      mask <<= 1;
    }

    idle = true;
    return states;
  }

  /**
   * Requests the on/off states of the 16 units of a unit group (command 0x1d)
   * and sends ON and LIGHTON states for them
   *
   * @return Array of 16 states (1 = on, 0 = off) or null on error
   */
  public final synchronized int[] readAndNotifyStates(String houseCode, String unitCode, String confString)
  {
    if (comm == null)
    {
      return null;
    }

    // The same exchange with command 0x1d and reply 0x1f; afterwards ON and LIGHTON events go out
    // for all 16 units.
    waitVacant();

    int retry = 0;

    do
    {
      if (confString.equals("1"))
      {
        if (!sendUnitMessageWaitBit6(houseCode, unitCode, 0x1d, confString))
        {
          if (retry != 0)
          {
            idle = true;
            return null;
          }
          retry = 1;
        } else
        {
          retry = 0;
        }
      } else
      {
        sendUnitMessage(houseCode, unitCode, 0x1d, 0, 0, confString);
        if (waitForReply(houseCode, unitCode, 0x1f))
        {
          retry = 0;
        } else
        {
          if (retry != 0)
          {
            idle = true;
            return null;
          }
          retry = 1;
        }
      }

    } while (retry != 0);

    byte stateHigh = inMessage[5];
    byte stateLow = inMessage[6];
    int[] states = new int[16];
    // bits of byte 6 are units 1..8, bits of byte 5 are units 9..16
    byte mask = 1;
    for (int i = 0; i <= 7; i++)
    {
      if ((stateLow & mask) != 0)
      {
        states[i] = 1;
      } else
      {
        states[i] = 0;
      }
      mask <<= 1;
    }
    mask = 1;
    for (int i = 0; i <= 7; i++)
    {
      if ((stateHigh & mask) != 0)
      {
        states[i + 8] = 1;
      } else
      {
        states[i + 8] = 0;
      }
      mask <<= 1;
    }

    char UnitCodeChar = unitCode.charAt(0);
    StateEvent onEvent;
    StateEvent lightEvent;
    for (int i = 1; i <= 16; i++)
    {
      onEvent = new StateEvent(this, houseCode + "-" + UnitCodeChar + String.valueOf(i) + "-ON");
      lightEvent = new StateEvent(this, houseCode + "-" + UnitCodeChar + String.valueOf(i) + "-LIGHTON");
      if (states[i - 1] == 1)
      {
        onEvent.setState(true);
        lightEvent.setState(true);
        // On units report the cached BRIGHT value (default 100) and off units "0"; FADE is added
        // for both.
        lightEvent.setValue(1, dimValues.getProperty(houseCode + UnitCodeChar + String.valueOf(i) + "BRIGHT", "100"));
      } else
      {
        onEvent.setState(false);
        lightEvent.setState(false);
        lightEvent.setValue(1, "0");
      }
      // all ON states are send to statelisteners
      new InformStateListenerTask(this, onEvent).run();
      lightEvent.setValue(2, dimValues.getProperty(houseCode + UnitCodeChar + String.valueOf(i) + "FADE", "3"));
      // all ON states for Light Events are here send to statelisteners
      new InformStateListenerTask(this, lightEvent).run();
    }

    idle = true;
    return states;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="ActionListener">

  /**
   * (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    Object c;
    c = actionEvent.getSource();
    if (c == clearButton)
    {
      monitorText.setText("");
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="StateListener and Command Handler">
  /* Getter methods */

  /*
   * Get the name of this device
   * @return
   */
  public String getName()
  {
    return deviceName;
  }

  /**
   * Add a StateListener to the list
   * @param listener
   */
  public void addStateListener(StateListener listener)
  {
    stateListeners.add(listener);
  }

  /**
   * Remove a StateListener from the list
   * @param listener
   */
  public void removeStateListener(StateListener listener)
  {
    stateListeners.remove(listener);
  }

  /**
   * Commands are executed via this Method
   * @param command the String with the command and all informations, like parameter and arguments.
   * @return boolean to indicate the result of executing: true was succesfull, false was failed
   */
  public boolean commandPerformed(String command)
  {
    // Arguments are split on single spaces: [0] command, [1] house code, [2] unit code, [3]
    // confString, [4] level or amount, [5] dim state. Example: "PRESETDIM 3A B2 1 50 3" calls
    // presetDim("3A", "B2", 50, 3, "1"). Missing or bad arguments throw and give false; an empty
    // or unknown command returns true.
    int numArgs;

    if (!command.equals(""))
    {
      // in tmpArgs is List of Arguments
      String[] tmpArgs = command.split("\\s* \\s*");

      if (tmpArgs[0].equals("CONNECT"))
      {
        logger.fine("Command Performed: CONNECT");
        // numArgs holds connect()'s result here, 0 or 1.
        numArgs = this.connect();
        if (numArgs <= 0)
        {
          return false;
        }
      } else if (tmpArgs[0].equals("DISCONNECT"))
      {
        logger.fine("Command Performed: DISCONNECT");
        this.disconnect();
      } else if (tmpArgs[0].equals("ON"))
      {
        logger.fine("Command Performed: ON");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.switchOn(tmpArgs[1], tmpArgs[2], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("OFF"))
      {
        logger.fine("Command Performed: OFF");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.switchOff(tmpArgs[1], tmpArgs[2], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("SCENE-ON"))
      {
        logger.fine("Command Performed: ON");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.sceneOn(tmpArgs[1], tmpArgs[2], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("SCENE-OFF"))
      {
        logger.fine("Command Performed: OFF");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.sceneOff(tmpArgs[1], tmpArgs[2], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("BRIGHT"))
      {
        logger.fine("Command Performed: BRIGHT");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.brightenUnit(tmpArgs[1], tmpArgs[2], Integer.parseInt(tmpArgs[4]) , tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("DIM"))
      {
        logger.fine("Command Performed: DIM");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.dimUnit(tmpArgs[1], tmpArgs[2], Integer.parseInt(tmpArgs[4]), tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("STOP"))
      {
        logger.fine("Command Performed: STOP");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.stopDimming(tmpArgs[1], tmpArgs[2], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("STATUSREQ"))
      {
        logger.fine("Command Performed: STATUSREQ");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            // Only an exception gives false, so a failed status request still returns true.
            // GETSIGNAL, GETNOISE and CHECKON behave the same.
            this.requestStatus(tmpArgs[1], tmpArgs[2], tmpArgs[3]);
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("PRESETDIM"))
      {
        logger.fine("Command Performed: PRESETDIM");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.presetDim(tmpArgs[1], tmpArgs[2], Integer.parseInt(tmpArgs[4]), Integer.parseInt(tmpArgs[5]), tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("ALL-LIGHTS-ON"))
      {
        logger.fine("Command Performed: ALL-LIGHTS-ON");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.switchAllLightsOn(tmpArgs[1], tmpArgs[2], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("ALL-LIGHTS-OFF"))
      {
        logger.fine("Command Performed: ALL-LIGHTS-OFF");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.switchAllLightsOff(tmpArgs[1], tmpArgs[2], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("ALL-UNITS-OFF"))
      {
        logger.fine("Command Performed: ALL-UNITS-OFF");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!this.switchAllUnitsOff(tmpArgs[1], tmpArgs[2], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("ALL-USER-LIGHTS-ON"))
      {
        logger.fine("Command Performed: ALL-USER-LIGHTS-ON");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            // The ALL-USER commands ignore [2], but it must be present because [3] is read.
            if (!switchUserLightsOn(tmpArgs[1], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("ALL-USER-LIGHTS-OFF"))
      {
        logger.fine("Command Performed: ALL-USER-LIGHTS-OFF");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!switchUserLightsOff(tmpArgs[1], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("ALL-USER-UNITS-OFF"))
      {
        logger.fine("Command Performed: ALL-USER-UNITS-OFF");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            if (!switchUserUnitsOff(tmpArgs[1], tmpArgs[3]))
            {
              return false;
            }
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("GETSIGNAL"))
      {
        logger.fine("Command Performed: GETSIGNAL");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            this.getSignal(tmpArgs[1], tmpArgs[2], tmpArgs[3]);
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("GETNOISE"))
      {
        logger.fine("Command Performed: GETNOISE");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            this.getNoise(tmpArgs[1], tmpArgs[2], tmpArgs[3]);
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("CHECKON"))
      {
        logger.fine("Command Performed: CHECKON");
        if (!connected)
        {
          return false;
        } else
        {
          try
          {
            this.readAndNotifyStates(tmpArgs[1], tmpArgs[2], tmpArgs[3]);
          } catch (Exception exc)
          {
            return false;
          }
        }
      } else if (tmpArgs[0].equals("OPEN_CC"))
      {
        logger.fine("Command Performed: OPEN_CC");
        openMonitor(300, 480);
      }
    }
    return true;
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Panel Commands">
  /**
   * Return the commandPanel for this Device
   * @return
   */
  public DeviceCommandPanel getCommandPanel()
  {
    return new CommandPanel(this, settings);
  }

  /**
   * Return the Statepanel for this device
   * @return
   */
  public DeviceStatePanel getStatePanel()
  {
    return new DeviceStateSetupPanel(this, settings);
  }

  /**
   * Return the Setup-Tree for this device, it's in the same order as defined here
   * to be included into the setup tree
   * @return
   */
  public DefaultMutableTreeNode getSetupTree()
  {
    DefaultMutableTreeNode tree;

    // The device is the root node, and its children appear in the order they are added.
    tree = new DefaultMutableTreeNode(new SetupTreeItem(new PLCBUSInstancePanel(this, settings), this.getName()));
    tree.add(new DefaultMutableTreeNode(new SetupTreeItem(new ConnectionPanel(this, settings), bundle.getString("Setup.Connection.Title"))));
    tree.add(new DefaultMutableTreeNode(new SetupTreeItem(new CheckConnectionPanel(this, settings), bundle.getString("Setup.CheckConnection.Title"))));
    tree.add(new DefaultMutableTreeNode(new SetupTreeItem(new AutoConnectPanel(this, settings), bundle.getString("Setup.AutoConnect.Title"))));
    tree.add(new DefaultMutableTreeNode(new SetupTreeItem(new UserCodePanel(this, settings), bundle.getString("Setup.UserCode.Title"))));
    tree.add(new DefaultMutableTreeNode(new SetupTreeItem(new PhaseSetupPanel(this, settings), bundle.getString("Setup.Phase.Title"))));
    tree.add(new DefaultMutableTreeNode(new SetupTreeItem(new AddressPanel(this, settings), bundle.getString("Setup.Address.Title"))));
    tree.add(new DefaultMutableTreeNode(new SetupTreeItem(new BusTestPanel(this, settings), bundle.getString("Setup.BusTest.Title"))));
    tree.add(new DefaultMutableTreeNode(new SetupTreeItem(new ComConsolePanel(this, settings), bundle.getString("Setup.ComConsole.Title"))));

    return tree;
  }

  public void exit()
  {
    // disconnect before close, to terminate all ClientTasks and connections
    if (connected || comm != null)
    {
      disconnect();
    }
    if ((autoConnectTask != null) && (autoConnectTask.isAlive()))
    {
      autoConnectTask.interrupt();
    }
    // Listeners are cleared last, so the CONNECT event from disconnect() still reaches them.
    stateListeners.clear();
  }
//</editor-fold>
}
