/*
 * Stand-in for the Java Web Start host (javax.jnlp): the contents of a persisted entry of a
 * Web Start host.
 */
package javax.jnlp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileContents {

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream(boolean overwrite) throws IOException;
}
