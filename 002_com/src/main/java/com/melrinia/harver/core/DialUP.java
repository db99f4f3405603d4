/*
 * Wraps a native library behind one lazily created shared instance. getEntries turns the native
 * entry list into strings, and the dialConnection overloads hand zero-terminated byte arrays to
 * the native dial call. hangUpConnection ends the connection through the native hangup.
 */
package com.melrinia.harver.core;

import com.melrinia.util.ArrayEnumerator;

import java.util.Enumeration;
import java.util.Vector;

public class DialUP {
	private static final int RAS_ENTRY_NAME_LENGTH=257;
    private static DialUP manager;
    /**
     * Загружает нативную библиотеку jdial
     */
    private DialUP(){
    	System.loadLibrary("jdial");
    }
    
    public static DialUP getInstance(){
    	if(manager==null){
            manager=new DialUP();
    	}
        return manager;
    }
    
    public native byte[] enumEntries();
    public Enumeration getEntries(){
    	byte[] bytes=enumEntries();
    	Vector entries=new Vector();
    	// записи фиксированной длины, имя завершается нулевым байтом
    	int count=bytes.length/RAS_ENTRY_NAME_LENGTH;
    	for(int i=0;i<count;i++){
    		int start=i*RAS_ENTRY_NAME_LENGTH;
            int end=findZeroByte(bytes,start,start+RAS_ENTRY_NAME_LENGTH);
            // A slot with no zero byte stops decoding, so it and any later entries are dropped.
            if(end==-1) break;
			byte[] entryName=new byte[end-start];
			System.arraycopy(bytes,start,entryName,0,end-start);
            entries.addElement(new String(entryName));
    	}
    	
    	return new ArrayEnumerator(entries);
    }
    private int findZeroByte(byte[] b,int start,int end){
    	for(int i=start;i<end;i++){
    		if(b[i]==0) return i;
    	}
    	return -1;
    }
    
    public native int dial(byte[] subscriber,byte[] login,byte[] password);
    public void dialConnection(String subscriber){
    	// Appending \0 makes the native side receive a zero-terminated byte string.
    	subscriber+="\0";
    	dial(subscriber.getBytes(),null,null);
    }
    public void dialConnection(String subscriber,String login, String password){
    	subscriber+="\0";
    	// An empty or null login or password is passed as null rather than as a lone terminator.
    	dial(subscriber.getBytes(),
    	     (login!=null&&!"".equals(login))?(login+"\0").getBytes():null,
    	     (password!=null&&!"".equals(password))?(password+"\0").getBytes():null);
    }
    
    public native void hangup();
    
    public void hangUpConnection(){
    	hangup();
    }
}
