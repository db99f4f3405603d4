/*
 * Stand-in for the Java Web Start host (javax.jnlp): the basic service of a Web Start host.
 * Outside Web Start no instance exists (ServiceManager.lookup fails).
 */
package javax.jnlp;

import java.net.URL;

public interface BasicService {

    URL getCodeBase();

    boolean showDocument(URL url);
}
