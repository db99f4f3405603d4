/*
 * Serializes and parses a text header of named string properties over byte streams. writeTo emits
 * an encoding-name line, then whatever writeExtensions adds, then one NAME:value line per
 * property, then a blank line. parseFrom reads the same order back, with parseExtensions as the
 * hook where subclasses read the lines their writeExtensions wrote. Names are stored upper-cased,
 * so lookups ignore case.
 */
package com.melrinia.net.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class IBTPHeader {
	private static final String DEFAULT_ENCODING = "ISO8859_1";
	
	private String encoding = DEFAULT_ENCODING;
	/**
	 * Maps upper-cased names to values; a null value is stored as "", so get returns null only for
	 * an absent name.
	 */
	private Hashtable header = new Hashtable();
	
	public IBTPHeader() {
	}
	
	public void setEncoding(String encoding) {
		// A null or empty name falls back to ISO8859_1, so writeTo and parseFrom always have an
		// encoding to use.
		if(encoding == null || encoding.length() == 0)
			this.encoding = DEFAULT_ENCODING;
		else
			this.encoding = encoding;
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	public void set(String name, String value) {
		header.put(
			name.toUpperCase(),
			(value == null) ? "" : value
		);
	}
	
	public String get(String name) {
		return (String) header.get(name.toUpperCase());
	}
	
	public Enumeration keys() {
		return header.keys();
	}
	
	public void writeTo(OutputStream out) throws IOException {
		// encoding
		out.write(encoding.getBytes());
		out.write('\n');
		
		// write extensions
		writeExtensions(out);
		
		// other keys
		for(Enumeration i = header.keys(); i.hasMoreElements();) {
			String property = (String) i.nextElement();
			String value = get(property);
			
			out.write(property.getBytes(encoding));
			out.write(':');
			out.write(value.getBytes(encoding));
			out.write('\n');
		}
		// empty line - end of header
		out.write('\n');
		out.flush();
	}
	
	protected void writeExtensions(OutputStream out)
		throws IOException
	{
	}
	
	public void parseFrom(InputStream in) throws IOException {
		// create temporary buffer for processed line
		ByteArrayOutputStream chunk = new ByteArrayOutputStream();
		
		// read encoding
		byte[] bytes = readLine(in, chunk);
		setEncoding(new String(bytes));
		
		// read extensions
		parseExtensions(in, chunk);
		
		// TODO: deside, what to do with dublicates - replace or skip?
		
		// read other properties
		for(;;) {
			// Returns the offset of the first ':' or -1 when there is none; the blank closing
			// line, end of stream and any line without a colon all give -1 and end the loop.
			int nameEndOffset = readLine(in, chunk, ':');
			bytes = chunk.toByteArray();
			
			// break loop if EOF returned
			if(nameEndOffset == -1)
				break;
			
			// obtain property name-value pair
			String property = new String(bytes, 0, nameEndOffset, encoding);
			// The value is everything after the first colon, so "HOST:a:b" gives name "HOST" and
			// value "a:b"; a repeated name replaces the earlier value.
			String value = new String(
				bytes,
				nameEndOffset + 1,
				bytes.length - nameEndOffset - 1,
				encoding
			);
			set(property, value);
		}
	}
	
	protected void parseExtensions(
		InputStream in,
		ByteArrayOutputStream chunk)
		throws IOException
	{
	}
	
	protected byte[] readLine(
		InputStream in,
		ByteArrayOutputStream chunk)
		throws IOException
	{
		readLine(in, chunk, '\0');
		return chunk.toByteArray();
	}
	
	private int readLine(
		InputStream in,
		ByteArrayOutputStream chunk,
		char chunkEndChar)
		throws IOException
	{
		int chunkEndOffset = -1;
		int data;
		
		chunk.reset();
		// The '\n' ends the line and is not stored; at end of stream chunk keeps whatever bytes
		// were read, possibly none.
		while((data = in.read()) >= 0) {
			if(data == '\n')
				break;
			
			if(data == chunkEndChar && chunkEndOffset == -1)
				chunkEndOffset = chunk.size();
			chunk.write(data);
		}
		return chunkEndOffset;
	}
}
