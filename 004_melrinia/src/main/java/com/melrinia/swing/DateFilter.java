/*
 * Document filter that holds a partial or full day.month.year date typed as digits. Inserted text
 * is cut down to its digits and merged into the current text. The result is split into at most
 * three dot-separated parts, with any over-long day or month spilling into the next part. Each
 * part is checked, then the text is rebuilt with dots and the document is rewritten. replace runs
 * a remove followed by an insert, and remove keeps dots in place when they are deleted from inside
 * the text.
 */
package com.melrinia.swing;

import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.SimpleAttributeSet;

/**
 * DocumentFilter для отображения дат
 */
public final class DateFilter extends DocumentFilter
{
    @Override
    public final void insertString(FilterBypass fb, int offset, String str, AttributeSet attr)
        throws BadLocationException
    {
        // Characters other than digits are thrown away, so pasting 12/05/2020 enters 12052020.
        if (str == null || str.length() == 0) {
            return;
        }
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                buff.append(str.charAt(i));
            }
        }

        if (buff.toString().length() == 0) {
            return;
        }

        Document doc = fb.getDocument();

        int docLen = doc.getLength();
        String oldDoc = doc.getText(0, docLen);

        StringBuffer sb = new StringBuffer(oldDoc);
        // The text after the insert point is kept so that the tail it shares with the rebuilt text
        // can be left untouched.
        String oldSuffix = sb.substring(offset, sb.length());
        sb.insert(offset, buff.toString());

        String[] parts;
        // Only the year can be too long here, because splitDate trims the day and the month to two
        // characters; a fifth year digit refuses the whole insert.
        if ((parts = splitDate(sb)) == null ||
            parts[2].length() > 4) {
            return;
        }

        // Day must be 1 to 31 and month 1 to 12; a single 0 is allowed so that 05 can be typed one
        // digit at a time, while 00 is refused.
        boolean isValid = isValidPart(parts[0], 31)
                          && isValidPart(parts[1], 12);

        if (isValid) {
            // A year is checked against its range only once it has four digits, so 2, 20 and 202
            // all pass while 2040 is refused.
            isValid = isValidInteger(parts[2], 1920, 2037);
        }

        if (isValid) {
            StringBuffer newSb = new StringBuffer();
            newSb.append(parts[0]);
            // A dot is written only when a later part exists, so day 1 alone stays 1 while day 12
            // with month 0 becomes 12.0.
            if (parts[1].length() > 0 || parts[2].length() > 0) {
                newSb.append(".");
            }
            newSb.append(parts[1]);
            if (parts[2].length() > 0) {
                newSb.append(".");
            }
            newSb.append(parts[2]);

            String newDate = newSb.toString();

            // ls counts the trailing characters of the old suffix that match the end of the new
            // text. Example: for document 1.05 with 2 inserted after the 1, the new text is 12.05
            // and ls is 3, so only 1 is removed and 12 is inserted.
            int ls = 0;
            while (ls < oldSuffix.length() && ls < newDate.length()) {
                if (oldSuffix.charAt(oldSuffix.length() - ls - 1) ==
                    newDate.charAt(newDate.length() - ls - 1)) {
                    ls++;
                }
                else {
                    break;
                }

            }

            fb.remove(0, docLen - ls);
            fb.insertString(0, newDate.substring(0, newDate.length() - ls), attr);
        }
    }

    @Override
    public final void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attr)
        throws BadLocationException
    {
        // A replaced selection goes through the dot handling in remove and the checks in
        // insertString; if the insert is refused, the removal still stands.
        remove(fb, offset, length);
        insertString(fb, offset, str, attr);
    }

    @Override
    public final void remove(FilterBypass fb, int offset, int length)
        throws BadLocationException
    {
        Document doc = fb.getDocument();
        int docLen = doc.getLength();
        String oldDoc = doc.getText(0, docLen);

        StringBuffer sb = new StringBuffer(oldDoc);
        String deleted = sb.substring(offset, offset + length);
        sb.delete(offset, offset + length);

        // Removing a single dot that is not the last character is ignored, and nothing changes.
        if (deleted.equals(".") && offset != docLen - 1) { // для удаления внутри
            return;
        }

        fb.remove(offset, length);

        // Dots inside a removed range are counted and put back at the removal point. Example:
        // removing 05. from 12.05.2024 leaves 12.2024, and one dot is then inserted, giving
        // 12..2024.
        String superfluous = ""; // удаленные точки
        for (int i = 0; i < deleted.length(); i++) {
            if (deleted.charAt(i) == '.') {
                superfluous += ".";
            }
        }

        int newDocLen = fb.getDocument().getLength();

        // When the removal point is at or past the new last character, no dots are put back, so
        // trailing dots disappear.
        if (superfluous.length() > 0 && offset < newDocLen - 1) {
            fb.insertString(offset, superfluous, SimpleAttributeSet.EMPTY);
        }

    }

    /**
     * Разбить строку даты по точкам
     *
     * @param str StringBuffer
     * @return String[]
     */
    private static String[] splitDate(StringBuffer str)
    {
        // The dots are kept as tokens; a dot at the start or right after another dot yields an
        // empty part, so .05 gives day '' and month 05, and any parts after the third are ignored.
        String[] result = new String[]{"", "", ""};
        StringTokenizer toker = new StringTokenizer(str.toString(), ".", true);
        String prevToken = null;
        for (int i = 0; i < result.length && toker.hasMoreTokens(); ) {
            String token = toker.nextToken();
            if (token.equals(".") && (prevToken == null || prevToken.equals("."))) {
                result[i++] = "";
            }
            else if (!token.equals(".")) {
                result[i++] = token.trim();
            }
            prevToken = token;
        }
        // Over-long parts spill forward: 120520 becomes 12, 05 and 20, and the year collects
        // whatever is left.
        if (result[0].length() > 2) {
            result[1] = result[0].substring(2) + result[1];
            result[0] = result[0].substring(0, 2);
        }
        if (result[1].length() > 2) {
            result[2] = result[1].substring(2) + result[2];
            result[1] = result[1].substring(0, 2);
        }
        return result;
    }

    /**
     * Проверить часть даты на правильность
     *
     * @param part String
     * @param max  int
     * @return boolean
     */
    private static boolean isValidPart(String part, int max)
    {
        if (part.length() == 0) {
            return true;
        }

        int i = Integer.parseInt(part);
        if ((i == 0 && part.length() == 1) ||
            (i > 0 && i <= max)) {
            return true;
        }

        return false;
    }

    /**
     * Проверить год на правильность
     */
    private static boolean isValidInteger(String i, int min, int max)
    {
        if (i.length() == 0
            || i.length() < String.valueOf(min).length()) {
            return true;
        }

        int value = Integer.parseInt(i);
        return value >= min && value <= max;
    }
}
