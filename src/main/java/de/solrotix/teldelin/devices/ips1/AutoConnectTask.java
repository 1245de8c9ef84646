package de.solrotix.teldelin.devices.ips1;

/**
 * <b>Titel:</b> AutoConnectTask.class
 * <b>Beschreibung:</b> Verbindet das Gerät nach einer Wartezeit.
 */
class AutoConnectTask extends Thread {
    private IPS1 device;
    private int delay;

    /**
     * Konstruktor ohne Wartezeit
     *
     * @param device ips1 IPS1
     * @param delay  wird nicht verwendet, die Wartezeit ist 0
     */
    public AutoConnectTask(IPS1 device, int delay) {
        this.device = device;
        this.delay = 0;
        super.setName(device.name + "AutoConnectTask");
    }

    /**
     * Konstruktor
     *
     * @param device ips1 IPS1
     */
    public AutoConnectTask(IPS1 device) {
        this.device = device;
        this.delay = device.settings.getPropertyInt(device.name + "_AutoConnectRepeatTime", "3") * 1000;
        super.setName(device.name + "AutoConnectTask");

    }

    /**
     * overwrite run Method
     */
    @Override
    public void run() {
        device.logger.fine("AutoConnectTask started delay= "+delay);
        try {
            Thread.sleep(delay);
            device.connect();
        } catch (InterruptedException ie) {
        }
    }
}
