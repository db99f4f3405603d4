package com.melrinia.ticker;

import com.melrinia.codec.xml.XmlElement;

import java.util.Properties;

public class ConfigData {

	private Properties netProperties;

	private Properties profileProperties;

	private XmlElement users;

	// returns the value stored by setProfileProperties
	public Properties getNetProperties() {
		return profileProperties;
	}

	// returns the value stored by setNetProperties
	public Properties getProfileProperties() {
		return netProperties;
	}

	public XmlElement getUsers() {
		return users;
	}
	
	public void setNetProperties(Properties netProperties) {
		this.netProperties = netProperties;
	}

	public void setProfileProperties(Properties profileProperties) {
		this.profileProperties = profileProperties;
	}

	public void setUsers(XmlElement users) {
		this.users = users;
	}

}
