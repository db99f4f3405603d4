/*
 * Turns one letter XML element into a table row by filling the inherited field map. The
 * constructor copies the six listed child texts and parses DATE_DOC as day.month.year. It joins
 * the ATTACH child texts and stores icon images under NEW and, when there are attachments, under
 * ATTACH. markRead clears the NEW icon and the active flag and sets the read state that
 * LettersManager checks before it calls the server or reloads.
 */
package com.melrinia.ticker.events;

import com.melrinia.b.http.Message;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.ticker.table.DataRecord;

import java.awt.Image;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public final class Letter extends DataRecord {
    /**
     * The images are shared by every letter and are stored as field values, so an icon column can
     * show them.
     */
    private static Image pointImage = Message.iconFor("gui/rc/point.png").getImage();
    private static Image attachImage = Message.iconFor("gui/rc/attach.gif").getImage();
    private static final String[] columnNames = new String[]{"ID", "NUM_DOC", "SENDER", "SUBJ_LETTER", "LETTER_BODY", "REF"};
    private boolean read = false;
    private String attachments = "";

    public Letter(XmlElement element) {
        String value;
        // Every letter starts out new: it has the point image under NEW and, at the end of the
        // constructor, the active flag.
        this.fields.put("NEW", pointImage);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        value = readAttribute(element, "DATE_DOC");
        Date date = null;

        try {
            // A missing DATE_DOC is not parsed, so the date stays null.
            if (value != null) {
                date = format.parse(value);
            }
        } catch (ParseException e) {
            // an unparsable date is stored as null
        }

        this.fields.put("DATE_DOC", date);

        // DATE_DOC is not in columnNames, so the parsed Date stays in place; a child that is
        // missing is stored as null.
        for(int i = 0; i < columnNames.length; ++i) {
            value = columnNames[i];
            this.fields.put(value, readAttribute(element, value));
        }

        Enumeration attachElements;
        if ((attachElements = element.getChildren("ATTACH")).hasMoreElements()) {
            while (attachElements.hasMoreElements()) {
                XmlElement attach = (XmlElement) attachElements.nextElement();
                // Texts are joined with four spaces, so "a.pdf" and "b.doc" become "a.pdf
                // b.doc".
                this.attachments = this.attachments + (this.attachments.length() == 0 ? "" : "    ") + attach.getText();
            }
        }

        // This also stays unset when every ATTACH child has empty text, because the joined string
        // is then still empty.
        if (this.attachments.length() != 0) {
            this.fields.put("ATTACH", attachImage);
        }

        this.setActive(true);
    }

    public final Object getId() {
        return this.fields.get("ID");
    }

    public final String getBody() {
        return (String) this.fields.get("LETTER_BODY");
    }

    public final String getAttachments() {
        return this.attachments;
    }

    public final boolean isRead() {
        return this.read;
    }

    /**
     * Clears the NEW icon and the active flag; calling it a second time changes nothing further.
     */
    public final void markRead() {
        this.fields.put("NEW", null);
        this.read = true;
        this.setActive(false);
    }
}
