/*
 * Finds the next row of a RecordTable whose fields match a set of search criteria keyed by field
 * name. find scans from just after the lead row to the end, then wraps to the start, using
 * findInRange for each pass. findInRange compares each criterion with the row's field through a
 * type-specific matcher and returns the first row where all criteria match. Strings match by
 * substring, dates by calendar day, AlphaNumeric values by compareTo, and other values by
 * equality.
 */
package com.melrinia.grid;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.XItem;
import com.melrinia.util.AlphaNumeric;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

public class RowSearcher
{

    private RecordTable table;

    public RowSearcher(RecordTable recordtable)
    {
        table = recordtable;
    }

    public int find(Hashtable hashtable, boolean ignoreCase)
    {
        ObjectTableModel tableModel = table.getRecordModel();
        int leadIndex = table.getLeadIndex();
        // Wrap-around example: with 10 rows and lead row 4, rows 5 to 9 are tried first, then rows
        // 0 to 4, so the lead row itself is tried last.
        int row = findInRange(hashtable, leadIndex + 1, tableModel.getRowCount(), ignoreCase);
        if (row == -1)
            row = findInRange(hashtable, 0, leadIndex + 1, ignoreCase);
        return row;
    }

    public int findInRange(Hashtable hashtable, int from, int to, boolean ignoreCase)
    {
        ObjectTableModel tableModel = table.getRecordModel();

        // A start outside the rows falls back to 0, so with the lead on the last row the first
        // pass scans the whole table.
        if (from < 0 || from >= tableModel.getRowCount())
            from = 0;

        for (int segments = from; segments < to; segments++)
        {
            XItem rowItem = tableModel.getRow(segments);

            Enumeration valueKeys = hashtable.keys();
            Object searchValue = null;

            // Criteria are ANDed, so one mismatch makes the row fail; an empty criteria table
            // matches the first row scanned.
            boolean matches = true;
            while (valueKeys.hasMoreElements())
            {
                String key = (String) valueKeys.nextElement();

                searchValue = hashtable.get(key);
                // ColorObject criteria are unwrapped so only the inner value is compared.
                if (searchValue instanceof ColorObject) {
                	searchValue = ((ColorObject)searchValue).getObj();
                }
                
                if (searchValue instanceof String)
                    matches &= matchString(searchValue, rowItem.getField(key), ignoreCase);
                else if (searchValue instanceof java.util.Date)
                    matches &= matchDate(searchValue, rowItem.getField(key));
                else if (searchValue instanceof AlphaNumeric)
                    matches &= matchAlphaNumeric(searchValue, rowItem.getField(key));
                else
                    matches &= matchDefault(searchValue, rowItem.getField(key));

            }
            if (matches)
                return segments;
        }

        return -1;
    }

    private boolean matchString(Object expected, Object actual, boolean ignoreCase)
    {
        if (actual instanceof String && expected instanceof String)
        {
            String text = (String) actual;
            String pattern = (String) expected;
            
            if (ignoreCase)
            {
                text = text.toUpperCase();
                pattern = pattern.toUpperCase();
            }
            // This is a substring match, so "ann" finds "Joanna"; with ignoreCase both sides are
            // upper-cased first.
            return text.indexOf(pattern) != -1;
        } else
        {
            return false;
        }
    }

    private boolean matchDate(Object expected, Object actual)
    {
        // A String field never matches a date criterion.
        if (actual instanceof String)
            return false;
        if (expected == null && actual == null)
            return true;
        if (expected == null || actual == null)
            return false;
        if (expected.equals(actual))
            return true;
        // Both dates are broken down in the default time zone, so 01:00 and 23:00 of the same day
        // match.
        Calendar expectedCalendar = Calendar.getInstance();
        expectedCalendar.setTime((java.util.Date) expected);
        Calendar actualCalendar = Calendar.getInstance();
        actualCalendar.setTime((java.util.Date) actual);
        // Only the day counts; the time of day is ignored.
        int expectedYear = expectedCalendar.get(Calendar.YEAR);
        int expectedMonth = expectedCalendar.get(Calendar.MONTH);
        int expectedDay = expectedCalendar.get(Calendar.DAY_OF_MONTH);
        int actualYear = actualCalendar.get(Calendar.YEAR);
        int actualMonth = actualCalendar.get(Calendar.MONTH);
        int actualDay = actualCalendar.get(Calendar.DAY_OF_MONTH);
        return expectedYear == actualYear && expectedMonth == actualMonth && expectedDay == actualDay;
    }

    private boolean matchDefault(Object expected, Object actual)
    {
        if (actual instanceof String)
            return false;
        // BigDecimal uses compareTo so scale is ignored: 1.0 matches 1.00, which equals would
        // reject.
        if (expected instanceof BigDecimal && actual instanceof BigDecimal)
            return ((BigDecimal) actual).compareTo((BigDecimal) expected) == 0;
        else
            return actual != null && actual.equals(expected);
    }
    
    private boolean matchAlphaNumeric(Object expected, Object actual)
    {
    	// The two values match when they compare as equal.
    	return ((AlphaNumeric)expected).compareTo((AlphaNumeric)actual) == 0;
    }
}
