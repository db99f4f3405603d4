/*
 * Keeps letters by ID and at most one LettersFrame. show and refresh fetch the letter list from
 * the server through DigestTransport, merge it into the map while keeping read marks, and hand the
 * frame a copy of the map values. show and markLetterRead also push the letters' state to the
 * ticker through the filter tracker. A server error is reported in a dialog and ends the current
 * step.
 */
package com.melrinia.ticker.events;

import com.melrinia.awtx.MessageDialog;
import com.melrinia.ticker.account.RemainderTracker;
import com.melrinia.ticker.account.StateMap;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.TickerLog;
import com.melrinia.ticker.client.ClientTicker;
import com.melrinia.ticker.dialogs.TickerDialog;
import com.melrinia.ticker.net.DigestTransport;
import com.melrinia.ticker.net.ServiceTickerException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JFrame;

public class LettersManager {
    /**
     * Each load replaces entries by ID but never removes any, so a letter missing from a later
     * response stays in the map.
     */
    private HashMap lettersById = new HashMap();
    private LettersFrame frame = null;
    private ResourceBundle messages = ResourceBundle.getBundle(LettersManager.class.getPackage().getName().replaceAll("\\.", "/") + "/rc/LettersDialog");

    /**
     * Does nothing unless the frame is currently showing.
     */
    public final void refresh() {
        if (this.isFrameShowing()) {
            this.loadLetters();
            this.frame.setLetters(new ArrayList(this.lettersById.values()));
        }

    }

    /**
     * If the frame is showing it is refreshed and brought forward; otherwise letters are loaded
     * and a new frame replaces any earlier one.
     */
    public final void show() {
        if (this.isFrameShowing()) {
            this.refresh();
            this.restore();
        } else {
            this.loadLetters();
            this.pushToTicker();
            // The frame receives a new list, not a live view of the map.
            this.frame = new LettersFrame(new ArrayList(this.lettersById.values()));
            this.frame.show();
        }
    }

    public final void minimize() {
        if (this.frame == null) {
            return;
        }
        this.frame.setExtendedState(JFrame.ICONIFIED);
    }

    /**
     * Letters that are already read need no server call, which keeps repeated selection events
     * from resending the request.
     */
    public final void markLetterRead(Letter letter) {
        if (letter.isRead()) {
            return;
        }
        new MarkReadTracker();
        String id = (String) letter.getId();
        try {
            HashMap params = new HashMap();
            params.put("ID", id);
            DigestTransport transport = DigestTransport.getInstance();
            TickerLog.log("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u043f\u043e\u043c\u0435\u0442\u043a\u0438 \u043e \u043f\u0440\u043e\u0447\u0442\u0435\u043d\u0438\u0438 \u043f\u0438\u0441\u044c\u043c\u0430. \u041d\u0430\u0447\u0430\u043b\u043e");
            // If sending fails, a dialog is shown and the method returns before markRead, so the
            // letter stays unread and selecting it again retries.
            transport.send("/uticker/protected/SetLetterReaded", params);
            TickerLog.log("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u043a\u0430 \u043f\u043e\u043c\u0435\u0442\u043a\u0438 \u043e \u043f\u0440\u043e\u0447\u0442\u0435\u043d\u0438\u0438 \u043f\u0438\u0441\u044c\u043c\u0430. \u041a\u043e\u043d\u0435\u0446");
        } catch (ServiceTickerException e) {
            MessageDialog.showDialog(null, this.messages.getString("errorTitle"), e.getMessage(), 0);
            return;
        }

        letter.markRead();
        this.pushToTicker();
    }

    /**
     * Stores every letter's state in the filter tracker. If the tracker then holds pending state,
     * it is passed to the ticker dialog, and finally the ticker is configured with the tracker.
     */
    private void pushToTicker() {
        ClientTicker ticker;
        RemainderTracker remainderTracker =
                (ticker = (ClientTicker) TickerApplication.getInstance()).getFilters();
        remainderTracker.storeLetterState(new ArrayList(this.lettersById.values()));
        StateMap state;
        if ((state = remainderTracker.pendingState()) != null) {
            TickerDialog dialog;
            (dialog = (TickerDialog) ticker.getDialog()).updateTickerData(state);
        }

        ticker.configure(remainderTracker);
    }

    /**
     * On a server error the map keeps the letters it already had, and callers still pass those to
     * the frame.
     */
    private void loadLetters() {
        XmlElement response = null;
        new LoadTracker();
        try {
            HashMap params = new HashMap();
            DigestTransport transport = DigestTransport.getInstance();
            TickerLog.log("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0441\u043f\u0438\u0441\u043a\u0430 \u0432\u0445\u043e\u0434\u044f\u0449\u0438\u0445 \u043f\u0438\u0441\u0435\u043c \u043a\u043b\u0438\u0435\u043d\u0442\u0430. \u041d\u0430\u0447\u0430\u043b\u043e");
            XmlElement result = transport.send("/uticker/protected/LettersLoader", params);
            TickerLog.log("\u041f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0441\u043f\u0438\u0441\u043a\u0430 \u0432\u0445\u043e\u0434\u044f\u0449\u0438\u0445 \u043f\u0438\u0441\u0435\u043c \u043a\u043b\u0438\u0435\u043d\u0442\u0430. \u041a\u043e\u043d\u0435\u0446");
            response = result;
        } catch (ServiceTickerException e) {
            MessageDialog.showDialog(null, this.messages.getString("errorTitle"), e.getMessage(), 0);
            return;
        }

        Enumeration letterElements = response.getChildren("letter");
        while (letterElements.hasMoreElements()) {
            XmlElement letterElement = (XmlElement) letterElements.nextElement();
            Letter letter;
            // The key is the ID child text, so all letters without an ID share the single null key
            // of the HashMap.
            Object key = (letter = new Letter(letterElement)).getId();
            Letter known;
            // keep the read mark of letters that were already marked as read
            if ((known = (Letter) this.lettersById.get(key)) != null && known.isRead()) {
                letter.markRead();
            }
            this.lettersById.put(key, letter);
        }

    }

    private boolean isFrameShowing() {
        return this.frame == null ? false : this.frame.isShowing();
    }

    /**
     * Does nothing before the first show.
     */
    public final void restore() {
        if (this.frame == null) {
            return;
        }

        // An iconified window is restored, a visible inactive one is brought forward.
        if (this.frame.getExtendedState() == JFrame.ICONIFIED) {
            this.frame.setExtendedState(JFrame.NORMAL);
        } else if (!this.frame.isActive()) {
            this.frame.show();
        }

    }
}
