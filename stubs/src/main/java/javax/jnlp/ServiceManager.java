/*
 * Stand-in for the Java Web Start host (javax.jnlp), which is not available outside Web Start.
 * No Web Start host runs here, so every lookup fails with UnavailableServiceException and the
 * code falls back to its local implementations, as it does when started outside Web Start.
 */
package javax.jnlp;

public final class ServiceManager {

    private ServiceManager() {
    }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("no Web Start host: " + name);
    }
}
