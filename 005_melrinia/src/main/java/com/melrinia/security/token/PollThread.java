/*
 * Daemon thread at minimum priority that starts itself in its constructor. Every interval
 * milliseconds it calls notifyOwner on its PollListener until it is stopped.
 */
package com.melrinia.security.token;

public final class PollThread extends Thread
{
    private long interval=0;
    private PollListener listener;
    private boolean stopped;

    public PollThread(PollListener listener,long interval,boolean flag)
    {
        this.listener = listener;
        this.interval = interval;
        this.stopped = false;
        long t = System.currentTimeMillis();
        this.setName(this.getClass().toString());
        this.setDaemon(true);
        this.setPriority(Thread.MIN_PRIORITY);
        this.start();
    }

    /**
     * Also sets stopped, so a thread interrupted while inside notifyOwner still leaves the loop
     * after that tick.
     */
    public final void interrupt() {
        super.interrupt();
        this.stopped = true;
    }
    /**
     * Interruption or the stopped flag ends the loop; a runtime exception thrown by the listener
     * ends run and the thread.
     */
    public final void run()
    {
        while(!stopped)
        {
            try {
                Thread.sleep(interval);
                new PollEvent(this, interval);
                this.listener.notifyOwner();
            } catch (InterruptedException e)
            {
                this.stopped = true;
                break;
            }
        }
    }
}
