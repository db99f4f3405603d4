package ua.com.galvofen.autoclient.app;

import java.io.Console;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.CharBuffer;
import java.util.Arrays;

/**
 * Asks for a password: without echo when a console is attached, otherwise one line from the stream.
 */
public class PasswordReader {

    public char[] readPassword(InputStream in, String prompt) throws IOException {
        Console console = System.console();
        if (console != null && in == System.in) {
            char[] password = console.readPassword("%s", prompt);
            if (password == null) {
                throw new IOException("Пароль не введено");
            }
            return password;
        }

        System.out.print(prompt);
        System.out.flush();
        // Read char by char so that nothing past the line end is taken from the stream.
        Reader reader = new InputStreamReader(in);
        CharBuffer line = CharBuffer.allocate(256);
        int c;
        while ((c = reader.read()) >= 0 && c != '\n') {
            if (c == '\r') {
                continue;
            }
            if (!line.hasRemaining()) {
                CharBuffer bigger = CharBuffer.allocate(line.capacity() * 2);
                line.flip();
                bigger.put(line);
                line = bigger;
            }
            line.put((char) c);
        }
        if (c < 0 && line.position() == 0) {
            throw new IOException("Пароль не введено");
        }
        char[] password = Arrays.copyOf(line.array(), line.position());
        Arrays.fill(line.array(), '\0');
        return password;
    }
}
