/*
 * Empty class that is created and dropped at the start of each letter load.
 */
package com.melrinia.ticker.events;

public class LoadTracker {
}
