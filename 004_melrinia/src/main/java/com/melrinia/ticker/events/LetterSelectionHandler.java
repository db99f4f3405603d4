/*
 * Reacts to selection changes in the letters table: it shows the selected letter's body and
 * attachments in the frame's text areas, then asks the event log to mark that letter read.
 */
package com.melrinia.ticker.events;

import com.melrinia.ticker.client.ClientTicker;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.table.TickerTableModel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class LetterSelectionHandler implements ListSelectionListener {
    private LettersFrame frame;

    LetterSelectionHandler(LettersFrame frame) {
        this.frame = frame;
    }

    public final void valueChanged(ListSelectionEvent event) {
        int selectedRow;
        // When no row is selected (-1), both areas keep whatever text they showed before.
        if ((selectedRow = this.frame.table.getSelectedRow()) != -1) {
            Letter letter = (Letter) ((TickerTableModel) this.frame.table.getModel()).getRow(selectedRow);
            this.frame.bodyArea.setText(letter.getBody());
            // Resetting the caret scrolls each area back to its first line.
            this.frame.bodyArea.setCaretPosition(0);
            this.frame.attachmentsArea.setText(letter.getAttachments());
            this.frame.attachmentsArea.setCaretPosition(0);
            ClientTicker ticker = (ClientTicker) TickerApplication.getInstance();
            // This runs on every selection event for a row, but markLetterRead returns at once for
            // a letter that is already read.
            ticker.getEventLog().markLetterRead(letter);
        }

    }
}
