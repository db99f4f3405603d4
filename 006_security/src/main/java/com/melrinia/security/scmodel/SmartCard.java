/*
 * Base type for a recognized card. It keeps the reader and the connected Card it was created with,
 * and leaves channel handling, identification, disconnection and file system access to subclasses.
 */
package com.melrinia.security.scmodel;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

/**
 * Описание Supplementary Device разной конфигурации
 *
 */
public abstract class SmartCard {

    private final CardTerminal terminal;
    private final Card card;

    public SmartCard(CardTerminal terminal, Card card) {
        this.terminal = terminal;
        this.card = card;
    }

    public CardTerminal getTerminal() {
        return terminal;
    }

    /**
     * Trimmed for display, while DevicesManager keys its maps by the untrimmed name.
     */
    public String getTerminalName() {
        return terminal.getName().trim();
    }

    public Card getCard() {
        return card;
    }

    public abstract CardChannel getChannel();

    public abstract void closeChannel();

    public abstract CardChannel openChannel() throws CardException;

    public abstract String getUniqueID();

    public abstract void disconnect();

    public abstract SmartCardFileSystem getFileSystem();

}
