package com.melrinia.security.core;

/**
 * Thread that sleeps for the owner's delay; the time it stays alive is used
 * to measure thread scheduling jitter.
 */
final class SleepTimerThread extends Thread {
    private EntropyRandomSource owner;

    SleepTimerThread(EntropyRandomSource owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // The sleep length is read from the owner at run time, so raising delayMillis affects
            // the next worker started.
            Thread.sleep(owner.delayMillis);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }
}
