/*
 * Builds a table from each "action" child's TYPE property to its HANDLER property; other children
 * are skipped, and a repeated TYPE keeps its last handler.
 */
package com.melrinia.harver.core;

import com.melrinia.util.xml.XMLElement;

import java.util.Enumeration;
import java.util.Properties;

class Dependency {
	public Properties handlers = new Properties();
	
	public Dependency(XMLElement xml){
		for(Enumeration en = xml.enumerateChildren();en.hasMoreElements();){
			XMLElement action = (XMLElement)en.nextElement();
			if(action.getTagName().equals("action"))
				this.handlers.put(action.getProperty("TYPE"),action.getProperty("HANDLER"));
		}
	}
}
