/*
 * Renders a byte array as a text hex dump, sixteen bytes per line. Each line has an eight-digit
 * hex offset, the bytes as two-digit hex codes with a dash after the eighth, and the same bytes as
 * cp1251 text. The dump method feeds the bytes through writeDump, which fills a reusable
 * sixteen-byte row buffer and hands it to writeRow at each line end and after a final short line.
 */
package ua.com.galvofen.autoclient.app;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import lombok.SneakyThrows;

public final class HexDumper {

    private final String lineSeparator;
    private final boolean uppercase;

    public HexDumper(final String lineSeparator, final boolean uppercase) {

        this.lineSeparator = lineSeparator;
        this.uppercase = false;
    }

    public final String dump(final byte[] data) {
        try (final ByteArrayInputStream bis = new ByteArrayInputStream(data);) {
            try (final StringWriter writer = new StringWriter();) {
                writeDump(bis, writer);
                return writer.toString();
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @SneakyThrows
    private void writeDump(final InputStream is, final Writer writer) {

        // The row buffer is reused across lines, so after a short final line only its first rcnt+1
        // bytes are current.
        final byte[] row = new byte[16];
        // rcnt starts at 15 so that empty input writes no trailing row.
        int b, cnt = 0, rcnt = 15;

        while ((b = is.read()) != -1) {
            // Position within the current line, 0 to 15; for example byte 18 lands at position 2
            // of the second line.
            rcnt = cnt & 0x0f;
            row[rcnt] = (byte) b;
            if (rcnt != 0) {
                if (rcnt == 8) {
                    writer.write(" - ");
                } else {
                    writer.write(' ');
                }
            } else {
                writer.write(String.format("%08x:  ", cnt));
            }
            // read returns 0 to 255, so shifting right by 4 gives the high nibble without sign
            // bits.
            writer.write(hexChar((b >>> 4)));
            writer.write(hexChar((b & 0x0f)));
            if (rcnt == 0x0f) {
                writeRow(writer, rcnt, row);
            }
            cnt++;
        }
        // A line ending on position 15 was already written inside the loop.
        if (rcnt < 0x0f) {
            writeRow(writer, rcnt, row);
        }
    }

    private void writeRow(final Writer writer, final int rcnt, final byte[] row) throws IOException {

        // Pads a short line so its text column lines up: 2 spaces for a full line, and for rcnt 3
        // (four bytes) 2 + 12 * 3 = 38 spaces.
        final int n = (2 + (15 - rcnt) * 3);
        for (int i = 0; i < n; i++) { writer.write(' '); }

        // Changes the buffer in place, so bytes below 32 show as '.' in the text column.
        replaceControlChars(row);

        writer.write(new String(row, 0, rcnt + 1, Charset.forName("cp1251")));
        writer.write(lineSeparator);
    }

    private char hexChar(final int val) {
        if (val < 10) {
            return (char) (val + '0');
        } else {
            return (char) (uppercase ? (val + 'A' - 10) : (val + 'a' - 10));
        }
    }

    private static void replaceControlChars(final byte[] bytes) {

        for (int i = 0; i < bytes.length; i++) {
            if (Byte.toUnsignedInt(bytes[i]) < 32) {
                bytes[i] = '.';
            }
        }
    }
}
