package de.solrotix;

/**
 *
 *         AppStarter To run JFrame on Event-Dispatching-Thread
 * 
 */
final class AppStarter implements Runnable {
	
	/**
	* run 
	*/
	public final void run() {
		// Runs on the Event-Dispatching-Thread because main passes this to
		// SwingUtilities.invokeLater.
		TeldeLin.createAndShowFrame();
	}

}
