/*
 * Writes a header with encoding, service name, content length and two custom fields, appends a
 * body, then parses the header back and checks that every value survives.
 */
package com.melrinia.net.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class IBTPRequestHeaderTest {

	@Test
	void headerWrittenIsReadBack() throws Exception {
		IBTPRequestHeader out = new IBTPRequestHeader();
		out.setEncoding("Cp1251");
		out.setServiceName("/bank/registry/RegisterNewKey");
		out.setContentLength(42);
		out.set("login", "12345");
		out.set("LOC", "Київ");

		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		out.writeTo(buf);
		buf.write("body".getBytes());

		ByteArrayInputStream in = new ByteArrayInputStream(buf.toByteArray());
		IBTPRequestHeader back = new IBTPRequestHeader();
		// parseFrom must stop at the end of the header, since the next byte read, asserted below,
		// is the body's first.
		back.parseFrom(in);

		assertEquals("Cp1251", back.getEncoding());
		assertEquals("/bank/registry/RegisterNewKey", back.getServiceName());
		assertEquals(42, back.getContentLength());
		// Field names are set in one case and read in another, so lookups ignore case.
		assertEquals("12345", back.get("LOGIN"));
		assertEquals("Київ", back.get("loc"));
		assertEquals('b', in.read());
	}
}
