package com.melrinia.grid;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.XItem;
import com.melrinia.document.DefaultContent;
import com.melrinia.service.ColorRowFormater;
import com.melrinia.service.FontStyleRowFormater;
import com.melrinia.service.PushChannelFormater;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applies push channel messages to a record table: "I" inserts a record, "U" updates its fields,
 * "D" deletes one record or all, "SC" scrolls and "SI" selects. While enabled, inserted records
 * wait in the buffer and reach the table in batches of the buffer size. A channel that takes
 * ownership of the table keeps other channels out until it releases it.
 */
public class RecordBuffer
{
    private final RecordTable table;
    private final ObjectTableModel model;
    private Vector buffer;
    private int size;
    private boolean enabled;
    private Hashtable formaters = new Hashtable();
    private Vector colorFormaters = new Vector();
    private Vector fontFormaters = new Vector();

    private String channelId;
    private boolean owned;

    public RecordBuffer(RecordTable table, int size)
    {
        this.table = table;
        this.model = table.getRecordModel();
        this.size = size;
        // The size is only the initial capacity here. The limit check is in pushRecord, and flush
        // replaces this Vector with a default-sized one.
        buffer = new Vector(size);
    }

    /**
     * Switching mode flushes first, so no record is left in the buffer.
     */
    public void setEnabled(boolean enabled)
    {
        if (enabled != this.enabled)
            flush();
        this.enabled = enabled;
    }

    /**
     * A smaller size takes effect on the next buffered push, not immediately.
     */
    public synchronized void setBufferSize(int size)
    {
        this.size = size;
    }

    public synchronized boolean hasData()
    {
        return !buffer.isEmpty();
    }

    public void push(Object value)
    {
        push(value, null);
    }

    private synchronized boolean canPush(String channel)
    {
        return !owned || sameChannel(channel);
    }

    private boolean sameChannel(String channel)
    {
        // A null channel matches only a null owner id.
        return channelId == null ? channel == null : channelId.equals(channel);
    }

    /**
     * Applies one message "command TAB reference [TAB field=value;...]" unless another channel
     * owns the table.
     */
    public synchronized void push(Object value, String channel)
    {
        // Non-string values and messages from a channel other than the owner are dropped without
        // notice.
        if (!(value instanceof String) || !canPush(channel))
            return;

        try {
            StringTokenizer st = new StringTokenizer((String) value, "\t");
            String command = st.nextToken();
            String ref = st.nextToken();
            // A message without a reference throws NoSuchElementException, which the catch below
            // prints.
            String data = st.hasMoreTokens() ? st.nextToken() : "";
            String key = ref.indexOf('.') != -1 ? ref.substring(ref.indexOf('.') + 1) : null;

            if (command.equals("U")) {
                XItem row = model.getRow(key != null ? key : ref);
                StringTokenizer fields = new StringTokenizer(data, ";");
                while (fields.hasMoreTokens()) {
                    // StringTokenizer skips empty tokens, so "NAME=" yields an empty value and
                    // ";;" yields no field at all.
                    StringTokenizer field = new StringTokenizer(fields.nextToken(), "=");
                    String name = field.nextToken();
                    String fieldValue = field.hasMoreTokens() ? field.nextToken() : "";
                    // An unknown row still has its fields parsed, but nothing is applied.
                    if (row != null)
                        row.addField(name, processValue(name, fieldValue));
                }
            } else if (command.equals("I")) {
                DefaultContent record = new DefaultContent("");
                StringTokenizer fields = new StringTokenizer(data, ";");
                while (fields.hasMoreTokens()) {
                    StringTokenizer field = new StringTokenizer(fields.nextToken(), "=");
                    String name = field.nextToken();
                    record.add(name, field.hasMoreTokens() ? field.nextToken() : "");
                }
                pushContent(record, key != null ? key : ref);
            } else if (command.equals("D")) {
                if (key == null)
                    clear();
                else
                    model.removeRow(model.getRow(key));
            } else if (command.equals("SC")) {
                // Flushing first makes buffered records part of the row count and index used for
                // scrolling.
                flush();
                // With no key this is the last row; on an empty table it is -1.
                int row = model.getRowCount() - 1;
                if (key != null && model.getRowCount() > 0)
                    row = model.indexOfRow(model.getRow(key));
                table.scrollToRow(row);
            } else if (command.equals("SI") && model.getRowCount() > 0) {
                if (key == null) {
                    table.selectAll();
                } else {
                    StringTokenizer refs = new StringTokenizer(key, ";");
                    while (refs.hasMoreTokens()) {
                        XItem row = model.getRow(refs.nextToken());
                        if (row != null)
                            table.setRecordSelected(row, true);
                    }
                }
            }
        } catch (Exception e) {
            // The message is dropped at the first parse error. Fields of an update applied before
            // it stay applied.
            e.printStackTrace();
        }
    }

    /**
     * Moves the buffered records to the table. The buffer is swapped under the lock and the
     * records are added outside it.
     */
    public void flush()
    {
        Vector records;
        synchronized (this) {
            records = buffer;
            // Records pushed while the old batch is being added go into this new buffer.
            buffer = new Vector();
        }
        if (!records.isEmpty())
            model.addRows((XItem[]) records.toArray(new XItem[records.size()]));
    }

    public void clear()
    {
        synchronized (this) {
            buffer.clear();
        }
        model.clearRows();
    }

    /**
     * Runs the field's channel formatter, then parses the value to the column's type, keeping a
     * colour the formatter gave.
     */
    private Object processValue(String field, Object value)
    {
        if (formaters.containsKey(field))
            value = ((PushChannelFormater) formaters.get(field)).format(value);
        ColorObject cell = value instanceof ColorObject
            ? (ColorObject) value : new ColorObject(value, null);
        return ValueFormats.parseCellValue(cell, model.getTitleForField(field));
    }

    public void altPush(DefaultContent content, String key)
    {
        pushContent(content, key);
    }

    public void pushContentValue(DefaultContent content, String key, String channel)
    {
        if (canPush(channel))
            pushContent(content, key);
    }

    public void pushContent(DefaultContent content, String key)
    {
        // The key serves as both the row's label and its lookup object.
        XItem row = new XItem(key, (Object) key);
        pushRecord(row, -1, content);
    }

    /**
     * Fills the record with the content's fields and adds it at the index, or at the end when
     * the index is -1; while the buffer is enabled, records for the end wait in the buffer.
     */
    public void pushRecord(XItem row, int index, DefaultContent content)
    {
        for (int i = 0; i < content.getNumKeys(); i++) {
            String field = content.getKey(i);
            row.addField(field, processValue(field, content.getValue(i)));
        }
        // Font formatters may return a different row, which replaces the current one. Color
        // formatters change the row in place.
        for (int i = 0; i < fontFormaters.size(); i++)
            row = (XItem) ((FontStyleRowFormater) fontFormaters.elementAt(i)).format(row);
        for (int i = 0; i < colorFormaters.size(); i++)
            ((ColorRowFormater) colorFormaters.elementAt(i)).format(row, content);

        // An index of -1 or past the last row falls through to append.
        if (index >= 0 && index < model.getRowCount()) {
            model.insertRow(row, index);
        } else if (enabled) {
            boolean full;
            synchronized (this) {
                buffer.add(row);
                // The buffer flushes only once it holds more than size records: with size 2 the
                // third record triggers the flush.
                full = buffer.size() > size;
            }
            if (full)
                flush();
        } else {
            model.addRow(row);
        }
    }

    /**
     * Claims the table for the channel; it succeeds when the table is free or already owned by
     * the same channel.
     */
    public synchronized boolean setOwner(String channel)
    {
        // A second claim by the current owner succeeds. A claim by another channel fails and
        // leaves the owner in place.
        if (owned)
            return sameChannel(channel);
        owned = true;
        channelId = channel;
        return true;
    }

    /**
     * Releases the table for its owner; another channel cannot release it.
     */
    public synchronized boolean release(String channel)
    {
        if (owned) {
            if (!sameChannel(channel))
                return false;
            owned = false;
        }
        // Releasing a table nobody owns also reports success.
        return true;
    }

    public void addChannelFormater(PushChannelFormater formater)
    {
        // One formatter per field name; adding another for the same field replaces it.
        formaters.put(formater.getFieldName(), formater);
    }

    public void addColorFormater(ColorRowFormater formater)
    {
        colorFormaters.addElement(formater);
    }

    public void addFontFormater(FontStyleRowFormater formater)
    {
        fontFormaters.addElement(formater);
    }
}
