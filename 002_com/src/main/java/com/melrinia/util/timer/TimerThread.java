/*
 * Runs due tasks from a TaskQueue shared with Timer, which it uses as its lock and wait monitor.
 * Each pass waits while the queue is empty and drops cancelled heads. It then runs the earliest
 * task if it is due, or waits until it is.
 */
package com.melrinia.util.timer;

class TimerThread extends Thread {


    private TaskQueue queue;

    /**
     * Set by Timer under the queue lock; the thread reads it only inside that lock.
     */
    boolean timerCancelled;

    TimerThread(TaskQueue queue) {
        this.queue = queue;
        this.timerCancelled = false;
    }

    public void run() {
        while(true) {

            TimerTask task;
            boolean ready;
            long currentTime;
            long taskTime;
            try{
                synchronized(queue) {
                    while(queue.isEmpty() && !timerCancelled)
                        queue.wait();
                    if(timerCancelled)
                        return;
                    if(queue.isEmpty())
                        continue;
                    task = queue.getMinimum();
                    // The task lock keeps cancel from changing the state while it is checked and
                    // updated.
                    synchronized(task.semaphore){
                        if(task.state == TimerTask.CANCELLED) {
                            queue.removeMinimum();
                            continue;
                        }
                        currentTime = System.currentTimeMillis();
                        taskTime = task.nextTime;
                        ready = (taskTime <= currentTime);
                        if(ready) {
                            if(task.period == 0) {
                                queue.removeMinimum();
                                task.state = TimerTask.EXECUTED;
                            } else {
                                // The next time counts from the planned time, not the run time:
                                // planned at 1000 with period 500, it runs next at 1500 even if it
                                // ran at 1200.
                                queue.rescheduleMinimum(taskTime + task.period);
                            }
                        }
                    }

                    // A timed wait; on waking, the loop reads the head again, since an earlier
                    // task or a cancellation may have come in.
                    if(!ready)
                        queue.wait(taskTime - currentTime);

                    // The task runs while the queue lock is still held
                    if(ready) {
                        task.run();
                    }
                }

            } catch(InterruptedException e) {
                //don't care
            }
        }
    }
}
