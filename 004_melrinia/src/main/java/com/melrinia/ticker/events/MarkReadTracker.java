/*
 * Empty class that is created and dropped before each read-mark request.
 */
package com.melrinia.ticker.events;

public final class MarkReadTracker {
}
