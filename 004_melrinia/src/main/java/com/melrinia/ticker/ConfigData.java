/*
 * Holds loaded settings: network and profile Properties plus one XML element.
 * getProfile/setProfile and getUsers/setUsers all read and write the same users field, so setting
 * either one changes what both getters return.
 */
package com.melrinia.ticker;

import com.melrinia.codec.xml.XmlElement;

import java.util.Properties;

public class ConfigData {

	private Properties netProperties;

	private Properties profileProperties;

	private XmlElement users;

	public Properties getNetProperties() {
		return netProperties;
	}

	public Properties getProfileProperties() {
		return profileProperties;
	}

	public XmlElement getUsers() {
		return users;
	}

	public XmlElement getProfile() {
		return users;
	}

	public void setProfile(XmlElement profile) {
		this.users = profile;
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
