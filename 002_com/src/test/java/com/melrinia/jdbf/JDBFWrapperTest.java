/*
 * Writes a one-record DBF through JDBFWrapper in Cp866, then checks the raw bytes: record count,
 * header and record lengths, field descriptors, record text and end marker.
 */
package com.melrinia.jdbf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JDBFWrapperTest {

	@Test
	void writesDbfThatReadsBack(@TempDir File dir) throws Exception {
		File f = new File(dir, "out.dbf");
		JDBFWrapper w = new JDBFWrapper(f.getPath());
		w.addJDBField("NAME", "C", "10", "0");
		w.addJDBField("SUM", "N", "8", "2");
		w.createDBFWriter("Cp866");
		Vector rec = new Vector();
		rec.addElement("Рахунок");
		rec.addElement(new BigDecimal("12.5"));
		w.addRecordFromVector(rec);
		w.closeDBF();

		byte[] b = Files.readAllBytes(f.toPath());
		// Both lengths are little-endian 16-bit values at offsets 8–9 and 10–11.
		int headerLength = (b[8] & 0xff) | (b[9] & 0xff) << 8;
		int recordLength = (b[10] & 0xff) | (b[11] & 0xff) << 8;
		assertEquals(1, b[4]);
		// A 32-byte file header, one 32-byte descriptor per field and one terminator byte give 97.
		assertEquals(32 + 2 * 32 + 1, headerLength);
		// One deletion-flag byte plus the field widths 10 and 8 gives 19.
		assertEquals(1 + 10 + 8, recordLength);
		assertEquals("NAME", new String(b, 32, 4, "US-ASCII"));
		assertEquals('N', (char) b[64 + 11]);
		// A blank deletion flag, the name padded to 10, and 12.5 right-aligned in 8 with two
		// decimals.
		assertEquals(" Рахунок      12.50", new String(b, headerLength, recordLength, "Cp866"));
		assertEquals(0x1A, b[b.length - 1]);
		assertEquals(headerLength + recordLength + 1, b.length);
	}
}
