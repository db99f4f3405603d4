/*
 * Runs update() on its own thread every sleepTime milliseconds until stopped; subclasses supply
 * update().
 */
package com.melrinia.awtx;

/** Базовый класс для индикаторов загрузки .
 * Формируется в виде потока.
 */
public abstract class Indicator implements Runnable {

    protected Thread liThread = null;
    protected long sleepTime;
    protected volatile boolean shutdown = true;

    public Indicator(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void run() {
        try {
            // shutdown is volatile so stop() from another thread is seen here; the loop exits only
            // after the current sleep ends.
            while (!shutdown) {
                update();
                Thread.sleep(sleepTime);
            }
        }
        catch (InterruptedException e) {
            // An interrupt ends the loop and resets state so start() can launch a fresh thread.
            shutdown = true;
            liThread = null;
        }
    }

    protected abstract void update();

    public synchronized void start() {
        if (shutdown) {
            liThread = new Thread(this);
            liThread.setName("LoadIndicator"); //не менять!!!
            shutdown = false;
            liThread.start();
        }
    }

    public synchronized void stop() {
        if (liThread != null) {
            shutdown = true;
        }
    }
}
