/*
 * A DefaultContent variant whose ctype constructor and setType change only the type field, adding
 * no Content-Type entry. Its getEncoded turns the toString text into bytes.
 */
package com.melrinia.document;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class SimpleContent extends DefaultContent implements Serializable {
	public SimpleContent(){ super();}
	public SimpleContent(String ctype){ super();this.type = ctype; }
	public SimpleContent (InputStream inStream, String encoding) throws IOException{
	  super(inStream, encoding);
	}
	public void setType(String ctype){ this.type = ctype; }

  /**
   * A null encoding uses the two-byte form below; an unknown encoding name becomes a
   * RuntimeException.
   */
  public final byte[] getEncoded(String encoding){
    if(encoding == null) return getEncoded();
        byte[] ret = null;
        try{
          ret = toString().getBytes(encoding);
        }catch(UnsupportedEncodingException use){
            throw new RuntimeException(use.getMessage());
        }
    return ret;
  }

	/**
	 * Uses two bytes per char, high byte first, so 'A' gives 0x00 0x41.
	 */
	public final byte[] getEncoded(){
      char[] buf = toString().toCharArray();
      byte[] ret = new byte[buf.length<<1];
      for(int i=0; i<buf.length; ++i){
       ret[i<<1]	  = (byte)((buf[i]&0xFF00)>>>8);
       ret[(i<<1)+1] = (byte)(buf[i]&0xFF);
      }
      return ret;
	}
}
