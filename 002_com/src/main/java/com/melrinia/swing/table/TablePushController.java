package com.melrinia.swing.table;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.XItem;
import com.melrinia.document.DefaultContent;
import com.melrinia.service.ColorRowFormater;
import com.melrinia.service.FontStyleRowFormater;
import com.melrinia.service.PushChannelFormater;

import java.awt.Color;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applies pushed rows and commands to a table.
 */
public class TablePushController {
    private final XItemTableModel model;
    /**
     * Rows waiting for the model in buffered mode; flushBuffer swaps it for a new Vector rather
     * than clearing it.
     */
    private Vector buffer;
    /**
     * Flush threshold: a flush happens once the buffer holds more than this many rows.
     */
    private final int size;

    private final Table table;
    private boolean buffered;
    /**
     * Field name to PushChannelFormater, at most one per field.
     */
    private Hashtable formaters = null;
    private FontStyleRowFormater rowFormater = null;
    private ColorRowFormater colorRowFormater = null;

    private String channelId;
    /**
     * When true, only pushes tagged with channelId are applied.
     */
    private boolean owned;

    public TablePushController(Table theTable, int theSize) {
        table = theTable;
        model = theTable.getItemModel();
        size = theSize;
        buffer = new Vector(size);
        formaters = new Hashtable();
    }

    public boolean isBuffered() {
        return buffered;
    }

    public void setBuffered(boolean b) {
        // Any change of mode flushes pending rows first, so rows queued in buffered mode reach the
        // model before later direct adds.
        if (b != buffered) {
            flushBuffer();
        }
        buffered = b;
    }

    public synchronized void push(Object param) {
        push(param, null);
    }

    public void altPush(DefaultContent testdoc, String pushId) {
        altPush(testdoc, pushId, null);
    }

    /**
     * инструмент поддержки монопольной работы с таблицей
     */
    private synchronized boolean canPush(String channel) {
        // True when nobody owns the table or the channel matches the owner; two nulls match
        // through ==. With owner A, channel A passes while B and null are dropped.
        return !owned ||
                (channelId == channel) ||
                (channel != null && channel.equals(channelId)) ||
                (channelId != null && channelId.equals(channel));
    }

    /**
     * Expects command, reference and optional data separated by tabs. Example: U, quotes.42,
     * price=10;vol=5 strips the prefix to 42, looks up that row and sets price and vol through
     * processValue. Fewer than two tokens throws, and the command is dropped in the catch below.
     */
    public synchronized void push(Object param, String channel) {
        if (!(param instanceof String)) {
            return;
        }
        if (!canPush(channel)) {
            return;
        }

        try {
            String parameter = (String) param;
            StringTokenizer st = new StringTokenizer(parameter, "\t");
            String command = st.nextToken();
            String refValue = st.nextToken();
            String data = "";
            if (st.hasMoreTokens()) {
                data = st.nextToken();
            }

            if (command.equals("U")) {
                // Everything up to and including the first dot is removed; a reference without a
                // dot is used whole.
                if (refValue.indexOf(".") != -1) {
                    refValue = refValue.substring(refValue.indexOf(".") + 1);
                }
                StringTokenizer stFields = new StringTokenizer(data, ";");
                XItem row = model.lookup(refValue);
                while (stFields.hasMoreTokens()) {
                    StringTokenizer stField = new StringTokenizer(stFields.nextToken(), "=");
                    String key = stField.nextToken();
                    String value = stField.nextToken();
                    // With no row for the reference, the fields are still split but nothing is
                    // stored.
                    if (row != null) {
                        row.addField(key, processValue(key, value));
                    }
                }
            } else if (command.equals("I")) {
                if (refValue.indexOf(".") != -1) {
                    refValue = refValue.substring(refValue.indexOf(".") + 1);
                }
                StringTokenizer stFields = new StringTokenizer(data, ";");
                DefaultContent record = new DefaultContent("");
                while (stFields.hasMoreTokens()) {
                    StringTokenizer stField = new StringTokenizer(stFields.nextToken(), "=");
                    String key = stField.nextToken();
                    String value = "";
                    // Unlike U, a field with no value after = is stored here as an empty string.
                    if (stField.hasMoreTokens()) {
                        value = stField.nextToken();
                    }
                    record.add(key, value);
                }
                // The stripped reference becomes the new row's id, so later commands can address
                // it with the same reference.
                pushContent(record, refValue);
            } else if (command.equals("D")) {
                // A reference without a dot clears the whole model; with one, only the row looked
                // up by the part after the dot is removed.
                if (refValue.indexOf(".") == -1) {
                    model.clear();
                } else {
                    String key = refValue.substring(refValue.indexOf(".") + 1);
                    XItem row = model.lookup(key);
                    model.remove(row);
                }
            } else if (command.equals("SC")) {
                // Flushes first so buffered rows count toward the row count and the lookup. With
                // no dot the last row is the target, e.g. row 9 of 10.
                flushBuffer();
                int num = model.getRowCount() - 1;
                if (refValue.indexOf(".") > -1 && model.getRowCount() > 0) {
                    String key = refValue.substring(refValue.indexOf(".") + 1);
                    num = model.indexOf(model.lookup(key));
                }
                table.scrollToRow(num);
            } else if (command.equals("SI") && model.getRowCount() > 0) {
                if (refValue.indexOf(".") == -1) {
                    table.selectAll();
                } else {
                    String refs = refValue.substring(refValue.indexOf(".") + 1);
                    StringTokenizer newStTok = new StringTokenizer(refs, ";");
                    String currentRef;
                    XItem row;
                    while (newStTok.hasMoreTokens()) {
                        currentRef = newStTok.nextToken();
                        row = model.lookup(currentRef);
                        if (row != null) {
                            table.setSelected(row, true);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            // Any parse or model failure is printed and the rest of that command is dropped.
            exc.printStackTrace();
        }
    }

    /**
     * Swaps in an empty buffer under the lock, then adds the old rows outside it, so pushes can
     * keep queuing while the model updates.
     */
    public void flushBuffer() {
        Vector toAdd;
        synchronized (this) {
            toAdd = buffer;
            buffer = new Vector();
        }
        model.addRows(toAdd);
    }

    public void clear() {
        model.clear();
    }

    /**
     * Runs the field's formatter if one is registered; a ColorObject result supplies both object
     * and colour. The column type comes from the table's ColumnData when the table is managed,
     * otherwise from the model. Example: a formatter returning ColorObject of 12 and red ends as a
     * ColorObject holding 12 parsed to the column type, red, and that type.
     */
    private Object processValue(String key, String value) {
        Object val = value;
        Color cl = null;
        if (formaters.containsKey(key)) {
            val = ((PushChannelFormater) formaters.get(key)).format(val);
        }
        ColorObject colObj = null;
        if (val instanceof ColorObject) {
            colObj = (ColorObject) val;
            val = colObj.getObj();
            cl = colObj.getColor();
        } else {
            // Without a colour from a formatter, the value is wrapped with a null colour.
            colObj = new ColorObject(val, cl);
        }
        String type = null;
        if (table.isManaged()) {
            ColumnData cd = (ColumnData) table.getColumnData().get(key);
            if (cd != null) {
                type = cd.getType();
            }
        } else {
            type = model.getColumnType(key);
        }
        // Without a known type the value is kept as the raw string or the formatter output.
        if (type != null) {
            val = table.getFormatter().parseObject(val, type);
        }
        if (val instanceof ColorObject) {
            // If parsing itself returns a ColorObject, that object is returned in place of the
            // wrapper built above.
            colObj = (ColorObject) val;
        } else {
            colObj.setObj(val);
            colObj.setColor(cl);
        }
        colObj.setType(type);
        return colObj;
    }

    public void altPush(DefaultContent testdoc, String pushId, String channel) {
        // Same ownership check as push; rows from other channels are dropped while the table is
        // owned.
        if (!canPush(channel)) {
            return;
        }
        pushContent(testdoc, pushId);
    }

    public void pushContent(DefaultContent testdoc, String pushId) {
        // pushId serves as both constructor arguments and the reference of the new row.
        XItem row = new XItem(pushId, pushId);
        row.setReference(pushId);
        String key;
        for (int iter = 0; iter < testdoc.getNumKeys(); iter++) {
            key = testdoc.getKey(iter);
            row.addField(key, processValue(key, testdoc.getValue(iter)));
        }
        if (rowFormater != null) {
            // The font-style formatter may return a different XItem, which replaces the row.
            row = (XItem) rowFormater.format(row);
        }
        if (colorRowFormater != null) {
            // The colour formatter gets both the built row and the source document; its return
            // value is not used.
            colorRowFormater.format(row, testdoc);
        }

        if (isBuffered()) {
            synchronized (this) {
                buffer.add(row);
                // With size 50, the 51st queued row triggers the flush; flushBuffer takes the same
                // lock again, which Java monitors allow.
                if (buffer.size() > size) {
                    flushBuffer();
                }
            }
        } else {
            model.addRow(row);
        }
    }

    /**
     * The first caller becomes owner and gets true; later calls return true only for the same id
     * and never change the owner. A null id can own.
     */
    public synchronized boolean setOwner(String who) {
        if (owned) {
            return (channelId == who) ||
                    (who != null && who.equals(channelId)) ||
                    (channelId != null && channelId.equals(who));
        } else {
            owned = true;
            channelId = who;
        }
        return true;
    }

    /**
     * Returns true when nobody owns the table or the caller is the owner, who is then released;
     * any other caller gets false and the owner stays.
     */
    public synchronized boolean release(String who) {
        if (owned) {
            if ((channelId == who) ||
                    (who != null && who.equals(channelId)) ||
                    (channelId != null && channelId.equals(who))) {
                owned = false;
            } else {
                return false;
            }
        }
        return true;
    }

    public void addFormater(PushChannelFormater pcf) {
        // Keyed by the formatter's field name, so a second formatter for the same field replaces
        // the first.
        formaters.put(pcf.getFieldName(), pcf);
    }

    public void setRowFormater(FontStyleRowFormater frf) {
        rowFormater = frf;
    }

    public void setColorRowFormater(ColorRowFormater colRowFormater) {
        colorRowFormater = colRowFormater;
    }

    public void removeColorRowFormater() {
        colorRowFormater = null;
    }
}
