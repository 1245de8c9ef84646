/*
 * Timer task that prints a notice and ends the whole JVM with exit status 0 once it runs.
 */
package de.solrotix.teldelin;

import java.util.TimerTask;

class ExitWatchDogTask extends TimerTask {
	@Override
	public void run() {
		System.out.println("ExitWatchDogTimer!!!!");
		System.exit(0);
	}
}
