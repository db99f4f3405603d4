/*
 * Stand-in for the Java Web Start host (javax.jnlp): the per-application persistent store of a
 * Web Start host. Outside Web Start no instance exists (ServiceManager.lookup fails).
 */
package javax.jnlp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public interface PersistenceService {

    FileContents get(URL url) throws MalformedURLException, IOException, FileNotFoundException;

    long create(URL url, long maxsize) throws MalformedURLException, IOException;
}
