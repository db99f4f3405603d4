/*
 * Abstract serializable base holding a type name and an encoding label; subclasses supply
 * getEncoded, and the copy constructor copies both labels.
 */
package com.melrinia.document;

import java.io.Serializable;

public abstract class Content implements Serializable{
	protected String type;
	protected String encoding;
	
	public Content(){}
	protected Content(Content r){ 
		this.type = r.type;
		this.encoding = r.encoding;
	}
	public String getType(){ return type; }
    public String getEncoding(){ return encoding; }
    public abstract byte[] getEncoded();
}
