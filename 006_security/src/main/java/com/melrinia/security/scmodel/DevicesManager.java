/*
 * Tracks the connected card readers and the recognized smart cards in them, and notifies
 * registered listeners of changes. The constructor records the current readers and any cards
 * already inserted without firing events, then starts a one-second Swing timer. Each tick calls
 * refreshDevices to add or remove readers, then pollCards to attach or detach cards in the known
 * readers. Both maps are keyed by the reader name. Swing timer callbacks run on the event dispatch
 * thread, so listener calls made by the timer happen there.
 */
package com.melrinia.security.scmodel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;
import javax.swing.Timer;

/**
 * Синглтон для идентификации присоединения/удаления
 * устройств для работы с ЭлемКар.
 *
 */
public final class DevicesManager {

    /**
     * Created during class initialization, so the first use of the class lists the readers and
     * starts polling.
     */
    private final static DevicesManager instance = new DevicesManager();
    private final Timer refreshTimer;
    /**
     * Holds DeviceChangeListener objects; duplicates are not filtered, so a listener registered
     * twice is notified twice.
     */
    private Vector listeners = new Vector();
    /**
     * Reader name to CardTerminal for every reader currently known.
     */
    private Hashtable terminals = new Hashtable();
    /**
     * Reader name to SmartCard; a reader has an entry only while it holds a card that the factory
     * recognized.
     */
    private Hashtable cards = new Hashtable();
    private ActionListener refreshListener = new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
            refreshDevices();
            pollCards();
        }
    };

    private DevicesManager() {
        for (CardTerminal terminal : listTerminals()) {
            terminals.put(terminal.getName(), terminal);
            // No events are fired here because no listener can be registered before the singleton
            // exists.
            attachCard(terminal, false);
        }
        refreshTimer = new Timer(1000, refreshListener);
        refreshTimer.start();
    }

    public static DevicesManager getInstance() {
        return instance;
    }

    public final void registerListener(DeviceChangeListener deviceChangeListener) {
        if (deviceChangeListener != null) {
            listeners.add(deviceChangeListener);
        }
    }

    public final void removeListener(DeviceChangeListener deviceChangeListener) {
        if (deviceChangeListener != null) {
            listeners.remove(deviceChangeListener);
        }
    }

    public final CardTerminal[] getTerminals() {
        return (CardTerminal[])terminals.values().toArray(new CardTerminal[0]);
    }

    public final SmartCard[] getCards() {
        return (SmartCard[])cards.values().toArray(new SmartCard[0]);
    }

    public final SmartCard getSmartCard(CardTerminal terminal) {
        return (SmartCard)cards.get(terminal.getName());
    }

    /**
     * A null result from the factory (no card, a failed connect or an unrecognized card) leaves
     * the map unchanged and fires nothing.
     */
    private void attachCard(CardTerminal terminal, boolean fireEvents) {
        SmartCard smartCard = SmartCardFactory.createSmartCard(terminal);
        if (smartCard == null) return;
        cards.put(terminal.getName(), smartCard);
        if (fireEvents) {
            for (Object listener1 : listeners) {
                DeviceChangeListener listener = (DeviceChangeListener) listener1;
                listener.insertSmartCardEvent(smartCard);
            }
        }
    }

    /**
     * Fires a removal only if a card entry existed, so calling it for a reader without a card does
     * nothing.
     */
    private void detachCard(String terminalName) {
        SmartCard smartCard = (SmartCard)cards.remove(terminalName);
        if (smartCard != null) {
            for (Object listener1 : listeners) {
                DeviceChangeListener listener = (DeviceChangeListener) listener1;
                listener.removeSmartCardEvent(smartCard);
            }
        }
    }

    /**
     * Fires removeTerminalEvent only if the name was known.
     */
    private void removeTerminal(String terminalName) {
        CardTerminal terminal = (CardTerminal)terminals.remove(terminalName);
        if (terminal != null) {
            for (Object listener1 : listeners) {
                DeviceChangeListener listener = (DeviceChangeListener) listener1;
                listener.removeTerminalEvent(terminal);
            }
        }
    }

    /**
     * Обновление списка подключенных и отключенных устройств
     */
    protected final void refreshDevices() {
        List terminalList = listTerminals();
        int newCount = terminalList.size();
        int oldCount = terminals.size();
        int i;
        // Only a change in reader count triggers work; with equal counts the known set stays as it
        // is, even if names differ.
        if (newCount == oldCount) return;
        // When the count grows, each listed reader with an unknown name is stored, announced, and
        // then checked for a card with events on.
        if (newCount > oldCount) { //Что-то добавилось
            for (i=0; i < newCount; i++) {
                CardTerminal terminal = (CardTerminal)terminalList.get(i);
                String terminalName = terminal.getName();
                if (!terminals.containsKey(terminalName)) {
                    terminals.put(terminalName, terminal); //добавляем новый терминал к известным нам
                    for (Object listener1 : listeners) {
                        DeviceChangeListener listener = (DeviceChangeListener) listener1;
                        listener.insertTerminalEvent(terminal); //сообщаем об этом подписанным компонентам
                    }
                    attachCard(terminal, true);
                }
            }
        }
        else { //что-то убавилось
            // When the count shrinks, the code starts from all known names and strikes out each
            // one still listed; what remains is gone. Example: known {A,B,C}, listed [A,C], leaves
            // {B}.
            Enumeration keys = terminals.keys();
            Vector oldTerminals = new Vector();
            while (keys.hasMoreElements()) oldTerminals.add(keys.nextElement());
            for (i=0; i < terminalList.size(); i++) {
                CardTerminal terminal = (CardTerminal)terminalList.get(i);
                String terminalName = terminal.getName();
                if (terminals.containsKey(terminalName)) oldTerminals.remove(terminalName);
            }
            for (i=0; i < oldTerminals.size(); i++) {
                // The card is detached before its reader is removed, so listeners get the card
                // removal while the reader is still in the map.
                detachCard((String)oldTerminals.get(i));
                removeTerminal((String)oldTerminals.get(i));
            }
        }
    }

    /**
     * Просмотр показаний слотов считывателей с целью установки присутсвия/отсутсвия SmartCard
     */
    protected final void pollCards() {
        // Only the cards map changes inside this loop, so enumerating the terminals keys stays
        // consistent.
        Enumeration keys = terminals.keys();
        while (keys.hasMoreElements()) {
            String terminalName = (String)keys.nextElement();
            CardTerminal terminal = (CardTerminal)terminals.get(terminalName);
            try {
                if (terminal.isCardPresent()) {
                    // A present card that the factory does not recognize gets no entry, so
                    // attachCard is tried again on every tick.
                    if (!cards.containsKey(terminalName)) attachCard(terminal, true);
                }
                else {
                    if (cards.containsKey(terminalName)) detachCard(terminalName);
                }
            }
            catch (CardException ce) {
                // A CardException while probing is treated as the card having been removed.
                detachCard(terminalName);
            }
        }
    }

    /**
     * Lists readers from the default TerminalFactory. A CardException yields an empty list, which
     * refreshDevices reads as every known reader having been removed.
     */
    private static List<CardTerminal> listTerminals() {
        CardTerminals terminals = TerminalFactory.getDefault().terminals();
        List terminalList;
        try {
            terminalList = terminals.list();
        }
        catch (CardException ce) {
            terminalList = new Vector();
        }
        return terminalList;
    }

}
