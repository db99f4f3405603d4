/*
 * Pairs a terminal's connected Card with a reference count that DeviceManager checks before
 * resetting cards.
 */
package com.melrinia.security.token;

import javax.smartcardio.Card;

final class TerminalEntry
{
    final Card card;
    int refCount=0;

    private TerminalEntry(Card card)
    {
        this.card = card;
    }

    // the second argument is ignored
    TerminalEntry(Card card, byte marker)
    {
        this(card);
    }
}
