package com.melrinia.document;

import com.melrinia.util.xml.XMLElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;

public class DefaultContent extends ObjectContent implements Serializable {
	protected DefaultContent(){ super(); }

	/**
	 * Unlike SimpleContent(String), the name is also stored as the first field, Content-Type, so
	 * writeTo includes it.
	 */
	public DefaultContent(String contentTypeName){
	 super();	
	 this.type = contentTypeName;
	 add ("Content-Type", contentTypeName);
	}

	public DefaultContent (InputStream inStream, String encoding) throws IOException{
	  super();
	  parseFrom (inStream, encoding);
	}

	public void add(String key, String value){ add(key, value, "String"); }
	public void set(String key, String value){ set(key, value, "String"); }
	public void set(int idx, String value){ set(idx, value, "String"); }
	public String getValue(String key){ return (String)getFieldValue(key); }
	public String getValue(int idx){ return (String)getFieldValue(idx); }

	
	public void writeTo(OutputStream stream) throws IOException{ 
		writeTo(stream, "Cp1251");
	}

	/**
	 * Escaping works on the encoded bytes: a newline becomes backslash n and a backslash is
	 * doubled, so key a with value x, newline, y is written as a=x\ny. Slots with null keys are
	 * skipped and null values are written empty; the closing empty line is what parseFrom stops
	 * on.
	 */
	public void writeTo (OutputStream stream, String encoding) throws IOException{

	  byte [] perv;		
	  for (int i=0; i<numKeys; ++i){
		if (keys[i] == null) continue;
		String pair = keys[i]+"="+((values[i]==null)?"":values[i]);
        if (encoding == null)
          perv = pair.getBytes("Cp1251");
        else
          perv = pair.getBytes(encoding);
		for (int k=0; k<perv.length; ++k){
       	  switch(perv[k]){
          	case '\n': stream.write('\\'); stream.write('n'); break;
          	case '\\': stream.write('\\'); stream.write('\\'); break;
          	default:   stream.write(perv[k]);
          }
        }
        stream.write('\n');
	  }
      stream.write('\n');
      stream.flush();
	}
    
    /**
     * Writes fieldNames[i] instead of slot i's key, or the decimal index when the names run short,
     * so the third field becomes 2=value.
     */
    public void writeTo (OutputStream stream, String encoding,String[] fieldNames) throws IOException{

      byte [] perv;
      for (int i=0; i< numKeys; ++i){
          if (keys[i] == null) continue;
          String fieldName;
          if(fieldNames!=null && fieldNames.length>i)
              fieldName = fieldNames[i];
          else
              fieldName =  Integer.toString(i);
          String pair = fieldName+"="+((values[i]==null)? "":values[i]);
          if (encoding == null)
              perv = pair.getBytes("Cp1251");
          else
              perv = pair.getBytes(encoding);

          for (int k=0; k<perv.length; ++k){
              switch(perv[k]){
              case '\n': stream.write('\\'); stream.write('n'); break;
              case '\\': stream.write('\\'); stream.write('\\'); break;
              default:   stream.write(perv[k]);
              }
          }
          stream.write('\n');
      }
      stream.write('\n');
      stream.flush();
    } 
    

	public void parseFrom(InputStream inStream) throws IOException{
	  parseFrom(inStream,null);
	}

	/**
	 * Reads up to and including the empty line, or to the end of the stream. Bytes are unescaped
	 * before each line is decoded. The first '=' splits key from value, lines without '=' are
	 * dropped, and a repeated key gets a second slot.
	 */
	public void parseFrom(InputStream inStream, String encoding) throws IOException{
	  int b, next;
	  byte [] perv    = new byte[80];
	  		
	  int idx;
	  String pair;


      b = inStream.read();

       while(b != '\n'  && b >= 0){
	    idx = 0;
        while(b != '\n' && b >=0){
	      if(b == '\\'){
	        // "\\" and "\n" are escapes; any other backslash is kept as is
	        switch (next = inStream.read()){
	          case '\\': next = inStream.read();
             		     break;	
	          case 'n':  b = '\n';
	          			 next = inStream.read();
	          			 break;
	          default:   break;
	        }			
	      }
	      else
	          next = inStream.read();
	      // The 80-byte buffer doubles when full.
	      if (idx >= perv.length){
	       byte [] tmp = perv;
	       perv = new byte[tmp.length*2];
		   System.arraycopy(tmp, 0, perv, 0, idx);
	      }
	        perv[idx++] = (byte)b;
	        b = next;
	      }
	      // Reads the next line's first byte; a newline there is the empty terminator line.
	      b = inStream.read();

          if (encoding == null)
              pair = new String(perv, 0, idx, "Cp1251");
          else
              pair = new String(perv, 0, idx, encoding);
		  if( (idx = pair.indexOf('=')) == -1 )continue;

          add(pair.substring(0, idx), pair.substring(idx+1));
      }

      // With several Content-Type lines the last one wins; with none, type is null.
      type = getValue("Content-Type");

	}


    /**
     * Works like parseFrom but accepts CR LF line ends; for example a=1 CR LF CR LF gives field a
     * with value 1 and stops at the second CR LF.
     */
    public void parseFromWidnowsStream(InputStream inStream, String encoding) throws IOException{
      int b, next, topos = 0;
      byte [] perv    = new byte[80];
      int idx;
      String pair;

      b = inStream.read();
      // A leading CR is skipped, so a stream that starts with CR LF yields no fields.
      if(b == '\r') b = inStream.read();

      while(b != '\n'  && b >= 0){
          idx = 0;
          while(b != '\n' && b >=0){
              if(b == '\\'){
                  switch (next = inStream.read()){
                  case '\\':
                  next = inStream.read();
                  break;
                  case 'n':  b = '\n';
                  next = inStream.read();
                  break;
                  default:
                  break;
                  }
              }
              else{
                  next = inStream.read();
                  // CRLF becomes LF; a lone CR is kept after the current byte
                  if(next == '\r'){
                      next = inStream.read();
                      if(next != '\n') {
                          topos = '\r';
                      }
                  }
              }
              // Leaves room for two bytes: the current one and a kept CR.
              if (idx + 1 >= perv.length){
                  byte [] tmp = perv;
                  perv = new byte[tmp.length*2];
                  System.arraycopy(tmp, 0, perv, 0, idx);
              }
              perv[idx++] = (byte)b;
              if(topos !=0){
                  perv[idx++] = (byte)topos;
                  topos = 0;
              }
              b = next;
          }
          b = inStream.read();
          // A CR that opens the next line is consumed: followed by LF it ends the content,
          // otherwise the CR is appended to the pair just read.
          if(b == '\r'){
              b = inStream.read();
              if(b != '\n'){
                  if (idx >= perv.length){
                      byte [] tmp = perv;
                      perv = new byte[tmp.length*2];
                      System.arraycopy(tmp, 0, perv, 0, idx);
                  }
                  perv[idx++] = '\r';
              }
          }

          if (encoding == null)
              pair = new String(perv, 0, idx, "Cp1251");
          else
              pair = new String(perv, 0, idx, encoding);
          if( (idx = pair.indexOf('=')) == -1 )continue;

          add(pair.substring(0, idx), pair.substring(idx+1));
      }

      type = getValue("Content-Type");

    }


	/**
	 * Returns null instead of throwing when reading fails.
	 */
	public static DefaultContent createFrom(InputStream stream, String encoding){
	 DefaultContent ret = null;
	 try{
	  ret = new DefaultContent(stream, encoding);
	 } catch(IOException ioe){ }
		return ret;
	}
	
    /**
     * The lines are unescaped and there is no closing empty line, unlike writeTo.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer (256);
        for (int i = 0; i < numKeys; i++)
          if (keys[i] != null)
            buffer.append (keys[i]).append ('=').append ((values[i] != null) ? values[i] : "").append ('\n');		  
        return buffer.toString();
    }

	public byte[] getEncoded(){
	 return null;
	}

  /**
   * A non-numeric key makes parseInt throw NumberFormatException; for example "3" with three
   * fields gives -1.
   */
  private int findIdx(String key){
    int idx = Integer.parseInt(key);

    if (idx < 0 || idx >= numKeys)
      return -1;
    else
      return idx;
  }

  /**
   * Each id is read as a field index, and the value at that index is taken.
   */
  public DocumentContent toDocumentContent(XMLElement doc, String path){
    // Id 0 takes the first slot's value; non-numeric ids throw NumberFormatException, which is an
    // IllegalArgumentException, and are skipped.
    DocumentContent ret = new DocumentContent(doc, path);

    String [] idsStr = ret.getIDS();

    for (int i = 0; i < idsStr.length; i++)
      try{
        int idx = findIdx(idsStr[i]);
        if (idx!= -1)
          ret.setValueByIdx(idsStr[i], (String)values[idx]);
      }catch(IllegalArgumentException exc){}

    return ret;
  }

  public DocumentContent toDocumentContent2(XMLElement doc, String path){
    DocumentContent ret = new DocumentContent(doc, path);
    ret.fromDefaultContent(this);
    return ret;
  }

  /**
   * Content-Type is seeded from type, then overwritten by set with this content's own value if it
   * has one. Only String values are copied, and a repeated key collapses to one slot holding its
   * newest value.
   */
  public DefaultContent copy(){

    DefaultContent dc=new DefaultContent(type);
    Enumeration enn=keys();
    while(enn.hasMoreElements()){
        String key=(String)enn.nextElement();
        Object obj=getFieldValue(key);
        if(obj instanceof String){
            String val=(String)obj;
            dc.set(key,val);
        }
    }
    return dc;
  }
}
