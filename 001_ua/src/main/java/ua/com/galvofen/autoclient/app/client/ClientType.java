/*
 * Pairs each client type with the integer code used in JSON; fromCode scans the constants in order
 * and returns null for an unknown code.
 */
package ua.com.galvofen.autoclient.app.client;

public enum ClientType
{
    NON_RESIDENT(0),
    RESIDENT(1),
    CORRESPONDENT_BANK(2);

    private final int code;

    ClientType(int code)
    {

        this.code = code;
    }

    public static ClientType fromCode(int code)
    {
        for (ClientType clientType : ClientType.values())
        {
            if (clientType.code == code)
            {
                return clientType;
            }
        }

        return null;
    }
}
