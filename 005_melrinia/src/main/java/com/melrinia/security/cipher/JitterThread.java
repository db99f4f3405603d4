package com.melrinia.security.cipher;

/**
 * Thread that sleeps for the owner's current sleep interval.
 * The owner yields in a loop until it finishes; the timing of this activity is a source of entropy.
 *
 * Depends:
 *   SecureRng.sleepMillis
 */
final class JitterThread extends Thread {

    private SecureRng owner;

    JitterThread(SecureRng owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // A shorter sleep gives fewer yields; the owner lengthens it when a sample is too
            // small.
            Thread.sleep(owner.sleepMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
