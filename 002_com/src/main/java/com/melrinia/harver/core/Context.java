/*
 * Holds a description and a string property map for one context. It also announces command enable
 * and disable states as property changes, named after each command, through the
 * PropertyChangeSupport it was given.
 */
package com.melrinia.harver.core;

import java.beans.PropertyChangeSupport;
import java.util.Properties;
import java.util.StringTokenizer;

public class Context {
	
	String description;	
	PropertyChangeSupport controller;
	Properties props;
	
	public Context(PropertyChangeSupport pc) {
		controller=pc;
		props = new Properties();
	}	
	
	public void disableCommand(String comStr) {
		controller.firePropertyChange(comStr, "enable", "disable");
	}	
	
	public void enableCommand(String comStr) {
		controller.firePropertyChange(comStr, "disable", "enable");
	}
	
	/**
	 * Takes commands separated by ";": "save;print" with true fires two events, each from "enable"
	 * to "disable". The old and new values always differ, so listeners are notified.
	 */
	public void setCommandState(String comStr,boolean disableState) {		
		StringTokenizer st=new StringTokenizer(comStr,";");
		String regState=disableState ? "disable" : "enable";
		String revState=disableState ? "enable" : "disable";
		while (st.hasMoreTokens()) {
			String com =st.nextToken();
			controller.firePropertyChange(com,revState,regState);
		}
	}
	
	public void setDescription(String desc) {
		this.description=desc;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setProperty(String key,String val) {
		props.put(key,val);
	}
	
	public String getProperty(String key) {
		return props.getProperty(key);
	}
	
	public void clearProperty(String key) {
		props.remove(key);
	}
	
	public void clear() {
		props.clear();
	}
	
}
