/*
 * Drives one or more chained 8-relay boards over a TCP link or a serial port, using fixed 4-byte
 * messages of three data bytes plus an XOR checksum. connect opens the link, probes the board and
 * starts the run thread. Outside checkConnection and setupBoard, that thread does all the reading:
 * it copies each message into inBuffer, forwards it to connected clients and turns relay state
 * reports into StateEvents. commandFeedback and ClientCommandTask send a request and then poll
 * inBuffer, so they depend on that thread running. The vacant flag serialises use of the line:
 * waitVacant claims it, and every holder sets it back to true. In multi-user mode a ServerTask
 * accepts other PCs, and each ClientTask passes their requests to the board.
 */
package de.solrotix.teldelin.devices.relays8;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.relays8.panels.AutoConnectPanel;
import de.solrotix.teldelin.devices.relays8.panels.CheckConnectionPanel;
import de.solrotix.teldelin.devices.relays8.panels.ComConsolePanel;
import de.solrotix.teldelin.devices.relays8.panels.CommandPanel;
import de.solrotix.teldelin.devices.relays8.panels.ConnectionPanel;
import de.solrotix.teldelin.devices.relays8.panels.InstancePanel;
import de.solrotix.teldelin.devices.relays8.panels.StatePanel;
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
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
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
 * Implements ServerOwner so accepted sockets arrive through newClientTask, ActionListener for the
 * console's clear button, and Runnable for the receive loop that connect starts.
 */
public class RELAYS8 implements TeldeLinDevice, ServerOwner, ActionListener, Runnable {
	/**
	 * Prefixes every settings key and names the device logger and threads; the value "RELAYS8"
	 * marks the main instance, which creates the further instances.
	 */
	String deviceName = "RELAYS8";
	public String comPort;
	/**
	 * Shared application logger used only for relay switching messages, separate from the
	 * per-device deviceLogger.
	 */
	private static Logger logger = Logger.getLogger("homeVisu");
	Logger deviceLogger = null;
	Settings settings;
	private ResourceBundle resourceBundle;
	/**
	 * True while no thread is exchanging messages with the board; volatile because the run thread,
	 * command threads and client threads all poll it.
	 */
	volatile boolean vacant = true;
	/**
	 * False only for a network link configured as _Slave; a slave skips the board probe in
	 * connect, and its run loop waits twice as long between checks.
	 */
	boolean master = false;
	boolean connected = false;
	/**
	 * While true the run loop leaves incoming bytes unread so setupBoard can read the board's
	 * replies itself.
	 */
	private boolean boardSetupRunning = false;
	/**
	 * Set when an exit message arrives on the link, so clientTasksAllClose does not send its own
	 * exit message to the clients.
	 */
	private boolean shuttingDown = false;
	CommInterface connection = null;
	/**
	 * Last 4-byte message stored by the run loop; the fill value 5 from clearInBuffer marks "no
	 * reply yet".
	 */
	byte[] inBuffer;
	/**
	 * Board reply to the last successful checkConnection, forwarded to clients after each periodic
	 * check.
	 */
	private byte[] lastResponse = new byte[4];
	private JTextArea consoleArea;
	private JFrame consoleFrame = null;
	private JButton clearButton;
	/**
	 * Listeners are iterated without a lock; clientTasks is locked on itself whenever entries are
	 * added or removed, or the list is copied.
	 */
	LinkedList stateListeners;
	LinkedList clientTasks;
	private AutoConnectTask autoConnectTask;
	private ServerTask serverTask;
	private Thread runThread;

	/**
	 * Main instance; initialize may create the further instances listed under RELAYS8_Instances.
	 */
	public RELAYS8(Settings settings) {
		this.settings = settings;
		initialize();
	}

	/**
	 * Named instance; because its name is not "RELAYS8", initialize skips the instance list, so
	 * instances never create instances of their own.
	 */
	public RELAYS8(Settings settings, String deviceName_) {
		this.settings = settings;
		this.deviceName = deviceName_;
		initialize();
	}

	/**
	 * Sets up the instances, default port, language bundle, buffers and logging in that order; no
	 * connection is opened here.
	 */
	private void initialize() {
		// Resets this instance's _AutoConnect key to FALSE; finishedInit, connect, disconnect and
		// run read this key when deciding whether to retry.
		this.settings.setPropertyQuiet(deviceName + "_AutoConnect", "FALSE");
		String s;
		if (deviceName.equals("RELAYS8")) {
			s = settings.getProperty(deviceName + "_Instances", "NULL");
			if (!s.equals("NULL")) {
				// Commas with any surrounding whitespace separate names, e.g. "A, B ,C" gives A, B
				// and C, each becoming its own device on the panel.
				String[] instances = s.split("\\s*,\\s*");
				for (String instance : instances) {
					((TeldeLinPanel) settings.getComponent()).addDevice(new RELAYS8(settings, instance));
				}
			}
		}
		// Fallback serial port, used only when _COM-Port is not set; on Linux it becomes
		// /dev/ttyS0.
		comPort = "COM1";
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0) {
			comPort = "/dev/ttyS0";
		}
		// Path is relative to the working directory, e.g. language "de" gives
		// devices/RELAYS8_de.lng.
		String languageFileName = "devices/RELAYS8_" + settings.getProperty("language") + ".lng";
		try {
			Properties properties = new Properties();
			// default.lng from the classpath is loaded first, and the language file is loaded over
			// it, so the language file overrides keys it contains and any key it lacks keeps the
			// default text.
			InputStream defaultIS = getClass()
					.getResource(
							"/de/solrotix/teldelin/devices/" + "RELAYS8".toLowerCase() + "/default.lng")
					.openConnection().getInputStream();
			try {
				properties.load(defaultIS);
			} finally {
				defaultIS.close();
			}
			FileInputStream propertiesIS = new FileInputStream(languageFileName);
			try {
				properties.load(propertiesIS);
			} finally {
				propertiesIS.close();
			}
			// The merged Properties are written out and read back because PropertyResourceBundle
			// is built from a stream, not from a Properties object.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			properties.store(baos, "");
			ByteArrayInputStream propertiesBIS = new ByteArrayInputStream(baos
					.toByteArray());
			resourceBundle = new PropertyResourceBundle(propertiesBIS);
		} catch (Exception e) {
			try {
				resourceBundle = new PropertyResourceBundle(getClass()
						.getResource(
								"/de/solrotix/teldelin/devices/" + "RELAYS8".toLowerCase() + "/default.lng")
						.openConnection().getInputStream());
			} catch (Exception ignored) {

			}
		}
		stateListeners = new LinkedList();
		this.clientTasks = new LinkedList();
		consoleArea = new JTextArea(15, 20);
		consoleArea.setEditable(false);
		inBuffer = new byte[4];
		deviceLogger = Logger.getLogger(deviceName);
		// Any level other than OFF opens a log file; a name matching none of the listed levels
		// ends up as OFF.
		String level = this.settings.getProperty(deviceName + "_LogLevel", "OFF");
		if (!level.equals("OFF")) {
			TeldeLinFormatter formatter = new TeldeLinFormatter();
			try {
				// Rotating files: %g is the generation number, LogSize is bytes per file and
				// LogFiles is the file count, in append mode, e.g. logs/RELAYS8_0.log to
				// logs/RELAYS8_4.log with the defaults.
				FileHandler fileHandler = new FileHandler("logs/" + deviceName + "_%g.log",
						this.settings.getPropertyInt("LogSize", "256000"),
						this.settings.getPropertyInt("LogFiles", "5"), true);
				fileHandler.setFormatter(formatter);
				deviceLogger.addHandler(fileHandler);
				if (level.equals("ALL")) {
					deviceLogger.setLevel(Level.ALL);
				} else if (level.equals("INFO")) {
					deviceLogger.setLevel(Level.INFO);
				} else if (level.equals("WARNING")) {
					deviceLogger.setLevel(Level.WARNING);
				} else if (level.equals("CONFIG")) {
					deviceLogger.setLevel(Level.CONFIG);
				} else if (level.equals("FINE")) {
					deviceLogger.setLevel(Level.FINE);
				} else if (level.equals("FINER")) {
					deviceLogger.setLevel(Level.FINER);
				} else if (level.equals("FINEST")) {
					deviceLogger.setLevel(Level.FINEST);
				} else {
					deviceLogger.setLevel(Level.OFF);
				}
			} catch (IOException e) {
				deviceLogger.info("Error: while creating Log-File");
			}
			deviceLogger.fine(" ");
			deviceLogger.fine("homeVisu started");
		} else {
			deviceLogger.setLevel(Level.OFF);
		}
	}

	/**
	 * Each pass sleeps _TaskSleepTime ms, probes the board when the countdown runs out while the
	 * line is free, then reads one message if four bytes are waiting. The loop ends once
	 * connection is null, or once neither connected nor auto-connect holds.
	 */
	@Override
	public void run() {
		// The countdown is in loop passes, not milliseconds: the default 30 gives 30000 passes,
		// roughly 30 s at the default 1 ms sleep plus the time each pass takes.
		int checkConnectionTimer = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;
		boolean autoConnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
		while (connection != null && (connected || autoConnect)) {
			try {
				Thread.sleep(settings.getPropertyInt(deviceName + "_TaskSleepTime", "1"));
			} catch (InterruptedException ex) {
			}
			// Counts only while no other thread holds the line, so a probe never falls into the
			// middle of a command exchange.
			if (vacant) {
				checkConnectionTimer -= 1;
				if (checkConnectionTimer <= 0) {
					if (checkConnection()) {
						connected = true;
						notifyConnectState();
						// Invoked through run(), not start(), so clients get the probe reply on
						// this thread before the status queries begin.
						new InformClientsTask(lastResponse, false).run();
						checkConnectionTimer = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;
						boolean isClientTask = settings.getPropertyBoolean("multiUserMode");
						// Starts the server for other PCs again when multi-user is configured
						if (isClientTask && (serverTask == null || !serverTask.isRunning())) {
							serverTask = new ServerTask(this, settings.getPropertyInt(deviceName + "_IP-Port", "7101"));
							serverTask.start();
							deviceLogger.fine("Running: Server-Task started");
						}
						// The status queries go to their own thread because getStatus waits for
						// replies that only this loop stores in inBuffer; calling it here would
						// stall the loop until timeout.
						new Thread(new Runnable() {
							public void run() {
								// Boards are addressed 1 to _BoardCount.
								for (int j = 1; j <= settings.getPropertyInt(deviceName + "_BoardCount", "1"); j++) {
									getStatus(j);
								}
							}
						}, deviceName + "_status").start();
					} else {
						appendToConsole(resourceBundle.getString("Message.RELAYS8_OFF_ERROR"));
						deviceLogger.fine("Running: " + deviceName + "  not connected or communication problems");
						connected = false;
						notifyConnectState();
						// With auto-connect the link stays open and the next probe comes after
						// _CheckConnectOfflineTime (default 10 × 1000 passes), with clients
						// dropped in the meantime; without it, disconnect nulls connection, which
						// ends this loop.
						if (autoConnect) {
							checkConnectionTimer = settings.getPropertyInt(deviceName + "_CheckConnectOfflineTime", "10") * 1000;
							// Cleared so the following clientTasksAllClose sends the exit message
							// to the clients.
							shuttingDown = false;
							if (clientTasks.size() > 0) {
								clientTasksAllClose();
							}
						} else {
							disconnect();
						}
					}
				}
			}
			if (connection != null) {
				int bytesAvailable = connection.available();
				// Reads only when a whole 4-byte message is waiting; during setupBoard the bytes
				// are left for that method.
				if (bytesAvailable > 3 && !boardSetupRunning) {
					byte[] trash = connection.receive(4);
					// Any received message restarts the countdown; a master gets 30 × 2000 = 60000
					// passes with the defaults.
					if (!master) {
						checkConnectionTimer = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 1000;
					} else {
						checkConnectionTimer = settings.getPropertyInt(deviceName + "_CheckConnectOnlineTime", "30") * 2000;
					}
					if (trash != null) {
						// This copy is what commandFeedback and ClientCommandTask wait for.
						for (int n = 0; n < trash.length; n++) {
							inBuffer[n] = trash[n];
						}
						traceMessage(true, trash);
						// Every message from the link is passed on to all clients synchronously.
						new InformClientsTask(trash, false).run();
						// 0xFC and 0xFD are ~3 and ~2, the inverted codes of the set-outputs and
						// status commands, so both replies carry the relay bits in byte 2.
						if (trash[0] == (byte) 0xFD || trash[0] == (byte) 0xFC) {
							// relay state report: one bit per relay of the addressed board
							byte states = trash[2];
							byte address = trash[1];
							// Example: address 3 with states 0x05 gives 3R1ON true, 3R2ON false,
							// 3R3ON true and the rest false. At m = 7, n becomes (byte)0x80 =
							// -128, and the & still tests only bit 7 because both operands are
							// sign-extended.
							byte n = 1;
							for (int m = 0; m <= 7; m++) {
								StateEvent se = new StateEvent(this, String.valueOf(address & 0xFF) + "R" + String.valueOf(m + 1) + "ON");
								if ((states & n) != 0) {
									se.setState(true);
								} else {
									se.setState(false);
								}
								n = (byte) (n << 1);
								new InformStateListenerTask(se).run();
							}
						} else if (trash[0] == (byte) 0x65 && trash[1] == (byte) 0x78
								&& trash[2] == (byte) 0x69 && trash[3] == (byte) 0x75) {
							shuttingDown = true;
							vacant = true;
							disconnect();
						}
					} else {
						appendToConsole(resourceBundle.getString("Message.RELAYS8_Not_Response"));
						deviceLogger.fine("Running: " + deviceName + " not response!");
					}
				} else if (connection != null
						&& (bytesAvailable < 0 || !connection.isConnect())) {
					disconnect();
				}
			}
		}
	}

	/**
	 * Tells listeners the current connected value under the name "CONNECT", synchronously on the
	 * caller's thread.
	 */
	private void notifyConnectState() {
		StateEvent se;
		se = new StateEvent(this, "CONNECT");
		se.setState(connected);
		new InformStateListenerTask(se).run();
	}

	public final ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Each accepted socket gets its own ClientTask thread, which adds itself to clientTasks only
	 * after its TCPIP link connects.
	 */
	public void newClientTask(Socket s) {
		deviceLogger.fine("function: newClientTask - " + s.toString());
		new ClientTask(this, s.getInetAddress().getHostName(), s).start();
	}

	/**
	 * Takes Object and casts it to ClientTask; the lock matches the copies made in
	 * InformClientsTask and clientTasksAllClose.
	 */
	public final boolean addClientTask(Object cs) {
		deviceLogger.fine(deviceName + " ClientTask addeed to List " + ((ClientTask) cs).getClientName());
		synchronized (clientTasks) {
			return clientTasks.add((ClientTask) cs);
		}
	}

	public final boolean removeClientTask(Object cs) {
		deviceLogger.fine(deviceName + " ClientTask removed from List " + ((ClientTask) cs).getClientName());
		synchronized (clientTasks) {
			return clientTasks.remove((ClientTask) cs);
		}
	}

	/**
	 * Sends the exit message unless the link itself delivered one, waits until that sender thread
	 * has finished so the message goes out first, then asks every client task to stop. stopTask
	 * only sets a flag, and each ClientTask removes itself from the list when its loop ends.
	 */
	public void clientTasksAllClose() {
		deviceLogger.fine("function: clientTasksAllClose");
		InformClientsTask ict = null;
		if (!shuttingDown) {
			// exit message that tells the clients to close
			byte[] message = new byte[4];
			message[0] = (byte) ('e');
			message[1] = (byte) ('x');
			message[2] = (byte) ('i');
			message[3] = (byte) ('u');
			ict = new InformClientsTask(message, false);
			ict.start();
		}
		shuttingDown = false;
		while (ict != null && ict.isAlive()) {
			Thread.yield();
		}
		Iterator it;
		synchronized (clientTasks) {
			// The copy is iterated so that ClientTasks removing themselves do not disturb the
			// iteration.
			it = new LinkedList(clientTasks).iterator();
		}
		try {
			while (it.hasNext()) {
				((ClientTask) it.next()).stopTask();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returns 1 when connected and 0 otherwise, and returns 1 at once if already connected.
	 * Synchronized together with disconnect, so opening and closing never overlap.
	 */
	public final synchronized int connect() {
		int result = 0;
		if (connected) {
			return 1;
		}
		InetAddress gtpAddress = null;
		boolean autoConnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
		boolean isClientTask = settings.getPropertyBoolean("multiUserMode");
		deviceLogger.fine("Connect: Started");
		// Any value other than NETWORK selects the serial port.
		String connectionType = settings.getProperty(deviceName + "_Connection", "NETWORK");
		if (connectionType.equals("NETWORK")) {
			try {
				gtpAddress = InetAddress.getByName(settings.getProperty(deviceName + "_IP-Address", "192.168.0.40"));
			} catch (UnknownHostException e) {
				gtpAddress = null;
				appendToConsole(resourceBundle.getString("Message.PortServer_Not_Exist"));
				deviceLogger.fine("Connect: Port-Server do not exist");
			}
			// An existing connection, kept after a failed probe under auto-connect, is reused
			// rather than replaced.
			if (gtpAddress != null && connection == null) {
				connection = new TCPIP(gtpAddress,
						settings.getPropertyInt(deviceName + "_IP-Port", "7101"));
				connection.connect();
				if (settings.getPropertyBoolean(deviceName + "_Slave", false)) {
					master = false;
				} else {
					master = true;
				}
				if (!connection.isConnect()) {
					appendToConsole(resourceBundle.getString("Message.PortServer_Not_Response"));
					deviceLogger.fine("Connect: Port-Server not response");
					gtpAddress = null;
					connection = null;
					master = false;
				} else {
					appendToConsole(resourceBundle.getString("Message.PortServer_Connected"));
					deviceLogger.fine("Connect: to Port-Server");
				}
			}
			if (gtpAddress == null) {
				String multiUser = settings.getProperty("multiUsers", "NULL");
			}
		} else {
			if (connection == null) {
				connection = new SerialComm(settings.getProperty(deviceName + "_COM-Port", comPort));
				((SerialComm) connection).setSerialPortParams(19200, 8, 1, 0);
				connection.connect();
				// The serial branch makes this instance master, so the board is probed below.
				master = true;
				if (!connection.isConnect()) {
					Object[] thisObject = new Object[1];
					thisObject[0] = settings.getProperty(deviceName + "_COM-Port",
							comPort);
					MessageFormat mf = new MessageFormat(resourceBundle
							.getString("Message.Open_LocalComPort_Failed"));
					// The port name is the single message argument.
					appendToConsole(mf.format(thisObject));
					deviceLogger.fine("Connect: Open COM-Port:" + settings.getProperty(deviceName + "_COM-Port", comPort) + " FAILED!");
					connection = null;
				} else {
					Object[] thisObject = new Object[1];
					thisObject[0] = settings.getProperty(deviceName + "_COM-Port",
							comPort);
					MessageFormat mf = new MessageFormat(resourceBundle
							.getString("Message.Open_LocalComPort_Connected"));
					appendToConsole(mf.format(thisObject));
					deviceLogger.fine("Connect: to Local Port " + settings.getProperty(deviceName + "_COM-Port", comPort));
				}
			}
		}
		// If auto-connect is on, a new AutoConnectTask calls connect again after its delay; each
		// attempt that ends here starts the next, so retries continue until a link opens.
		if (connection == null) {
			appendToConsole(resourceBundle.getString("Message.Not_Connected"));
			deviceLogger.fine("Connect: Not Connected");
			connected = false;
			notifyConnectState();
			if (autoConnect) {
				autoConnectTask = new AutoConnectTask(this);
				appendToConsole(resourceBundle.getString("Message.AutoConnectTask_Started"));
				deviceLogger.fine("Connect: AutoConnect started");
				autoConnectTask.start();
			}
			return 0;
		} else {
			// Pending bytes are dropped so the probe reads the board's answer and not stale data.
			connection.clear();
			// A slave skips the probe and counts as connected as soon as its link is open.
			if (master && !checkConnection()) {
				appendToConsole(resourceBundle.getString("Message.RELAYS8_OFF_ERROR"));
				deviceLogger.fine("Connect: " + deviceName + "  not connected or communication problems");
				result = 0;
				connected = false;
				// With auto-connect the open link is kept, so the run thread keeps probing it.
				if (!autoConnect && connection != null) {
					connection.disconnect();
					connection = null;
				}
			} else {
				appendToConsole(resourceBundle.getString("Message.Connected"));
				deviceLogger.fine("Connect: " + deviceName + " connected");
				result = 1;
				connected = true;
			}
			// vacant was set false before the thread starts, so the run loop cannot probe until
			// the setup below has finished.
			if (connected || autoConnect) {
				vacant = false;
				runThread = new Thread(this, deviceName + "_running");
				runThread.start();
				appendToConsole(resourceBundle.getString("Message.RunThread_Started"));
				deviceLogger.fine("Connect: Run-Thread started");
			}
			if (connected && isClientTask) {
				// Starts the server for other PCs when connected and multi-user is configured
				serverTask = new ServerTask(this, settings.getPropertyInt(deviceName + "_IP-Port", "7101"));
				serverTask.start();
				deviceLogger.fine("Connect: Server-Task started");
			}
			// Listeners are notified, the line is freed, then each board's status is read; this
			// relies on the run thread just started, because commandFeedback only sees replies
			// that thread stores.
			boolean saveConn = connected;
			notifyConnectState();
			vacant = true;
			if (connected) {
				for (int i = 1; i <= settings.getPropertyInt(deviceName + "_BoardCount", "1"); i++) {
					getStatus(i);
				}
			}
		}
		deviceLogger.fine("Connect: finish connect " + result);
		return result;
	}

	/**
	 * Closes the clients first, then the link, clears the state, notifies listeners and stops the
	 * server. Called from the run loop, it ends that loop by nulling connection.
	 */
	public final synchronized void disconnect() {
		deviceLogger.fine("Disconnect: Started");
		if (clientTasks.size() > 0) {
			clientTasksAllClose();
		}
		if (connection != null) {
			connection.disconnect();
		}
		connection = null;
		connected = false;
		vacant = true;
		notifyConnectState();
		if (serverTask != null && serverTask.isRunning()) {
			serverTask.close();
		}
		boolean autoConnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
		// Starts a retry task only if none is alive, so two tasks never retry at once.
		if (autoConnect && (autoConnectTask == null || !autoConnectTask.isAlive())) {
			autoConnectTask = new AutoConnectTask(this);
			autoConnectTask.start();
			appendToConsole(resourceBundle.getString("Message.AutoConnectTask_Started"));
			deviceLogger.fine("Disconnect: AutoConnect started");
		}
		appendToConsole(resourceBundle.getString("Message.Disconnected"));
		deviceLogger.fine("Disconnect: Disconnected");
	}

	public boolean isConnect() {
		return connected;
	}

	/**
	 * With auto-connect on, the first attempt starts at once, with delay 0.
	 */
	public void finishedInit() {
		boolean autoConnect = settings.getPropertyBoolean(deviceName + "_AutoConnect", false);
		if (autoConnect) {
			autoConnectTask = new AutoConnectTask(this, 0);
			autoConnectTask.start();
		}
	}

	/**
	 * Returns true only once the link accepts the bytes; a failed send disconnects.
	 */
	private boolean sendCommand(byte[] command) {
		deviceLogger.fine("function: sendCommand");
		if (connection == null) {
			deviceLogger.fine("function: sendCommand - Return FALSE - gtp == null !!!");
			return false;
		}
		if (!connection.send(command)) {
			deviceLogger.warning("function: sendCommand - Return FALSE - ERROR Send");
			disconnect();
			return false;
		}
		traceMessage(false, command);
		return true;
	}

	/**
	 * Since 5 ^ 5 ^ 5 = 5, a cleared buffer passes the checksum test in commandFeedback but
	 * matches none of its reply branches, so that loop keeps waiting; ClientCommandTask treats any
	 * first byte other than 5 as a reply.
	 */
	final void clearInBuffer() {
		deviceLogger.fine("function: clearInMessage");
		Arrays.fill(inBuffer, (byte) 5);
	}

	/**
	 * Polls every 1 ms and then claims the line; wait releases this object's monitor while
	 * waiting. Each caller must set vacant back to true afterwards.
	 */
	final synchronized void waitVacant() {
		deviceLogger.fine("function: waitVacant");
		while (!vacant) {
			try {
				wait(1);
			} catch (InterruptedException ignored) {
			}
		}
		vacant = false;
	}

	/**
	 * Counts a busy line as alive and returns true without probing. Otherwise it sends 00 01 00 01
	 * (checksum 0^1^0 = 1) and reads the replies itself, ahead of the run loop.
	 */
	private boolean checkConnection() {
		deviceLogger.fine("function: checkConnection");
		if (vacant) {
			vacant = false;
			byte[] inMsg = {0x1F, 0x20, 0x21, 0x22};
			int i = 0;
			// last byte of every message is the XOR of the first three
			byte[] ngtpmsg = new byte[4];
			ngtpmsg[0] = (byte) 0;
			ngtpmsg[1] = 1;
			ngtpmsg[2] = 0;
			ngtpmsg[3] = (byte) (ngtpmsg[0] ^ ngtpmsg[1] ^ ngtpmsg[2]);
			if (!sendCommand(ngtpmsg)) {
				return false;
			}
			// _TimeoutRepeats is compared in milliseconds, so the default 1000 gives about one
			// second.
			int routineTimeOut = settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000");
			long startTime = System.currentTimeMillis();
			boolean NotDone = true;
			while (NotDone) {
				Thread.yield();
				if (connection != null && (i = connection.available()) > 3) {
					inMsg = connection.receive(4);
					if (inMsg != null) {
						traceMessage(true, inMsg);
						// Messages with a wrong checksum are skipped and the wait continues.
						if (inMsg[3] == (byte) (inMsg[0] ^ inMsg[1] ^ inMsg[2])) {
							// A 0xFF reply ends the probe; any other valid reply first runs
							// setupBoard and succeeds only if that does.
							if (inMsg[0] == (byte) 0xFF) {
								NotDone = false;
							} else {
								if (!setupBoard()) {
									vacant = true;
									return false;
								}
								NotDone = false;
							}
						}
					}
				} else {
					// A lost link (null or a negative byte count) disconnects and fails the probe.
					if (connection == null || i < 0) {
						disconnect();
						return false;
					}
				}
				if (!NotDone) {
					break;
				}
				if (System.currentTimeMillis() > startTime + routineTimeOut) {
					vacant = true;
					return false;
				}
			}
			// Updated only on success; after a board setup it holds the reply that triggered the
			// setup.
			lastResponse = inMsg;
			vacant = true;
			return true;
		} else {
			return true;
		}
	}


	/**
	 * Sends 01 01 00 00 (checksum 1^1^0 = 0) and waits within the timeout for a reply starting
	 * with 0xFE. One 0xFF NACK resends once and a second one fails. boardSetupRunning keeps the
	 * run loop from taking the replies meanwhile.
	 */
	private boolean setupBoard() {
		deviceLogger.fine("function: setupBoard");
		boardSetupRunning = true;
		// Pending bytes are dropped so the first message read answers this setup.
		if (connection != null) {
			connection.clear();
		} else {
			disconnect();
		}
		byte[] inMsg = {0x1F, 0x20, 0x21, 0x22};
		int i = 0;
		byte[] ngtpmsg = new byte[4];
		ngtpmsg[0] = (byte) 1;
		ngtpmsg[1] = 1;
		ngtpmsg[2] = 0;
		ngtpmsg[3] = (byte) (ngtpmsg[0] ^ ngtpmsg[1] ^ ngtpmsg[2]);
		if (!sendCommand(ngtpmsg)) {
			boardSetupRunning = false;
			deviceLogger.warning("function: setupBoard - Return FALSE - ERROR sendCommand");
			return false;
		}
		int routineTimeOut = settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000");
		long startTime = System.currentTimeMillis();
		boolean NotDone = true;
		int nErrorError = 0;
		while (NotDone) {
			Thread.yield();
			if (connection != null && (i = connection.available()) > 3) {
				inMsg = connection.receive(4);
				if (inMsg != null) {
					traceMessage(true, inMsg);
					if (inMsg[3] == (byte) (inMsg[0] ^ inMsg[1] ^ inMsg[2])) {
						if (inMsg[0] == (byte) 0xFE) {
							NotDone = false;
						} else {
							if (inMsg[0] == (byte) 0xFF) {
								deviceLogger.warning("function: setupBoard - ERROR:NACK");
								if (nErrorError != 0) {
									boardSetupRunning = false;
									deviceLogger.warning("function: setupBoard - Return FALSE - 2x ERROR:NACK");
									return false;
								}
								nErrorError = 1;
								Arrays.fill(inMsg, (byte) 32);
								if (!sendCommand(ngtpmsg)) {
									boardSetupRunning = false;
									deviceLogger.warning("function: setupBoard - Return FALSE - ERROR sendCommand");
									return false;
								}
							}
						}
					}
				}
			} else {
				if (connection == null || i < 0) {
					deviceLogger.warning("function: setupBoard - Return FALSE  -  gtp==null || i<0 ");
					boardSetupRunning = false;
					disconnect();
					return false;
				}
			}
			if (System.currentTimeMillis() > startTime + routineTimeOut) {
				deviceLogger.fine("function: setupBoard - Return FALSE  - Timeout");
				boardSetupRunning = false;
				return false;
			}
		}
		// drain any remaining replies of the board
		do {
			try {
				// Sleeps _TimeoutSleepTime × 10 ms (default 10 ms) before each read so late
				// replies can arrive; at least one read happens.
				Thread.sleep(settings.getPropertyInt(deviceName + "_TimeoutSleepTime", "1") * 10);
			} catch (InterruptedException ppe) {
			}
			byte[] trash = connection.receive(4);
			if (trash != null) {
				traceMessage(true, trash);
			}
		} while (connection != null && connection.available() > 3);
		// Cleared on every exit path so the run loop resumes reading.
		boardSetupRunning = false;
		return true;
	}

	/**
	 * Sends action, address and value with their XOR, then waits for the run thread to store the
	 * reply. Returns reply byte 2 as 0..255, or -1 for an address ≤ 0, a failed send, a second
	 * NACK, a failed setup or a timeout. Example: getStatus(1) sends 02 01 00 03; the reply FD 01
	 * 05 F9 returns 5. The caller must hold the line.
	 */
	private synchronized int commandFeedback(int action, int address, int value) {
		if (address <= 0) {
			deviceLogger.warning("function: commandFeedback - Return -1  - address <= 0");
			return -1;
		}
		byte[] outMessage = new byte[4];
		outMessage[0] = (byte) action;
		outMessage[1] = (byte) address;
		outMessage[2] = (byte) value;
		outMessage[3] = (byte) (outMessage[0] ^ outMessage[1] ^ outMessage[2]);
		// Cleared before sending so the previous reply is not taken as this one's.
		clearInBuffer();
		if (!sendCommand(outMessage)) {
			deviceLogger.warning("function: commandFeedback - Return -1 - ERROR sendCommand");
			return -1;
		}
		int routineTimeOut = settings.getPropertyInt(deviceName + "_TimeoutRepeats", "1000");
		long startTime = System.currentTimeMillis();
		boolean NotDone = true;
		int nErrorError = 0;
		int retVal = 0;
		while (NotDone) {
			Thread.yield();
			if (inBuffer[3] == (byte) (inBuffer[0] ^ inBuffer[1] ^ inBuffer[2])) {
				// the board answers with the inverted command code
				if (outMessage[0] == (byte) ~inBuffer[0]
						&& outMessage[1] == (byte) inBuffer[1]) {
					NotDone = false;
				} else {
					// The first NACK resends the command; a second one fails.
					if (inBuffer[0] == (byte) 0xFF) {
						deviceLogger.warning("function: commandFeedback - ERROR:NACK");
						if (nErrorError != 0) {
							deviceLogger.warning("function: commandFeedback - Return -1 - 2xERROR:NACK");
							return -1;
						}
						nErrorError = 1;
						clearInBuffer();
						if (!sendCommand(outMessage)) {
							deviceLogger.warning("function: commandFeedback - Return -1 - ERROR sendCommand");
							return -1;
						}
					} else {
						// An echo of the same code makes the board go through setupBoard, then the
						// command is sent again; other messages are ignored.
						if (outMessage[0] == (byte) inBuffer[0]) {
							if (!setupBoard()) {
								deviceLogger.warning("function: commandFeedback - Return -1 - ERROR setupBoard");
								disconnect();
								clearInBuffer();
								return -1;
							}
							clearInBuffer();
							if (!sendCommand(outMessage)) {
								deviceLogger.warning("function: commandFeedback - Return -1 - ERROR sendCommand");
								return -1;
							}
						}
					}
				}
			}
			if (System.currentTimeMillis() > startTime + routineTimeOut) {
				deviceLogger.fine("function: commandFeedback - Return -1 - timeout");
				clearInBuffer();
				return -1;
			}
		}
		// A signed byte becomes 0..255, e.g. (byte)0xC0 = -64 becomes 192.
		retVal = inBuffer[2];
		if (retVal < 0) {
			retVal += 256;
		}
		clearInBuffer();
		return retVal;
	}

	/**
	 * Reads the board's current relay bits, sets one bit and writes the whole byte back with
	 * command 3.
	 */
	private synchronized boolean relayOn(int address, int relayNumber) {
		deviceLogger.fine("function: relayOn " + relayNumber);
		if (connection == null || address <= 0 || relayNumber <= 0) {
			deviceLogger.warning("function: relayOn - Return FALSE - gtp == null || address <= 0 || relay <= 0  - " + address + "|" + relayNumber);
			return false;
		}
		int status = getStatus(address);
		if (status < 0) {
			deviceLogger.warning("function: relayOn - Return FALSE - status < 0");
			return false;
		}
		// getStatus has already released the line, so it is claimed again for the write.
		waitVacant();
		String state;
		byte relay = (byte) relayNumber;
		state = String.valueOf(relayNumber);
		// Subtraction binds before the shift: relay 3 with status 0x01 writes 0x01 | 0x04 = 0x05.
		if (commandFeedback(3, address, status | (1 << relay - 1)) < 0) {
			vacant = true;
			deviceLogger.warning("function: relayOn - Return FALSE");
			return false;
		}
		logger.fine(deviceName + ": ON    : "
				+ String.valueOf(address) + "|" + state + ": "
				+ "Kontakt eingeschaltet");
		vacant = true;
		return true;
	}

	private synchronized boolean relayOff(int address, int relayNumber) {
		deviceLogger.fine("function: relayOff " + relayNumber);
		if (connection == null || address <= 0 || relayNumber <= 0) {
			deviceLogger.warning("function: relayOff - Return FALSE - gtp == null || address <= 0 || relay <= 0  - " + address + "|" + relayNumber);
			return false;
		}
		int status = getStatus(address);
		if (status < 0) {
			deviceLogger.warning("function: relayOff - Return FALSE - status < 0");
			return false;
		}
		waitVacant();
		byte relay = (byte) relayNumber;
		String state = String.valueOf(relayNumber);
		// Relay 3 with status 0x05 writes 0x05 & ~0x04 = 0x01.
		if (commandFeedback(3, address, status & ~(1 << relay - 1)) < 0) {
			vacant = true;
			deviceLogger.warning("function: relayOff - Return FALSE");
			return false;
		}
		logger.fine(deviceName + ": OFF   : " + address + "|" + state + ": "
				+ "Kontakt ausgeschaltet");
		vacant = true;
		return true;
	}

	/**
	 * Writes all eight relays at once without reading them first: 0 turns all off, 255 all on;
	 * commandFeedback's byte cast keeps only the low 8 bits, so 256 acts as 0.
	 */
	private synchronized boolean setAllOutputs(int address, int allOutState) {
		deviceLogger.fine("function: setAllOut " + allOutState);
		if (connection == null || allOutState < 0) {
			deviceLogger.warning("function: setAllOut - Return FALSE - gtp == null || mask < 0  - " + allOutState);
			return false;
		}
		waitVacant();
		if (commandFeedback(3, address, allOutState) < 0) {
			vacant = true;
			deviceLogger.warning("function: setAllOut - Return FALSE");
			return false;
		}
		logger.fine(deviceName + ": setAllOut   : " + address + "|" + allOutState);
		vacant = true;
		return true;
	}

	/**
	 * Returns -1 when there is no link or the exchange fails, otherwise the relay bits with bit 0
	 * for relay 1.
	 */
	private synchronized int getStatus(int address) {
		deviceLogger.fine("function: getStatus");
		if (connection == null) {
			deviceLogger.warning("function: getStatus - Return -1");
			return -1;
		}
		waitVacant();
		int status = commandFeedback(2, address, 0);
		vacant = true;
		return status;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object thisObject = e.getSource();
		if (thisObject == clearButton) {
			consoleArea.setText("");
		}
	}

	/**
	 * Builds the frame once and reuses it on later calls; it is 300 pixels wide and ySize high.
	 */
	public final synchronized void openCommunicationConsole(int xSize, int ySize) {
		deviceLogger.fine("function: openCommunicationConsole");
		if (consoleFrame == null) {
			JPanel thisPanel;
			Object[] thisObject = new Object[1];
			thisObject[0] = deviceName;
			MessageFormat mf = new MessageFormat(resourceBundle
					.getString("RXTXMonitor.Title"));
			consoleFrame = new JFrame(mf.format(thisObject));
			thisPanel = new JPanel();
			thisPanel.setLayout(new BorderLayout());
			thisPanel.add(new JScrollPane(consoleArea), "Center");
			clearButton = new JButton(resourceBundle
					.getString("RXTXMonitor.Button.Clear"));
			clearButton.addActionListener(this);
			thisPanel.add(clearButton, "South");
			consoleFrame.add(thisPanel);
			consoleFrame.setSize(300, ySize);
			Image icon = new ImageIcon(getClass().getResource(
					"/de/solrotix/teldelin/resources/homeVisuPic.gif")).getImage();
			consoleFrame.setIconImage(icon);
			consoleFrame.setLocationRelativeTo(null);
		}
		consoleFrame.setVisible(true);
	}

	/**
	 * Lines end in "\n\r", so cutting the text up to the first "\n\r" plus 2 removes the oldest
	 * line; this repeats until at most _RXTXLines (default 25) lines remain.
	 */
	private void appendToConsole(String s) {
		if (consoleArea != null) {
			consoleArea.append(s + "\n\r");
			while (consoleArea.getLineCount() > settings.getPropertyInt(deviceName + "_RXTXLines", "25")) {
				s = consoleArea.getText();
				consoleArea.setText(s.substring(s.indexOf("\n\r") + 2));
			}
		}
	}

	/**
	 * Formats only when the console is visible or the device logger is at ALL or FINEST; any
	 * exception is swallowed.
	 */
	private void traceMessage(boolean inMsg, byte[] message) {
		try {
			SimpleDateFormat formatter = null;
			if ((consoleFrame != null && consoleFrame.isVisible())
					|| (deviceLogger != null && deviceLogger.getLevel().equals(
					Level.ALL))
					|| (deviceLogger != null && deviceLogger.getLevel().equals(
					Level.FINEST))) {
				formatter = new SimpleDateFormat("HH:mm:ss,SSS");
				formatter.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
				StringBuffer stringBuffer = new StringBuffer();
				if (inMsg) {
					stringBuffer.append(formatter.format(new Date()) + " - RX: ");
				} else {
					stringBuffer.append(formatter.format(new Date()) + " - TX: ");
				}
				for (byte aMessage : message) {
					// Example: (byte)0xFC gives "fffffffc", trimmed to "FC"; 5 gives "5", padded
					// to "05".
					String hex = Integer.toHexString(aMessage);
					if (hex.length() > 2) {
						hex = hex.substring(hex.length() - 2);
					}
					if (hex.length() < 2) {
						hex = "0" + hex;
					}
					hex = hex.toUpperCase();
					stringBuffer.append(hex + " ");
				}
				String s = stringBuffer.toString();
				if (consoleFrame != null && consoleFrame.isVisible() && consoleArea != null) {
					consoleArea.append(s + "\n\r");
					while (consoleArea.getLineCount() > settings.getPropertyInt(deviceName + "_RXTXLines", "25")) {
						String text = consoleArea.getText();
						if (text != null) {
							consoleArea.setText(text.substring(text.indexOf("\n\r") + 2));
						}
					}
				}
				if (deviceLogger.getLevel().equals(Level.ALL)
						|| deviceLogger.getLevel().equals(Level.FINEST)) {
					String rxTx = "OUT";
					if (inMsg) {
						rxTx = "IN ";
					}
					// Index 14 skips the 12-character time and " -", leaving " RX: ..." or " TX:
					// ...".
					deviceLogger.finest("Message " + rxTx + " : = " + s.substring(14));
				}
			}
		} catch (Exception ignored) {
		}
	}

	public String getName() {
		return deviceName;
	}

	public void addStateListener(StateListener l) {
		stateListeners.add(l);
	}

	public void removeStateListener(StateListener l) {
		stateListeners.remove(l);
	}

	/**
	 * The first word picks the action; an empty command returns true.
	 */
	public boolean commandPerformed(String command) {
		if (!command.equals("")) {
			boolean ret = true;
			// The two trailing spaces guarantee index 1 exists, and index 2 whenever index 1 is
			// filled: "ON 2" gives ["ON","2",""], so relay 0, and "ON" gives ["ON",""].
			String[] commandArray = (command + "  ").split("\\s* \\s*", -1);
			if (commandArray[0].equals("CONNECT")) {
				deviceLogger.fine("Command Performed: CONNECT");
				if (connect() <= 0) {
					ret = false;
				}
			} else if (commandArray[0].equals("DISCONNECT")) {
				deviceLogger.fine("Command Performed: DISCONNECT");
				disconnect();
			} else if (commandArray[0].equals("OPEN_CC")) {
				deviceLogger.fine("Command Performed: OPEN_CC");
				openCommunicationConsole(300, 480);
			} else if (commandArray[0].equals("ON")) {
				deviceLogger.fine("Command Performed: ON " + commandArray[1]);
				if (!connected) {
					ret = false;
				} else {
					int address;
					if (commandArray[1].equals("")) {
						ret = false;
					} else {
						address = Integer.parseInt(commandArray[1]);
						int relay;
						if (commandArray[2].equals("")) {
							relay = 0;
						} else {
							relay = Integer.parseInt(commandArray[2]);
						}
						// An empty relay becomes 0, which relayOn turns down.
						relayOn(address, relay);
					}
				}
			} else if (commandArray[0].equals("OFF")) {
				deviceLogger.fine("Command Performed: OFF " + commandArray[1]);
				if (!connected) {
					ret = false;
				} else {
					int address;
					if (commandArray[1].equals("")) {
						ret = false;
					} else {
						address = Integer.parseInt(commandArray[1]);
						int relay;
						if (commandArray[2].equals("")) {
							relay = 0;
						} else {
							relay = Integer.parseInt(commandArray[2]);
						}
						relayOff(address, relay);
					}
				}
			} else if (commandArray[0].equals("SET")) {
				deviceLogger.fine("Command Performed: SET " + commandArray[1]);
				if (!connected) {
					ret = false;
				} else {
					int address;
					if (commandArray[1].equals("")) {
						ret = false;
					} else {
						address = Integer.parseInt(commandArray[1]);
						int mask;
						if (commandArray[2].equals("")) {
							mask = 0;
						} else {
							mask = Integer.parseInt(commandArray[2]);
						}
						// The mask is decimal, e.g. "SET 1 255" switches every relay of board 1
						// on.
						setAllOutputs(address, mask);
					}
				}
			}
			// ret is false only when not connected, when the address is missing or when CONNECT
			// fails; unknown commands return true.
			return ret;
		}
		return true;
	}

	public DeviceCommandPanel getCommandPanel() {
		return new CommandPanel(this);
	}

	public DeviceStatePanel getStatePanel() {
		return new StatePanel(this);
	}

	/**
	 * The root node shows the instance panel, and four child pages hold connection, probe,
	 * auto-connect and console settings.
	 */
	public DefaultMutableTreeNode getSetupTree() {
		DefaultMutableTreeNode deviceNode = new DefaultMutableTreeNode(new SetupTreeItem(new InstancePanel(this, settings), getName()));
		deviceNode.add(new DefaultMutableTreeNode(new SetupTreeItem(new ConnectionPanel(this, settings), resourceBundle.getString("Setup.Connection.Title"))));
		deviceNode.add(new DefaultMutableTreeNode(new SetupTreeItem(new CheckConnectionPanel(this, settings), resourceBundle.getString("Setup.CheckConnection.Title"))));
		deviceNode.add(new DefaultMutableTreeNode(new SetupTreeItem(new AutoConnectPanel(this, settings), resourceBundle.getString("Setup.AutoConnect.Title"))));
		deviceNode.add(new DefaultMutableTreeNode(new SetupTreeItem(new ComConsolePanel(this, settings), resourceBundle.getString("Setup.ComConsole.Title"))));
		return deviceNode;
	}

	/**
	 * Interrupting a sleeping AutoConnectTask ends it before it calls connect.
	 */
	public void exit() {
		if (connected) {
			disconnect();
		}
		if (autoConnectTask != null && autoConnectTask.isAlive()) {
			autoConnectTask.interrupt();
		}
		stateListeners.clear();
	}



	/**
	 * Sends one message to every client; run() is called directly where ordering matters, and
	 * start() is used by clientTasksAllClose.
	 */
	class InformClientsTask extends Thread {
		private byte[] message;
		private boolean sendToBoard;

		public InformClientsTask(byte[] message, boolean sendMsg) {
			this.message = message;
			sendToBoard = false;
			this.setName(deviceName + ":informClients");
			deviceLogger.fine("function: informClients " + new String(message));
		}

		@Override
		public void run() {
			if (!master && sendToBoard) {
				if (connection != null) {
					if (!connection.send(message)) {
						vacant = true;
						disconnect();
						return;
					}
				}
				traceMessage(false, message);
			}
			if (clientTasks.size() <= 0) {
				return;
			}
			Iterator it;
			synchronized (clientTasks) {
				// The copy lets ClientTasks remove themselves while the message is being sent.
				it = new LinkedList(clientTasks).iterator();
			}
			try {
				while (it.hasNext()) {
					((ClientTask) it.next()).send(message);
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Called through run(), so listeners are notified on the caller's thread; a listener that
	 * throws is logged and the remaining listeners are still called.
	 */
	private class InformStateListenerTask extends Thread {
		private StateEvent stateEvent;

		public InformStateListenerTask(StateEvent se) {
			stateEvent = se;
			this.setName(deviceName + ":InformStateListener_" + se.getSource());
			deviceLogger.fine("function: informStateListener " + stateEvent.getSource());
		}

		@Override
		public void run() {
			Iterator it = stateListeners.iterator();
			try {
				while (it.hasNext()) {
					StateListener listener = (StateListener) it.next();
					try {
						listener.statePerformed(stateEvent);
					} catch (Exception e) {
						deviceLogger.fine("StateListener failed for " + stateEvent.getSource() + ": " + e);
					}
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Makes one connect attempt after its delay; repetition comes from connect and disconnect
	 * starting new tasks.
	 */
	private class AutoConnectTask extends Thread {
		private int delay;
		private RELAYS8 device;

		public AutoConnectTask(RELAYS8 device) {
			this.device = device;
			// Seconds to milliseconds: the default 3 gives 3000 ms.
			delay = device.settings.getPropertyInt(device.deviceName + "_AutoConnectRepeatTime", "3") * 1000;
			super.setName(device.deviceName + "AutoConnectTask");
		}

		/**
		 * Starts the attempt without waiting; the second argument is not read.
		 */
		public AutoConnectTask(RELAYS8 device, int testdelay) {
			this.device = device;
			delay = 0;
			super.setName(device.deviceName + "AutoConnectTask");
		}

		@Override
		public void run() {
			device.deviceLogger.fine("AutoConnectTask started delay= " + delay);
			try {
				Thread.sleep(delay);
				device.connect();
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * One thread per remote client: it reads 4-byte requests and hands each to a
	 * ClientCommandTask, while board messages reach the client through send.
	 */
	class ClientTask extends Thread {
		String clientName;
		private Socket socket;
		private TCPIP connection;
		private boolean running = false;
		/**
		 * True from receiving a request until its ClientCommandTask holds the line; send drops
		 * messages during that time.
		 */
		boolean busy = false;
		final RELAYS8 owner;

		public ClientTask(RELAYS8 owner, String clientName, Socket socket) {
			this.owner = owner;
			this.clientName = clientName;
			this.socket = socket;
			super.setName(owner.deviceName + "Client:" + this.clientName);
		}

		@Override
		public void run() {
			connection = new TCPIP(socket);
			connection.connect();
			if (!connection.isConnect()) {
				return;
			}
			int n = 0;
			owner.deviceLogger.fine("Client " + clientName + " connect to " + socket.getInetAddress().getHostAddress());
			if (!owner.addClientTask(this)) {
				owner.deviceLogger.fine("Client " + clientName + " Fehler: ClientTask not added to List");
			}
			byte[] trash;
			running = true;
			// Ends when the owner disconnects, on stopTask, on a failed send or when the link is
			// lost; the task then leaves the list and closes its socket link.
			while (owner.connected && running) {
				try {
					Thread.sleep(owner.settings.getPropertyInt(owner.deviceName + "_TaskSleepTime", "1"));
				} catch (InterruptedException ignored) {
				}
				if (connection != null && (n = connection.available()) > 3) {
					busy = true;
					trash = connection.receive(4);
					if (trash == null) {
						busy = false;
						continue;
					}
					owner.deviceLogger.finest("Client " + clientName + " received message: " + new String(trash));
					new ClientCommandTask(trash).start();
				} else if (connection != null && (n < 0 || !connection.isConnect())) {
					break;
				}
			}
			if (!owner.removeClientTask(this)) {
				owner.deviceLogger.fine("Client " + clientName + " Client not removed from List");
			}
			connection.disconnect();
		}

		/**
		 * A failed send ends this task's loop on its next pass.
		 */
		public synchronized void send(byte[] message) {
			if (busy) {
				return;
			}
			if (connection != null && connection.send(message)) {
				owner.deviceLogger.finest("Client " + clientName + " send message: " + new String(message));
			} else {
				running = false;
				owner.deviceLogger.finest("ERROR: Client " + clientName + " send message: " + new String(message));
			}
		}

		public final String getClientName() {
			return clientName;
		}

		public final void stopTask() {
			running = false;
		}

		/**
		 * Forwards one client request to the board while holding the line, then waits for the run
		 * thread to store the reply, which that thread also sends to every client.
		 */
		class ClientCommandTask extends Thread {
			private byte[] request;

			public ClientCommandTask(byte[] request) {
				this.request = request;
				super.setName(owner.deviceName + "ClientCommandTask:" + clientName + "-" + System.currentTimeMillis());
			}

			@Override
			public void run() {
				owner.deviceLogger.fine("ClientCommandTask started  ");
				owner.waitVacant();
				// Cleared before sending so the wait below sees only the new reply; busy ends here
				// so that reply can reach this client.
				owner.clearInBuffer();
				busy = false;
				if (owner.sendCommand(request)) {
					long startTime = System.currentTimeMillis();
					int routineTimeOut = owner.settings.getPropertyInt(owner.deviceName + "_TimeoutRepeats", "1000");

					// wait until the run thread has stored the board's reply
					while (owner.inBuffer[0] == (byte) 5
							&& System.currentTimeMillis() < startTime
							+ routineTimeOut) {
						Thread.yield();
					}

				}
				// The line is freed whether the send failed, the reply came or the wait timed out.
				owner.vacant = true;
			}
		}

	}

}
