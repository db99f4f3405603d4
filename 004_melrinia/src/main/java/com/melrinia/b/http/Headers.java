/*
 * Stores headers as parallel name and value arrays filled up to count, and parses or writes them
 * as CRLF lines. read consumes lines until an empty one or end of stream, splits each at its colon
 * and passes the pair to add, which grows the arrays via ensureCapacity. A line without a usable
 * colon, such as a status line, keeps a null name and the whole line as value; write skips such
 * entries, writeRaw prints them.
 */
package com.melrinia.b.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Headers {
	/**
	 * Number of filled slots; slots from count upward stay null.
	 */
	private int count = 0;
	private String[] names;
	private String[] values;

	/**
	 * Создать набор заголовков
	 * 
	 */
	public Headers() {
		ensureCapacity();
	}

	public final void add(String name, String value) {
		ensureCapacity();
		names[count] = name;
		values[count] = value;
		count++;
	}

	/**
	 * An index outside 0..count-1 yields null rather than an exception.
	 */
	public final String getValue(int n) {
		if (n < 0 || n >= count) {
			return null;
		} else {
			return values[n];
		}
	}

	public final void write(OutputStream out) throws IOException {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null) {
				buf.setLength(0);
				buf.append(names[i]);
				buf.append(values[i] != null ? (": " + values[i]) : "");
				buf.append("\r\n");
				out.write(buf.toString().getBytes());
			}
		}
		out.write('\r');
		out.write('\n');
		out.flush();
	}

	public final void writeRaw(OutputStream out) throws IOException {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < names.length; i++) {
			buf.setLength(0);
			if (names[i] == null) {
				if (values[i] == null) {
					continue;
				} else {
					buf.append(values[i]);
				}
			} else {
				buf.append(names[i]);
				buf.append(values[i] != null ? (": " + values[i]) : "");
			}
			buf.append("\r\n");
			out.write(buf.toString().getBytes());
		}
		out.write('\r');
		out.write('\n');
		out.flush();
	}

	public final void read(InputStream in) throws IOException {
		if (in == null) {
			return;
		}
		char[] buf = new char[16];
		int ch = in.read();
		while ((ch != '\r') && (ch != '\n') && (ch >= 0)) {
			int l = 0;
			int name = -1;
			// A colon ends the name only if the line starts above space and no space or tab came
			// before it.
			boolean init = ch > 32;
			buf[l++] = (char) ch;
			line: while (true) {
				int c = in.read();
				if (c < 0) {
					ch = -1;
					break;
				}
				switch (c) {
				case ':':
					if (init && (l > 0)) {
						name = l;
					}
					init = false;
					break;
				case ' ':
				case '\t':
					init = false;
					c = ' ';
					break;
				case '\r':
				case '\n':
					// CRLF counts as one line end; the character after it decides between a
					// continuation and a new header.
					ch = in.read();
					if (c == '\r' && ch == '\n') {
						ch = in.read();
						if (ch == '\r') {
							ch = in.read();
						}
					}
					// строка, начинающаяся с пробела, продолжает текущий заголовок
					if ((ch != '\r') && (ch != '\n') && (ch <= ' ')) {
						c = ' ';
						break;
					}
					break line;
				}
				// Doubles the line buffer, which starts at 16 chars.
				if (l >= buf.length) {
					char[] tmp = new char[buf.length << 1];
					System.arraycopy(buf, 0, tmp, 0, l);
					buf = tmp;
				}
				buf[l++] = (char) c;
			}
			while ((l > 0) && (buf[l - 1] <= ' ')) {
				l--;
			}
			String key;
			int value;
			if (name <= 0) {
				key = null;
				value = 0;
			} else {
				key = String.copyValueOf(buf, 0, name);
				// Example: "Content-Length: 42" gives name 14 and key "Content-Length"; value
				// starts at 15, whitespace skipping moves it to 16, so the value is "42".
				value = (name < l) && (buf[name] == ':') ? name + 1 : name;
				while ((value < l) && (buf[value] <= ' ')) {
					value++;
				}
			}
			String val;
			if (value >= l) {
				val = new String();
			} else {
				val = String.copyValueOf(buf, value, l - value);
			}
			add(key, val);
		}
	}

	private void ensureCapacity() {
		if (names == null || count >= names.length) {
			// Grows by count + 8, e.g. from 8 slots to 16 when full.
			String[] datakeys = new String[count + 8];
			String[] datavals = new String[count + 8];

			if (names != null) {
				System.arraycopy(names, 0, datakeys, 0, count);
			}
			if (values != null) {
				System.arraycopy(values, 0, datavals, 0, count);
			}

			names = datakeys;
			values = datavals;
		}
	}

}
