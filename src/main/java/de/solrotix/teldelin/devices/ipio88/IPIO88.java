/*
 * Connects to an eight-port input/output device over TCP, either directly on port 23 with a login
 * driven by prompt text, or through another host from a multi-user list. After connecting, one
 * background thread (run) reads the line, re-checks the connection and starts polling tasks.
 * Commands arrive as strings in commandPerformed and become byte requests in getStatus, setPort
 * and setAllPorts. Each request claims the shared line with waitVacant, clears inMessage to a
 * marker, sends, and waits in waitAnswer until the run thread copies the reply into inMessage; it
 * then frees the line by setting vacant. The run thread also turns replies into state events for
 * listeners and forwards them to client tasks, while in multi-user mode a ServerTask lets other
 * hosts attach. disconnect closes clients, line and server and, with auto-connect on, starts a
 * reconnect task.
 */
package de.solrotix.teldelin.devices.ipio88;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.ipio88.panels.AutoConnectPanel;
import de.solrotix.teldelin.devices.ipio88.panels.CheckConnectionPanel;
import de.solrotix.teldelin.devices.ipio88.panels.ComConsolePanel;
import de.solrotix.teldelin.devices.ipio88.panels.IPIO88CommandPanel;
import de.solrotix.teldelin.devices.ipio88.panels.IPIO88ConnectionPanel;
import de.solrotix.teldelin.devices.ipio88.panels.IPIO88InstancePanel;
import de.solrotix.teldelin.devices.ipio88.panels.IPIO88StatePanel;
import de.solrotix.teldelin.interfaces.DeviceCommandPanel;
import de.solrotix.teldelin.interfaces.DeviceStatePanel;
import de.solrotix.teldelin.interfaces.TeldeLinDevice;
import de.solrotix.teldelin.interfaces.StateEvent;
import de.solrotix.teldelin.interfaces.StateListener;
import de.teldelin.utilities.Utility;
import de.solrotix.utilities.communication.CommInterface;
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
import java.net.URL;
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

public class IPIO88 implements TeldeLinDevice, ServerOwner,
		ActionListener, Runnable {

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Header
	 * ----------------------------------------------
	 * -----------------------------------------------------------------------
	 */

	// make sure the application root logger exists
	static {
		Logger.getLogger("homeVisu");
	}

	/**
	 * Default id; it also prefixes every settings key read here and names the logger and log
	 * files. Only an object with exactly this id creates the further instances listed in settings.
	 */
	String deviceId = "IPIO88";
	Logger logger = null;
	Settings settings;
	private ResourceBundle bundle;
	/**
	 * Ownership flag for the shared line, where true means free. waitVacant and checkConnection
	 * claim it by setting it false, and each request method sets it back. The run thread only
	 * starts a connection check while it is true; volatile so that thread sees changes made by
	 * command threads.
	 */
	volatile boolean vacant = true;
	/**
	 * True only for a direct device connection that is not configured as slave. It makes connect
	 * run login, enables the polling tasks in run, and keeps the check interval after received
	 * data at the online time instead of twice it.
	 */
	boolean loginRequired = false;

	boolean connected = false;
	/**
	 * Set when the four-byte close message arrives from the other end, so clientTasksAllClose does
	 * not forward it again; reset after each close.
	 */
	private boolean shutdownSent = false;

	// while set, sent bytes are not written to console or log
	private boolean hideSentData = false;

	CommInterface comm = null;
	/**
	 * Last reply, copied in by the run thread. Request methods fill it with the marker 5 via
	 * clearInMessage, and waitAnswer waits until its first byte changes.
	 */
	private byte inMessage[] = new byte[4];
	/**
	 * Reply of the last successful connection check, sent again to client tasks each time a check
	 * succeeds.
	 */
	private byte lastStatus[] = new byte[4];

	private JTextArea consoleArea;
	private JFrame consoleFrame = null;
	private JButton clearButton;

	LinkedList stateListeners;
	/**
	 * Synchronized list of ClientTask objects, changed through addClientTask and removeClientTask;
	 * clientTasksAllClose iterates a copied snapshot.
	 */
	List clientTasks;
	private ServerTask serverTask;
	private AutoConnectTask autoConnectTask;
	private PollingTask inputPollingTask;
	private PollingTask outputPollingTask;

	/**
	 * Thread running run(); each successful connect starts a new one, and it ends once connected
	 * turns false or comm becomes null.
	 */
	private Thread runThread;

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Constructor
	 * -------------------------------------------
	 * -----------------------------------------------------------------------
	 */

	public IPIO88(Settings s) {
		settings = s;
		initialize();
	}

	public IPIO88(Settings s, String devId) {
		settings = s;
		deviceId = devId;
		initialize();
	}

	private void initialize() {
		// Forces auto-connect off in the settings at every construction, so run, connect,
		// disconnect and finishedInit read false until the key is set again.
		settings.setPropertyQuiet(deviceId + "_AutoConnect", "FALSE");

		/**
		 * Erstellung der Instanzen
		 */
		if (deviceId.equals("IPIO88")) {
			// Only the default id reads the instance list. Each piece of the split value becomes
			// the id of a further device object, which is handed to the panel held by settings.
			String instances = settings.getProperty(deviceId + "_Instances",
					"NULL");
			if (!instances.equals("NULL")) {
				String zeichen[] = instances.split("");
				for (String zeich : zeichen) {
					((TeldeLinPanel) settings.getComponent()).addDevice(
						new IPIO88(settings, zeich));
				}
			}
		}

		/*
		 * Sprachdateien laden
		 */
		String language;
		// Language file path relative to the working directory, built from the "language" setting;
		// its entries override the built-in defaults.
		language = "devices/IPIO88_"
				+ settings.getProperty("language") + ".lng";
		try {
			Properties localProperties = new Properties();

			// Loads the defaults from the classpath first, then overlays the language file. A
			// Properties object merges both, and storing and reloading it turns the merged set
			// into a PropertyResourceBundle.
			URL configURL = this.getClass().getResource(
					"/de/solrotix/teldelin/devices/" + "IPIO88".toLowerCase()
							+ "/default.lng");
			InputStream in = configURL.openConnection().getInputStream();
			localProperties.load(in);
			in.close();

			FileInputStream propsFile = new FileInputStream(language);
			localProperties.load(propsFile);
			propsFile.close();

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			localProperties.store(outStream, "");
			ByteArrayInputStream inStream = new ByteArrayInputStream(
					outStream.toByteArray());
			bundle = new PropertyResourceBundle(inStream);
		} catch (Exception e) {
			// If either source fails, the bundle is rebuilt from the classpath defaults alone; if
			// that fails too, bundle stays unset.
			try {
				URL configURL = this
						.getClass()
						.getResource(
								"/de/solrotix/teldelin/devices/"
										+ "IPIO88".toLowerCase()
										+ "/default.lng");
				bundle = new PropertyResourceBundle(configURL
						.openConnection().getInputStream());
			} catch (Exception e2) {
			}
		}

		stateListeners = new LinkedList();
		clientTasks = Collections.synchronizedList(new LinkedList());
		// Console text is collected even before the console window exists, so opening it later
		// shows earlier messages.
		consoleArea = new JTextArea(15, 20);
		consoleArea.setEditable(false);

		logger = Logger.getLogger(deviceId);
		String logString;
		int size;
		int maxfiles;
		// File logging is set up only when the level setting is not OFF; otherwise the logger is
		// switched off entirely.
		if (!(logString = settings.getProperty(deviceId + "_LogLevel", "OFF"))
				.equals("OFF")) {

			// Create an appending file handler
			TeldeLinFormatter formatter = new TeldeLinFormatter();
			FileHandler handler;
			try {
				// Rotating handler writing logs/<id>_<n>.log. Each file holds up to the LogSize
				// setting in bytes, at most LogFiles files are kept (default 5), and existing
				// files are appended to.
				size = settings.getPropertyInt("LogSize", "");
				maxfiles = settings.getPropertyInt("LogFiles", "5");
				handler = new FileHandler("logs/" + deviceId + "_%g.log", size,
						maxfiles, true);
				handler.setFormatter(formatter);
				// Add to the desired logger
				logger.addHandler(handler);
				// Maps the setting text to a level; any unrecognised text turns logging off.
				if (logString.equals("ALL")) {
					logger.setLevel(Level.ALL);
				} else if (logString.equals("INFO")) {
					logger.setLevel(Level.INFO);
				} else if (logString.equals("WARNING")) {
					logger.setLevel(Level.WARNING);
				} else if (logString.equals("CONFIG")) {
					logger.setLevel(Level.CONFIG);
				} else if (logString.equals("FINE")) {
					logger.setLevel(Level.FINE);
				} else if (logString.equals("FINER")) {
					logger.setLevel(Level.FINER);
				} else if (logString.equals("FINEST")) {
					logger.setLevel(Level.FINEST);
				} else {
					logger.setLevel(Level.OFF);
				}

			} catch (IOException e) {
				// If the handler cannot be created, no level is set here and only this info line
				// is written.
				logger.info("Error: while creating Log-File");
			}

			logger.fine(" ");
			logger.fine("homeVisu started");
		} else {
			logger.setLevel(Level.OFF);
		}
	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Main
	 * ---------------------------------------------------
	 * -----------------------------------------------------------------------
	 */
	public void run() {
		// Receive and check loop of the connection, running on runThread while comm is set and
		// connected is true. count counts passes, not milliseconds: each pass sleeps TaskSleepTime
		// ms (default 1), so an online time of 30 gives 30 * 1000 = 30000 passes, at least about
		// 30 s. A connection check runs when count reaches zero, and received data resets it.
		int count = 0;
		int available = 0;
		long time = System.currentTimeMillis();
		int statusTime = 0;
		long statusTime2 = 0;
		long outputStatusTime2 = 0;
		// Read once per thread start, so a changed setting takes effect only at the next connect.
		boolean autoConnect = settings.getPropertyBoolean(deviceId
				+ "_AutoConnect", false);

		while (comm != null && connected == true) {
			try {
				Thread.sleep(settings.getPropertyInt(deviceId
						+ "_TaskSleepTime", "1"));
			} catch (InterruptedException e) {
			}
			if (vacant) { // Wenn Leitung besetzt, dann Polling aussetzen
				// count only drops while the line is free, so a long request by another thread
				// postpones the check instead of colliding with it.
				count--;
				if (count <= 0) { // Wenn das Polling - Intervall
					// abgelaufen ist, dann Polling
					// durchführen

					if (!checkConnection()) { // IPIO88 abgeschaltet
						logToConsole(bundle.getString("Message.IPIO88_OFF_ERROR"));
						logger
								.fine("Running: IPIO88 not connected or communication problems");
						// Marking the device as lost also ends this loop after the current pass,
						// because the loop condition tests connected.
						connected = false;
						notifyConnectState(); // Verbindung
						// Beenden
						if (autoConnect == true) {
							// With auto-connect, comm is left as it is and only the server and
							// client tasks are closed.
							count = settings.getPropertyInt(deviceId
									+ "_CheckConnectOfflineTime", "10") * 1000;
							shutdownSent = false;
							if (serverTask != null) {
								if (serverTask.isRunning()) {
									serverTask.close();
									logToConsole(bundle
											.getString("Message.ServerTask_Closed"));
									logger.fine("Running: Server-Task closed");
								}
							}
							if (clientTasks.size() > 0) {
								clientTasksAllClose();
							}
						} else {
							// Without auto-connect, disconnect closes everything.
							disconnect();
						}
					} else {
						// A successful check confirms the state to listeners and sends the last
						// input status to all client tasks on this thread, because run() is called
						// instead of start().
						connected = true;
						notifyConnectState();
						new InformClientsTask(this, lastStatus, false).run();
						count = settings.getPropertyInt(deviceId
								+ "_CheckConnectOnlineTime", "30") * 1000;
						boolean  multiUserMode = settings
						.getPropertyBoolean("multiUserMode");
						
						// In multi-user mode a stopped server is restarted on each successful
						// check, listening on the IP-Port setting (default 8800).
						if (multiUserMode) {
							if (serverTask == null
									|| !serverTask.isRunning()) {
								serverTask = new ServerTask(
										this,
										settings.getPropertyInt(
												deviceId + "_IP-Port", "8800"));
								serverTask.start();
								logToConsole(bundle
										.getString("Message.ServerTask_Started"));
								logger.fine("Running: Server-Task started");
							}
						}
					}
				}
			}

			// Polling only runs on a direct, logged-in connection. statusTime2 and
			// outputStatusTime2 hold the next due time: at time 10000 with an input interval of
			// 300, the next poll starts after 10300. An interval of 0 or less disables polling,
			// and output polling defaults to 0.
			if (loginRequired == true && connected == true) {
				time = System.currentTimeMillis();
				statusTime = settings.getPropertyInt(deviceId
						+ "_InputPollingTime", "300");
				if (statusTime > 0) {
					if (statusTime2 < time) {
						logger.finest("Running: inputPolling");
						// A new polling thread starts only after the previous one has ended, so
						// polls do not pile up behind slow replies.
						if (inputPollingTask == null
								|| inputPollingTask.isAlive() == false) {
							inputPollingTask = new PollingTask(this, 1);
							inputPollingTask.start();
						}
						statusTime2 = time + statusTime;
					}
				}

				statusTime = settings.getPropertyInt(deviceId
						+ "_OutputPollingTime", "0");
				if (statusTime > 0) {
					if (outputStatusTime2 < time) {
						logger.finest("Running: outputPolling");
						if (outputPollingTask == null
								|| outputPollingTask.isAlive() == false) {
							outputPollingTask = new PollingTask(this, 2);
							outputPollingTask.start();
						}
						outputStatusTime2 = time + statusTime;
					}
				}

			}

			if (comm != null) {
				// At least two bytes must be waiting before anything is read; then everything
				// available is taken in one chunk.
				if ((available = comm.available()) >= 2) {
					byte[] in;
					in = comm.receive(available);

					// Received data shows the line works, so the next check is postponed. The
					// delay is the online time on a logged-in connection and twice that on a slave
					// or peer connection.
					if (loginRequired == true) {
						count = settings.getPropertyInt(deviceId
								+ "_CheckConnectOnlineTime", "30") * 1000;
					} else {
						count = settings.getPropertyInt(deviceId
								+ "_CheckConnectOnlineTime", "30") * 2 * 1000;
					}
					if (in != null) {
						logMessage(true, in); // Send to Console
						// area

						inMessage = new byte[in.length];
						for (int i = 0; i < in.length; i++) {
							inMessage[i] = in[i];
						}

						// Every reply is passed to client tasks synchronously before it is parsed
						// here.
						new InformClientsTask(this, in, false).run();

						if (in[0] == 69 || // Performing IN - status
								in[0] == 111 || // Performing port IN
								// clear/set
								in[0] == 65 || // Performing OUT - status
								in[0] == 79 // Performing port OUT set
								|| in[0] == 70) { // Performing port OUT
							// clear

							logger.finest("Running: feedback");
							// statuspart 1 means input state and 2 output state. It stays -1 when
							// the reply matches none of the expected layouts, and then no status
							// task runs.
							byte state = 0;
							int statuspart = -1;

							if (in[0] == 69 && in.length > 1) {
								logger.finest("Running: statusPerforming Status IN");
								state = (byte) in[1];
								statuspart = 1;

							} else if (in[0] == 65 && in.length > 2
									&& in[2] == 13) {
								logger.finest("Running: statusPerforming Status OUT");
								state = (byte) in[1];
								statuspart = 2;

							} else if (in[0] == 111 && in.length > 4) {
								logger.finest("Running: statusPerforming Status OUT");
								String pieces;
								String port;
								boolean newState;
								// Text replies are read as characters. The port is the single
								// character at index 3 when the second byte is 110, otherwise the
								// one at index 4; the new state is true when the text contains
								// "high". The event carries that port character as its source.
								pieces = new String(in);
								if (pieces.contains("high")
										|| pieces.contains("")) {
									newState = pieces.contains("high");
									if (in[1] == 110) {
										port = pieces.substring(3, 4);
									} else {
										port = pieces.substring(4, 5);
									}

									StateEvent event;
									event = new StateEvent(this);

									event.setSource("" + port + "");
									event.setState(newState);
									new InformStateListenerTask(this, event)
											.run();

								}

							} else if (in[0] == 79 && in.length > 3
									&& in[2] == 1) {
								logger.finest("Running: statusPerforming OUT setting ports to high");
								state = (byte) in[3];
								statuspart = 2;

							} else if (in[0] == 70 && in.length > 3
									&& in[2] == 1) {
								logger.finest("Running: statusPerforming OUT setting ports to low");
								state = (byte) in[3];
								statuspart = 2;

							}

							// StatusPerformedTask runs on this thread, so listeners see the new
							// state before the next read.
							if (statuspart > 0) {
								new StatusPerformedTask(this, statuspart, state)
										.run();

							}
						}
						// This is the same four-byte sequence that clientTasksAllClose sends to
						// clients. Receiving it sets shutdownSent so the message is not forwarded
						// again, then ends the connection.
						if (in[0] == 101 && in[1] == 120 && in[2] == 105
								&& in[3] == 117) {
							shutdownSent = true;
							vacant = true;
							disconnect();

						}

					} else {
						// receive returned null although bytes were counted; only a console and
						// log message follow.
						logToConsole(bundle.getString("Message.IPIO88_Not_Response"));
						logger.fine("Running: IPIO88 not response!");
					}
				} else if (comm != null) {
					// A negative count or a lost TCP line ends the connection.
					if (available < 0 || !comm.isConnect()) {
						disconnect();
					}
				}
			}
		}
	}

	/**
	 * Sends a "CONNECT" event carrying the current connected flag to the state listeners, on the
	 * calling thread.
	 */
	private void notifyConnectState() {
		StateEvent event = new StateEvent(this, "CONNECT");
		event.setState(connected);
		new InformStateListenerTask(this, event).run();
	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________getter and
	 * setter----------------------------------------
	 * -----------------------------------------------------------------------
	 */
	public final ResourceBundle getBundle() {
		return bundle;
	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Server
	 * ------------------------------------------------
	 * -----------------------------------------------------------------------
	 */
	public void newClientTask(Socket socket) {
		// Each socket gets its own ClientTask thread, named after the remote host name.
		logger.fine("function: newClientTask - " + socket.toString());
		new ClientTask(this, socket.getInetAddress().getHostName(), socket)
				.start();
	}

	public final boolean addClientTask(Object client) {
		// The argument must be a ClientTask; any other object throws ClassCastException at this
		// log line.
		logger.fine("IPIO88 ClientTask addeed to List "
				+ ((ClientTask) client).getClientName());
		return clientTasks.add((ClientTask) client);
	}

	public final boolean removeClientTask(Object client) {
		logger.fine("IPIO88 ClientTask removed from List "
				+ ((ClientTask) client).getClientName());
		return clientTasks.remove((ClientTask) client);
	}

	public void clientTasksAllClose() {

		logger.fine("function: clientTasksAllClose");

		// Unless the other end already sent the close message, the same four bytes go to every
		// client on a separate thread. This method spins with yield until that thread is done, so
		// clients get the message before they are stopped.
		Thread closeTask = null;
		if (shutdownSent == false) {
			byte[] msg = new byte[4];
			msg[0] = 101;
			msg[1] = 120;
			msg[2] = 105;
			msg[3] = 117;

			closeTask = new InformClientsTask(this, msg, false);
			closeTask.start();
		}

		// Reset here so the next close sends the message again.
		shutdownSent = false;
		while (closeTask != null) {
			if (closeTask.isAlive() == false) {
				break;
			}
			Thread.yield();
		}

		// Stops the clients from a copied array, so removals from clientTasks during stopping
		// don't disturb the iteration. An exception ends the loop silently and leaves later
		// clients running.
		Iterator iterator = Arrays.asList(clientTasks.toArray()).iterator();
		try {
			while (iterator.hasNext()) {
				((ClientTask) iterator.next()).stopRunning();
			}

		} catch (Exception e) {
		}

	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Connection
	 * ---------------------------------------
	 * -----------------------------------------------------------------------
	 */
	public final synchronized int connect() {
		// Returns 1 at once when already connected; 0 means no connection was made.
		if (connected == true) {
			return 1;

		}
		InetAddress ip4 = null;
		InetAddress tip4;

		String connectTo = settings.getProperty(deviceId + "_IP-Address", "");
		boolean autoConnect = settings.getPropertyBoolean(deviceId
				+ "_AutoConnect", false);
		boolean multiUserMode = settings
				.getPropertyBoolean("multiUserMode");

		this.logger.fine("Connect: Started");
		try {
			// Direct route first: resolve the IP-Address setting and open TCP port 23. An unknown
			// host skips straight to the peer list.
			ip4 = InetAddress.getByName(connectTo);
		} catch (UnknownHostException e) {
			ip4 = null;
			logToConsole(bundle.getString("Message.PortServer_Not_Exist"));
			this.logger.fine("Connect: Port-Server do not exist");
		}
		if (ip4 != null) {
			if (this.comm == null) {
				comm = new TCPIP(ip4, 23);
				comm.connect();
				// A slave device is used without login; any other direct connection must log in.
				if (settings.getPropertyBoolean(deviceId + "_Slave", false) == true) {
					this.loginRequired = false;
				} else {
					this.loginRequired = true;
				}
				// A failed TCP connect drops comm and clears ip4, so the peer list is tried next.
				if (!comm.isConnect()) {
					logToConsole(bundle
							.getString("Message.PortServer_Not_Response"));
					this.logger.fine("Connect: Port-Server not response");
					ip4 = null;
					this.comm = null;
					this.loginRequired = false;
				} else {
					logToConsole(bundle
							.getString("Message.PortServer_Connected"));
					this.logger.fine("Connect: to Port-Server");

				}
			}
		}
		String connectedTo = "";
		// This fallback runs only in multi-user mode with a peer list. Every listed name except
		// this computer's own host name (compared in upper case) is tried on the IP-Port setting
		// (default 8800). The first peer that accepts is kept and needs no login.
		if (ip4 == null) {
			String names = settings.getProperty("multiUsers", "NULL");
			if (multiUserMode && !names.equals("NULL")) {

				try {
					connectedTo = InetAddress.getLocalHost().getHostName()
							.toUpperCase();
				} catch (Exception ex) {
					connectedTo = "";
				}

				String zeichen[] = names.split("");

				for (String zeich : zeichen) {
					if (!connectedTo.equals(zeich.toUpperCase())) {
						try {
							tip4 = InetAddress.getByName(zeich);
						} catch (UnknownHostException e) {
							tip4 = null;
							Object[] messageArguments = { zeich };
							MessageFormat formatter = new MessageFormat("");
							formatter
									.applyPattern(bundle
											.getString("Message.User_Not_Exist"));
							logToConsole(formatter.format(messageArguments));
							this.logger.fine("Connect: " + zeich
									+ " do not exist");
						}
						if (tip4 != null) {
							// comm is null again on each try after a failure, because a failed
							// attempt resets it.
							if (this.comm == null) {
								comm = new TCPIP(tip4, settings.getPropertyInt(deviceId
										+ "_IP-Port", "8800"));
								comm.connect();
								this.loginRequired = false;
								if (comm.isConnect() == true) {
									Object[] messageArguments = {
											zeich,
											tip4.getHostAddress(),
											((TCPIP) comm).getPort() };
									MessageFormat formatter = new MessageFormat("");
									formatter
											.applyPattern(bundle
													.getString("Message.User_Connected"));
									logToConsole(formatter
											.format(messageArguments));
									this.logger.fine("Connect: to " + zeich
											+ " " + tip4.getHostAddress()
											+ " Port:"
											+ ((TCPIP) comm).getPort());

									break;
								} else {
									Object[] messageArguments = { zeich };
									MessageFormat formatter = new MessageFormat("");
									formatter
											.applyPattern(bundle
													.getString("Message.User_Not_Response"));
									logToConsole(formatter
											.format(messageArguments));
									this.logger.fine("Connect: " + zeich
											+ " not response");
									comm = null;
								}
							}

						}

					}
				}

			}
		}
		// Nothing connected: listeners learn that connected is false, and with auto-connect a
		// reconnect task starts; the method returns 0.
		if (comm == null) {

			logToConsole(bundle.getString("Message.Not_Connected"));
			this.logger.fine("Connect: Not Connected");
			connected = false;
			notifyConnectState();
			if (autoConnect) {
				autoConnectTask = new AutoConnectTask(this);
				logToConsole(bundle.getString("Message.AutoConnectTask_Started"));
				this.logger.fine("Connect: AutoConnect started");
				autoConnectTask.start();
			}
			return 0;
		}
		// connected must be true before login, because readAvailable only reads while it is set.
		connected = true;

		if (this.loginRequired == true) {
			// A refused login closes the line and counts as not connected, again starting
			// auto-connect if enabled.
			if (!login()) {
				logToConsole(bundle.getString("Message.IPIO88_OFF_ERROR"));
				this.logger.fine("Connect: IPIO88  login error");
				comm.disconnect();
				comm = null;
				connected = false;
				if (autoConnect) {
					autoConnectTask = new AutoConnectTask(this);
					logToConsole(bundle.getString("Message.AutoConnectTask_Started"));
					this.logger.fine("Connect: AutoConnect started");
					autoConnectTask.start();
				}
				return 0;
			}
		}

		logToConsole(bundle.getString("Message.Connected"));
		this.logger.fine("Connect: IPIO88 connected");
		if (connected == true) {
			// vacant is false while the run thread starts, so its first passes don't begin a
			// connection check. It is freed again just before the initial status requests.
			vacant = false;

			runThread = new Thread(this, this.deviceId + "_running");
			runThread.start();
			logToConsole(bundle.getString("Message.RunThread_Started"));
			this.logger.fine("Connect: Run-Thread started");

		}
		
		// In multi-user mode this device also serves other hosts, whichever route was used.
		if (connected && multiUserMode) {

			serverTask = new ServerTask(this, settings.getPropertyInt(deviceId
					+ "_IP-Port", "8800"));
			serverTask.start();
			logToConsole(bundle.getString("Message.ServerTask_Started"));
			this.logger.fine("Connect: Server-Task started");
		}
		notifyConnectState();

		// Output status is requested first, then input status. Their replies are read and
		// processed by the run thread, which fills inMessage for waitAnswer here.
		vacant = true;
		getStatus(2);
		getStatus(1);
		this.logger.fine("Connect: finish connect " + 1);

		return 1;

	}

	public final synchronized void disconnect() {
		this.logger.fine("Disconnect: Started");

		// Clients are told to close before the line and server go down.
		if (clientTasks.size() > 0) {
			clientTasksAllClose();
		}
		if (comm != null) {
			comm.disconnect();
		}
		// After this, the run loop ends at its next test, because comm is null and connected is
		// false.
		comm = null;
		connected = false;
		vacant = true;
		notifyConnectState();

		if (serverTask != null && serverTask.isRunning()) {
			serverTask.close();
		}

		boolean autoConnect = settings.getPropertyBoolean(deviceId
				+ "_AutoConnect", false);

		// A new reconnect task starts only if none is still alive, so repeated disconnects don't
		// create several.
		if (autoConnect) {
			if (autoConnectTask == null || autoConnectTask.isAlive() == false) {
				autoConnectTask = new AutoConnectTask(this);
				autoConnectTask.start();
				logToConsole(bundle.getString("Message.AutoConnectTask_Started"));
				this.logger.fine("Disconnect: AutoConnect started");
			}
		}
		logToConsole(bundle.getString("Message.Disconnected"));
		this.logger.fine("Disconnect: Disconnected");
	}

	public boolean isConnect() {
		return connected;
	}

	public void finishedInit() {
		boolean autoConnect = settings.getPropertyBoolean(deviceId
				+ "_AutoConnect", false);

		if (autoConnect) {
			autoConnectTask = new AutoConnectTask(this, 0);
			autoConnectTask.start();
		}
	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Communication
	 * --------------------------------------
	 * -----------------------------------------------------------------------
	 */
	boolean sendCommand(byte[] Command) {
		// Every byte array goes out through here. Without a line it returns false; a failed send
		// disconnects and returns false. The bytes are logged unless hideSentData is set, and each
		// send is followed by a 1 ms pause.
		logger.fine("function: sendCommand");

		if (comm == null) {
			logger.fine("function: sendCommand - Return FALSE - gtp == null !!!");
			return false;
		}
		if (!comm.send(Command)) {
			logger.warning("function: sendCommand - Return FALSE - ERROR Send");
			disconnect();
			return false;
		}
		if (!hideSentData) {
			logMessage(false, Command);
		}
		try {
			Thread.sleep(1); // short pause after each send
		} catch (InterruptedException x) {
		}
		return true;
	}

	/*
	 * Requests the input status; a missing or wrong answer still counts as
	 * connected, only a failed send reports the device as gone.
	 */
	private boolean checkConnection() {
		logger.fine("function: checkConnection");
		// A busy line counts as connected without probing, since another thread is talking to the
		// device.
		if (!vacant) {
			return true;
		}
		// Claims the line directly; run calls this only after seeing vacant true.
		vacant = false;
		clearInMessage();

		byte[] request = new byte[] { 69 };
		byte[] enter = new byte[] { 13 };

		if (!sendCommand(request)) {
			return false;
		}
		if (!sendCommand(enter)) {
			return false;
		}

		// The run thread is the caller here, so it reads the reply itself with receiveAnswer
		// instead of waiting on inMessage.
		byte[] answer = receiveAnswer(4);
		// A reply starting with 69 carries the input state in its second byte, which updates
		// listeners and becomes lastStatus.
		if (answer != null && answer[0] == 69) {
			new StatusPerformedTask(this, 1, answer[1]).run();
			logger.fine("function: checkConnection - finished true");
			lastStatus = answer;
			vacant = true;
			return true;
		}

		logger.fine("function: checkConnection - wrong feedback");
		vacant = true;
		return true;
	}

	private String readAvailable() {

		// Gathers everything the device sends in one burst: after each chunk it waits 10 ms and
		// reads again, and it returns when a poll finds nothing. Bytes are decoded with the
		// platform default charset and echoed to the console. The result is empty if nothing
		// arrived or the line is down.
		int count = 0;

		StringBuffer rueck = new StringBuffer();

		while (this.comm != null && this.connected == true) {

			count = this.comm.available();

			if (count > 0) {
				byte[] rxBuffer;

				rxBuffer = this.comm.receive(count);

				if (rxBuffer != null) {
					rueck.append(new String(rxBuffer));
					logMessage(true, rxBuffer); // Send to console
				}
				try {
					Thread.currentThread();
					Thread.sleep(10);
				} catch (InterruptedException x) {
				}
			} else {
				break;
			}

		}

		return rueck.toString();
	}

	private byte[] receiveAnswer(int i) {
		// Waits until at least two bytes are available or the TimeoutRepeats setting in ms
		// (default 1000) has passed, then asks comm for four bytes. Returns null on timeout,
		// missing line or failed read.
		logger.fine("function: receiveAnswer[]");
		byte[] in = null;

		if (comm == null) {
			logger
					.fine("function: receiveAnswer[] - Return NULL - gtp==null!!!");
			return null;
		}

		long incomeTime = System.currentTimeMillis();
		long checkTime = incomeTime
				+ settings.getPropertyInt(deviceId + "_TimeoutRepeats", "1000");

		while (true) {
			if (comm.available() >= 2) {
				break;
			}
			Thread.yield();
			if (comm != null) {
				if (System.currentTimeMillis() > checkTime) {
					logger
							.finest("function: receiveAnswer[] - Return NULL - timeout !!!");

					return null;
				}
			} else {
				// If comm was cleared by another thread meanwhile, the line is freed and the
				// connection torn down.
				logger
						.fine("function: receiveAnswer[] - Return NULL - gtp==null || i<0 !!!");
				vacant = true;
				disconnect();
				return null;
			}
		}

		in = comm.receive(4);

		if (in == null) {
			logger.fine("function: receiveAnswer[] - Return NULL - in=null !!!");
			return null;
		}

		logMessage(true, in);

		return in;
	}

	final boolean waitAnswer() {
		// Waits, yielding, until the run thread replaces inMessage with a reply whose first byte
		// differs from the marker 5, or until TimeoutRepeats ms (default 1000) pass.
		// clearInMessage must run before the request is sent, or an older reply would end the wait
		// at once.
		logger.fine("function: waitAnswer");
		
		long wait = System.currentTimeMillis();
		long repeats = wait
				+ settings.getPropertyInt(this.deviceId + "_TimeoutRepeats",
						"1000");

		// Wait for incoming message
		while (inMessage[0] == 5) {
			if (System.currentTimeMillis() > repeats) {
				return false;
			}
			Thread.yield();
		}
		return true;
	}

	final void clearInMessage() {
		logger.fine("function: clearInMessage");

		Arrays.fill(inMessage, (byte) 5);
	}

	final synchronized void waitVacant() {
		logger.fine("function: waitVacant");

		// Blocks until the line is free, then claims it. wait(1) releases this object's monitor
		// for up to 1 ms per round, so other synchronized methods can run meanwhile. The caller
		// must set vacant back to true when done.
		while (!vacant) {
			try {
				wait(1);
			} catch (InterruptedException e) {
			}
		}
		vacant = false;
	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Device manipulation
	 * ------------------------------
	 * -----------------------------------------------------------------------
	 */
	private synchronized boolean login() {
		logger.fine("function: login");
		long wait;

		byte[] commChar = new byte[1];

		// Name and password are stored hex-encoded in settings and decoded with
		// Utility.hexDecoding; an empty setting is used as it is.
		String loginname = settings.getProperty(deviceId + "_LoginName", "");
		if (!loginname.equals("")) {
			loginname = new String(Utility.hexDecoding(loginname));
		}
		String password = settings.getProperty(deviceId + "_Password", "");
		if (!password.equals("")) {
			password = new String(Utility.hexDecoding(password));
		}

		commChar = new byte[1];
		commChar[0] = 13; // carriage return

		// Two sends of the empty array come before the username prompt is awaited; a failed send
		// aborts the login.
		byte[] empty = new byte[] {};
		if (!sendCommand(empty)) {
			return false;
		}
		Thread.yield();
		if (!sendCommand(empty)) {
			return false;
		}

		// Each wait for device text gives up after 10000 ms and returns false.
		wait = System.currentTimeMillis();
		while (true) {
			if (this.readAvailable().contains("Username:")) {
				break;
			}
			if (System.currentTimeMillis() > wait + 10000) {
				return false;
			}
			Thread.yield();
		}

		// The name goes out one character at a time, and each character must be echoed back within
		// 10 s before the next is sent. The cast keeps only the low 8 bits of each char.
		for (int a = 0; a < loginname.length(); a++) {
			commChar[0] = (byte) loginname.charAt(a);
			if (!sendCommand(commChar)) {
				return false;
			}

			wait = System.currentTimeMillis();
			while (true) {

				if (this.readAvailable().contains(new String(commChar))) {
					break;
				}
				if (System.currentTimeMillis() > wait + 10000) {
					return false;
				}

				Thread.yield();

			}
		}

		commChar = new byte[1];
		commChar[0] = 13; // carriage return
		if (!sendCommand(commChar)) {
			return false;
		}

		wait = System.currentTimeMillis();
		while (true) {
			if (this.readAvailable().contains("Password:")) {
				break;
			}
			Thread.yield();
			if (System.currentTimeMillis() > wait + 10000) {
				return false;
			}

		}

		// keep the password out of console and log
		hideSentData = true;
		try {
			// Password characters are not waited on for an echo; only a 5 ms pause separates them.
			// The finally block clears hideSentData on every exit, including an early return.
			for (int a = 0; a < password.length(); a++) {
				commChar[0] = (byte) password.charAt(a);
				if (!sendCommand(commChar)) {
					return false;
				}

				try {
					Thread.sleep(5);
				} catch (InterruptedException x) {
				}
			}
		} finally {
			hideSentData = false;
		}

		commChar = new byte[1];
		commChar[0] = 13; // carriage return
		if (!sendCommand(commChar)) {
			return false;
		}

		try {
			// After the final carriage return, the device gets 100 ms to answer before the reply
			// is read once.
			Thread.sleep(100);
		} catch (InterruptedException x) {
		}

		String back = readAvailable();
		// Success needs the "IPIO88>" prompt in the reply and no "Login incorrect" text.
		if (back.contains("IPIO88>") && back.contains("Login incorrect") == false) {
			return true;
		}

		return false;
	}

	private synchronized boolean setPort(int channel, boolean state) {
		// Only channels 1 to 8 are accepted, and only with an open line.
		if (comm == null || channel <= 0 || channel > 8) {
			logger
					.warning("function: setOut - Return FALSE - gtp == null || port <= 0 || port > 7  - "
							+ channel + "->" + state);
			return false;
		}
		logger.fine("function: setOut ");

		// Claims the line and marks inMessage empty before sending, so waitAnswer only sees the
		// answer to this request.
		waitVacant();
		clearInMessage();

		byte[] activateL = new byte[] {};
		byte[] deactivateL = new byte[] {};
		byte[] activate;
		// Select Command
		if (state) {
			activate = activateL;
		} else {
			activate = deactivateL;
		}
		// Select Port
		byte[] port = new byte[] { (byte) (channel + 48) };

		byte[] enter = new byte[] { 13 };

		for (byte element : activate) {
			if (!sendCommand(new byte[] { element })) {
				return false;
			}
		}
		if (!sendCommand(port)) {
			return false;
		}
		// Enter
		if (!sendCommand(enter)) {
			return false;
		}
		// Check feedback
		if (!waitAnswer()) {
			logger.fine("function: relayOn - wrong feedback");
			vacant = true;
			return false;
		}

		// Success needs the reply's first byte to equal the first command byte and a non-zero
		// second byte. Every exit after waitAnswer frees the line again.
		if (inMessage[0] != activate[0] || inMessage[1] == 0) {
			logger.fine("function: relayOn - wrong feedback");
			vacant = true;
			return false;
		}

		logger.fine("function: relayOn - finished true");
		vacant = true;
		return true;
	}

	private synchronized boolean setAllPorts(int mask) {
		logger.fine("function: setAllOut " + mask);
		if (comm == null || mask < 0) {
			logger
					.warning("function: setAllOut - Return FALSE - gtp == null || mask < 0  - "
							+ mask);
			return false;
		}

		// Bit i of mask switches port i + 1: mask 5 (binary 101) turns ports 1 and 3 on and the
		// other six off. This makes one setPort request per port, from port 1 to port 8.
		byte msk = 1;
		boolean v;
		int count = 0;
		for (int i = 0; i <= 7; i++) {
			if ((mask & msk) != 0) {
				v = true;
			} else {
				v = false;
			}
			setPort(i + 1, v);
			// After seven shifts msk wraps to the byte -128, which as an int tests bit 7 together
			// with every higher bit of mask.
			msk = (byte) (msk << 1);
		}

		// Returns true once all eight requests were made, whatever each setPort returned.
		logger.fine("function: relayOn - finished true");
		return true;
	}

	public final synchronized boolean getStatus(int type /* 1 -> in, 2 -> out */) {
		// Only confirms that the device echoed the request; the state bytes of the reply are
		// processed by the run thread. Type 2 asks for outputs, any other value for inputs.
		logger.fine("function: getStatus");
		waitVacant();
		clearInMessage();

		byte[] request = new byte[] { 69 };
		if (type == 2) {
			request = new byte[] { 65 };
		}
		byte[] enter = new byte[] { 13 };

		// Send msg
		if (!sendCommand(request)) {
			return false;
		}
		// Enter
		if (!sendCommand(enter)) {
			return false;
		}

		// Check feedback
		if (!waitAnswer()) {
			logger.fine("function: getStatus - wrong feedback");
			vacant = true;
			return false;
		}

		if (inMessage[0] != request[0]) {
			logger.fine("function: getStatus - wrong feedback");
			vacant = true;
			return false;
		}

		logger.fine("function: getStatus - finished true");
		vacant = true;
		return true;
	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Actionlistener
	 * -----------------------------------
	 * -----------------------------------------------------------------------
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Buttons console Monitor
		if (source == clearButton) {
			consoleArea.setText("");
		}

	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Monitor / Console
	 * -------------------------------------
	 * -----------------------------------------------------------------------
	 */
	public final synchronized void openCommunicationConsole(int wide, int hight) {
		logger.fine("function: openCommunicationConsole");
		// The window is built on the first call and reused afterwards, so later calls only show it
		// again. The clear button is wired to actionPerformed.
		if (consoleFrame == null) {

			Object[] messageArguments = { this.deviceId };
			MessageFormat formatter = new MessageFormat("");
			formatter.applyPattern(bundle.getString("RXTXMonitor.Title"));
			consoleFrame = new JFrame(formatter.format(messageArguments));
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());

			JScrollPane sp = new JScrollPane(consoleArea);
			panel.add(sp, BorderLayout.CENTER);

			clearButton = new JButton(bundle
					.getString("RXTXMonitor.Button.Clear"));
			clearButton.addActionListener(this);
			panel.add(clearButton, BorderLayout.SOUTH);

			consoleFrame.add(panel);
			consoleFrame.setSize(300, 550);
			String iconname = "/de/solrotix/teldelin/resources/homeVisuPic.gif";
			Image img;
			img = new ImageIcon(this.getClass().getResource(iconname))
					.getImage();
			consoleFrame.setIconImage(img);
			consoleFrame.setLocationRelativeTo(null);
		}
		consoleFrame.setVisible(true);

	}

	private void logToConsole(String text) {
		// Appends a line, then drops the oldest lines one per round while the area holds more
		// lines than the configured limit (default 25). Each round cuts the text after the first
		// line separator.
		if (consoleArea != null) {
			consoleArea.append(text + "\n\r");

			while (consoleArea.getLineCount() > settings
					.getPropertyInt(deviceId + "", "25")) {

				String textbig = consoleArea.getText();

				consoleArea.setText(textbig.substring(textbig.indexOf("\n\r") + 2));
			}
		}

	}

	void logMessage(boolean in, byte[] buffer) {
		// Works only while the console window is visible or the logger level is ALL or FINEST.
		// Each byte becomes two upper-case hex digits plus a space, followed by the raw text. Any
		// exception is caught here, so a logging error does not reach the caller.
		try {
			if ((consoleFrame != null && consoleFrame.isVisible() == true)
					|| (logger != null && logger.getLevel().equals(Level.ALL) == true)
					|| (logger != null && logger.getLevel().equals(
							Level.FINEST) == true)) {
				SimpleDateFormat datFormat;
				datFormat = new SimpleDateFormat("");
				datFormat.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
				StringBuffer message = new StringBuffer();
				if (in) {
					message.append(datFormat.format(new Date()) + "");
				} else {
					message.append(datFormat.format(new Date()) + "");
				}
				for (int a = 0; a < buffer.length; a++) {
					// Negative bytes widen to eight hex digits, of which the last two are kept: -1
					// gives "ffffffff" and then "FF". Single digits get a leading zero, so 10
					// gives "a" and then "0A".
					String temp1 = Integer.toHexString(buffer[a]);
					if (temp1.length() > 2) {
						temp1 = temp1.substring(temp1.length() - 2);
					}
					if (temp1.length() < 2) {
						temp1 = "0" + temp1;
					}
					temp1 = temp1.toUpperCase();
					message.append(temp1 + " ");
				}
				message.append(new String(buffer));
				String messageText = message.toString();
				if (consoleFrame != null && consoleFrame.isVisible() == true) {
					if (consoleArea != null) {
						consoleArea.append(messageText + "\n\r");

						// Same trimming as in logToConsole.
						while (consoleArea.getLineCount() > settings
								.getPropertyInt(deviceId + "", "25")) {
							String textbig = consoleArea.getText();
							if (textbig != null) {
								consoleArea.setText(textbig.substring(textbig.indexOf("\n\r") + 2));
							}
						}
					}
				}

				if (logger.getLevel().equals(Level.ALL) == true
						|| logger.getLevel().equals(Level.FINEST) == true) {

					String direction = "OUT";

					if (in) {
						direction = "";
					}
					logger.finest("Message " + direction + " : = "
							+ messageText.substring(14));
				}
			}
		} catch (Exception ex) {
		}
	}

	/*
	 * -----------------------------------------------------------------------
	 * _______________________________Interface Implement
	 * ----------------------------
	 * -----------------------------------------------------------------------
	 */
	public String getName() {
		return deviceId;
	}

	public void addStateListener(StateListener listener) {
		stateListeners.add(listener);

	}

	public void removeStateListener(StateListener listener) {
		stateListeners.remove(listener);
	}

	public boolean commandPerformed(String command) {
		// The command is split into words: the first selects the action, and the second carries
		// the port, mask or status kind. Unknown commands are ignored and still return true. False
		// comes only from a failed connect, from a request made while disconnected, or from an
		// unknown status kind.
		if (command.equals("")) {
			return true;
		}

		String cmds[] = command.split("");

		if (cmds[0].equals("CONNECT")) {
			logger.fine("Command Performed: CONNECT");
			if (!connected) {
				if (connect() <= 0) {
					return false;
				}
			}
		} else if (cmds[0].equals("DISCONNECT")) {
			logger.fine("Command Performed: DISCONNECT");
			disconnect();
		} else if (cmds[0].equals("OPEN_CC")) {
			logger.fine("Command Performed: OPEN_CC");
			openCommunicationConsole(300, 550);
		} else if (cmds[0].equals("STATUS")) {

			logger.fine("Command Performed: STATUS");
			if (!connected) {
				return false;
			}

			int status = 0;

			// STATUS OUT asks for output status and the other accepted form for input status;
			// anything else returns false.
			if (cmds[1].equals("")) {
				status = 1;

			} else if (cmds[1].equals("OUT")) {
				status = 2;
			} else {
				return false;
			}

			getStatus(status);
		} else if (cmds[0].equals("")) {
			// The branch logged as ON switches one port on. A port value that does not parse
			// throws NumberFormatException, and the default 0 is rejected by setPort.
			logger.fine("Command Performed: ON " + cmds[1]);
			if (!connected) {
				return false;
			}

			int port = 0;
			if (!cmds[1].equals("")) {
				port = Integer.parseInt(cmds[1]);
			}
			setPort(port, true);
		} else if (cmds[0].equals("SET")) {
			logger.fine("Command Performed: SET " + cmds[1]);
			if (!connected) {
				return false;
			}

			// The default -1 is rejected by setAllPorts, which refuses negative masks.
			int mask = -1;
			if (!cmds[1].equals("")) {
				mask = Integer.parseInt(cmds[1]);
			}
			setAllPorts(mask);
		} else if (cmds[0].equals("OFF")) {

			logger.fine("Command Performed: OFF " + cmds[1]);
			if (!connected) {
				return false;
			}
			int port = 0;
			if (!cmds[1].equals("")) {
				port = Integer.parseInt(cmds[1]);
			}
			setPort(port, false);
		}
		return true;
	}

	public DeviceCommandPanel getCommandPanel() {

		return new IPIO88CommandPanel(this);
	}

	public DeviceStatePanel getStatePanel() {

		return new IPIO88StatePanel(this);
	}

	public DefaultMutableTreeNode getSetupTree() {

		DefaultMutableTreeNode parent;
		DefaultMutableTreeNode child;

		// The setup tree has this device's instance page as its root, with connection, connection
		// check, auto-connect and console pages below it, titled from the language bundle.
		parent = new DefaultMutableTreeNode(new SetupTreeItem(
				new IPIO88InstancePanel(this, settings), this.getName()));

		child = new DefaultMutableTreeNode(new SetupTreeItem(
				new IPIO88ConnectionPanel(this, settings), bundle
						.getString("Setup.Connection.Title")));
		parent.add(child);

		child = new DefaultMutableTreeNode(new SetupTreeItem(
				new CheckConnectionPanel(this, settings), bundle
						.getString("Setup.CheckConnection.Title")));
		parent.add(child);

		child = new DefaultMutableTreeNode(new SetupTreeItem(
				new AutoConnectPanel(this, settings), bundle
						.getString("Setup.AutoConnect.Title")));
		parent.add(child);

		child = new DefaultMutableTreeNode(new SetupTreeItem(
				new ComConsolePanel(this, settings), bundle
						.getString("Setup.ComConsole.Title")));
		parent.add(child);

		return parent;
	}

	public void exit() {
		// disconnect may itself start a reconnect task, which the following check then interrupts
		// before all listeners are removed.
		if (connected) {
			this.disconnect();
		}
		if (autoConnectTask != null) {
			if (autoConnectTask.isAlive()) {
				autoConnectTask.interrupt();
			}
		}
		stateListeners.clear();
	
	}
}
