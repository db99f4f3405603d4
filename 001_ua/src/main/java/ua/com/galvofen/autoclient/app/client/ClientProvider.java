/*
 * Supplies the current client; CachingClientProvider implements it by asking the request sender
 * once.
 */
package ua.com.galvofen.autoclient.app.client;

public interface ClientProvider
{
    Client getClient();
}
