package de.solrotix.teldelin.devices.ips1;

/**
 * Sends a command received from a client in multi-user mode to the IPS1 and waits for its answer.
 */
class ClientCommandTask extends Thread {

	private ClientTask client;
	private byte[] command;

	public ClientCommandTask(ClientTask client, byte[] command) {
		this.client = client;
		this.command = command;
		super.setName(client.device.name + "ClientCommandTask:"
				+ client.getClientName() + "-" + System.currentTimeMillis());
	}

	public void run() {
		client.device.logger.fine("ClientCommandTask started  ");
		client.device.waitVacant();
		client.device.clearInMessage();
		client.receiving = false;
		if (client.device.sendCommand(command)) {
			client.device.waitAnswer();
		}
		client.device.vacant = true;
	}
}
