/*
 * Connects to a reader's card with any protocol and wraps it as Integra if it is recognized;
 * otherwise returns null.
 */
package com.melrinia.security.scmodel;

import com.melrinia.security.scmodel.integra.Integra;

import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;

/**
 * Фабрика реализаций для Supplementary Device
 *
 */
public class SmartCardFactory {

    public static SmartCard createSmartCard(CardTerminal terminal) {
        Card card = null;
        try {
            card = terminal.connect("*");
            if (!Integra.isIntegraCard(card)) return null;
            return new Integra(terminal, card);
        }
        catch (Throwable th) {
            try {
                card.disconnect(true);
            } catch (Exception f) {
                ;
            }
            return null;
        }
    }

}
