/*
 * Checks that ServiceMessage and StatusMessage write to a stream and read the same values back.
 * The request test also pins the start of the wire text (the charset, the service name and -1 on
 * separate lines) and its ending in an empty line. Both tests look keys up in a different case
 * than they were written.
 */
package com.melrinia.b.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * The ticker's request and reply messages: charset line, head lines, KEY:value lines and an empty
 * line, written and parsed back.
 */
class MessageTest {

    @Test
    void requestIsWrittenAndParsedBack() throws IOException {
        ServiceMessage request = new ServiceMessage();
        request.setCharset("Cp1251");
        request.setServiceName("/uticker/protected/ExtractLoader");
        request.put("ACCS", "26001234567890");
        // The value holds non-Latin characters and colons, and both must survive the Cp1251 round
        // trip unchanged.
        request.put("Note", "\u0440\u0430\u0445\u0443\u043d\u043e\u043a: 1:2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        request.write(out);
        byte[] wire = out.toByteArray();

        // The wire bytes are decoded with the charset that the message itself names.
        String text = new String(wire, "Cp1251");
        assertTrue(text.startsWith("Cp1251\n/uticker/protected/ExtractLoader\n-1\n"), text);
        assertTrue(text.endsWith("\n\n"), text);

        ServiceMessage parsed = new ServiceMessage();
        parsed.read(new ByteArrayInputStream(wire));
        assertEquals("Cp1251", parsed.getCharset());
        // Keys come back regardless of case: ACCS is read as accs and Note as NOTE.
        assertEquals("26001234567890", parsed.get("accs"));
        assertEquals("\u0440\u0430\u0445\u0443\u043d\u043e\u043a: 1:2", parsed.get("NOTE"));
    }

    @Test
    void replyStatusAndHeadersAreParsedBack() throws IOException {
        StatusMessage reply = new StatusMessage();
        reply.setCharset("Cp1251");
        // The status code and text are set together, and both must read back.
        reply.setStatus(3, "\u043f\u0430\u0440\u043e\u043b\u044c");
        reply.put("content-type", "xml");
        reply.put("Format", "gzip");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        reply.write(out);

        StatusMessage parsed = new StatusMessage();
        parsed.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, parsed.getStatusCode());
        assertEquals("\u043f\u0430\u0440\u043e\u043b\u044c", parsed.getStatusText());
        assertEquals("xml", parsed.get("content-type"));
        assertEquals("gzip", parsed.get("format"));
    }
}
