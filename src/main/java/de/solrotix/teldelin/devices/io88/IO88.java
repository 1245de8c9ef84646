/*
 * Drives an IO88 input/output board over a serial port or TCP and publishes its port states as
 * state events, acting either as master, which probes and polls the board, or as slave. connect
 * opens a CommInterface, checks the board when master, then starts the run thread and, in
 * multi-user mode, a ServerTask for clients. The run thread reads frames ending in byte 3,
 * replaces lastMessage with a copy, forwards each frame to clients and turns acknowledged frames
 * into per-port events. Commands share the vacant flag: waitVacant claims the line, clearInMessage
 * marks lastMessage with 5, the frame is sent, and waitAnswer spins until the run thread stores a
 * reply.
 */
package de.solrotix.teldelin.devices.io88;

import de.solrotix.teldelin.TeldeLinPanel;
import de.teldelin.devices.io88.panels.AutoConnectPanel;
import de.teldelin.devices.io88.panels.CheckConnectionPanel;
import de.teldelin.devices.io88.panels.CommandPanel;
import de.teldelin.devices.io88.panels.ComConsolePanel;
import de.teldelin.devices.io88.panels.ConnectionPanel;
import de.teldelin.devices.io88.panels.InstancePanel;
import de.teldelin.devices.io88.panels.StatePanel;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.solrotix.utilities.communication.CommInterface;
import de.solrotix.utilities.communication.SerialComm;
import de.solrotix.utilities.communication.ServerOwner;
import de.solrotix.utilities.communication.ServerTask;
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
* Klasse für die TeldeLin IO88-Anbindung (seriell oder über TCP/IP)
*/
public class IO88 implements TeldeLinDevice, ServerOwner, ActionListener, Runnable {
  /** Logger */
  Logger logger = null;
  /** Property Settings */
  Settings settings;  
  
  /** lokaler Comport */
  public String port_name;  
  /** Resources für Labels */
  private ResourceBundle resources;
  /** Device Name aus Setup */
  String deviceName = "IO88";
  /**
   * Line-free flag shared by the run thread and command threads, hence volatile; waitVacant and
   * checkConnection set it false, and every command path sets it back to true when it finishes.
   */
  volatile boolean vacant = true;
  /**
   * True when this instance talks to the board itself: always on serial, and on TCP unless _Slave
   * is set. Only a master polls inputs in run and probes the board during connect.
   */
  boolean master = false;
  boolean connected = false;
  /**
   * Set when an "exiu" frame arrives from the serving instance, so the following
   * clientTasksAllClose skips re-broadcasting that same offline frame; clientTasksAllClose resets
   * it.
   */
  private boolean offlineByMaster = false;
  CommInterface comm = null;
  /**
   * Most recent frame received by the run thread. The run thread always swaps in a new array
   * rather than writing into this one, so a waiting command sees either the 5-filled marker array
   * or a complete frame; its length follows the last frame, which is why callers index it from the
   * end.
   */
  private volatile byte[] lastMessage = new byte[4];
  /**
   * Last acknowledged 'I' reply from checkConnection, resent to clients after each successful
   * periodic check.
   */
  private byte[] lastFeedback = new byte[4];
  /* COMM Console */
  private JTextArea consoleArea;
  private JFrame consoleFrame = null;
  private JButton clearButton;
  /**
   * Plain LinkedList without synchronization; listeners are added and removed directly and
   * notified through InformStateListenerTask.
   */
  LinkedList stateListeners;
  /**
   * Wrapped in a synchronized list; clientTasksAllClose iterates over a toArray snapshot instead
   * of the live list.
   */
  List clientTasks;
  private ServerTask serverTask;
  private AutoConnectTask autoConnectTask;
  private GetInputTask inputTask;
  private Thread runThread;
  
  // Logger der Anwendung anlegen
  static {
    // The returned logger is not kept; each device logs through the logger named after its
    // deviceName, created in initialize.
    Logger.getLogger("homeVisu");
  }
  
  public IO88(Settings setting){    
    settings = setting;    
    initialize();
  }
  
  /**
   * Used for the extra named instances that initialize creates from the _Instances property; every
   * setting key is prefixed with this name.
   */
  public IO88(Settings setting, String deviceName){
    settings = setting;
    this.deviceName = deviceName;
    initialize();
  }  
  
  private void initialize() {
    /* lade Default Properties*/
    final String propertyName = "IO88";
    // The same setQuietProperty call runs for every instance, keyed by its own deviceName.
    settings.setPropertyQuiet(deviceName + "_AutoConnect", "FALSE");    

		String instanceList;
		
		//Erzeuge mögliche Instanzen	  
		if(deviceName.equals("IO88") && ! (instanceList = settings.getProperty(deviceName + "_Instances", "NULL")).equals("NULL")) {
			String[] instances = instanceList.split("\\s*,\\s*");
			
			for(String instance : instances) {
				((TeldeLinPanel) settings.getComponent()).addDevice(new IO88(settings, instance));
				
			}						
		}												
    
    this.port_name = "COM1"; 
    // Fallback port used only when no _COM-Port setting exists; Linux gets the first serial device
    // instead of COM1.
    if(System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) this.port_name = "/dev/ttyS0";         
	  
		/* lade Ressourcevariablen */
    String lan = "devices/" + propertyName + "_" + settings.getProperty("language") + ".lng";

    // Builds the label bundle in two layers: default.lng from the classpath first, then the
    // language file from the working directory, whose keys overwrite the defaults because
    // Properties.load replaces existing entries. The merged Properties are written to a byte array
    // and read back as a PropertyResourceBundle. Example: language "de" reads
    // "devices/IO88_de.lng"; the file name always uses "IO88", whatever the deviceName.
    try {
      Properties newLanguage;
      // Lade Ressource zunächst aus dem Resourcenverzeichnis
      newLanguage = new Properties();
      InputStream defaultStream = getClass().getResource("/de/solrotix/teldelin/devices/" + propertyName.toLowerCase() + "/default.lng").openConnection().getInputStream();
      newLanguage.load(defaultStream);
      defaultStream.close();
      // dann ergänze um die bereits geladene settings.language-Datei.
      FileInputStream fis = new FileInputStream(lan);
      newLanguage.load(fis);
      fis.close();
      
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      newLanguage.store(baos, "");
      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
      resources = new PropertyResourceBundle(bais);
    } catch (Exception e) {
      // Any failure above, such as a missing language file, falls back to the bundled defaults
      // alone.
      try {
        InputStream defaultStream = getClass().getResource("/de/solrotix/teldelin/devices/" + propertyName.toLowerCase() + "/default.lng").openConnection().getInputStream();
        resources = new PropertyResourceBundle(defaultStream);
        defaultStream.close();
      } catch (Exception ea) {}  
    }

    stateListeners = new LinkedList();
    clientTasks = Collections.synchronizedList(new LinkedList());
    // Created here rather than in openConsole, so messages appended before the console window is
    // opened are kept and shown later.
    consoleArea = new JTextArea(15, 20);
    consoleArea.setEditable(false);
    logger = Logger.getLogger(deviceName);
    
    // Settings für das Loggin-File
    final String logLevel = settings.getProperty(deviceName + "_LogLevel", "OFF");
    // A log file is only set up when _LogLevel is not OFF. Files are named
    // logs/<deviceName>_<n>.log and rotate by LogSize bytes over LogFiles files, appending. Any
    // unrecognised level string ends up as OFF.
    if(!logLevel.equals("OFF")) {
      // Setze Logging-Formatter
      TeldeLinFormatter formatter = new TeldeLinFormatter();
      // Setze Logging-Handle
      FileHandler fileHandler = null;
      try {
        fileHandler = new FileHandler("logs/" + deviceName + "_%g.log", settings.getPropertyInt("LogSize", "256000"), settings.getPropertyInt("LogFiles", "5"), true); 
        fileHandler.setFormatter(formatter);
        logger.addHandler(fileHandler);
        // Setze log-Level
        if(logLevel.equals("ALL"))
          logger.setLevel(Level.ALL);
        else if(logLevel.equals("INFO"))
            logger.setLevel(Level.INFO);
        else if(logLevel.equals("WARNING"))
            logger.setLevel(Level.WARNING);
        else if(logLevel.equals("CONFIG"))
            logger.setLevel(Level.CONFIG);
        else if(logLevel.equals("FINE"))
            logger.setLevel(Level.FINE);
        else if(logLevel.equals("FINER"))
            logger.setLevel(Level.FINER);
        else if(logLevel.equals("FINEST"))
            logger.setLevel(Level.FINEST);					  
        else
          logger.setLevel(Level.OFF);
      } catch (IOException ex) {
        // Ausnahmen in Log-Datei festhalten        
        logger.info("Error: while creating Log-File");
      }
      logger.fine(" ");
      logger.fine("homeVisu started");
    } else logger.setLevel(Level.OFF);
  }
  
		/**
		 * Hauptthread für die Abarbeitung von Statusmeldungen und Clientbefehlen
		 *
		 */
		public void run(){
		// All counters here count loop passes, not milliseconds. Each pass sleeps _TaskSleepTime
		// ms (default 1), so with the defaults 30 * 1000 = 30000 passes approximate 30 seconds
		// only while a pass takes about 1 ms.
		int  receiveLength = 0, intervall, autocounter, polling, refresh;
		byte[] receiveData;  
		int direction;
		byte status = 0;
		
		intervall = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;
		refresh = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;
		autocounter = intervall;
		polling = settings.getPropertyInt(deviceName + "_InputPollingTime", "300");		
		
		// Read once when the thread starts; a change to the setting takes effect on the next
		// connect.
		boolean autoConnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);	
		
		// disconnect sets comm to null, which ends this loop; with autoConnect the loop keeps
		// running after a failed check and retries through checkConnection.
		while(comm != null && (connected || autoConnect)) {
			logger.finest("Running: next duration");
			try { Thread.sleep(settings.getPropertyInt(deviceName + "_TaskSleepTime", "1")); } catch (InterruptedException e1){};
			// The connection-check countdown only advances while no command holds the line, so a
			// probe never interleaves with a pending command.
			if(vacant) {
				logger.finest("Running: vacant = true");
				autocounter--;
				logger.finest("Running: connectStateCounter = " + autocounter);
				if(autocounter <= 0) {
					logger.finest("Running: checkconnection");
					if(checkConnection()) {
						connected = true;
						notifyConnectState();
						/* informiere verbleibende Clients
						 * über Online-Status */
						(new InformClientsTask(this, lastFeedback, false)).run();							
						// Restarts the online interval after a successful check; with the default
						// of 30 this is 30000 passes.
						autocounter = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;						
						boolean multiUser = settings.getPropertyBoolean("multiUserMode");
						
						// Starte Network-Task, wenn MultiUser konfiguriert
						if(multiUser && (serverTask == null || !serverTask.isRunning())) {  
		   					// The server listens on the same _IP-Port that slaves use in connect
		   					// to reach this instance.
		   					serverTask = new ServerTask(this, settings.getPropertyInt(deviceName + "_IP-Port", "7201"));
		   					serverTask.start();
								appendToConsole(resources.getString("Message.ServerTask_Started"));
			          logger.fine("Running: Server-Task started");
		   				}						
					} else {
						// Log meldung
						appendToConsole(resources.getString("Message.IO88_OFF_ERROR"));
	          logger.fine("Running: IO88 not connected or communication problems");
	          connected = false;
	          notifyConnectState();
	          if(autoConnect) {
							// Offline interval (default 10, giving 10000 passes) between retries.
							// comm is kept open, so the loop continues while clients and the
							// server task are closed.
							autocounter = settings.getPropertyInt(deviceName + "_CheckConnectOfflineTime", "10") * 1000;
							// Schließe ggf. alle Clients
							offlineByMaster = false;
							if (serverTask != null && serverTask.isRunning()) {
		   					serverTask.close();					
								appendToConsole(resources.getString("Message.ServerTask_Closed"));
								logger.fine("Running: Server-Task closed");
							}
							if(clientTasks.size() > 0) clientTasksAllClose();
							
	          } else {
	          	// Without autoConnect a failed check ends the session; disconnect nulls comm and
	          	// the loop exits.
	          	disconnect();
	          }
					}
				}
			}
			// Falls Master, frage alle Input Ports nach kurzer Zeit ab
			if(master && connected) {
		   	// Counts down on every pass, busy or not; with the default of 300 a GetInputTask is
		   	// due about every 300 passes. A new task starts only when the previous one has
		   	// finished, so input queries never pile up.
		   	if(--polling <= 0) {
	    		logger.finest("Running: inputPolling");
	  	   	polling = settings.getPropertyInt(deviceName + "_InputPollingTime", "300");
	    		if(inputTask == null || !inputTask.isAlive()) {  
	          inputTask = new GetInputTask(this);
	          inputTask.start();
	        }
				}
		  }
			
			logger.finest("Running: check port");
			receiveData = null;
			// Local copy because disconnect on another thread can null the field during this pass.
			CommInterface currentComm = comm;
			// Three bytes is the shortest frame (STX, command, ETX). The available() result is
			// kept in receiveLength for the negative check in the else branch.
			if(currentComm != null && (receiveLength = currentComm.available()) >= 3) {
				logger.finest("Running: data aviable");
				// Setze Connect-Wartezeit 
				if(!master) autocounter = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000; 
				else autocounter = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 2000;
				// Counts down only on passes with data; when it reaches zero the connect state is
				// re-announced.
				if(--refresh <= 0) {
					notifyConnectState();
					refresh = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;
				}	
				// Empfange Daten vom Port							
				if((receiveData = currentComm.receiveStopByte((byte) 3)) != null) {
					logMessage(true, receiveData);
					
					// Kopiere Daten
					byte[] messageCopy = new byte[receiveData.length];
					for(int i = 0; i < receiveData.length; ++i) messageCopy[i] = receiveData[i];
					lastMessage = messageCopy;
					
					(new InformClientsTask(this, receiveData, false)).run();
					// Feedback
					if(receiveData[0] == 2 && receiveData[receiveData.length-2] == 6 && receiveData[receiveData.length-1] == 3) {
						logger.finest("Running: feedback");
						direction = -1;
						if(receiveData[1] == 'I' && receiveData.length >= 5) {
							// Perfroming INPUT
							logger.finest("Running: statusPerforming Status IN");
							// The state byte uses the same escape as setOut and setAllOut: a 5 is
							// followed by the value plus 16. Example: frame 02 49 05 13 06 03
							// gives 0x13 - 16 = 3, meaning inputs 1 and 2 are on.
							if(receiveData[2] != 5) status = receiveData[2]; 
							else if(receiveData[3] != 5) status = (byte) (receiveData[3] - 16);
							else status = 5;
							direction = 1;										
						} else if(receiveData[1] == 'O' && receiveData.length >= 5) {
							logger.finest("Running: statusPerforming Status OUT");							
							if(receiveData[2] != 5) status = receiveData[2]; 
							else if(receiveData[3] != 5) status = (byte) (receiveData[3] - 16);
							else status = 5;
							direction = 2;										
						} else if(receiveData[1] == 'o' && receiveData.length >= 5) {
							// Perfroming OUT
							logger.finest("Running: statusPerforming OUT setting all ports");
							// Reply to setAllOut; its mask is published as output states just like
							// an 'O' status reply.
							direction = 2;
							if(receiveData[2] != 5) status = receiveData[2]; 
							else if(receiveData[3] != 5) status = (byte) (receiveData[3] - 16);
							else status = 5;
						} else if(receiveData[1] != 'o') {						
							// Perfroming OUT
							logger.finest("Running: statusPerforming OUT setting port");							
							// Every other acknowledged frame whose byte 1 is not 'o', such as 's'
							// replies or 'I'/'O' frames shorter than 5 bytes, is decoded starting
							// at byte 1 instead of byte 2.
							direction = 2;
							if(receiveData[1] != 5) status = receiveData[1]; 
							else if(receiveData[2] != 5) status = (byte) (receiveData[2] - 16);
							else status = 5;					
						}
						/* schreibe Information über Clients und direkt an den Port */
						if(direction > 0) (new StatusPerformedTask(this, direction, status)).run();
					} else if(receiveData[0] == 'e' &&  receiveData[1] == 'x' && receiveData[2] == 'i' &&  receiveData[3] == 'u') {
						// Log-meldung
						logger.finest("OFFLINE by master");
						// "exiu" is the offline frame that clientTasksAllClose sends to clients;
						// receiving it means the serving instance went offline. Setting the flag
						// first stops disconnect from echoing it.
						offlineByMaster = true;
						disconnect();
					}
					logger.finest("Running: in checked");
				}	else {
					// Log-Meldung
	        appendToConsole(resources.getString("Message.IO88_Not_Response")); 
	        logger.fine("Running: IO88 not response!");
				}
			} else {		 
	  	 		// Nothing to read: a negative available() or a dropped link disconnects, while 1
	  	 		// or 2 pending bytes just wait for the next pass.
	  	 		if(comm != null && (receiveLength < 0 || !comm.isConnect())) {
	  	 			disconnect();
	  	 		}	  	 		 
	  	}	
	  
	  }
	  logger.fine("Running: exit");
		// Reached once comm is null or neither connected nor autoConnect holds; disconnect
		// releases anything still open.
		if(connected) disconnect();
	}
	
	/**
	 * run() is called directly, so listeners receive the CONNECT event on the calling thread
	 * before this method returns.
	 */
	private void notifyConnectState() {
		StateEvent event = new StateEvent(this, "CONNECT");
		event.setState(connected);
    (new InformStateListenerTask(this, event)).run();		
	}

	public final ResourceBundle getResources() {
		return resources;
	}
	
	/**
	 * The task is named after the peer host name and started here; it is not added to clientTasks
	 * by this method, which only addClientTask does.
	 */
	public void newClientTask(Socket client) {
		logger.fine("function: newClientTask - " + client.toString());	
		ClientTask clientTask = new ClientTask(this, client.getInetAddress().getHostName(), client);
		clientTask.start();
	}

	public final boolean addClientTask(Object clientTask) {
		// The argument must be a ClientTask; any other object throws ClassCastException at this
		// cast.
		logger.fine("IO88 ClientTask addeed to List " + ((ClientTask)clientTask).getClientName());
		
		return clientTasks.add((ClientTask)clientTask);		
	}
	
	public final boolean removeClientTask(Object clientTask) {
		logger.fine("IO88 ClientTask removed from List " + ((ClientTask)clientTask).getClientName());
		
		return clientTasks.remove((ClientTask)clientTask);
	}
	
	public void clientTasksAllClose() {
		logger.fine("function: clientTasksAllClose");
		// informiere alle Clients über Offline schalten		
		Iterator iterator;
		Thread informThread = null;
		// Unless the master caused the shutdown, clients first receive the offline frame "exiu"
		// followed by ETX 3; the loop below yields until that broadcast thread ends, so the frame
		// goes out before the tasks are stopped.
		if(!offlineByMaster) {
			byte[] offline = new byte[5];
			offline[0] = (byte) 'e';
			offline[1] = (byte) 'x';
			offline[2] = (byte) 'i';
			offline[3] = (byte) 'u';
			offline[4] = (byte) 3;
			informThread = new InformClientsTask(this, offline, false);
			informThread.start();
		}
		offlineByMaster = false;
		
		while(informThread != null && informThread.isAlive()) Thread.yield();
		
		// Iterates over a snapshot, so the list can change while the tasks stop; an exception from
		// stopTask ends the loop silently and the remaining tasks keep running.
		iterator = Arrays.asList(clientTasks.toArray()).iterator();
		try {
			while (iterator.hasNext()) ((ClientTask)iterator.next()).stopTask();
		} catch (Exception e) {}
	}
			
	/**
	* Verbindung öffnen TCPIP oder SerialPort
	* 
	* @return Status
	*/
	public final synchronized int connect() {
		// Returns 1 at once when already connected, otherwise 1 or 0 for the attempt below. Shares
		// this object's monitor with disconnect and the command methods.
		if(connected) return 1;		
		int connectstate = 0;
		InetAddress portServerIP = null;
		InetAddress clientIP = null;
		
		boolean autoConnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
		boolean multiUser = settings.getPropertyBoolean("multiUserMode");
		
		logger.fine("Connect: Started");
		 
		// Öffne Port
		if(settings.getProperty(deviceName + "_Connection", "NETWORK").equals("NETWORK")) {			
			// Teste ob Port-Server erreichbar wenn nicht versuche Client-Verbindungen
			try {
				portServerIP = InetAddress.getByName(settings.getProperty(deviceName + "_IP-Address", "192.168.0.35"));
			} catch(UnknownHostException uhe) {
				connectstate = 0;
				portServerIP = null;	
				// Log-Meldung
				this.appendToConsole(resources.getString("Message.PortServer_Not_Exist"));
				logger.fine("Connect: Port-Server do not exist");
			} 			
			// Server existiert, Versuche über TCPIP zu verbinden
			if(portServerIP != null && comm == null) {
				comm = new TCPIP(portServerIP, settings.getPropertyInt(deviceName + "_IP-Port", "7201"));				
				comm.connect();
				if(settings.getPropertyBoolean(deviceName + "_Slave", false)) master = false;
				else master = true;
				// On failure portServerIP is reset to null, so the multi-user fallback below runs,
				// exactly as for an unknown host.
				if(!comm.isConnect()) {
					connectstate = 0;
					portServerIP = null;
					this.master = false;
					comm = null;
					// Log-Meldung
					this.appendToConsole(resources.getString("Message.PortServer_Not_Response"));
					logger.fine("Connect: Port-Server not response");
				} else {
					connectstate = 1;
					// Log-Meldung
					this.appendToConsole(resources.getString("Message.PortServer_Connected"));
					logger.fine("Connect: to Port-Server");					
				}				
			}										

			// Ist der Port-Server nicht erreichbar oder nicht eingestellt
			if(portServerIP == null) {
				// frage Multi-User ob erreichbar und stelle Verbindung her							
				String multiUsersList = settings.getProperty("multiUsers", "NULL");
				// prüfe ob multiusers eingestellt
				if(multiUser && ! multiUsersList.equals("NULL")) {
					String multiUsers[] = null;		
					String localHost = "";
					
					try {
						localHost = InetAddress.getLocalHost().getHostName().toUpperCase();
					} catch(Exception e) {}
		  						
					// Example: "PC1; pc2" gives "PC1" and "pc2"; running on host pc2, only PC1 is
					// tried. Names are compared in upper case, the first host that accepts on
					// _IP-Port becomes the link and the loop stops, and this instance then runs as
					// slave.
					multiUsers = multiUsersList.split("\\s*;\\s*");
					for(String user : multiUsers) {
						// Nicht an sich selber verbinden
						if(localHost.equals(user.toUpperCase()) ) continue;
						// teste ob IP verfügbar
						try {
		 					clientIP = InetAddress.getByName(user);							
						} catch(UnknownHostException uhe) {
							clientIP = null;
							connectstate =  0;
							// Log-Meldung
							this.appendToConsole(new MessageFormat(resources.getString("Message.User_Not_Exist")).format(new Object[] {user}));							
							logger.fine("Connect: " + user + " do not exist");
							continue;
						}
						// IP gefunden, versuche Verbindung
						if(clientIP != null && comm == null) {
							// Versuch Verbindung zu anderen Maschinen über TCPIP aufzubauen
							comm = new TCPIP(clientIP, settings.getPropertyInt(deviceName + "_IP-Port", "7201"));
							comm.connect();
							master = false; // Client ist Slave
							if(!comm.isConnect()) {
								connectstate =  0;
								comm = null;
								// Log-Meldung
								this.appendToConsole(new MessageFormat(resources.getString("Message.User_Not_Response")).format(new Object[] {user}));							
								logger.fine("Connect: " + user + " not response");
							} else {
								connectstate =  1;
								// Log-Meldung
								this.appendToConsole(new MessageFormat(resources.getString("Message.User_Connected")).format(new Object[] {user, clientIP.getHostAddress(), ((TCPIP)comm).getPort()}));
								logger.fine("Connect: to " + user + " " + clientIP.getHostAddress() + " Port:" + ((TCPIP) comm).getPort());
								break;							
							}
						}										
					}																			
				}	
			}						
		} else {
			if(comm == null) {
				// Stelle Verbindung mit Input Port Über SerialPort her
				comm = new SerialComm(settings.getProperty(deviceName + "_COM-Port", port_name));
				((SerialComm) comm).setSerialPortParams(9600, 8, 1, 2);
				// Serial links are always master; the port parameters 9600, 8, 1, 2 are passed to
				// SerialComm unchanged.
				comm.connect();
				master = true;
				if(!comm.isConnect()) {
					connectstate = 0;
					comm = null;
					// Log Meldung
					this.appendToConsole(new MessageFormat(resources.getString("Message.Open_LocalComPort_Failed")).format(new Object[] {settings.getProperty(deviceName + "_COM-Port", port_name)}));
					logger.fine("Connect: Open COM-Port:" + settings.getProperty(deviceName + "_COM-Port", port_name) + " FAILED!");
				} else {
					connectstate = 1;
					// Log-Meldung
					this.appendToConsole(new MessageFormat(resources.getString("Message.Open_LocalComPort_Connected")).format(new Object[] {settings.getProperty(deviceName + "_COM-Port", port_name)}));
					logger.fine("Connect: to Local Port " + settings.getProperty(deviceName + "_COM-Port", port_name));
				}
			}	
		}	 
		
		
		// Keine Verbindung: ggf. AutoConnect starten
		if(comm == null) {
			this.appendToConsole(resources.getString("Message.Not_Connected"));
			logger.fine("Connect: Not Connected");
			connected = false;
			notifyConnectState();
			if(autoConnect) {
		    autoConnectTask = new AutoConnectTask(this);
		    this.appendToConsole(resources.getString("Message.AutoConnectTask_Started"));
		    logger.fine("Connect: AutoConnect started");
		    autoConnectTask.start();		    
			}
			return 0;
		}
		
				
		// Empfangspuffer leeren	
		comm.clear();	
		// Falls Master, stelle Verbindung zum IO88 fest	
		if(this.master) {			 	
	    // checkConnection reads comm itself, because the run thread that feeds waitAnswer has not
	    // started yet.
	    if(!checkConnection()) {
	    	connectstate = 0;
	    	connected = false;
	    	// Log-Meldung
				this.appendToConsole(resources.getString("Message.IO88_OFF_ERROR"));
	      logger.fine("Connect: IO88  not connected or communication problems");
	    } else {
	    	connectstate = 1;
	    	// Log-Meldung
    		appendToConsole(resources.getString("Message.Connected"));
	    	logger.fine("Connect: IO88 connected");
	    	connected = true;
	    }
		} else {
			// A slave trusts the open TCP link to the serving instance without probing the board.
			connectstate = 1;
			appendToConsole(resources.getString("Message.Connected"));
	    logger.fine("Connect: IO88 connected");
	    connected = true;
		}
			
		// Starte Run-Thread, wenn Verbunden oder zyklischer Verbindungsversuch
		if(connected || autoConnect) {
			vacant = false;
	    runThread = new Thread(this, deviceName + "_running");
	    runThread.start();
	    // Log-Meldung
			appendToConsole(resources.getString("Message.RunThread_Started"));
	    logger.fine("Connect: Run-Thread started");        
		}

		if (connected && multiUser) {
		// Starte Server-Task, wenn Verbunden und MultiUser konfiguriert
  		serverTask = new ServerTask(this, settings.getPropertyInt(deviceName + "_IP-Port", "7201"));
  		serverTask.start();
			appendToConsole(resources.getString("Message.ServerTask_Started"));
      logger.fine("Connect: Server-Task started");
  	}
			
		// setzte Kommunikationsstatus			
		notifyConnectState();
		vacant = true;
		// Asks once for the output states; the reply is turned into events by the run thread, not
		// here.
		getStatus(2); // frage einmal aktuellen Status ab
		logger.fine("Connect: finish connect " + connectstate);
		return connectstate;
	}
	
	/**
	* Verbindung zum IO88 schließen, Port schließen
	*/
	public final synchronized void disconnect() {
		boolean autoConnect;
		logger.fine("Disconnect: Started");		
		// Clients are closed first, while the server task is still up, then comm is closed;
		// nulling comm ends the run loop.
		if(clientTasks.size() > 0) clientTasksAllClose();
		// Schließe Comm
		if(comm != null) comm.disconnect();
		comm = null;
		connected = false;
		vacant = true;
		notifyConnectState();
		
		if(serverTask != null && serverTask.isRunning() ) {
			serverTask.close();
		}
		
		autoConnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
		// A new AutoConnectTask starts only when none is alive, so repeated disconnects do not
		// stack retry tasks.
		if(autoConnect && (autoConnectTask == null || !autoConnectTask.isAlive())) {
	    autoConnectTask = new AutoConnectTask(this);
	    autoConnectTask.start();
	    this.appendToConsole(resources.getString("Message.AutoConnectTask_Started"));
	    logger.fine("Disconnect: AutoConnect started");
		}				
		appendToConsole(resources.getString("Message.Disconnected"));
		logger.fine("Disconnect: Disconnected");        
	}	
		
	public boolean isConnect() {
		return connected;
	}

	public void finishedInit() {
		 
		boolean autoConnect;
		autoConnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
		if(autoConnect) {
			// Starts the retry task once start-up is complete when _AutoConnect is on; the second
			// argument is passed to AutoConnectTask unchanged.
			autoConnectTask = new AutoConnectTask(this, 0);
	    autoConnectTask.start();
		}		
	}

	boolean sendCommand(byte[] message) {
		logger.fine("function: sendCommand");
		if(comm == null) {
			logger.fine("function: sendCommand - Return FALSE - gtp == null !!!");
	  	return false;
	  }
		// A failed send tears down the whole connection before returning false; a successful one
		// is echoed to the console and log as TX.
		if(!comm.send(message)) {
			logger.warning("function: sendCommand - Return FALSE - ERROR Send");
			disconnect();
			return false;
		}
		logMessage(false, message);
		return true;
	}

	/**
	 * Returns true as soon as the run thread has stored any frame, detected by element 0 no longer
	 * being the marker 5; callers check the command byte and the ACK themselves. _TimeoutRepeats
	 * is compared with clock time here, so the default 2000 means 2 seconds.
	 */
	final boolean waitAnswer() {
		logger.fine("function: waitAnswer");
		long startTime = System.currentTimeMillis();
		do {
			if(lastMessage[0] != 5) {
				break;
			}
			if(System.currentTimeMillis() > startTime +  settings.getPropertyInt(deviceName + "_TimeoutRepeats", "2000")) return false;
			Thread.yield();
		} while(true);
		return true;
	}

	final void clearInMessage() {		
		logger.fine("function: clearInMessage");
		// Fills the array currently referenced; since the run thread assigns a new array for each
		// frame, the marker stays until a reply replaces it.
		Arrays.fill(lastMessage, (byte) 5);
	}

	final synchronized void waitVacant() {
		logger.fine("function: waitVacant");
		// wait(1) releases the monitor while polling every millisecond, so the holder can finish;
		// the flag is then claimed before returning.
		while(!vacant) {
			try {
				wait(1);
			} catch(InterruptedException e) {
			}
		}
		vacant = false;
	}

	/**
	 * Probes the board with STX 'I' ETX and reads the reply itself instead of through waitAnswer.
	 * It only probes while the line is free; when vacant is false it returns true without sending
	 * anything.
	 */
	private boolean checkConnection() {
			byte[] data;
			int receiveLength = 0, tryCounter;
			logger.fine("function: checkConnection");
			if(vacant) {
				vacant = false;				
				data = new byte[3];
				data[0] = 2; // STX
				data[1] = (byte) 'I';
				data[2] = 3; // ETX
				if(!sendCommand(data)) return false;								
				
				boolean waiting = true;
				byte status = 0;				
				receiveLength = 0;
				tryCounter = settings.getPropertyInt(deviceName + "_TimeoutRepeats", "2000");
				// auf Antwort der Remotegeräte warten
				long startTime = System.currentTimeMillis();
				do {
					Thread.yield();
					byte[] receiveData;										
					// Needs more than 4 bytes, the minimum for an acknowledged reply with a state
					// byte.
					if(comm != null && (receiveLength = comm.available()) > 4) {
						// Empfange Daten vom Port
						if((receiveData = comm.receiveStopByte((byte) 3)) != null) {
							logMessage(true, receiveData);
												
							// Only an 'I' reply with ACK before ETX counts; it becomes
							// lastFeedback and its input states are published. Any other frame
							// fails the check at once.
							if(receiveData[1] == data[1] && receiveData[receiveData.length-2] == 6) {								
								waiting = false;
								lastFeedback = receiveData;
								if(receiveData[2] != 5) status = receiveData[2]; 
								else if(receiveData[3] != 5) status = (byte) (receiveData[3] - 16);
								else status = 5;
								(new StatusPerformedTask(this, 1, status)).run();
							} else {
					  		vacant = true;
								// falsche Rückmeldung
								return false;
					  	}
				  	}
					} else if(comm == null || receiveLength < 0) {	
						disconnect();
						return false;
		  	 	}
					// The same _TimeoutRepeats value serves as the timeout in milliseconds.
					if(System.currentTimeMillis() > startTime + tryCounter) {
			  		// Setze auf Empfangbereit
			  		vacant = true;
			  		return false;
			  	}					
				} while(waiting);
				vacant = true;
			}
			return true;			
	}

	private synchronized boolean setOut(int port, boolean s) {
		logger.fine("function: setOut " + port + " -> " + s);
		byte[] data;
		// Ports are 1 to 8 and go on the wire as index 0 to 7; port 0, which commandPerformed uses
		// when no number is given, is rejected here.
		if(comm == null || port <= 0 || port > 8) {
			logger.warning("function: setOut - Return FALSE - gtp == null || port <= 0 || port > 7  - " + port + "->" + s);
			return false;
		}
		waitVacant();
		
		clearInMessage();
		int value = 0;
  	byte portCommand = 0;
		
		
		portCommand = (byte) (port - 1);		
		if(s) value = 1;		
		// Indexes 2, 3 and 5 would read as STX, ETX or the escape byte, so they are sent as 5
		// followed by index plus 16. Example: port 4 ON gives index 3 and frame 02 73 05 13 01 03;
		// port 1 OFF gives 02 73 00 00 03.
		if(portCommand != 2 && portCommand != 3 && portCommand != 5) {
			data = new byte[5];
			data[0] = 2; // STX
			data[1] = (byte) 's';
			data[2] = portCommand;
			data[3] = (byte) value;
			data[4] = 3; // ETX		
		} else {
			data = new byte[6];
			data[0] = 2; // STX
			data[1] = (byte) 's';
			data[2] = (byte) 5;
			data[3] = (byte) (portCommand + 16);
			data[4] = (byte) value;
			data[5] = 3; // ETX	
		}
		if(!sendCommand(data)) return false;
		// auf Antwort des IO88 warten			
		if(waitAnswer()) {
			// Success means the board acknowledged, with 6 as the second-to-last byte of the
			// reply.
			if(lastMessage[lastMessage.length - 2] == 6) {
				// log Meldung
				logger.fine("function: setOut - finished true");
				vacant = true;
				return true;
			}
		}
		// Log Meldung
		logger.fine("function: setOut - wrong feedback");
		vacant = true;		
		return false;
	}

	/**
	 * Direktes Setzen von Ausgängen, abarbeiten
	 * @param mask
	 * @return boolean
	 */
	private synchronized boolean setAllOut(int mask) {
		logger.fine("function: setAllOut " + mask);
		byte[] data;
		if(comm == null  || mask < 0) {
			logger.warning("function: setAllOut - Return FALSE - gtp == null || mask < 0  - " + mask);
			return false;
		}
		waitVacant();
		
		clearInMessage();
		// Only the low 8 bits of the mask are kept: 300 becomes 44, 256 becomes 0. Example: mask 5
		// needs the escape and goes out as 02 6F 05 15 03.
		byte valMask = (byte) mask;		
		// Sende Befehl an Remotegeräte
		if(valMask != 2 && valMask != 3 && valMask != 5) {			
			data = new byte[4];
			data[0] = 2; // STX
			data[1] = (byte) 'o';
			data[2] = valMask;
			data[3] = 3; // ETX		
		} else {
			data = new byte[5];
			data[0] = 2; // STX
			data[1] = (byte) 'o';
			data[2] = (byte) 5;
			data[3] = (byte) (valMask + 16);
			data[4] = 3; // ETX
		}
		if(!sendCommand(data)) return false;
		// auf Antwort des IO88 warten			
		if(waitAnswer() && lastMessage[1] == data[1]) {	
			if(lastMessage[lastMessage.length - 2] == 6) {						 
					
			} else {
				// Log Meldung
				logger.fine("function: setAllOut - wrong feedback");
				vacant = true;
				return false;
			}						
		} else {
			// Log Meldung
			logger.fine("function: setAllOut - wrong feedback");
			vacant = true;
			return false;
		}			
		
		// Schreibe die neuen Werte in alle Status-Listener
		(new StatusPerformedTask(this, 2, valMask)).run();
		
		// Sende Status Änderung an alle Clients
		byte[] status;
		// Builds the frame the board itself would return for this mask, with ACK 6 before ETX, and
		// sends it to all clients.
		if(valMask != 2 && valMask != 3 && valMask != 5) {
			status = new byte[] {2, (byte) 'o', valMask, 6, 3}; // STX, o, mask, OK, ENDE
		} else {
			status = new byte[] {2, (byte) 'o', 5, (byte) (valMask + 16), 6, 3};
		}
		(new InformClientsTask(this, status, true)).run();
		
		vacant = true;
		return true;
	}
	/**
	 * 
	 * @param direction
	 * @return Status
	 */
	public final synchronized boolean getStatus(int direction) {
		logger.fine("function: getStatus");
		byte[] data;
		boolean returnValue = false;
		waitVacant();
		clearInMessage();
		data = new byte[3];
		data[0] = 2; // STX
		data[1] = (byte) 'I';
		data[2] = 3; // ETX		
		// direction 2 asks for the outputs with 'O'; any other value asks for the inputs with 'I'.
		if(direction == 2) {
			data[1] = (byte) 'O';
		}
		
		if(!sendCommand(data)) return false;
		
		// The result only reports whether an acknowledged reply to this query arrived; the states
		// in it are published by the run thread.
		if(waitAnswer() && lastMessage[1] == data[1]) {
			if(lastMessage[lastMessage.length - 2] == 6) {										 					
				// Log Meldung
				logger.fine("function: getStatus - finished true");
				returnValue = true;				
			}
		}
		if(!returnValue) {
			// Log Meldung
			logger.fine("function: getStatus - wrong feedback");
		}		
		vacant = true;
		return returnValue;		
	}
	

	public void actionPerformed(ActionEvent e) {		
		Object source = e.getSource();
	
		if(source == clearButton)	{
			// leere console	
			consoleArea.setText("");
		}
	}
	
	public final synchronized void openConsole(int width, int height) {
		logger.fine("function: openCommunicationConsole");
		// The window is built once and reused; later calls only show it again, together with
		// everything appended to consoleArea so far.
		if(consoleFrame == null) {								
			java.text.MessageFormat mf = new java.text.MessageFormat(resources.getString("RXTXMonitor.Title"));
			Object[] args = {deviceName};			
			consoleFrame = new JFrame(mf.format(args));

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			JScrollPane scrollPanel = new JScrollPane(consoleArea);
			panel.add(scrollPanel,BorderLayout.CENTER);
			clearButton = new JButton(resources.getString("RXTXMonitor.Button.Clear"));
			clearButton.addActionListener(this);			
			panel.add(clearButton,BorderLayout.SOUTH);
			consoleFrame.add(panel);			
			consoleFrame.setSize(300, 550);
			Image img = new ImageIcon(getClass().getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage();
			consoleFrame.setIconImage(img);
			consoleFrame.setLocationRelativeTo(null);
		}				
		consoleFrame.setVisible(true);
	}
		
	private void appendToConsole(String message) {
		int lines = 25;

		if (consoleArea != null) {
			// Entries end in "\n\r". The oldest entry, up to the first separator, is dropped
			// repeatedly until no more than _RXTXLines lines remain (default 25).
			consoleArea.append(message + "\n\r");
			lines = settings.getPropertyInt(deviceName + "_RXTXLines", "25");

			while (consoleArea.getLineCount() > lines) {
				String allMes = consoleArea.getText();
				consoleArea.setText(
					allMes.substring(allMes.indexOf("\n\r") + 2));
			}
		}
	}
	
	void logMessage(boolean inOut, byte[] message){
		try {
			// Protokolliere IN/OUT nur wenn Konsole geöffnet ist oder Log-Level ALL/FINEST			
			if((consoleFrame != null && consoleFrame.isVisible()) || (logger != null && logger.getLevel().equals(Level.ALL)) || (logger != null && logger.getLevel().equals(Level.FINEST))) {		
				// Erzeuge Zeitanzeige
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss,SSS");
				format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
				StringBuffer messageBuffer = new StringBuffer();
				if(inOut) messageBuffer.append(format.format(new Date()) + " - RX: ");
				else messageBuffer.append(format.format(new Date()) + " - TX: ");
				// Umwandeln Byte to Hex	
				for(int i=0; i < message.length; i++) {
					// toHexString widens the byte to int, so negative bytes give eight digits and
					// only the last two are kept: (byte) 0xF0 gives "fffffff0", then "F0". Small
					// values are padded: 3 becomes "03".
					String str = Integer.toHexString(message[i]);		
					if(str.length() > 2) {
						// keep only the last 2 chars
						str = str.substring(str.length()-2);
					}
					if(str.length() < 2) {
						str = "0" + str;
					}
					// Append to message buffer
					messageBuffer.append(str.toUpperCase()  + " ");
				}
				String messageString = messageBuffer.toString();
				
				// Sende Nachricht an Konsole
				int lines;
				String allMes;
				if (consoleFrame != null && consoleFrame.isVisible() && consoleArea != null) {
					consoleArea.append(messageString + "\n\r");
					lines = settings.getPropertyInt(deviceName + "_RXTXLines", "25");
					while (consoleArea.getLineCount() > lines) {
						allMes = consoleArea.getText();
						if(allMes != null) 
							consoleArea.setText(allMes.substring(allMes.indexOf("\n\r") + 2));						
					}
				}
				// Logge Nachricht wenn Level ALL oder FINEST
				if((logger.getLevel().equals(Level.ALL)) || (logger.getLevel().equals(Level.FINEST))) {
					String inOutText = "OUT";
					if(inOut) inOutText = "IN ";				
					// substring(14) drops the 12-character timestamp and " -", so the log entry
					// starts with " RX:" or " TX:".
					logger.finest("Message " + inOutText + " : = " + messageString.substring(14));
				}
			}
		} catch(Exception e) {}
	}
		
	public String getName() {
		return deviceName;
	}
		
	public void addStateListener(StateListener listener) {
		stateListeners.add(listener);
	}
	
	public void removeStateListener(StateListener listener) {
		stateListeners.remove(listener);
	}
	
	public boolean commandPerformed(String command) {
		String[] cmd;
		int direction;
		
		if(command.equals("")) return true;
		// Words are separated by one or more spaces. Example: "ON 3" calls setOut(3, true), and
		// "STATUS" alone asks for the inputs.
		cmd = command.split("\\s* \\s*");
		
		if(cmd[0].equals("CONNECT")) {
			// Log-Meldung
			logger.fine("Command Performed: CONNECT");
			if(!connected) {
				if(connect() <= 0) return false;        
			}															
		} else	if(cmd[0].equals("DISCONNECT")) {
			// Log-Meldung
			logger.fine("Command Performed: DISCONNECT");
			disconnect();
		} else if(cmd[0].equals("OPEN_CC")) {
			// Log-Meldung
			logger.fine("Command Performed: OPEN_CC");			
			openConsole(300, 550);
		} else if(cmd[0].equals("STATUS")) {
			// Log-Meldung
			logger.fine("Command Performed: STATUS");
			// Commands that talk to the board return false when offline or when the parameter is
			// invalid. Once a command is dispatched, the result of setOut, setAllOut or getStatus
			// does not change the return value.
			if(!connected) return false;				
			// Parameter überprüfen
			if(cmd.length < 2 || cmd[1].equals("IN")) direction = 1;
			else if(cmd[1].equals("OUT")) direction = 2;
			else return false;				
			getStatus(direction);
		} else if(cmd[0].equals("ON")) {
			// Log-Meldung
			logger.fine("Command Performed: ON " + (cmd.length > 1 ? cmd[1] : ""));
			if(!connected) return false;			
			// Parameter überprüfen
			int port = 0;
			if(cmd.length < 2 || cmd[1].equals("")) port = 0;
			else try { port = Integer.parseInt(cmd[1]); } catch(NumberFormatException nfe) { return false; }
			setOut(port, true);
		} else if(cmd[0].equals("SET")) {
			// Log-Meldung
			logger.fine("Command Performed: SET " + (cmd.length > 1 ? cmd[1] : ""));
			if(!connected) return false;     
			// Parameter überprüfen
			int mask = -1;
			// A missing mask stays -1, which setAllOut rejects.
			if(cmd.length < 2 || cmd[1].equals("")) mask = -1;
			else try { mask = Integer.parseInt(cmd[1]); } catch(NumberFormatException nfe) { return false; }
			setAllOut(mask);
		} else if(cmd[0].equals("OFF")) {	
			// Log-Meldung
			logger.fine("Command Performed: OFF " + (cmd.length > 1 ? cmd[1] : ""));
			if(!connected) return false;        
			// Parameter überprüfen
			int port = 0;
			if(cmd.length < 2 || cmd[1].equals("")) port = 0;
			else try { port = Integer.parseInt(cmd[1]); } catch(NumberFormatException nfe) { return false; }
			setOut(port, false);
		}
		// Empty and unknown commands also end here and return true.
		return true;
	}
	
	public DeviceCommandPanel getCommandPanel() {
		return new CommandPanel(this);		
	}
	
	public DeviceStatePanel getStatePanel() {
		return new StatePanel(this);		
	}
	
	public DefaultMutableTreeNode getSetupTree() {
		DefaultMutableTreeNode setupTree;
		// Setup Tree erzeugen
		setupTree = new DefaultMutableTreeNode(new SetupTreeItem(new InstancePanel(this, settings), getName()));				
		// Connect Settings
		setupTree.add(new DefaultMutableTreeNode(new SetupTreeItem(new ConnectionPanel(this, settings), resources.getString("Setup.Connection.Title"))));
  	// Check Connection Settings
  	setupTree.add(new DefaultMutableTreeNode(new SetupTreeItem(new CheckConnectionPanel(this, settings), resources.getString("Setup.CheckConnection.Title"))));
  	// Auto Connect Settings
  	setupTree.add(new DefaultMutableTreeNode(new SetupTreeItem(new AutoConnectPanel(this, settings), resources.getString("Setup.AutoConnect.Title"))));
  		// COMM Console
  	setupTree.add(new DefaultMutableTreeNode(new SetupTreeItem(new ComConsolePanel(this, settings), resources.getString("Setup.ComConsole.Title"))));

  	return setupTree;
  }
	
	/**
	* Beenden aller bei diesem Gerät aktiven Tasks
	*/
	public void exit() {
		// disconnect can itself start an AutoConnectTask when _AutoConnect is on, so the interrupt
		// check runs after it.
		if(connected) disconnect();
		if(autoConnectTask != null && autoConnectTask.isAlive()) autoConnectTask.interrupt();
		stateListeners.clear();
	}
}
