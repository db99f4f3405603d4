/*
 * Reads one record entry of the entity header: a big-endian int offset, an int size that is
 * rejected if negative, an unsigned byte type code, and a name ending at a zero byte or end of
 * stream, with each byte taken as one char.
 */
package com.melrinia.entity;

import java.io.DataInputStream;
import java.io.IOException;

public class StreamHeader {
	protected StreamHeader() {
	}

	public StreamHeader(DataInputStream dis) throws IOException {
		offset = dis.readInt();
		size = dis.readInt();
		if (size < 0)
			throw new IOException("Invalid stream size: " + size);
		type = dis.readUnsignedByte();

		// zero-terminated stream name
		StringBuffer name_ = new StringBuffer();
		int c;
		while ((c = dis.read()) > 0)
			name_.append((char)c);
		name = name_.toString();
	}

	public int getOffset() { return offset; }
	public int getSize() { return size; }
	public int getType() { return type; }
	public String getName() { return name; }

	protected int offset;
	protected int size;
	protected int type;
	protected String name;
}
