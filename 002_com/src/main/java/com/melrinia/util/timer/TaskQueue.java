package com.melrinia.util.timer;

/**
 * This class represents a priority queue of timer tasks, ordered on
 * nextTime. (Smallest nextTime will be at "top" in the heap.)
 */
 
class TaskQueue {

    /**
     * This is the list of timer tasks in the heap. The list is resized
     * whenever a new task is added to a full list.
     */
    private TimerTask[] queue = new TimerTask[INCREMENT_SIZE];

    /**
     * The size of the heap.
     */
    private int size;

    /**
     * INCREMENT_SIZE defines the list resize increment.
     */
    private static final int INCREMENT_SIZE = 256;

    /**
     * Creates a timer task queue.
     */
    TaskQueue() {
        this.size = 0;
    }

    /**
     * Adds a timer task to the heap, arranging it into the correct position.
     */
    void addTask(TimerTask task) {
        // The heap is 1-based: slot 0 stays unused and the children of k are 2k and 2k+1. The
        // array grows by 256 once the new index reaches its length, e.g. the 256th task takes it
        // from 256 to 512 slots.
        size++;
        if(size == queue.length) {
            TimerTask[] newQueue = new TimerTask[queue.length
                                                 + INCREMENT_SIZE];
            System.arraycopy(queue, 0, newQueue, 0, size);
            queue = newQueue;
        }
        queue[size] = task;
        arrangeUp();
    }
    
    boolean isEmpty() {
        return size == 0;
    }
    
    TimerTask getMinimum() {
        // Returns null when empty, since vacated slots are always nulled.
        return queue[1];
    }
    
    void removeMinimum() {
        // The queue must not be empty. The last task moves to the root and sinks; its old slot is
        // cleared.
        queue[1] = queue[size];
        queue[size--] = null;
        arrangeDown();
    }
    
    void rescheduleMinimum(long newTime) {
        // Sinking alone suffices for any newTime, since an earlier time keeps the task at the
        // root.
        queue[1].nextTime = newTime;
        arrangeDown();
    }
    
    void clear() {
        // Nulling slots releases the removed tasks.
        for(int i = 1; i <= size; i++)
            queue[i] = null;
        size = 0;
    }

    private void arrangeUp() {
        int k = size;
        while(k > 1) {
            int j = k >> 1;
            if(queue[j].nextTime <= queue[k].nextTime)
                break;
            TimerTask tmp = queue[j]; queue[j] = queue[k]; queue[k] = tmp;
            k = j;
        }
    }

    private void arrangeDown() {
        int k = 1;
        while(true) {
            int j = k << 1;
            if(j > size) 
                break;
            // Takes the earlier child; j < size means a right child exists.
            if(j < size) 
                if(queue[j].nextTime > queue[j+1].nextTime)
                    j++;
            if(queue[k].nextTime <= queue[j].nextTime)
                break;
            TimerTask tmp = queue[j]; queue[j] = queue[k]; queue[k] = tmp;
            k = j;
        }
    }
}
