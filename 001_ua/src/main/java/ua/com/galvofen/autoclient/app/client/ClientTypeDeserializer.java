/*
 * Turns the integer JSON value of a client's type into a ClientType, throwing a RuntimeException
 * for anything it cannot map rather than returning null.
 */
package ua.com.galvofen.autoclient.app.client;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

public class ClientTypeDeserializer extends StdDeserializer<ClientType>
{
    public ClientTypeDeserializer()
    {
        super(ClientType.class);
    }

    @Override
    public ClientType deserialize(JsonParser p, DeserializationContext ctx) throws IOException
    {
        // Only an integer token is accepted, so a quoted "1" or a number like 1.0 fails here.
        if (p.currentToken() != JsonToken.VALUE_NUMBER_INT)
        {
            throw new RuntimeException("Тип клієнта має бути представлений цілим числом");
        }

        int typeCode = p.getIntValue();

        ClientType clientType = ClientType.fromCode(typeCode);

        // Codes outside 0, 1 and 2 end here; for example, 5 yields an exception whose message
        // carries that code.
        if (clientType == null)
        {
            throw new RuntimeException("Невідомий тип клієнта: " + p.getIntValue());
        }

        return clientType;
    }
}
