/*
 * Stores fields in three parallel arrays, keys, values and types, with numKeys slots in use and
 * hash mapping each key to the slot of its latest add. Repeated adds keep the older slots. Keyed
 * value lookup and set go through hash, while keyed type lookup scans slots newest first and
 * ignores case. realloc grows all three arrays together before each append.
 */
package com.melrinia.document;

import com.melrinia.util.ArrayEnumerator;
import com.melrinia.util.Utils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ObjectContent extends Content implements Serializable,
                                                      ContentFieldAccessor,
                                                      ContentFieldIndexAccessor {
	protected String[] keys;
	protected int numKeys;
	protected Object[] values;

	protected Hashtable hash;
	protected String[] types;

	public ObjectContent(){ 
	 numKeys = 0;
	 hash    = new Hashtable();
	 realloc();
	 type = "ObjectContent";
	}

    /**
     * does shallow clone
     */
    public ObjectContent(ObjectContent r) throws CloneNotSupportedException{
	 super();
	 numKeys = r.numKeys;
	 hash    = (Hashtable)r.hash.clone();
	 // The arrays are sized to exactly numKeys, so the next add makes realloc regrow them. Values
	 // are shared with r, encoding is not copied, and type becomes ObjectContent.
	 String [] k = new String[numKeys];
	 String [] t = new String[numKeys];
	 Object [] v = new Object[numKeys];
	 if( r.keys != null) System.arraycopy(r.keys, 0, k, 0, numKeys);
	 if( r.types != null) System.arraycopy(r.types, 0, t, 0, numKeys);
	 if( r.values != null) System.arraycopy(r.values, 0, v, 0, numKeys);
	 keys = k;
	 values = v;
	 types  = t;
	 type   = "ObjectContent";
	}

	/**
	 * Empty arrays get 10 slots and full ones grow to twice numKeys, so the 11th add grows
	 * capacity from 10 to 20.
	 */
	private void realloc(){
		if (keys == null || numKeys >= keys.length){
			int nsize = (numKeys==0)?10:numKeys << 1;
	        String[] nkeys = new String[nsize];
			String[] ntypes = new String[nsize];
	        Object [] nvalues = new Object[nsize];
			if(keys != null) System.arraycopy(keys, 0, nkeys, 0, numKeys);
			if(types != null) System.arraycopy(types, 0, ntypes, 0, numKeys);
			if(values != null) System.arraycopy(values, 0, nvalues, 0, numKeys);
			keys = nkeys;
			values = nvalues;
			types = ntypes;
		}
	}

	/**
	 * getNumKeys counts every slot, so a repeated key is counted twice.
	 */
	public void add(String key, Object value, String eType){		
		realloc();
		keys[numKeys]    = key;
		values[numKeys]  = value;
		types[numKeys]   = eType;
		hash.put(key, new Integer(numKeys));
		numKeys++;
	}

	/**
	 * A known key keeps its type label; only the value in its newest slot changes.
	 */
	public void set(String key, Object value, String eType){
		Integer val = (Integer)hash.get(key);
		if(val != null){
		 values[val.intValue()] = value;
		 return;
		}
		add(key, value, eType);
	}

    /**
     * The key and its hash entry are left untouched.
     */
    public void set(int idx, Object value, String eType){
		if(idx < 0 || idx > numKeys)
		 return;
		values[idx] = value;
		types[idx]  = eType;
	}

	/**
	 * Hashtable rejects null keys, so a null key is matched by scanning slots from the newest.
	 */
	public Object getFieldValue(String key){
    if (key == null)
    {
      for (int i = numKeys; --i >= 0;)
        if (keys[i] == null)
          return values[i];
      return null;
    }
     Integer i = (Integer)hash.get(key);
     if(i!=null) return values[i.intValue()];

     return null;
	}

	public Object getFieldValue(int idx){
		if(idx < 0 || idx > numKeys)
		 return null;
		return values[idx];
	}

	/**
	 * Unlike getFieldValue, matching ignores case, so Key finds a type stored under KEY.
	 */
	public String getFieldType(String key){
    if (key == null)
    {
      for (int i = numKeys; --i >= 0;)
        if (keys[i] == null)
          return types[i];
      return null;
    }
    else
      for (int i = numKeys; --i >= 0;)
      {
        if (key.equalsIgnoreCase(keys[i]))
          return types[i];
      }

		return null;
	}
	public String getFieldType(int idx){
		if(idx < 0 || idx > numKeys)
		 return null;
		return types[idx];
	}

    public String getKey(int idx){
        if(idx < 0 || idx > numKeys)
			return null;
        return keys[idx];
    }
    
	public int getNumKeys(){ return numKeys; }	

    public String toString() {
        StringBuffer buffer = new StringBuffer (256);
        for (int i = 0; i < numKeys; i++)
          if (keys[i] != null)
			buffer.append (keys[i]).append ('=').append ((values[i] != null) ? values[i].toString() : "").append ('\n');
		return buffer.toString();
	}
	
	public byte[] getEncoded(){ return null; }
	
    /**
     * Enumerates a copy, so later adds do not change it; a repeated key appears once per slot.
     */
    public Enumeration keys(){
    String [] skeys = null;
    if(numKeys < 1 || keys==null)
	 skeys = new String[0];
	else{
	 skeys = new String[numKeys];
     System.arraycopy(keys, 0, skeys, 0, numKeys);
	}
    return new ArrayEnumerator(skeys);
   } 

   /**
    * Slots must match pairwise in order, so the same fields added in another order are unequal;
    * encoding is not compared.
    */
   public boolean equals(Object o){
   		if(o == null) return false;
   		if(this == o) return true;
   		if(o instanceof ObjectContent){
   			ObjectContent to = (ObjectContent)o;
   			if(numKeys==to.numKeys && Utils.eq(type, to.type)){
   				for(int i=0; i< numKeys; i++)
   					if(!Utils.eq(keys[i], to.keys[i]) ||
                       !Utils.eq(types[i], to.types[i]) ||
   					   !Utils.eq(values[i], to.values[i]) ) return false;
   					return true;
   			}else
   				return false;
   		}else
   			return false;
   }
}
