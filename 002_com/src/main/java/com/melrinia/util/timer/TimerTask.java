package com.melrinia.util.timer;

/**
 * Titled:       TimerTask
 * Description:  Realize Task for timed-task planning.
 */

public abstract class TimerTask implements Runnable {

    /**
     * Only a NEW task can be scheduled, so each instance is scheduled at most once.
     */
    final static int NEW        = 0;
    final static int SCHEDULED  = 1;
    final static int EXECUTED   = 2;
    final static int CANCELLED  = 3;

    int state;

    long nextTime;

    long period;

    // The key object for synchronize to avoid state collision
    final Object semaphore = new Object();

    public TimerTask() {
        this.state = NEW;
        this.period = 0;
    }

    public abstract void run();

    /**
     * CANCELLED is set from any state, so the task can never be scheduled later; returns true only
     * if it was SCHEDULED.
     */
    public boolean cancel() {
        boolean wasScheduled;
        synchronized(semaphore){
            wasScheduled = (state == SCHEDULED);
            state = CANCELLED;
        }
        return wasScheduled;
    }
}
