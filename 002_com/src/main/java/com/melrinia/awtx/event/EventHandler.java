/*
 * Base for a unit of work bound to a bit mask of event kinds, a list of source names and a handler
 * name, with subclasses supplying processEvent. A caller stores an element name and Adapter
 * through prepare and then runs the object, which forwards that pair to processEvent; run before
 * prepare passes nulls.
 */
package com.melrinia.awtx.event;

public abstract class EventHandler implements Runnable {
    public int eventsMask = 0;
    public String[] sourceFilter;
    public String name;

    private Adapter form;
    private String nameEl;


    protected EventHandler() {
    }

    public EventHandler(String name, int eventsMask, String[] sourceFilter) {
        this.eventsMask = eventsMask;
        this.sourceFilter = sourceFilter;
        this.name = name;

    }

    /**
     * Each name becomes a bit through Adapter.getEventMaskCode and is ORed in; an unknown name
     * returns -1, which sets every bit.
     */
    public EventHandler(String name, String[] eventNames, String[] sourceFilter) {
        int code;
        for (int i=0; i < eventNames.length; i++) {
            code = Adapter.getEventMaskCode(eventNames[i]);
            eventsMask |= code;
        }
        this.sourceFilter = sourceFilter;
        this.name = name;
    }


    public void prepare(String elName, Adapter form) {
        this.nameEl = elName;
        this.form = form;
    }

    public abstract void processEvent(String elName, Adapter form);

    public void run() {
        processEvent(this.nameEl, this.form);
    }

    public String getHandlerName() {
        return this.name;
    }

    /**
     * sourceFilter must be non-null; name h, mask 12 and filter {a, b} yield "h events_mask=12
     * s=a&b&".
     */
    public String toString() {
        StringBuffer strVal = new StringBuffer();
        for (int i=0; i < sourceFilter.length; i++) {
            strVal.append(sourceFilter[i]).append("&");
        }
        StringBuffer res = new StringBuffer();
        res.append(name).append(" events_mask=").append(Integer.toString(eventsMask)).
            append(" s=").append(strVal);

        return res.toString();
    }

}
