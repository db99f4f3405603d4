/*
 * Callbacks that DevicesManager makes when card readers or recognized smart cards appear or
 * disappear.
 */
package com.melrinia.security.scmodel;

import javax.smartcardio.CardTerminal;

public interface DeviceChangeListener {

    void insertTerminalEvent(CardTerminal cardTerminal);

    void removeTerminalEvent(CardTerminal cardTerminal);

    void insertSmartCardEvent(SmartCard card);

    void removeSmartCardEvent(SmartCard card);
}
