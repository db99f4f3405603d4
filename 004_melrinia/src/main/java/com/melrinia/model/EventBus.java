package com.melrinia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's event bus: records posted here are kept in the order they came.
 */
public final class EventBus {

    /**
     * The instance is created when the class loads, so getInstance needs no locking.
     */
    private static EventBus instance = new EventBus();

    private List posted = new ArrayList();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    /**
     * Null records are accepted. Nothing in this class removes records, so the list grows with
     * every post.
     */
    public final synchronized void post(Record record) {
        posted.add(record);
    }
}
