/*
 * Fetches the client from the request sender on the first getClient call and returns that stored
 * object afterwards; a null result is not stored, so it is fetched again next time.
 */
package ua.com.galvofen.autoclient.app.client;

import ua.com.galvofen.autoclient.app.RequestSender;

public final class CachingClientProvider implements ClientProvider
{
    private final RequestSender sender;
    private Client client = null;

    public CachingClientProvider(RequestSender sender)
    {
        this.sender = sender;
    }

    @Override
    public final Client getClient()
    {
        if (client == null)
        {
            client = sender.getClient();
        }

        return client;
    }
}
