/*
 * Serves one network client of the IPIO88 device on its own thread. It wraps the socket in a TCPIP
 * channel, adds itself to the device's client list and then polls, handing each received block to
 * ClientCommandTask threads. The loop ends when the device disconnects, when running is cleared by
 * stopRunning or a failed send, or when the channel reports a negative count or a lost connection.
 * It then leaves the list and closes the channel.
 */
package de.solrotix.teldelin.devices.ipio88;

import de.solrotix.utilities.communication.TCPIP;

import java.net.Socket;
import java.util.ArrayList;

class ClientTask extends Thread {
	final IPIO88 device;
	String clientName;
	private Socket socket;
	private TCPIP channel;
	private boolean running;
	boolean receiving;
	private ArrayList pendingEcho;

	public ClientTask(IPIO88 device, String name, Socket socket) {
		this.device = device;
		running = false;
		receiving = false;
		this.clientName = name;
		this.socket = socket;
		this.pendingEcho = new ArrayList();
		super.setName(device.deviceId + "Client:" + clientName);
	}

	public void run() {

		channel = new TCPIP(this.socket);

		channel.connect();

		if (!channel.isConnect()) {
			return;
		}

		device.logger.fine("Client " + clientName + " connect to "
				+ socket.getInetAddress().getHostAddress());

		if (!device.addClientTask(this)) {
			device.logger.fine("Client " + clientName
					+ " Fehler: ClientTask not added to List");
		}
		int count = 0;

		running = true;
		while (true) {
			if (device.connected == false || running == false) {
				break;
			}
			try {
				Thread.sleep(device.settings.getPropertyInt(device.deviceId
						+ "_TaskSleepTime", "1"));
			} catch (InterruptedException x) {
			}

			if (channel != null) {
				// A block is read only once at least 3 bytes are waiting. Fewer bytes stay in the
				// channel until a later pass.
				if ((count = channel.available()) >= 3) {
					receiving = true;
					byte[] in = channel.receive(count);

					device.logger.finest("Client " + clientName
							+ " received message: " + new String(in));

					// A second byte of 13 (carriage return) marks console input, and each byte
					// goes out as its own one-byte command, so a two-byte block ending in 13 gives
					// two commands. Any other block is one command.
					if (in.length <= 1 || in[1] != 13) {
						new ClientCommandTask(this, in).start();
					} else {
						// Konsole
						for (byte element : in) {
							byte[] in2 = new byte[1];
							in2[0] = element;
							new ClientCommandTask(this, in2)
									.start();
							Thread.yield();
						}
					}
				} else if (channel != null) {
					if (count < 0 || !channel.isConnect()) {
						break;
					}
				}
			}
		}
		if (!device.removeClientTask(this)) {
			device.logger.fine("Client " + clientName
					+ " Client not removed from List");
		}

		channel.disconnect();

	}

	public final synchronized void sendMessage(byte[] message) {
		if (receiving == true) {
			return;
		}
		// ArrayList.contains and remove compare with equals, which for arrays is identity. Only
		// the very same array object matches here.
		if (pendingEcho.contains(message)) {
			pendingEcho.remove(message);
			return;
		}
		if (channel != null) {
			if (channel.send(message)) {
				device.logger.finest("Client " + clientName
						+ " send message: " + new String(message));
				return;
			}
		}
		running = false;
		device.logger.finest("ERROR: Client " + clientName + " send message: "
				+ new String(message));
	}

	public final String getClientName() {
		return clientName;
	}

	public final void stopRunning() {
		running = false;
	}

}
