/*
 * Thread that sleeps for its owner's current sleepTime in milliseconds while getSchedulerRndValue
 * counts yields.
 */
package com.melrinia.security.core;

class Sleeper extends Thread {
	final RandomSourceUnix owner;
	
	Sleeper(final RandomSourceUnix owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(owner.sleepTime);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
}
