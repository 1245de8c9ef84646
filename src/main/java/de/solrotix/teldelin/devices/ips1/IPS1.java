/*
 * Drives one networked relay device over TCP and mirrors its traffic to other workstations.
 * connect() links either straight to a port server on port 23 as master, which also runs the login
 * dialogue, or to another workstation's ServerTask as slave. It then starts run() on its own
 * thread. That loop polls the socket, sends status requests after quiet periods, passes every
 * message to connected clients through InformClientsTask and reports state changes as StateEvents.
 * The volatile vacant flag lets only one request/answer exchange run at a time between the loop
 * and relayOn/relayOff. disconnect() tears down clients, socket and server task and can start an
 * AutoConnectTask that calls connect() again after a delay.
 */
package de.solrotix.teldelin.devices.ips1;

import de.solrotix.teldelin.TeldeLinPanel;
import de.solrotix.teldelin.devices.ips1.panels.AutoConnectPanel;
import de.solrotix.teldelin.devices.ips1.panels.CheckConnectionPanel;
import de.solrotix.teldelin.devices.ips1.panels.ComConsolePanel;
import de.solrotix.teldelin.devices.ips1.panels.CommandPanel;
import de.solrotix.teldelin.devices.ips1.panels.ConnectionPanel;
import de.solrotix.teldelin.devices.ips1.panels.InstancePanel;
import de.solrotix.teldelin.devices.ips1.panels.StatePanel;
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
 * Runnable supplies the receive loop that connect() starts on a thread named after the instance.
 * ServerOwner lets a ServerTask hand over accepted sockets and register ClientTasks.
 */
public class IPS1 implements TeldeLinDevice, ServerOwner, ActionListener, Runnable {
	
	static {
		// Runs once when the class loads; the returned logger is not kept.
		Logger.getLogger("homeVisu");
	}

	/**
	 * Empty for the primary instance. It prefixes every settings key this instance reads and names
	 * its logger and threads.
	 */
	String name = "";
	Logger logger = null;
	Settings settings;
	private ResourceBundle bundle;
	/**
	 * True while no request/answer exchange is in progress. It is volatile because the run thread,
	 * the command methods and InformClientsTask all read and write it.
	 */
	volatile boolean vacant = true;
	/**
	 * Set only for a direct port-server link without the _Slave setting. It decides whether
	 * login() runs, how long run() waits before a status check, and whether InformClientsTask
	 * writes to the device.
	 */
	boolean master = false;
	boolean connected = false;
	/**
	 * Set when the remote side announces a close, so that clientTasksAllClose does not send the
	 * close notice back to the clients.
	 */
	private boolean closedByRemote = false;
	CommInterface comm = null;
	/**
	 * Latest message read by run(). clearInMessage fills it with 5 as a "no answer yet" marker,
	 * which waitAnswer polls for.
	 */
	private byte[] inMessage = new byte[4];
	/**
	 * Last successful status answer from checkConnection. It is replayed to clients when a
	 * periodic check succeeds.
	 */
	private byte[] lastFeedback = new byte[4];
	private JTextArea consoleArea;
	private JFrame consoleFrame = null;
	private JButton clearButton;
	/**
	 * Plain LinkedList, so listener changes are not synchronised.
	 */
	LinkedList stateListeners;
	/**
	 * Synchronised, because ClientTask threads add and remove themselves while other threads
	 * iterate over snapshots.
	 */
	List clientTasks;
	private ServerTask serverTask;
	private AutoConnectTask autoConnectTask;
	private Thread runThread;

	/**
	 * Creates the primary instance with an empty name. initialize() then creates any further
	 * instances listed in settings.
	 */
	public IPS1(Settings settings) {
		this.settings = settings;
		initialize();
	}

	/**
	 * Creates a named instance whose name prefixes all of its settings keys.
	 */
	public IPS1(Settings settings, String name) {
		this.settings = settings;
		this.name = name;
		initialize();
	}

	/**
	 * Stores FALSE under this instance's _AutoConnect key before anything reads it. Later reads
	 * see FALSE unless something sets the key again.
	 */
	private void initialize() {
		this.settings.setPropertyQuiet(this.name + "_AutoConnect", "FALSE");
		// Only the primary instance spawns sub-instances. Named instances skip this block, so
		// creating them does not recurse.
		if (this.name.equals("")) {
			String instances;
			// "NULL" serves as the absent-key marker here and for multiUsers in connect().
			if (!(instances = this.settings.getProperty(this.name + "_Instances", "NULL")).equals("NULL")) {
				String[] instanceNames;
				// Each element becomes a new named IPS1 added to the component held by settings.
				// That component must be a TeldeLinPanel, or the cast throws.
				int length = (instanceNames = instances.split("")).length;
				for (int i = 0; i < length; i++) {
					String instance = instanceNames[i];
					((TeldeLinPanel) this.settings.getComponent()).addDevice(new IPS1(this.settings, instance));
				}
			}
		}
		// The path is relative to the working directory and uses the global language setting.
		String languageFile = "devices/IPS1_" + this.settings.getProperty("language") + ".lng";
		// Loads the bundled default texts first, then overlays the language file, so keys found in
		// the file replace the defaults and missing keys fall back.
		try {
			Properties defaultLang;
			(defaultLang = new Properties()).load(this.getClass()
					.getResource("" + "".toLowerCase() + "/default.lng").openConnection().getInputStream());
			FileInputStream fs = new FileInputStream(languageFile);
			defaultLang.load(fs);
			fs.close();
			// The merged Properties are written out and read back because PropertyResourceBundle
			// is built from a stream.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			defaultLang.store(os, "");
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
			this.bundle = new PropertyResourceBundle(is);
		} catch (Exception e) {
			// Reached when any step above fails, such as a missing language file; the bundle then
			// holds only the defaults. If this also fails, bundle stays null.
			try {
				this.bundle = new PropertyResourceBundle(this.getClass()
						.getResource("" + "".toLowerCase() + "/default.lng").openConnection().getInputStream());
			} catch (Exception exc) {
			}
		}
		this.stateListeners = new LinkedList();
		this.clientTasks = Collections.synchronizedList(new LinkedList());
		// Created here rather than with the console window so that appendLog can collect messages
		// before the window is ever opened.
		this.consoleArea = new JTextArea(15, 20);
		this.consoleArea.setEditable(false);
		this.logger = Logger.getLogger(this.name);
		String level;
		// With the default OFF, no file handler is added. Otherwise a rotating FileHandler appends
		// to logs/<name>_%g.log, where %g is the generation, keeping LogFiles files (default 5).
		if (!(level = this.settings.getProperty(this.name + "_LogLevel", "OFF")).equals("OFF")) {
			TeldeLinFormatter formatter = new TeldeLinFormatter();
			try {
				FileHandler loggerHandler;
				(loggerHandler = new FileHandler("logs/" + this.name + "_%g.log",
						this.settings.getPropertyInt("LogSize", ""),
						this.settings.getPropertyInt("LogFiles", "5"), true)).setFormatter(formatter);
				this.logger.addHandler(loggerHandler);
				// Unknown level names switch the logger off even though the file handler was
				// added.
				if (level.equals("ALL")) {
					this.logger.setLevel(Level.ALL);
				} else if (level.equals("INFO")) {
					this.logger.setLevel(Level.INFO);
				} else if (level.equals("WARNING")) {
					this.logger.setLevel(Level.WARNING);
				} else if (level.equals("CONFIG")) {
					this.logger.setLevel(Level.CONFIG);
				} else if (level.equals("FINE")) {
					this.logger.setLevel(Level.FINE);
				} else if (level.equals("FINER")) {
					this.logger.setLevel(Level.FINER);
				} else if (level.equals("FINEST")) {
					this.logger.setLevel(Level.FINEST);
				} else {
					this.logger.setLevel(Level.OFF);
				}
			} catch (IOException io) {
				this.logger.info("Error: while creating Log-File");
			}
			this.logger.fine(" ");
			this.logger.fine("homeVisu started");
		} else {
			this.logger.setLevel(Level.OFF);
		}
	}

	/**
	 * Runs while comm is set and connected is true; disconnect() ends it by nulling comm.
	 * inControl counts loop passes until the next status check. Each pass sleeps at least
	 * _TaskSleepTime ms (default 1), so the online value 30*1000 = 30000 passes means at least 30
	 * s of silence. Received data resets the count, so checks only happen when the line is quiet.
	 */
	@Override
	public void run() {
		byte[] inBuffer = null;
		int i = 0;
		int inControl = 0;
		// Read once per loop run. When set, a failed check keeps the loop alive and retries after
		// the offline interval instead of disconnecting.
		boolean reset = this.settings.getPropertyBoolean(this.name + "_AutoConnect", false);
		while (this.comm != null && this.connected) {
			try {
				Thread.sleep(this.settings.getPropertyInt(this.name + "_TaskSleepTime", "1"));
			} catch (InterruptedException var10) {
			}
			// The decrement is skipped while a command owns the line, so a check never interleaves
			// with a relay exchange. connect() leaves vacant true and inControl starts at 0, so
			// the first free pass checks at once (0 becomes -1).
			if (this.vacant && --inControl <= 0) {
				// Success yields 1 for a moment; the success branch then replaces it with the full
				// online interval.
				inControl = this.checkConnection() ? 1 : 0;
				if (inControl != 0) {
					this.connected = true;
					this.notifyStateChanged();
					// run() is called directly, so clients are informed on this thread before the
					// loop continues.
					new InformClientsTask(this, this.lastFeedback, false).run();
					inControl = this.settings.getPropertyInt(this.name + "_CheckConnectOnlineTime", "30") * 1000;
					// Restarts the server task in multi-user mode if an earlier failed check
					// closed it.
					if (this.settings.getPropertyBoolean("multiUserMode")
							&& (this.serverTask == null || !this.serverTask.isRunning())) {
						this.serverTask = new ServerTask(this,
								this.settings.getPropertyInt(this.name + "_IP-Port", "7001"));
						this.serverTask.start();
						this.appendLog(this.bundle.getString("Message.ServerTask_Started"));
						this.logger.fine("Running: Server-Task started");
					}
				} else {
					this.appendLog(this.bundle.getString("Message.IPS1_OFF_ERROR"));
					this.logger.fine("Running: IPS1 not connected or communication problems");
					this.connected = false;
					this.notifyStateChanged();
					if (reset) {
						// Default 10 gives 10000 passes before the next retry.
						inControl = this.settings.getPropertyInt(this.name + "_CheckConnectOfflineTime", "10") * 1000;
						// Cleared so that clientTasksAllClose sends the close notice to clients
						// for this local failure.
						this.closedByRemote = false;
						if (this.serverTask != null && this.serverTask.isRunning()) {
							this.serverTask.close();
							this.appendLog(this.bundle.getString("Message.ServerTask_Closed"));
							this.logger.fine("Running: Server-Task closed");
						}
						if (this.clientTasks.size() > 0) {
							this.clientTasksAllClose();
						}
					} else {
						// disconnect() nulls comm, which ends this loop.
						this.disconnect();
					}
				}
			}
			// Messages are read only once at least 3 bytes are waiting. i keeps the count for the
			// else branch, where a negative value signals a link error.
			if (this.comm != null && (i = this.comm.available()) >= 3) {
				inBuffer = this.comm.receive(i);
				// A slave waits twice as long before checking: default 30 gives 30000 passes as
				// master and 60000 as slave.
				if (this.master) {
					inControl = this.settings.getPropertyInt(this.name + "_CheckConnectOnlineTime", "30") * 1000;
				} else {
					inControl = this.settings.getPropertyInt(this.name + "_CheckConnectOnlineTime", "30") * 2000;
				}
				if (inBuffer != null) {
					this.logMessage(true, inBuffer);
					// A fresh array replaces the one clearInMessage filled with 5, so a waiting
					// waitAnswer sees a first byte other than the marker.
					this.inMessage = new byte[inBuffer.length];
					for (int j = 0; j < inBuffer.length; j++) {
						this.inMessage[j] = inBuffer[j];
					}
					new InformClientsTask(this, inBuffer, false).run();
					// Matches answers to the three requests this class sends (65, 69 and 83, each
					// followed by 13). A second byte above 0 is reported as state on.
					if (this.inMessage[2] == 13
							&& (this.inMessage[0] == 65 || this.inMessage[0] == 69 || this.inMessage[0] == 83)) {
						boolean status = false;
						if (this.inMessage[1] > 0) {
							status = true;
						}
						StateEvent statusEvent;
						(statusEvent = new StateEvent(this, "")).setState(status);
						new InformStateListenerTask(this, statusEvent).run();
					}
					// "exiu" announces that the remote side closes the connection
					if (inBuffer[0] == 101 && inBuffer[1] == 120 && inBuffer[2] == 105 && inBuffer[3] == 117) {
						// vacant is released so that nothing waits on the line being closed.
						// closedByRemote keeps the close notice from being echoed to clients.
						this.closedByRemote = true;
						this.vacant = true;
						this.disconnect();
					}
				} else {
					this.appendLog(this.bundle.getString("Message.IPS1_Not_Response"));
					this.logger.fine("Running: IPS1 not response!");
				}
			} else if (this.comm != null && (i < 0 || !this.comm.isConnect())) {
				this.disconnect();
			}
		}
	}

	/**
	 * Delivers a CONNECT event carrying the current connected value to listeners on the calling
	 * thread.
	 */
	private void notifyStateChanged() {
		StateEvent connectEvent;
		(connectEvent = new StateEvent(this, "CONNECT")).setState(this.connected);
		new InformStateListenerTask(this, connectEvent).run();
	}

	/**
	 * Returns true without any exchange when the line is busy, so an ongoing command counts as
	 * proof of life. Otherwise it claims the line, sends 83 and then 13, and expects an answer
	 * starting with 83.
	 */
	private boolean checkConnection() {
		this.logger.fine("function: checkConnection");
		boolean result = true;
		if (this.vacant) {
			this.vacant = false;
			this.clearInMessage();
			byte[] getrc = new byte[] { 83 };
			byte[] end = new byte[] { 13 };
			// A failed send makes sendCommand call disconnect(), which resets vacant, so this
			// branch need not release it.
			if (!this.sendCommand(getrc)) {
				result = false;
			} else if (!this.sendCommand(end)) {
				result = false;
			} else {
				byte[] inMsg;
				// receiveAnswer waits for at least 2 bytes and then asks for 3.
				if ((inMsg = this.receiveAnswer(3)) != null && inMsg[0] == 83) {
					boolean status = false;
					if (inMsg[1] > 0) {
						status = true;
					}
					StateEvent statusEvent;
					(statusEvent = new StateEvent(this, "")).setState(status);
					new InformStateListenerTask(this, statusEvent).run();
					this.logger.fine("function: checkConnection - finished true");
					this.lastFeedback = inMsg;
					result = true;
					this.vacant = true;
				} else {
					this.logger.fine("function: checkConnection - wrong feedback");
					result = false;
					this.vacant = true;
				}
			}
		}
		return result;
	}

	public final ResourceBundle getResourceBundle() {
		return this.bundle;
	}

	/**
	 * Starts a ClientTask thread for the socket, named after the peer's host name. It is not added
	 * to clientTasks here.
	 */
	public void newClientTask(Socket data) {
		this.logger.fine("function: newClientTask - " + data.toString());
		new ClientTask(this, data.getInetAddress().getHostName(), data).start();
	}

	/**
	 * The argument must be a ClientTask, or the cast throws ClassCastException.
	 */
	public final boolean addClientTask(Object data) {
		this.logger.fine("IPS1 ClientTask addeed to List " + ((ClientTask) data).getClientName());
		return this.clientTasks.add((ClientTask) data);
	}

	public final boolean removeClientTask(Object data) {
		this.logger.fine("IPS1 ClientTask removed from List " + ((ClientTask) data).getClientName());
		return this.clientTasks.remove((ClientTask) data);
	}

	/**
	 * Notifies clients on a separate thread and spins with yield until that thread ends, so the
	 * notice goes out before the tasks are stopped. Tasks are stopped from a snapshot array, so
	 * tasks that remove themselves do not disturb the iteration.
	 */
	public void clientTasksAllClose() {
		this.logger.fine("function: clientTasksAllClose");
		Thread closeTask = null;
		if (!this.closedByRemote) {
			// "exiu" tells the clients that the connection is closed
			byte[] send;
			(send = new byte[4])[0] = 101;
			send[1] = 120;
			send[2] = 105;
			send[3] = 117;
			closeTask = new InformClientsTask(this, send, false);
			closeTask.start();
		}
		// Reset so that the next close notifies clients again.
		this.closedByRemote = false;
		while (closeTask != null && closeTask.isAlive()) {
			Thread.yield();
		}
		Iterator it = Arrays.asList(this.clientTasks.toArray()).iterator();
		try {
			while (it.hasNext()) {
				((ClientTask) it.next()).stopTask();
			}
		} catch (Exception var3) {
		}
	}

	/**
	 * Returns 1 when already connected or when the connection succeeds, and 0 otherwise. It tries
	 * the port server at _IP-Address first. If that fails, in multi-user mode it tries each listed
	 * workstation on _IP-Port (default 7001) until one answers.
	 */
	public final synchronized int connect() {
		if (this.connected) {
			return 1;
		}
		InetAddress ip = null;
		boolean autoConnect = this.settings.getPropertyBoolean(this.name + "_AutoConnect", false);
		boolean multiUser = this.settings.getPropertyBoolean("multiUserMode");
		this.logger.fine("Connect: Started");
		try {
			ip = InetAddress.getByName(this.settings.getProperty(this.name + "_IP-Address", ""));
		} catch (UnknownHostException var8) {
			ip = null;
			this.appendLog(this.bundle.getString("Message.PortServer_Not_Exist"));
			this.logger.fine("Connect: Port-Server do not exist");
		}
		// An existing comm is kept and not replaced.
		if (ip != null && this.comm == null) {
			this.comm = new TCPIP(ip, 23);
			this.comm.connect();
			// With _Slave set, even a direct port-server link skips login.
			if (this.settings.getPropertyBoolean(this.name + "_Slave", false)) {
				this.master = false;
			} else {
				this.master = true;
			}
			if (!this.comm.isConnect()) {
				this.appendLog(this.bundle.getString("Message.PortServer_Not_Response"));
				this.logger.fine("Connect: Port-Server not response");
				// Clearing ip makes the workstation fallback below run.
				ip = null;
				this.comm = null;
				this.master = false;
			} else {
				this.appendLog(this.bundle.getString("Message.PortServer_Connected"));
				this.logger.fine("Connect: to Port-Server");
			}
		}
		if (ip == null) {
			String users = this.settings.getProperty("multiUsers", "NULL");
			if (multiUser && !users.equals("NULL")) {
				String localHost = "";
				try {
					localHost = InetAddress.getLocalHost().getHostName().toUpperCase();
				} catch (Exception e) {
				}
				String[] user;
				int length = (user = users.split("")).length;
				for (int i = 0; i < length; i++) {
					String us = user[i];
					// the own computer is skipped
					if (!localHost.equals(us.toUpperCase())) {
						try {
							ip = InetAddress.getByName(us);
						} catch (UnknownHostException e) {
							ip = null;
							this.appendLog((new MessageFormat(this.bundle.getString("Message.User_Not_Exist")))
									.format(new Object[] { us }));
							this.logger.fine("Connect: " + us + " do not exist");
						}
						// A failed name lookup leaves ip null, so this host is skipped and the
						// loop moves to the next one.
						if (ip != null && this.comm == null) {
							this.comm = new TCPIP(ip, this.settings.getPropertyInt(this.name + "_IP-Port", "7001"));
							this.comm.connect();
							// Links through another workstation are always slave, so no login is
							// attempted.
							this.master = false;
							if (this.comm.isConnect()) {
								Object[] connectedArgs = new Object[] { us, ip.getHostAddress(),
										((TCPIP) this.comm).getPort() };
								this.appendLog((new MessageFormat(this.bundle.getString("Message.User_Connected")))
										.format(connectedArgs));
								this.logger.fine("Connect: to " + us + " " + ip.getHostAddress() + " Port:"
										+ ((TCPIP) this.comm).getPort());
								// The first workstation that answers wins, and the rest are not
								// tried.
								break;
							}
							this.appendLog((new MessageFormat(this.bundle.getString("Message.User_Not_Response")))
									.format(new Object[] { us }));
							this.logger.fine("Connect: " + us + " not response");
							this.comm = null;
						}
					}
				}
			}
		}
		// Nothing answered: listeners get CONNECT false and, if auto-connect is set, a retry is
		// scheduled.
		if (this.comm == null) {
			this.appendLog(this.bundle.getString("Message.Not_Connected"));
			this.logger.fine("Connect: Not Connected");
			this.connected = false;
			this.notifyStateChanged();
			if (autoConnect) {
				this.autoConnectTask = new AutoConnectTask(this);
				this.appendLog(this.bundle.getString("Message.AutoConnectTask_Started"));
				this.logger.fine("Connect: AutoConnect started");
				this.autoConnectTask.start();
			}
			return 0;
		} else {
			// Set before login because readResponse only reads while connected is true.
			this.connected = true;
			if (this.master && !this.login()) {
				this.appendLog(this.bundle.getString("Message.IPS1_OFF_ERROR"));
				this.logger.fine("Connect: IPS1  login error");
				this.comm.disconnect();
				this.comm = null;
				this.connected = false;
				if (autoConnect) {
					this.autoConnectTask = new AutoConnectTask(this);
					this.appendLog(this.bundle.getString("Message.AutoConnectTask_Started"));
					this.logger.fine("Connect: AutoConnect started");
					this.autoConnectTask.start();
				}
				return 0;
			} else {
				this.appendLog(this.bundle.getString("Message.Connected"));
				this.logger.fine("Connect: IPS1 connected");
				// vacant stays false while the run thread starts, so its first passes do not start
				// a check until connect() releases the line below.
				if (this.connected) {
					this.vacant = false;
					this.runThread = new Thread(this, this.name + "_running");
					this.runThread.start();
					this.appendLog(this.bundle.getString("Message.RunThread_Started"));
					this.logger.fine("Connect: Run-Thread started");
				}
				if (this.connected && multiUser) {
					this.serverTask = new ServerTask(this, this.settings.getPropertyInt(this.name + "_IP-Port", "7001"));
					this.serverTask.start();
					this.appendLog(this.bundle.getString("Message.ServerTask_Started"));
					this.logger.fine("Connect: Server-Task started");
				}
				this.notifyStateChanged();
				// Releases the line. The run thread's inControl is already 0, so its first status
				// check follows almost at once.
				this.vacant = true;
				this.logger.fine("Connect: finish connect 1");
				return 1;
			}
		}
	}

	/**
	 * Informs and stops clients before dropping the socket, then nulls comm, which ends the run
	 * loop. A retry task is started only if none is alive, so repeated disconnects do not stack
	 * retry threads.
	 */
	public final synchronized void disconnect() {
		this.logger.fine("Disconnect: Started");
		if (this.clientTasks.size() > 0) {
			this.clientTasksAllClose();
		}
		if (this.comm != null) {
			this.comm.disconnect();
		}
		this.comm = null;
		this.connected = false;
		this.vacant = true;
		this.notifyStateChanged();
		if (this.serverTask != null && this.serverTask.isRunning()) {
			this.serverTask.close();
		}
		boolean autoConnect = this.settings.getPropertyBoolean(this.name + "_AutoConnect", false);
		if (autoConnect && (this.autoConnectTask == null || !this.autoConnectTask.isAlive())) {
			this.autoConnectTask = new AutoConnectTask(this);
			this.autoConnectTask.start();
			this.appendLog(this.bundle.getString("Message.AutoConnectTask_Started"));
			this.logger.fine("Disconnect: AutoConnect started");
		}
		this.appendLog(this.bundle.getString("Message.Disconnected"));
		this.logger.fine("Disconnect: Disconnected");
	}

	public boolean isConnect() {
		return this.connected;
	}

	/**
	 * Starts the first connection attempt at once; the second AutoConnectTask constructor ignores
	 * its delay argument.
	 */
	public void finishedInit() {
		boolean autoConnect;
		if (autoConnect = this.settings.getPropertyBoolean(this.name + "_AutoConnect", false)) {
			this.autoConnectTask = new AutoConnectTask(this, 0);
			this.autoConnectTask.start();
		}
	}

	/**
	 * Returns false when there is no link. A failed send also calls disconnect(), which may
	 * schedule an auto-connect. Only successful sends are logged.
	 */
	boolean sendCommand(byte[] command) {
		this.logger.fine("function: sendCommand");
		if (this.comm == null) {
			this.logger.fine("function: sendCommand - Return FALSE - gtp == null !!!");
			return false;
		} else {
			if (!this.comm.send(command)) {
				this.logger.warning("function: sendCommand - Return FALSE - ERROR Send");
				this.disconnect();
				return false;
			} else {
				this.logMessage(false, command);
				return true;
			}
		}
	}

	/**
	 * Drains bytes until nothing is waiting after a 10 ms pause, so it may return an empty string.
	 * Bytes are decoded with the platform default charset.
	 */
	private String readResponse() {
		int available = 0;
		byte[] inMsg = null;
		StringBuffer response = new StringBuffer();
		while (this.comm != null && this.connected && (available = this.comm.available()) > 0) {
			if ((inMsg = this.comm.receive(available)) != null) {
				response.append(new String(inMsg));
				this.logMessage(true, inMsg);
			}
			try {
				Thread.currentThread();
				Thread.sleep(10L);
			} catch (InterruptedException var6) {
			}
		}
		return response.toString();
	}

	/**
	 * Spins until at least 2 bytes are waiting, then reads length bytes. _TimeoutRepeats (default
	 * 1000) is used as a limit in milliseconds, so the default gives up after about one second
	 * with null.
	 */
	private byte[] receiveAnswer(int length) {
		this.logger.fine("function: receiveAnswer[]");
		if (this.comm == null) {
			this.logger.fine("function: receiveAnswer[] - Return NULL - gtp==null!!!");
			return null;
		} else {
			byte[] inMsg = null;
			int timeOutRepeat = this.settings.getPropertyInt(this.name + "_TimeoutRepeats", "1000");
			long startTime = System.currentTimeMillis();
			while (this.comm.available() < 2) {
				Thread.yield();
				// Catches another thread clearing comm during the wait; the line is released and
				// the link torn down.
				if (this.comm == null) {
					this.logger.fine("function: receiveAnswer[] - Return NULL - gtp==null || i<0 !!!");
					this.vacant = true;
					this.disconnect();
					return null;
				}
				if (System.currentTimeMillis() > startTime + (long) timeOutRepeat) {
					this.logger.finest("function: receiveAnswer[] - Return NULL - timeout !!!");
					return null;
				}
			}
			if ((inMsg = this.comm.receive(length)) == null) {
				this.logger.fine("function: receiveAnswer[] - Return NULL - in=null !!!");
				return null;
			} else {
				this.logMessage(true, inMsg);
				return inMsg;
			}
		}
	}

	/**
	 * True once the run thread has replaced inMessage with a real answer, meaning its first byte
	 * is no longer the 5 marker. False after _TimeoutRepeats ms; the setting is re-read on every
	 * pass.
	 */
	final boolean waitAnswer() {
		this.logger.fine("function: waitAnswer");
		long startTime = System.currentTimeMillis();
		while (this.inMessage[0] == 5) {
			if (System.currentTimeMillis() > startTime
					+ this.settings.getPropertyInt(this.name + "_TimeoutRepeats", "1000")) {
				return false;
			}
			Thread.yield();
		}
		return true;
	}

	/**
	 * Must run before a command is sent, or waitAnswer could accept the previous answer.
	 */
	final void clearInMessage() {
		this.logger.fine("function: clearInMessage");
		Arrays.fill(this.inMessage, (byte) 5);
	}

	/**
	 * wait(1) releases this monitor while polling, so other synchronized methods can run. The run
	 * thread's checkConnection is not synchronized and can release vacant. On return the caller
	 * owns the line and must set vacant back to true.
	 */
	final synchronized void waitVacant() {
		this.logger.fine("function: waitVacant");
		while (!this.vacant) {
			try {
				this.wait(1L);
			} catch (InterruptedException e) {
			}
		}
		this.vacant = false;
	}

	/**
	 * Master-only telnet-style dialogue, with each wait bounded at 10 s from the previous step. It
	 * sends two empty writes and waits for "Username:". It then sends the name one character at a
	 * time, waiting for each echo (for "ab": send a, wait for a, send b, wait for b), and ends
	 * with 13.
	 */
	private synchronized boolean login() {
		this.logger.fine("function: login");
		boolean init = true;
		String name;
		if (!(name = this.settings.getProperty(this.name + "_LoginName", "")).equals("")) {
			// Stored name and password are decoded with Utility.hexDecoding only when they are not
			// empty.
			name = new String(Utility.hexDecoding(name));
		}
		String password;
		if (!(password = this.settings.getProperty(this.name + "_Password", "")).equals("")) {
			password = new String(Utility.hexDecoding(password));
		}
		byte[] end = new byte[] { 13 };
		if (!this.sendCommand(new byte[0])) {
			return false;
		} else {
			Thread.yield();
			if (!this.sendCommand(new byte[0])) {
				return false;
			} else {
				long start = System.currentTimeMillis();
				String response;
				while (!(response = this.readResponse()).contains("Username:")) {
					if (System.currentTimeMillis() > start + 10000L) {
						return false;
					}
					Thread.yield();
				}
				byte[] send = new byte[1];
				for (int i = 0; i < name.length(); ++i) {
					// The char is cast to byte, so only its low 8 bits are sent.
					send[0] = (byte) name.charAt(i);
					if (!this.sendCommand(send)) {
						init = false;
						break;
					}
					start = System.currentTimeMillis();
					while (!(response = this.readResponse()).contains(new String(send))) {
						if (System.currentTimeMillis() > start + 10000L) {
							return false;
						}
						Thread.yield();
					}
				}
				if (!init) {
					return false;
				} else if (!this.sendCommand(end)) {
					return false;
				} else {
					start = System.currentTimeMillis();
					while (!(response = this.readResponse()).contains("Password:")) {
						Thread.yield();
						if (System.currentTimeMillis() > start + 10000L) {
							return false;
						}
					}
					// Password characters go out 5 ms apart without waiting for an echo.
					for (int i = 0; i < password.length(); ++i) {
						send[0] = (byte) password.charAt(i);
						if (!this.sendCommand(send)) {
							init = false;
							break;
						}
						try {
							Thread.sleep(5L);
						} catch (InterruptedException var8) {
						}
					}
					if (!init) {
						return false;
					} else if (!this.sendCommand(end)) {
						return false;
					} else {
						try {
							// Gives the device 100 ms to answer before the final read decides the
							// result from the "Login incorrect" text.
							Thread.sleep(100L);
						} catch (InterruptedException var7) {
						}
						if ((response = this.readResponse()).contains("") && !response.contains("Login incorrect")) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		}
	}

	/**
	 * Claims the line, clears inMessage, sends 69 then 13, and waits for the run thread to store
	 * the answer. Success needs an answer starting 69 with second byte 1. If a send fails,
	 * sendCommand's disconnect() releases vacant.
	 */
	private synchronized boolean relayOn() {
		this.logger.fine("function: relayOn ");
		this.waitVacant();
		this.clearInMessage();
		byte[] on = new byte[] { 69 };
		byte[] enter = new byte[] { 13 };
		if (!this.sendCommand(on)) {
			return false;
		} else if (!this.sendCommand(enter)) {
			return false;
		} else if (this.waitAnswer() && this.inMessage[0] == 69 && this.inMessage[1] == 1) {
			this.logger.fine("function: relayOn - finished true");
			this.vacant = true;
			return true;
		} else {
			this.logger.fine("function: relayOn - wrong feedback");
			this.vacant = true;
			return false;
		}
	}

	/**
	 * Same exchange as relayOn with request 65, where a matching answer has second byte 0. The log
	 * line records whether the feedback matched.
	 */
	private synchronized boolean relayOff() {
		this.logger.fine("function: relayOff ");
		this.waitVacant();
		this.clearInMessage();
		byte[] off = new byte[] { 65 };
		byte[] enter = new byte[] { 13 };
		if (!this.sendCommand(off)) {
			return false;
		} else if (!this.sendCommand(enter)) {
			return false;
		} else if (this.waitAnswer() && this.inMessage[0] == 65 && this.inMessage[1] == 0) {
			this.logger.fine("function: relayOff - finished true");
			this.vacant = true;
			return true;
		} else {
			this.logger.fine("function: relayOff - wrong feedback");
			this.vacant = true;
			return true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object source;
		if ((source = event.getSource()) == this.clearButton) {
			this.consoleArea.setText("");
		}

	}

	/**
	 * The frame is built once and reused on later calls; each call only makes it visible. The
	 * shared consoleArea keeps earlier text.
	 */
	public final synchronized void openCommunicationConsole(int width, int height) {
		this.logger.fine("function: openCommunicationConsole");
		if (this.consoleFrame == null) {
			Object[] args = new Object[] { this.name };
			MessageFormat title = new MessageFormat(this.bundle.getString("RXTXMonitor.Title"));
			this.consoleFrame = new JFrame(title.format(args));
			JPanel consolePanel;
			(consolePanel = new JPanel()).setLayout(new BorderLayout());
			consolePanel.add(new JScrollPane(this.consoleArea), "Center");
			this.clearButton = new JButton(this.bundle.getString("RXTXMonitor.Button.Clear"));
			this.clearButton.addActionListener(this);
			consolePanel.add(this.clearButton, "South");
			this.consoleFrame.add(consolePanel);
			this.consoleFrame.setSize(300, 550);
			Image iconImage = (new ImageIcon(this.getClass()
					.getResource("/de/solrotix/teldelin/resources/homeVisuPic.gif"))).getImage();
			this.consoleFrame.setIconImage(iconImage);
			this.consoleFrame.setLocationRelativeTo(null);
		}
		this.consoleFrame.setVisible(true);
	}

	/**
	 * Lines are separated by "\n\r". The oldest text up to the first separator is cut away until
	 * the line count fits the configured limit (default 25).
	 */
	private void appendLog(String message) {
		if (this.consoleArea != null) {
			this.consoleArea.append(message + "\n\r");
			while (this.consoleArea.getLineCount() > this.settings.getPropertyInt(this.name + "", "25")) {
				String text;
				text = this.consoleArea.getText();
				this.consoleArea.setText(text.substring(text.indexOf("\n\r") + 2));
			}
		}

	}

	/**
	 * Does work only when the console is visible or the logger level is ALL or FINEST. Each byte
	 * is shown as two upper-case hex digits, followed by the raw bytes as text. Any exception is
	 * swallowed, so logging never disturbs communication.
	 */
	void logMessage(boolean isIn, byte[] msg) {
		try {
			if (this.consoleFrame != null && this.consoleFrame.isVisible() || this.logger != null
					&& (this.logger.getLevel().equals(Level.ALL)
							|| this.logger.getLevel().equals(Level.FINEST))) {
				SimpleDateFormat dateFormat;
				(dateFormat = new SimpleDateFormat("")).setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
				StringBuffer textBuffer = new StringBuffer();
				if (isIn) {
					textBuffer.append(dateFormat.format(new Date()) + "");
				} else {
					textBuffer.append(dateFormat.format(new Date()) + "");
				}
				for (int i = 0; i < msg.length; ++i) {
					String hex;
					// Negative bytes widen to eight hex digits, so -1 gives "ffffffff" and is cut
					// to "ff". Small values are padded, so 10 gives "a", then "0a", then "0A".
					if ((hex = Integer.toHexString(msg[i])).length() > 2) {
						hex = hex.substring(hex.length() - 2);
					}
					if (hex.length() < 2) {
						hex = "0" + hex;
					}
					hex = hex.toUpperCase();
					textBuffer.append(hex + " ");
				}
				textBuffer.append(new String(msg));
				String text = textBuffer.toString();
				if (this.consoleFrame != null && this.consoleFrame.isVisible() && this.consoleArea != null) {
					this.consoleArea.append(text + "\n\r");
					while (this.consoleArea.getLineCount() > this.settings
							.getPropertyInt(this.name + "", "25")) {
						String delText;
						if ((delText = this.consoleArea.getText()) != null) {
							this.consoleArea.setText(delText.substring(delText.indexOf("\n\r") + 2));
						}
					}
				}
				if (this.logger.getLevel().equals(Level.ALL) || this.logger.getLevel().equals(Level.FINEST)) {
					String suffix = "OUT";
					if (isIn) {
						suffix = "";
					}
					// The first 14 characters of the line are dropped before writing to the log.
					this.logger.finest("Message " + suffix + " : = " + text.substring(14));
				}
			}
		} catch (Exception var8) {
		}

	}

	public String getName() {
		return this.name;
	}

	public void addStateListener(StateListener sl) {
		this.stateListeners.add(sl);
	}

	public void removeStateListener(StateListener sl) {
		this.stateListeners.remove(sl);
	}

	/**
	 * Acts on the first token of the command. It returns false only when CONNECT fails or a relay
	 * command arrives while disconnected. The results of relayOn and relayOff do not reach the
	 * caller, and unrecognised or empty commands return true.
	 */
	public boolean commandPerformed(String command) {
		if (!command.equals("")) {
			String[] parts;
			if ((parts = command.split(""))[0].equals("CONNECT")) {
				this.logger.fine("Command Performed: CONNECT");
				if (!this.connected && this.connect() <= 0) {
					return false;
				}
			} else if (parts[0].equals("DISCONNECT")) {
				this.logger.fine("Command Performed: DISCONNECT");
				this.disconnect();
			} else if (parts[0].equals("OPEN_CC")) {
				this.logger.fine("Command Performed: OPEN_CC");
				this.openCommunicationConsole(300, 550);
			} else if (parts[0].equals("")) {
				this.logger.fine("Command Performed: ON");
				if (!this.connected) {
					return false;
				}
				this.relayOn();
			} else if (parts[0].equals("OFF")) {
				this.logger.fine("Command Performed: OFF");
				if (!this.connected) {
					return false;
				}
				this.relayOff();
			}
		}
		return true;
	}

	/**
	 * Each call builds a new panel bound to this device.
	 */
	public DeviceCommandPanel getCommandPanel() {
		return new CommandPanel(this);
	}

	public DeviceStatePanel getStatePanel() {
		return new StatePanel(this);
	}

	/**
	 * The root node shows the instance panel, with four setup pages for connection, connection
	 * checks, auto-connect and the console below it.
	 */
	public DefaultMutableTreeNode getSetupTree() {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(
				new SetupTreeItem(new InstancePanel(this, this.settings), this.getName()));
		node.add(new DefaultMutableTreeNode(new SetupTreeItem(
				new ConnectionPanel(this, this.settings), this.bundle.getString("Setup.Connection.Title"))));
		node.add(new DefaultMutableTreeNode(new SetupTreeItem(
				new CheckConnectionPanel(this, this.settings), this.bundle.getString("Setup.CheckConnection.Title"))));
		node.add(new DefaultMutableTreeNode(new SetupTreeItem(new AutoConnectPanel(this, this.settings),
				this.bundle.getString("Setup.AutoConnect.Title"))));
		node.add(new DefaultMutableTreeNode(new SetupTreeItem(new ComConsolePanel(this, this.settings),
				this.bundle.getString("Setup.ComConsole.Title"))));
		return node;
	}

	/**
	 * disconnect() may start a fresh AutoConnectTask, so the interrupt check must follow it. The
	 * interrupt ends that task's sleep, and it returns without calling connect().
	 */
	public void exit() {
		if (this.connected) {
			this.disconnect();
		}
		if (this.autoConnectTask != null && this.autoConnectTask.isAlive()) {
			this.autoConnectTask.interrupt();
		}
		this.stateListeners.clear();
	}
}
