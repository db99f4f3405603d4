package com.melrinia.security.token;

/**
 * The device scanner. This is an abstract class.
 * It may be extended and used for device monitoring.
 */
public abstract class AbstractDeviceScanner {

    /* timer for check devices: */
    private Timer timer;

    /**
     * The DeviceStatusListener, which watches for a list of connected
     * devices. It gets events when any device is added or removed.
     */
    protected DeviceStatusListener listener;

    /**
     * The list of connected devices, 
     * that was cached during the previous scanning.
     */
    protected Device[] prevList;

    /**
     * Package-private, so only classes in this package can create scanners; the shared instance
     * comes from DefaultDeviceScanner.getInstance().
     */
    AbstractDeviceScanner() {
    }

    /**
     * Starts a watching for a list of connected devices with
     * the specified period.
     * 
     * @see #setListener
     * @param timeInterval
     *     the specified period in milliseconds.
     */
    public void startScan(long timeInterval) {
        // Scanning without a listener would fail at the first change event, so the listener must
        // be set before starting.
        if (listener == null) {
            throw new IllegalStateException("listener not set");
        }

        // Resetting the cache means the next scan reports every connected device as added, even
        // ones seen before a restart.
        prevList = new Device[0];

        // The forced scan runs synchronously only on the first start, so the listener has the
        // current devices before this method returns.
        if (timer == null) {
            // first scan (forced):
            doWork();
        }

        // stop watch. Interrupts and waits for the last scanning:
        if (timer != null) {
            timer.interrupt();
            try {
                // The old timer is joined before a new one is made, so two scans never run on the
                // same prevList at once.
                timer.join();
            } catch (InterruptedException ignored) {
            }
        }

        // setup new timer:
        timer = new Timer(new TimerListener() {
            public void timerFired(TimerEvent e) {
                doWork();
            }
        }, timeInterval, true);
    }

    /**
     * Setups the listener for all connected devices.
     * 
     * @param listener
     *     The specified listener.
     */
    public void setListener(DeviceStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the specified listener.
     * 
     * @return listener
     */
    public DeviceStatusListener getListener() {
        return listener;
    }

    /**
     * Stops watching for connected devices.
     */
    public void stopScan() {
        // stop watch. Interrupts and waits for the last scanning:
        if (timer != null) {
            timer.interrupt();
            try {
                timer.join();
            } catch (InterruptedException ignored) {
            }
        }

        // Listener is cleared too, so startScan needs a fresh setListener call after a stop.
        timer = null;
        listener = null;
        DeviceStorageHelper.reset();
    }

    /**
     * Observes connected devices once and calls listener if any device
     * was added or removed.
     */
    final void doWork() {
        /* here we compare current list to previous */
        /* if some devices were removed */
        /* then we send events: */
        Device[] list = listConnectedDevices();

        // Devices are compared by reference, not equals, so a device counts as unchanged only if
        // listConnectedDevices returns the same object again.
        int length = prevList.length;
        for (int i = 0; i < length; i++) {
            int k = 0;
            int length1 = list.length;
            for (; k < length1; k++) {
                if (prevList[i] == list[k]) {
                    break;
                }
            }
            // k reaches length1 only when no match was found, meaning the device is gone. Removals
            // are reported before additions.
            if (k == length1) {
                listener.deviceStatusChangedEvent(prevList[i], false);
            }
        }
        /* if some devices were added */
        /* then we send events: */
        int length1 = list.length;
        for (int i = 0; i < length1; i++) {
            int k = 0;
            int length2 = prevList.length;
            for (; k < length2; k++) {
                if (list[i] == prevList[k]) {
                    break;
                }
            }
            if (k == length2) {
                listener.deviceStatusChangedEvent(list[i], true);
            }
        }
        // The new list replaces the cache only after all events are sent, so if a listener throws,
        // the same changes are reported again on the next scan.
        prevList = list;
    }

    /**
     * Lists all connected devices.
     */
    protected abstract Device[] listConnectedDevices();

}
