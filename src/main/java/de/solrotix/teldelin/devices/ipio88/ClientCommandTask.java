/*
 * Runs one client command against the IPIO88 device. It waits until the device is vacant, clears
 * old input, sends the command and waits for an answer only if sending succeeded, then sets the
 * device vacant again.
 */
package de.solrotix.teldelin.devices.ipio88;

class ClientCommandTask extends Thread {

	private ClientTask client;
	private byte[] command;

	public ClientCommandTask(ClientTask ClientTask,
			byte[] command) {
		this.client = ClientTask;
		this.command = command;
		super.setName(client.device.deviceId + "ClientCommandTask:"
				+ client.clientName + "-" + System.currentTimeMillis());
	}

	public void run() {

		client.device.logger.fine("ClientCommandTask started  ");

		client.device.waitVacant();
		client.device.clearInMessage();
		// Clearing receiving lets ClientTask.sendMessage pass device output to this client again.
		client.receiving = false;

		if (client.device.sendCommand(command)) {
			client.device.waitAnswer();
		}
		client.device.vacant = true;
	}
}
