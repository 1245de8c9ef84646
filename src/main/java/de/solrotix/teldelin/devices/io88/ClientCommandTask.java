package de.solrotix.teldelin.devices.io88;

class ClientCommandTask extends Thread {
	private ClientTask task;
	private byte[] command;

	public ClientCommandTask(ClientTask task, byte[] command) {
		this.task = task;
		this.command = command;
		super.setName(task.device.deviceName + "ClientCommandTask:"
				+ task.clientName + "-" + System.currentTimeMillis());
	}

	public void run() {
		task.device.logger.fine("ClientCommandTask started  ");
		task.device.waitVacant();
		task.device.clearInMessage();
		// Setze Status das ein Befehl gesendet wurde
		task.receiving = false;
		// wenn Befehl versendet, warte auf Feedback
		if (task.device.sendCommand(command))
			task.device.waitAnswer();
		task.device.vacant = true;
	}
} // ClientCommandTask
