package com.melrinia.ui;

import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.SimpleAttributeSet;

/**
 * Represents a kind of filter to ensure proper entry of the field as a date with
 * format pattern dd.mm.yyyy, to make sure that characters are typed in right order, with
 * right separators, not greater than max length.
 */

public final class DateDocumentFilter extends DocumentFilter {

    public DateDocumentFilter() {
        super();
    }

    public void insertString(FilterBypass bypass, int offset,
                             String text, AttributeSet attr) throws BadLocationException {
        // Null or empty input inserts nothing.
        if (text==null||text.length()==0)
            return;
        String dtext = digitsOnly(text);
        // Input without any digit is dropped entirely.
        if (dtext.length()==0)      // insertion string contains non-numeric data
            return;

        // copy of the current document text
        int len0 = bypass.getDocument().getLength();
        StringBuffer buf2 = new StringBuffer(bypass.getDocument().getText(0, len0));
        String stext = "";

        // Text after the caret, used below to avoid doubling characters already in the document.
        String afterInsert = buf2.substring(offset, buf2.length());

        String[] parts= null;   // after the insertion has been made the array is constructed
        Object date = null;

        // insert the new text into the copy
        buf2.insert(offset, dtext);

        parts = splitDate(buf2);
        // Year at most four digits and every part in range; otherwise the insertion is silently
        // dropped.
        if (parts!=null && parts[2].length()<=4&& isValidDate(parts))
        {
            String newText = joinDate(parts);

            // count trailing characters matching the text after the insertion point
            int mCnt=0;
            // Counts how many trailing characters of the rebuilt text already match the old tail,
            // e.g. tail ".2020" against "12.05.2020" gives 5.
            for (;mCnt<afterInsert.length()&&mCnt<newText.length();mCnt++)
            {
                if (afterInsert.charAt(afterInsert.length()-mCnt-1) != newText.charAt(newText.length()-mCnt-1))
                {
                    break;
                }
            }
            bypass.remove(0, len0-mCnt);
            // The matched tail stays in the document and the text before it is replaced by the rest
            // of the rebuilt text.
            bypass.insertString(0,newText.substring(0, newText.length()-mCnt),attr);
        }
        else
        {
            // just don't insert!
            return;
        }

    };


    public void replace(FilterBypass p, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        // Removal runs first so insertString validates against the shortened text.
        remove(p, offset, length);
        insertString(p,offset,text,attrs);    // insertion will check if character to be inserted is ok
    }

    public void remove(FilterBypass p, int offset, int length)
            throws BadLocationException {
        int len0 = p.getDocument().getLength();
        StringBuffer buf2 = new StringBuffer(p.getDocument().getText(0, len0));
        String remText = buf2.substring(offset, offset + length);
        buf2.delete(offset, offset + length);

        // Deleting a lone separator that is not the last character does nothing, keeping the
        // day/month/year layout.
        if (remText.equals(".") && offset!=len0-1)          // a single separator inside the text is kept
        {
        }
        else
        {
            p.remove(offset,length);
            String replacer = "";
            for (int i = 0; i < remText.length(); i++)
            {
                if (remText.charAt(i) == '.') {
                    replacer += ".";
                }
            }
            // insert separators where they are needed
            int len1= p.getDocument().getLength();
            // Deleted separators are put back in place unless the deletion reached the end of the
            // document.
            if (replacer.length()>0&&offset < len1-1) // not at the end of document!
            {
                p.insertString(offset, replacer, SimpleAttributeSet.EMPTY);
            }
        }
    }

    /**
     * Compose the date from elements to StringBuffer
     * @param date to compose
     * @return constructured date
     */
    private String joinDate(String[] date) {
        StringBuffer buf = new StringBuffer();
        buf.append(date[0]);
        // A separator is only added when a later part exists, e.g. {"12","",""} gives "12" and
        // {"12","5",""} gives "12.5".
        if (date[1].length()>0||date[2].length()>0)
            buf.append(".");
        buf.append(date[1]);
        if (date[2].length()>0)
            buf.append(".");
        buf.append(date[2]);

        return buf.toString();
    }

    private String[] splitDate(StringBuffer buf) {
        String[] parts = new String[]{"", "", ""};
        StringTokenizer tokenizer = new StringTokenizer(buf.toString(), ".",true);
        int partIndex= 0;
        String prevToken = null;

        for (; partIndex < parts.length && tokenizer.hasMoreTokens();)
        {
            String token = tokenizer.nextToken();
            // A leading or doubled '.' counts as an empty part; at most three parts are read.
            if (token.equals(".") && (prevToken==null || prevToken.equals(".")))
            {
                parts[partIndex] = "";
                partIndex++;
            }
            else if (!token.equals("."))
            {
                parts[partIndex] = token.trim();
                partIndex++;
            }
            prevToken = token;
        }

        // Overlong parts spill into the next one, e.g. "120520" becomes 12, 05, 20.
        if (parts[0].length() > 2) {
            parts[1] = parts[0].substring(2) + parts[1];
            parts[0] = parts[0].substring(0, 2);
        }

        if (parts[1].length() > 2) {
            parts[2] = parts[1].substring(2) + parts[2];
            parts[1] = parts[1].substring(0, 2);
        }

        return parts;
    }

    private boolean isValidDate(String[] parts) {
        // day -- 1 - 31, month 1-12, year -- 1920-2037
        return isValidPart(parts[0], 31) && isValidPart(parts[1], 12) &&
                isValidYear(parts[2], 1920, 2037);
    }

    private boolean isValidPart(String comp, int max){
        int val = 0;
        if (!(comp.length()==0)) {
            val = Integer.parseInt(comp);
            // A single "0" is accepted so a leading zero can be typed, e.g. "0" before "05"; "00"
            // is not.
            return (val==0&&comp.length()==1) || (val > 0 && val <= max);
        }
        else return true;
    }

    private boolean isValidYear(String year, int min, int max) {
        int val = 0;
        // Years shorter than min's digit count (4 here) are accepted as incomplete input.
        if (!(year.length()==0) && year.length()>=(min+"").length()) {
            val = Integer.parseInt(year);
            return (val >= min)&&(val<=max);
        }
        else return true;
    }

    private String digitsOnly(String s) {
        StringBuffer dbuf = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i)))
            dbuf.append(s.charAt(i));
        }
        return dbuf.toString();
    }

}
