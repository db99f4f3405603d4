/*
 * Searches a Table's rows for the first row whose fields satisfy every entry in a Hashtable that
 * maps field name to criterion. The criterion's type picks the test: substring for strings
 * (optionally ignoring case), same calendar day for dates, compareTo for AlphaNumeric and
 * BigDecimal, and equals for anything else. ColorObject criteria are unwrapped before the test.
 * The two-argument findRow starts just after the table's current row and wraps around.
 */
package com.melrinia.swing.table;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.XItem;
import com.melrinia.util.AlphaNumeric;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class XItemFinder {
	private Table table;

	public XItemFinder(Table table) {
		this.table = table;
	}

	public int findRow(Hashtable cols, boolean ignoreCase) {
		XItemTableModel model = table.getItemModel();
		int start = table.getCurrentIndex();
		// Searches the rows after the current one, then wraps to rows 0 through current, so the
		// current row is checked last. For example, with row 3 current out of 10, it searches
		// 4..9, then 0..3; with no current row (-1) the first pass covers the whole table.
		int index = findRow(cols, start + 1, model.getRowCount(), ignoreCase);
		if (index == -1)
			index = findRow(cols, 0, start + 1, ignoreCase);
		return index;
	}

	public int findRow(Hashtable cols, int s, int e, boolean ignoreCase) {
		XItemTableModel model = table.getItemModel();
		// An out-of-range start falls back to 0, so when the current row is the last one the first
		// pass scans the whole table; the end bound is used as given.
		if (s < 0 || s >= model.getRowCount())
			s = 0;
		int result = -1;
		XItem item = null;

		for (int i = s; i < e; i++) {
			item = model.getRow(i);
			// A row matches only if every criterion holds; the non-short-circuit & still evaluates
			// each one, and an empty Hashtable matches the first row in range.
			boolean eq = true;
			for (Enumeration en = cols.keys(); en.hasMoreElements();) {
				String col = (String) en.nextElement();

				Object otherObj = cols.get(col);
                                if( otherObj instanceof ColorObject )
                                    otherObj = ( ( ColorObject )otherObj ).getObj();
				Object itemObj = item.getField(col);
				if (otherObj instanceof String)
					eq = eq & eqStr(otherObj, itemObj, ignoreCase);
				else if (otherObj instanceof Date)
					eq = eq & eqDate(otherObj, itemObj);
                                else if( otherObj instanceof AlphaNumeric )
                                        eq = eq & eqAlphaNumeric(otherObj,itemObj);
				else
					eq = eq & eqObject(otherObj, itemObj);
			}
			if (eq) {
				result = i;
				break;
			}
		}

		return result;
	}

	private boolean eqStr(Object otherObj, Object itemObj, boolean ignoreCase) {
		String otherStr, itemStr;
		if (!(itemObj instanceof String) || !(otherObj instanceof String))
			return false;
		itemStr = (String) itemObj;
		otherStr = (String) otherObj;
                if (ignoreCase) {
                    itemStr = itemStr.toUpperCase();
                    otherStr = otherStr.toUpperCase();
                }
		// Substring match, for example criterion "ann" matches field "Joanna"; with ignoreCase
		// both sides are upper-cased first.
		return itemStr.indexOf(otherStr) != -1;
	}

	private boolean eqDate(Object otherObj, Object itemObj) {
		Date otherDate, itemDate;
		// A non-Date field never matches, and a null criterion matches only a null field.
		if (itemObj != null && !(itemObj instanceof Date))
			return false;
		if (otherObj == null && itemObj == null)
			return true;
		if (otherObj == null || itemObj == null)
			return false;
		if (otherObj.equals(itemObj))
			return true;
		otherDate = (Date) otherObj;
		itemDate = (Date) itemObj;
		// Time of day is ignored: year, month and day are compared in the default time zone, so
		// 10:00 and 18:30 on the same day match.
		Calendar cal = Calendar.getInstance();
		cal.setTime(otherDate);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DATE);
		cal.setTime(itemDate);
		return year == cal.get(Calendar.YEAR) && month == cal.get(Calendar.MONTH)
				&& date == cal.get(Calendar.DATE);

	}

	private boolean eqObject(Object otherObj, Object itemObj) {
		if (itemObj == null || otherObj == null)
			return false;
		if (itemObj instanceof String)
			return false;
		// compareTo ignores scale, so 1.0 and 1.00 match although equals would reject them.
		if (otherObj instanceof BigDecimal && itemObj instanceof BigDecimal)
			return ((BigDecimal) otherObj).compareTo((BigDecimal) itemObj) == 0;
		else
			return itemObj.equals(otherObj);
	}
        
        private boolean eqAlphaNumeric(Object otherObj, Object itemObj)
          {
           // Both values must be AlphaNumeric; any other row value does not match.
           if (!(itemObj instanceof AlphaNumeric))
               return false;
           AlphaNumeric a = (AlphaNumeric)otherObj;
           AlphaNumeric b = (AlphaNumeric)itemObj; 
           return a.compareTo(b) == 0;
         }   
        
}
