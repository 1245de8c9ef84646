/*
 * Serves one client socket on its own thread. It opens a TCPIP connection on the socket, registers
 * itself with the device, then polls for data while the device is connected and running stays
 * true. Each message is read up to the byte 3. One of at least five bytes with 'o' at index 1 is
 * handled on this thread and forwarded to all clients, and any other goes to a new
 * ClientCommandTask thread. Other threads push messages to this client through send, and on exit
 * the task unregisters and closes the connection.
 */
package de.solrotix.teldelin.devices.io88;

import de.solrotix.utilities.communication.TCPIP;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Klasse zum Abarbeiten der Nachrichten von einem Client
 * 
 */
class ClientTask extends Thread {
	private boolean running = false;
	boolean receiving = false;
	/** Mutterinstanz. */
	final IO88 device;
	private TCPIP connection;
	private Socket socket;
	String clientName;
	private ArrayList echoMessages;

	public ClientTask(IO88 vonDevice, String clientName, Socket socket) {
		this.device = vonDevice;
		this.clientName = clientName;
		this.socket = socket;
		echoMessages = new ArrayList();
		super.setName(device.deviceName + "Client:" + this.clientName);
	}

	public void run() {
		int receiveLength = 0;

		connection = new TCPIP(socket);
		connection.connect();
		// Falls verbindung gestorben, sofort Task beenden
		if (!connection.isConnect())
			return;
		device.logger.fine("Client " + clientName + " connect to "
				+ socket.getInetAddress().getHostAddress());
		// Registriere Task in IO88
		if (!device.addClientTask(this))
			device.logger.fine("Client " + clientName
					+ " Fehler: ClientTask not added to List");

		byte[] message;
		running = true;
		while (device.connected && running) {
			try {
				// The pause between polls comes from the device settings, in milliseconds, with a
				// default of 1.
				Thread.sleep(device.settings.getPropertyInt(
						device.deviceName + "_TaskSleepTime", "1"));
			} catch (InterruptedException e1) {
			}
			;

			// A positive count means data is waiting, while a negative count or a dropped
			// connection ends the loop.
			if (connection != null && (receiveLength = connection.available()) > 0) {
				receiving = true;
				// Empfange Daten vom Port
				message = connection.receiveStopByte((byte) 3);
				if (message == null) {
					receiving = false;
					continue;
				}
				device.logger.finest("Client " + clientName + " received message: " + new String(message));
				
				// IF Output
				if (message.length >= 5 && message[1] == 'o') {
					// Log Meldung
					receiving = false;
					device.logger
							.finest("Client "
									+ clientName
									+ " statusPerforming OUT setting all ports");
					// Melde Status Änderung an Alle (beim Empfänger wird keine
					// Callback Nachricht an den Absender gesendet
					new StatusPerformedTask(device, 2, message[2] != 5 ? message[2] : (byte) (message[3] - 16)).run();
					// Sende an alle verbleibenden Clients
					synchronized (this) {
						// ArrayList.contains compares arrays only by identity. So when the forward
						// below reaches this task's own send with this same array, that one copy
						// is dropped instead of sent back.
						echoMessages.add(message);
					}
					// run is called directly, so forwarding finishes on this thread before the
					// next poll.
					new InformClientsTask(device, message, true).run();
					continue;
				}

				new ClientCommandTask(this, message).start();
			} else if (connection != null && (receiveLength < 0 || !connection.isConnect()))
				break;
		}
		// Entferne Task aus IO88
		if (!device.removeClientTask(this))
			device.logger.fine("Client " + clientName
					+ " Client not removed from List");
		connection.disconnect();
	}

	/**
	 * Messages are dropped while this task is receiving. A failed send clears running, which ends
	 * the poll loop.
	 */
	public final synchronized void send(byte[] message) {
		if (receiving) {
			return;
		}
		// wenn Daten bereits gesendet, ignoriere sie
		if (echoMessages.contains(message)) {
			echoMessages.remove(message);
			return;
		}

		if (connection == null || !connection.send(message)) {
			running = false;
			device.logger.finest("ERROR: Client " + clientName
					+ " send message: " + new String(message));
		} else
			device.logger.finest("Client " + clientName
					+ " send message: " + new String(message));

	}

	public final String getClientName() {
		return clientName;
	}

	public final void stopTask() {
		running = false;
	}

} // ClientTask
