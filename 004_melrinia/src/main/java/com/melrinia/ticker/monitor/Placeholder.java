/*
 * Empty class; OperationsManager.loadExtract creates one instance per call and keeps no reference.
 */
package com.melrinia.ticker.monitor;

public final class Placeholder {}
