package ua.com.galvofen.autoclient.app;

import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Asks for a password: without echo when a console is attached, otherwise one line from the stream.
 */
public class PasswordReader {

    public char[] readPassword(InputStream in, String prompt) throws IOException {
        Console console = System.console();
        // The console is used only for System.in; any other stream is read directly even when a
        // console is attached.
        if (console != null && in == System.in) {
            char[] password = console.readPassword("%s", prompt);
            // Console.readPassword returns null at end of input.
            if (password == null) {
                throw new IOException("Пароль не введено");
            }
            return password;
        }

        System.out.print(prompt);
        System.out.flush();
        // Read byte by byte so that nothing past the line end is taken from the stream.
        ByteBuffer raw = ByteBuffer.allocate(256);
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            // Dropping CR makes CRLF line ends give the same password as LF.
            if (c == '\r') {
                continue;
            }
            if (!raw.hasRemaining()) {
                ByteBuffer bigger = ByteBuffer.allocate(raw.capacity() * 2);
                // Flip before put, so the bytes read so far are copied into the bigger buffer.
                raw.flip();
                bigger.put(raw);
                raw = bigger;
            }
            raw.put((byte) c);
        }
        // Only end of input with nothing read fails; an empty line gives an empty password.
        if (c < 0 && raw.position() == 0) {
            throw new IOException("Пароль не введено");
        }
        raw.flip();
        CharBuffer line = Charset.defaultCharset().decode(raw);
        // The decode buffer can be longer than the text, so only the part up to limit is copied.
        char[] password = Arrays.copyOf(line.array(), line.limit());
        // Wipes both work buffers, so only the returned array holds the password.
        Arrays.fill(line.array(), '\0');
        Arrays.fill(raw.array(), (byte) 0);
        return password;
    }
}
