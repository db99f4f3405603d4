package com.svcon.jdbf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * Stand-in for the DBF library's writer (outside code, not served): writes a dBase III (.dbf)
 * file, the header and field descriptors first, then one record per addRecord; close() puts
 * the record count into the header and ends the file with 0x1A.
 */
public class DBFWriter {
	private RandomAccessFile file;
	private JDBField[] fields;
	private String charset;
	private int recordCount;

	public DBFWriter(String fileName, JDBField[] fields) throws JDBFException {
		this(fileName, fields, "Cp866");
	}

	public DBFWriter(String fileName, JDBField[] fields, String charset) throws JDBFException {
		this.fields = fields;
		this.charset = charset;
		try {
			"".getBytes(charset);
			file = new RandomAccessFile(fileName, "rw");
			file.setLength(0);
			writeHeader();
		} catch (IOException e) {
			throw new JDBFException(e);
		}
	}

	private void writeHeader() throws IOException {
		int recordLength = 1;
		for (int i = 0; i < fields.length; i++) {
			recordLength += fields[i].getLength();
		}
		Calendar now = Calendar.getInstance();
		byte[] h = new byte[32];
		h[0] = 0x03;
		h[1] = (byte) (now.get(Calendar.YEAR) - 1900);
		h[2] = (byte) (now.get(Calendar.MONTH) + 1);
		h[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
		putShort(h, 8, 32 + 32 * fields.length + 1);
		putShort(h, 10, recordLength);
		file.write(h);
		for (int i = 0; i < fields.length; i++) {
			byte[] d = new byte[32];
			byte[] name = fields[i].getName().getBytes("US-ASCII");
			System.arraycopy(name, 0, d, 0, Math.min(name.length, 10));
			d[11] = (byte) fields[i].getType();
			d[16] = (byte) fields[i].getLength();
			d[17] = (byte) fields[i].getDecimalCount();
			file.write(d);
		}
		file.write(0x0D);
	}

	public void addRecord(Object[] record) throws JDBFException {
		if (record.length != fields.length) {
			throw new JDBFException("Record has " + record.length + " values for " + fields.length + " fields");
		}
		StringBuffer b = new StringBuffer(" ");
		for (int i = 0; i < fields.length; i++) {
			b.append(fields[i].format(record[i]));
		}
		try {
			byte[] bytes = b.toString().getBytes(charset);
			if (bytes.length != b.length()) {
				throw new JDBFException("Charset " + charset + " is not single-byte");
			}
			file.write(bytes);
			recordCount++;
		} catch (UnsupportedEncodingException e) {
			throw new JDBFException(e);
		} catch (IOException e) {
			throw new JDBFException(e);
		}
	}

	public void close() throws JDBFException {
		try {
			file.write(0x1A);
			file.seek(4);
			byte[] count = new byte[4];
			count[0] = (byte) recordCount;
			count[1] = (byte) (recordCount >> 8);
			count[2] = (byte) (recordCount >> 16);
			count[3] = (byte) (recordCount >> 24);
			file.write(count);
			file.close();
		} catch (IOException e) {
			throw new JDBFException(e);
		}
	}

	private static void putShort(byte[] b, int off, int v) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}
}
