/*
 * Runs tasks at set times on one background thread that starts as soon as the Timer is built. The
 * schedule methods check their arguments, turn delays into absolute millisecond times and pass
 * them to scheduleTask. scheduleTask marks the task scheduled and adds it to the shared TaskQueue.
 * The thread sleeps on that queue's monitor until a task falls due.
 */
package com.melrinia.util.timer;

import java.util.Date;

/**
 * Titled:       Timer
 * Description:  Realize Timer for timed-task planning.
 */

public class Timer {

    private TaskQueue queue;

    private TimerThread thread;

    public Timer() {
        queue = new TaskQueue();
        thread = new TimerThread(queue);
        thread.start();
    }

    /**
     * Sets the flag and wakes the thread under the queue lock, so the thread sees the flag on its
     * next check and returns; tasks still queued are dropped without running.
     */
    public void cancel() {
        synchronized(queue) {
            thread.timerCancelled = true;
            queue.clear();
            queue.notify();
        }
    }

    /**
     * Runs once: a period of 0 marks a one-shot task for the thread.
     */
    public void schedule(TimerTask task, long delay) {
        if(delay < 0)
            throw new IllegalArgumentException("Delay must be >= 0.");
        scheduleTask(task, System.currentTimeMillis() + delay, 0);
    }

    public void schedule(TimerTask task, Date time) {
        scheduleTask(task, time.getTime(), 0);
    }

    public void schedule(TimerTask task, long delay, long period) {
        if(delay < 0)
            throw new IllegalArgumentException("Delay must be >= 0.");
        if(period <= 0)
            throw new IllegalArgumentException("Period must be > 0.");
        scheduleTask(task, System.currentTimeMillis() + delay, period);
    }

    public void schedule(TimerTask task, Date firstTime, long period) {
        if(period <= 0)
            throw new IllegalArgumentException("Period must be > 0.");
        scheduleTask(task, firstTime.getTime(), period);
    }

    /**
     * Locks the queue first, then the task, in the same order as the thread, so the two never hold
     * them in opposite order.
     */
    private void scheduleTask(TimerTask task, long newTime, long period) {
        if(newTime < 0)
            throw new IllegalArgumentException("Illegal execution time.");
        synchronized(queue) {
            if(thread.timerCancelled)
                throw new IllegalStateException("Timer cancelled.");
            synchronized(task.semaphore) {
                if(task.state != TimerTask.NEW)
                    throw new IllegalStateException("Task scheduled or cancelled.");
                task.nextTime = newTime;
                task.period = period;
                task.state = TimerTask.SCHEDULED;
            }
            queue.addTask(task);
            // The thread is only woken when the new task becomes the earliest, since only then
            // does its wait deadline get shorter.
            if(queue.getMinimum() == task)
                queue.notify();
        }
    }

    /**
     * When this object is finalized, the thread is told to stop so it does not wait forever.
     */
    protected void finalize() {
    	synchronized(queue) {
            thread.timerCancelled = true;
            queue.notify();
    	}
    }
}
