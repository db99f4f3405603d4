/*
 * Pairs the card-library CardSession with the APDU DeviceContext for one card; IntegraTokenSystem
 * casts every TokenHandle it receives to this type.
 */
package com.melrinia.security.token.melrinia.integra;

import com.melrinia.security.token.TokenHandle;
import com.melrinia.security.token.melrinia.integra.apdu.DeviceContext;
import com.melrinia.security.token.melrinia.integra.card.CardSession;

public final class IntegraTokenHandle extends TokenHandle
{
    public CardSession cardHandle;
    public DeviceContext session;

    public IntegraTokenHandle(final CardSession cardHandle, final DeviceContext session)
    {
        this.cardHandle = cardHandle;
        this.session = session;
    }
}
