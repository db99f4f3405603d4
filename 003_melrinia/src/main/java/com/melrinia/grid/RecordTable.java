/*
 * A JTable subclass that shows XItem records held in its own ObjectTableModel and reports user
 * choices as events. When a selection settles, an ItemEvent carrying the lead row's record goes to
 * the item listeners, and a double-click or Enter sends an ActionEvent whose command is the
 * record's reference. Records arriving through the channel-consumer methods are handed to a
 * RecordBuffer that the table creates and owns. Column moves and width drags are saved through
 * ColumnSettings under the table's name. One popup listener is shared by the table and its
 * viewport, and painting holds the model's lock.
 */
package com.melrinia.grid;

import com.melrinia.awtx.ColorObject;
import com.melrinia.awtx.XItem;
import com.melrinia.awtx.event.ActionSource;
import com.melrinia.swing.border.EncloseBorder;
import com.melrinia.document.DefaultContent;
import com.melrinia.service.ColorRowFormater;
import com.melrinia.service.FontStyleRowFormater;
import com.melrinia.service.PushChannelFormater;
import com.melrinia.service.SingleChannelConsumer;
import com.melrinia.text.FormaterFactory;
import com.melrinia.ui.ColumnGridViewportUI;
import com.melrinia.ui.FormattedField;
import com.melrinia.ui.GradientPainter;
import com.melrinia.xmldata.ItemCollection;
import com.melrinia.xmldata.ItemRegistry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.Format;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class RecordTable extends JTable implements SingleChannelConsumer,
                                                   ItemSelectable,
                                                   ActionSource, TableModelListener
{
    /**
     * Returned by getName, which overrides Component.getName. ColumnChangeListener uses this value
     * as the key when it saves the column layout.
     */
    private String name;
    /**
     * Only stored and returned; none of the code shown filters rows by it.
     */
    private String filter;
    /**
     * Stays null until setHeaderClickEnabled(true) is called. sortAscending, sortByColumn and
     * resetSort dereference it, so header clicks must be enabled before those methods are used.
     * setHeaderSortColumn installs its own handler without storing it here.
     */
    private HeaderClickHandler headerListener;
    /**
     * Changed only inside synchronized add/remove methods. The fire methods copy it into an array
     * first, so a listener may add or remove listeners while events are being delivered.
     */
    private Vector itemListeners = new Vector();
    private Vector actionListeners = new Vector();
    /**
     * Created in the constructor. Every push, release and formatter method below forwards to this
     * buffer.
     */
    private RecordBuffer dataBuffer;
    /**
     * One instance is registered on the table and on the enclosing viewport, so both must be
     * swapped together. It is null when no popup menu is set.
     */
    private PopupListener popupListener;
    private JPopupMenu popupMenu = null;
    /**
     * Holds record references that FilteredSelectionModel treats as unselected. The live set is
     * returned, so callers add and remove keys in it directly.
     */
    private HashSet deselectedKeys = new HashSet();
    /**
     * Kept in a field so setFilteredSelection can detach it from the old selection model and
     * attach it to the new one.
     */
    private ListSelectionListener selectionListener;

    public RecordTable(String name, int bufferSize)
    {
        this(name);
    }

    public RecordTable()
    {
        this(null);
    }

    public HashSet getDeselectedKeys()
    {
        return deselectedKeys;
    }

    public void setFilteredSelection(boolean filtered)
    {
        // The table's own selection listener moves to the new model.
        this.getSelectionModel().removeListSelectionListener(selectionListener);
        // Replacing the model discards the current selection. The filtered model hides rows whose
        // reference is in deselectedKeys.
        if (filtered)
            this.setSelectionModel(new FilteredSelectionModel());
        else
            this.setSelectionModel(createDefaultSelectionModel());
        this.getSelectionModel().addListSelectionListener(selectionListener);
    }

    public RecordTable(String name)
    {
        // getRecordModel casts getModel() to ObjectTableModel, so installing a model of another
        // type later would break most methods here.
        super(new ObjectTableModel());
        this.name = name;
        // The buffer receives this table and a starting size of 100. setBufferSize can change the
        // size later.
        dataBuffer = new RecordBuffer(this, 100);
        
        // With auto-resize off, columns keep their own widths and a horizontal scrollbar appears.
        // The resize listener in installListeners instead stretches a single chosen column.
        setAutoResizeMode(AUTO_RESIZE_OFF);
        installListeners();
        // Saves the column order and widths whenever a column is moved or resized.
        getColumnModel().addColumnModelListener(new ColumnChangeListener(this));
        ResultCellRenderer renderer = new ResultCellRenderer(ValueFormats.createDefault());
        // This renderer is registered only for ColorObject cells; cells of other classes keep
        // JTable's default renderers.
        this.setDefaultRenderer(ColorObject.class, renderer);
        // Leaves a 1-pixel gap between columns and none between rows, which matches the hidden
        // horizontal grid lines.
        this.setIntercellSpacing(new Dimension(1, 0));
        this.setShowHorizontalLines(false);
        this.getTableHeader().setDefaultRenderer(
            new HeaderCellRenderer(this.getRecordModel()));
        // JTable reads the terminateEditOnFocusLost client property and stops any cell edit when
        // focus later leaves the table. Setting it on the first focus gain is enough, because the
        // value persists.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // implicit end editing when table loses focus
                putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            }
        });
    }

    /**
     * Called once, from the constructor. It wires selection events, double-click and Enter
     * activation, and the stretching of one column on resize.
     */
    private void installListeners()
    {
        final ListSelectionModel selectionModel = this.getSelectionModel();
        // The assignment stores the listener so setFilteredSelection can move it to a replacement
        // selection model.
        selectionModel.addListSelectionListener(selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                // Adjusting events are skipped, so a mouse drag across rows fires a single
                // ItemEvent when the drag ends.
                if (!e.getValueIsAdjusting())
                {
                    int leadSelectionIndex = RecordTable.this.getSelectionModel().getLeadSelectionIndex();
                    // Guards against a stale lead index after rows have been removed. A lead of -1
                    // passes this check but fails the isRowSelected test below.
                    if (leadSelectionIndex >= RecordTable.this.getRowCount())
                        return;
                    // A ctrl-click that deselects a row leaves the lead on an unselected row, so
                    // no event is fired. Listeners therefore only ever receive SELECTED events.
                    if (!RecordTable.this.isRowSelected(leadSelectionIndex))
                    {
                        return;
                    }
                    RecordTable.this.fireItemStateChanged(
                        new ItemEvent(
                        RecordTable.this,
                        ItemEvent.ITEM_STATE_CHANGED,
                        RecordTable.this.getRecordModel().getRow(
                        leadSelectionIndex),
                        ItemEvent.SELECTED));
                }
            }
        });
        this.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isLeftMouseButton(e)) 
                {
                    // Any count of two or more qualifies, so a triple click fires a second action.
                    if (e.getClickCount() >= 2)
                    {
                        int row = RecordTable.this.rowAtPoint(e.getPoint());
                        // rowAtPoint returns -1 for clicks below the last row, and those clicks
                        // are ignored.
                        if (row != -1)
                        {
                            XItem record =
                                RecordTable
                                    .this
                                    .getRecordModel()
                                    .getRow(row);
                            // The command string is the record's reference cast to String, so a
                            // reference of another type throws ClassCastException here.
                            RecordTable.this.fireActionPerformed(
                                new ActionEvent(
                                RecordTable.this,
                                ActionEvent.ACTION_PERFORMED,
                                (String) record.getReference()));
                        }
                    }
                }
            }
        });
        // The WHEN_FOCUSED input map takes precedence over JTable's ancestor-map Enter binding, so
        // while the table has focus Enter activates the lead row instead of moving to the next
        // row.
        this.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectRow");
        this.getActionMap().put("selectRow", new AbstractAction()
        {

            public void actionPerformed(ActionEvent e)
            {
                int leadSelectionIndex = RecordTable.this.getSelectionModel().getLeadSelectionIndex();
                // The lead is -1 when nothing has ever been selected, and Enter then does nothing.
                if (leadSelectionIndex == -1)
                    return;
                XItem record =
                    RecordTable.this.getRecordModel().getRow(leadSelectionIndex);
                RecordTable.this.fireActionPerformed(
                    new ActionEvent(RecordTable.this, ActionEvent.ACTION_PERFORMED, (String) record.getReference()));
            }
        });
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e)
            {
                // The client property names the identifier, which is the field name, of the column
                // that absorbs spare width.
                String property = (String) getClientProperty("Table.strechingColumn");
                // Stretching is skipped while the user is dragging a header edge, so it does not
                // fight a manual resize.
                if (tableHeader.getResizingColumn() != null || property == null)
                    return;
                // TableColumnModel.getColumnIndex throws IllegalArgumentException when no column
                // has this identifier.
                int column = columnModel.getColumnIndex(property);
                TableColumn resizingColumn = columnModel.getColumn(column);
                int totalColumnWidth = columnModel.getTotalColumnWidth();
                // The chosen column takes up all the slack. For example, a parent 500 wide with
                // columns totalling 420, this one being 100, gives 500 - 420 + 100 = 180, so the
                // columns exactly fill 500.
                int preferredWidth =
                    getParent().getWidth() - totalColumnWidth +
                    resizingColumn.getWidth();
                resizingColumn.setPreferredWidth(preferredWidth);
                doLayout();
            }
        });
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        Dimension sz = super.getPreferredScrollableViewportSize();
        Dimension headerSize = getTableHeader().getPreferredSize();
        // height is capped at three header heights
        sz =
            new Dimension(
            sz.width,
            Math.min(sz.height, headerSize.height * 3));
        return sz;
    }

    public XItem findRecord(Object key)
    {
        return getRecordModel().getRow(key);
    }

    public int findRowMatching(Hashtable matchFields, int startPos,
                               int direction, boolean wrap)
    {
        // A new RowSearcher is built for each call, so no search position is kept between calls.
        return new RowSearcher(this).findInRange(matchFields, startPos,
                                                 direction, wrap);
    }

    /**
     * Listeners are copied while holding the table's monitor and then called outside it. A
     * listener can therefore call add/removeActionListener without deadlocking or disturbing the
     * loop.
     */
    protected void fireActionPerformed(ActionEvent ev)
    {
        ActionListener listeners[] = null;
        synchronized (this)
        {
            listeners = new ActionListener[actionListeners.size()];
            actionListeners.copyInto(listeners);
        }
        for (int i = 0; i < listeners.length; i++)
        {
            listeners[i].actionPerformed(ev);
        }
    }

    /**
     * The array's runtime type is XItem[], which is what lets getSelectedRecords cast it. Rows are
     * taken in the order getSelectedRows returns them.
     */
    public Object[] getSelectedObjects()
    {
        int[] rows = getSelectedRows();
        return getRecordModel()
            .selectRows(rows)
            .toArray(new XItem[rows.length]);
    }

    public XItem[] getSelectedRecords()
    {
        return (XItem[]) getSelectedObjects();
    }

    public int getSelectionCount()
    {
        return getSelectedRowCount();
    }

    public int getRecordCount()
    {
        return getRecordModel().getRowCount();
    }

    public XItem[] getAllRecords()
    {
        // toArray with an XItem[] argument keeps the runtime type XItem[], so the cast succeeds.
        return (XItem[]) getRecordModel().getRows().toArray(
            new XItem[getRecordCount()]);
    }

    public synchronized void addItemListener(ItemListener l)
    {
        itemListeners.addElement(l);
    }

    public synchronized void removeItemListener(ItemListener l)
    {
        itemListeners.removeElement(l);
    }

    /**
     * Listeners always run on the event dispatch thread. From any other thread the caller blocks
     * in invokeAndWait until every listener has returned. Interruption or a listener exception is
     * printed and not rethrown.
     */
    protected void fireItemStateChanged(final ItemEvent ev)
    {
        Runnable worker = new Runnable() {
            public void run()
            {
                ItemListener listeners[] = null;
                synchronized (this)
                {
                    listeners = new ItemListener[itemListeners.size()];
                    itemListeners.copyInto(listeners);
                }
                for (int i = 0; i < listeners.length; i++)
                {
                    listeners[i].itemStateChanged(ev);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread())
        {
            worker.run();
        }
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(worker);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    public synchronized void addActionListener(ActionListener l)
    {
        actionListeners.addElement(l);
    }

    public synchronized void removeActionListener(ActionListener l)
    {
        actionListeners.removeElement(l);
    }

    public void setFilter(String value)
    {
        filter = value;
    }

    public String getFilter()
    {
        return filter;
    }

    /**
     * Repeated calls with the same value do not add or remove a second handler. The model's sort
     * flag is updated on every call.
     */
    public void setHeaderClickEnabled(boolean value)
    {
        if (value && headerListener == null)
        {
            headerListener = new HeaderClickHandler(getRecordModel(), this);
            getTableHeader().addMouseListener(headerListener);
        }
        else if (!value && headerListener != null)
        {
            getTableHeader().removeMouseListener(headerListener);
            headerListener = null;
        }
        getRecordModel().setSortEnabled(value);
    }

    public void setSearchEnabled(boolean enabled)
    {
        // Unlike setHeaderClickEnabled, this only changes the model's flag through
        // setSortEnabledSilently and leaves the header listeners alone.
        getRecordModel().setSortEnabledSilently(enabled);
    }

    public void setHeaderSortColumn(String column)
    {
        JTableHeader header = getTableHeader();
        // The handler removed here is still referenced by headerListener. The new handler is not
        // stored, so setHeaderClickEnabled(false) and the sort methods keep acting on the earlier
        // handler, if there was one.
        if (headerListener != null)
            header.removeMouseListener(headerListener);
        header.addMouseListener(
            new HeaderClickHandler(getRecordModel(), this, column));
        getRecordModel().setSortEnabled(true);
    }

    public void prepareBuffer()
    {
        dataBuffer.setEnabled(true);
    }

    public void flushBuffer()
    {
        dataBuffer.flush();
    }

    public synchronized void defineColumnValues(String fieldName, String title,
                                                String format, int width,
                                                int sortWeight)
    {
        getRecordModel().addColumn(fieldName, title, format, width, sortWeight);
    }

    /**
     * This overrides JTable's version, so columns rebuilt from the model get custom editors. Each
     * column's identifier is its field name, which getColumn(name), the resize stretch and the
     * saved layout all depend on.
     */
    public void createDefaultColumnsFromModel()
    {
        ObjectTableModel m = (ObjectTableModel) getModel();
        if (m != null)
        {
            // Remove any current columns

            TableColumnModel cm = getColumnModel();
            // Columns are removed from the front until none remain, which leaves no stale columns
            // behind.
            while (cm.getColumnCount() > 0)
            {
                cm.removeColumn(cm.getColumn(0));
            }

            // Create new columns from the data model info
            for (int i = 0; i < m.getColumnCount(); i++)
            {
                TableColumn newColumn =
                    new TableColumn(i, m.getWidth(i));
                addColumn(newColumn);
                newColumn.setCellEditor(createCellEditor(i));
                newColumn.setIdentifier(m.getFieldName(
                    i));
                // A minimum of 0 allows a column to be collapsed to nothing, for example by
                // setColumnWidth(field, 0).
                newColumn.setMinWidth(0);
                newColumn.setPreferredWidth(
                    m.getWidth(i));
            }
        }
    }

    /**
     * The editor is chosen from the column's title. A title ending in "combobox" gives a combo
     * box, which is editable only for exactly "editablecombobox". "checkbox" and "textfield" give
     * their own editors. Anything else, or a combo column with no list, returns null, and JTable
     * then falls back to its default editor for the column's class.
     */
    private TableCellEditor createCellEditor(int col)
    {
        final ObjectTableModel m = (ObjectTableModel) getModel();
        if (m.getTitle(col).endsWith("combobox"))
        {
            // The choices come from the registry's resources under documentBrowser, keyed by
            // "ref/" plus the lowercased field name; field "Status" looks up "ref/status".
            ItemCollection list =
                (ItemCollection) ItemRegistry
                    .getInstance()
                    .find("resources")
                    .getItem("documentBrowser")
                    .getValue(
                    "ref/" + m.getFieldName(col).toLowerCase());
            if (list != null)
            {
                JComboBox comboBox = new JComboBox();
                if (m.getTitle(col).equals("editablecombobox"))
                    comboBox.setEditable(true);

                // Entries are sorted by VALUE and then TYPE. Each VALUE is parsed according to its
                // TYPE, so the combo holds typed values rather than raw strings.
                Enumeration entries = list.getContentsSortedBy("VALUE;TYPE", "VALUE");
                DefaultContent entry;
                while (entries.hasMoreElements())
                {
                    entry = (DefaultContent) entries.nextElement();
                    comboBox.addItem(
                        (ValueFormats.parseValue(
                        entry.getFieldValue("VALUE"),
                        (String) entry.getFieldValue("TYPE"))));
                }
                return new DefaultCellEditor(comboBox);
            }
        }
        else if ("checkbox".equals(m.getTitle(col)))
        {
            JCheckBox checkBox = new JCheckBox();
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);
            // The check box is disabled on rows the model marks as not editable. Any non-Boolean
            // value, including null, is shown unchecked.
            return new DefaultCellEditor(checkBox) {
                public Component getTableCellEditorComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             int row, int col)
                {
                    ObjectTableModel m = (ObjectTableModel) table.getModel();
                    boolean isEditable = m.isRowEditableAt(row);
                    editorComponent.setEnabled(isEditable);
                    JCheckBox checkBox = (JCheckBox) editorComponent;
                    if (value == null || !(value instanceof Boolean))
                    {
                        checkBox.setSelected(false);
                    }
                    else
                    {
                        checkBox.setSelected(((Boolean) value).booleanValue());
                    }
                    return editorComponent;
                }
            };
        }
        else if ("textfield".equals(m.getTitle(col)))
        {
            // Holds a FormattedField; setColumnFormat later swaps the format on this field.
            FormattedField field = new FormattedField();
            return new RowCellEditor(field);
        }
        return null;
    }

    /**
     * The editor is shared by every row of its column, so replacing the items changes them for all
     * rows. Editors that are not combo boxes are left untouched, but an editor that is not a
     * DefaultCellEditor makes the cast throw.
     */
    public void setComboItems(int row, int col, Vector entries)
    {
        DefaultCellEditor editor = (DefaultCellEditor) getCellEditor(row, col);
        Component c = editor.getComponent();
        if (c instanceof JComboBox)
        {
            ((JComboBox) c).removeAllItems();
            for (int i = 0; i < entries.size(); i++)
            {
                ((JComboBox) c).addItem(entries.get(i));
            }
        }
    }

    public int getVisibleColumnCount()
    {
        return this.getColumnModel().getColumnCount();
    }

    public void scrollToRow(int row)
    {
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    public void clearRecords()
    {
        getRecordModel().clearRows();
        // The editor is removed after the rows are cleared, so no open editor is left pointing at
        // a row that no longer exists.
        removeEditor();
    }

    public void removeRecord(XItem data)
    {
        getRecordModel().removeRow(data);
    }

    public void insertRecord(XItem data, int index)
    {
        getRecordModel().insertRow(data, index);
    }

    public String getName()
    {
        return name;
    }

    public Format getFormat(String alias)
    {
        return ValueFormats.getParseFormat(alias);
    }

    /**
     * With 5 rows, a lead of 3 gives true, a lead of 4 (the last row) gives false, and a lead of
     * -1 (no selection) gives false.
     */
    public boolean hasNext()
    {
        int rowCount = getRecordModel().getRowCount();
        int leadIndex = getLeadIndex();
        return rowCount > 0 && leadIndex > -1 && leadIndex < rowCount - 1;
    }

    /**
     * A lead of 0, the first row, gives false, as does an empty table or no selection.
     */
    public boolean hasPrevious()
    {
        int rowCount = getRecordModel().getRowCount();
        int leadIndex = getLeadIndex();
        return rowCount > 0 && leadIndex > -1 && leadIndex > 0;
    }

    /**
     * selectRow replaces the whole selection, so a multi-row selection collapses to the next row.
     * The selection listener then fires an ItemEvent for that row.
     */
    public XItem selectNext()
    {
        if (!hasNext())
        {
            return null;
        }
        int row = getLeadIndex() + 1;
        selectRow(row);
        return getRecordModel().getRow(row);
    }

    /**
     * Returns the next record without changing the selection.
     */
    public XItem peekNext()
    {
        if (!hasNext())
        {
            return null;
        }
        return getRecordModel().getRow(getLeadIndex() + 1);
    }

    public XItem selectPrevious()
    {
        if (!hasPrevious())
        {
            return null;
        }
        int row = getLeadIndex() - 1;
        selectRow(row);
        return getRecordModel().getRow(row);
    }

    public XItem peekPrevious()
    {
        if (!hasPrevious())
        {
            return null;
        }
        return getRecordModel().getRow(getLeadIndex() - 1);
    }

    public void selectRecord(XItem data)
    {
        // A record that is not in the model gives -1, which selectRow ignores.
        selectRow(getRecordModel().indexOfRow(data));
    }

    public void selectRow(int row)
    {
        // Rows outside 0..rowCount-1 are ignored without an error.
        if (row > -1 && row < getRecordModel().getRowCount())
        {
            getSelectionModel().setSelectionInterval(row, row);
            scrollToRow(row);
        }
    }

    public void setRecordSelected(XItem data, boolean selected)
    {
        int row = getRecordModel().indexOfRow(data);
        if (row > -1)
        {
            if (selected)
            {
                // This adds to the existing selection instead of replacing it. In SINGLE_SELECTION
                // mode DefaultListSelectionModel treats the add as a replace.
                getSelectionModel().addSelectionInterval(row, row);
                scrollToRow(row);
            }
            else
            {
                getSelectionModel().removeSelectionInterval(row, row);
            }
        }
    }

    public synchronized XItem getLeadRecord()
    {
        ListSelectionModel selectionModel = getSelectionModel();
        return getRecordModel().getRow(selectionModel.getLeadSelectionIndex());
    }

    public synchronized int getLeadIndex()
    {
        return getSelectionModel().getLeadSelectionIndex();
    }

    public void addRecord(XItem data)
    {
        getRecordModel().addRow(data);
    }

    public void setRecords(XItem[] rows)
    {
        getRecordModel().removeRowCollection(Arrays.asList(rows));
    }

    public void setRecords(Collection rand)
    {
        getRecordModel().removeRowCollection(rand);
    }

    /**
     * Returns null when getLeadRecord gives null, and otherwise the lead record's reference.
     */
    public synchronized Object getLeadValue()
    {
        XItem data = getLeadRecord();
        if (data != null)
        {
            return data.getReference();
        }
        else
        {
            return null;
        }
    }

    /**
     * JTable calls this when the table is added inside a JScrollPane. It fills the upper-right
     * corner, installs the column-grid viewport UI and puts the popup listener on the viewport.
     */
    protected void configureEnclosingScrollPane()
    {
        super.configureEnclosingScrollPane();
        Container p = getParent();
        if (p instanceof JViewport)
        {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane)
            {
                JScrollPane scrollPane = (JScrollPane) gp;

                scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new CornerButton());

                final JViewport viewport = scrollPane.getViewport();
                viewport.setUI(new ColumnGridViewportUI());

                // popup menu also on the empty viewport area
                viewport.removeMouseListener(popupListener);
                // Removing before adding keeps the viewport from holding the listener twice when
                // this runs again. With a null popupListener, AWT ignores both calls.
                viewport.addMouseListener(popupListener);

                // Simple scroll mode repaints the whole view on every scroll instead of blitting.
                viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

                final ChangeListener changeListener = new ChangeListener() {
                    public void stateChanged(ChangeEvent ch)
                    {
                        // Only an empty table triggers the repaint, so the viewport UI redraws the
                        // area that no rows cover while the view changes.
                        if (getRowCount() > 0)
                            return;
                        viewport.repaint();

                    }
                };
                viewport.addChangeListener(changeListener);

            }
        }
    }

    /**
     * Placed in the scroll pane's upper-right corner above the vertical scrollbar. Its paint draws
     * a two-tone gradient over its bounds and a bottom line two shades darker than its background.
     */
    public static class CornerButton extends JButton
    {
        public CornerButton()
        {
            
            setBorder(new EncloseBorder());
            
        }

        public void paint(Graphics g)
        {
            int w = this.getWidth();
            int h = this.getHeight();
            Rectangle r = new Rectangle(0, 0, w, h);
            Color bgColor = getBackground();

            GradientPainter.drawTwoToneGradient(g, r, false);
            g.setColor(bgColor.darker().darker());
            g.drawLine(0, h - 1, w, h - 1);

        }
    }

    public ObjectTableModel getRecordModel()
    {
        return (ObjectTableModel) getModel();
    }

    public void moveColumn(String columnName, boolean descending)
    {
        int columnIndex = getRecordModel().indexOfField(columnName);
        if (columnIndex != -1)
        {
            // Makes the field the primary sort key: -1 is SORT_DESC, 1 is SORT_ASC.
            getRecordModel().updateSortKeys(columnIndex, descending ? -1 : 1);
        }
    }

    public String[] getColumnNames()
    {
        return getRecordModel().getFieldNames();
    }

    /**
     * This method and the ones down to addFontFormater forward directly to dataBuffer.
     */
    public void addChannelFormater(PushChannelFormater formater)
    {
        dataBuffer.addChannelFormater(formater);
    }

    public void altPush(DefaultContent content, String value)
    {
        dataBuffer.altPush(content, value);
    }

    public void pushRecord(XItem rowData, DefaultContent content)
    {
        // The current row count is passed as the position, so a pushed record goes after the last
        // existing row.
        dataBuffer.pushRecord(rowData, getModel().getRowCount(), content);
    }

    public void altPush(DefaultContent content, String fieldName, String value)
    {
        dataBuffer.pushContentValue(content, fieldName, value);
    }

    public boolean hasBufferedData()
    {
        return dataBuffer.hasData();
    }

    public void push(Object value)
    {
        dataBuffer.push(value);
    }

    public void push(Object key, String fieldName)
    {
        dataBuffer.push(key, fieldName);
    }

    public void pushContent(DefaultContent content, String fieldName)
    {
        dataBuffer.pushContent(content, fieldName);
    }

    public boolean release(String lastReceivedField)
    {
        return dataBuffer.release(lastReceivedField);
    }

    public void clearBuffer()
    {
        dataBuffer.clear();
    }

    public void setBufferSize(int size)
    {
        dataBuffer.setBufferSize(size);
    }

    public void addColorFormater(ColorRowFormater formater)
    {
        dataBuffer.addColorFormater(formater);
    }

    public boolean setOwner(String owner)
    {
        return dataBuffer.setOwner(owner);
    }

    public void addFontFormater(FontStyleRowFormater formater)
    {
        dataBuffer.addFontFormater(formater);
    }

    /**
     * Saves the layout only on column moves and margin (width) changes; adding and removing
     * columns are ignored.
     */
    class ColumnChangeListener implements TableColumnModelListener
    {

        JTable table;

        public ColumnChangeListener(JTable table)
        {
            this.table = table;
        }

        public void columnAdded(TableColumnModelEvent event)
        {
        }

        public void columnRemoved(TableColumnModelEvent event)
        {
        }

        public void columnMoved(TableColumnModelEvent event)
        {
            notifyColumnsChanged();
        }

        public void columnMarginChanged(ChangeEvent event)
        {
            notifyColumnsChanged();
        }

        public void columnSelectionChanged(ListSelectionEvent event)
        {
        }

        private void notifyColumnsChanged()
        {
            // Columns are read in view order, so the saved names follow the on-screen order. A
            // column whose identifier is not a String makes the cast below throw.
            int colCount = table.getColumnCount();
            int[] colWidths = new int[colCount];
            String[] colNames = new String[colCount];
            for (int 
                    ii = 0; ii < colCount; ii++)
            {
                TableColumn column = table.getColumnModel().getColumn(ii);
                colNames[ii] = (String) column.getIdentifier();
                colWidths[ii] = column.getWidth();
            }
            ColumnSettings.getInstance().saveColumns(table.getName(), colNames,
                                                     colWidths,
                                                     ((ObjectTableModel) table.
                                                      getModel()).getSorter());
        }
    }

    /**
     * Each edit of the control's text runs a search on the named column and selects the row found.
     * The rows themselves are not hidden.
     */
    public void bindFilterField(JTextComponent control,
                                final String columnName)
    {
        control.getDocument().addDocumentListener(
            new FilterDocumentListener(columnName));
    }

    public void setMultipleSelection(boolean multiple)
    {
        // Switching to multiple selection uses MULTIPLE_INTERVAL_SELECTION, so ctrl- and
        // shift-clicks can build disjoint ranges.
        int mode = multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
        this.getSelectionModel().setSelectionMode(mode);
    }

    private class FilterDocumentListener implements DocumentListener
    {
        private String columnName;
        private RowSearcher matcher;

        public FilterDocumentListener(String columnName)
        {
            this.columnName = columnName;
            this.matcher = new RowSearcher(RecordTable.this);
        }

        public void insertUpdate(DocumentEvent e)
        {
            updateFilter(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
            updateFilter(e);
        }

        public void changedUpdate(DocumentEvent e)
        {
            updateFilter(e);
        }

        /**
         * The whole text is parsed using the column's title as its value type, then passed to
         * RowSearcher.find. Reading from 0 to the document length stays within the document, so
         * the caught exception is only a formality.
         */
        private void updateFilter(DocumentEvent e)
        {
            try
            {
                Document d = e.getDocument();
                String pattern = d.getText(0, d.getLength());
                Hashtable search = new Hashtable();
                Object value =
                    ValueFormats.parseValue(
                    pattern,
                    getRecordModel().getTitleForField(columnName));
                search.put(columnName, value);
                int result =
                    matcher.find(search, true);
                // When nothing matches, the current selection is left as it is.
                if (result != -1)
                {
                    selectRow(result);
                }

            }
            catch (BadLocationException ignore)
            {
            }
        }
    }

    public String[] getSearchableColumns()
    {
        return getRecordModel().getSortKeys();
    }

    public JPopupMenu getPopupMenu()
    {
        return popupMenu;
    }

    /**
     * The table is made the invoker, and PopupListener checks its isEnabled, so disabling the
     * table also suppresses the menu on the viewport. The old listener is taken off both the table
     * and the viewport. A null menu throws at setInvoker.
     */
    public void setPopupMenu(JPopupMenu popupMenu)
    {
        popupMenu.setInvoker(this);
        PopupListener oldListener = popupListener;
        removeMouseListener(oldListener);
        this.popupListener = new PopupListener(popupMenu);
        addMouseListener(popupListener);
        this.popupMenu = popupMenu;
        if (getParent() instanceof JViewport)
        {
            getParent().removeMouseListener(oldListener);
            getParent().addMouseListener(popupListener);
        }
    }

    public void removePopupMenu()
    {
        // Without a menu there is no listener to detach, so returning early avoids acting on a
        // null popupListener.
        if (popupMenu == null)
        {
            return;
        }
        this.popupMenu = null;
        removeMouseListener(popupListener);
        if (getParent() instanceof JViewport)
        {
            getParent().removeMouseListener(popupListener);
        }
        popupListener = null;
    }

    /**
     * Both press and release are checked because platforms differ in which of the two reports the
     * popup trigger.
     */
    private class PopupListener extends MouseAdapter
    {
        private JPopupMenu popupMenu;
        public PopupListener(JPopupMenu popupMenu)
        {
            this.popupMenu = popupMenu;
        }

        public void mousePressed(MouseEvent event)
        {
            if (event.isPopupTrigger() && this.popupMenu.getInvoker().isEnabled())
            {
                popupMenu.show(event.getComponent(), event.getX(), event.getY());
            }
        }

        public void mouseReleased(MouseEvent event)
        {
            if (event.isPopupTrigger() && this.popupMenu.getInvoker().isEnabled())
            {
                this.popupMenu.show(event.getComponent(), event.getX(), event.getY());
            }
        }
    }


    /**
     * Follows JTable's toggle and extend rules for rows and columns. Autoscroll uses a rectangle
     * that spans the full table width, so scrolling aims at the row as a whole rather than at the
     * clicked cell.
     */
    public void changeSelection(int row, int column,
                      boolean toggle, boolean extend) {
        ListSelectionModel rsm = getSelectionModel();
        ListSelectionModel csm = getColumnModel().getSelectionModel();

        // The selected state is read before either model changes, so a toggle acts on what was
        // selected before the click.
        boolean isSelected = isCellSelected(row, column);

        updateSelection(csm, column, toggle, extend, isSelected);
        updateSelection(rsm, row, toggle, extend, isSelected);

        if (getAutoscrolls()) {
            Rectangle cellRect = getCellRect(row, column, false);
            if (cellRect != null) {
               cellRect.x = 0;
               cellRect.width = getWidth();
                scrollRectToVisible(cellRect);
            }
        }
    }

    /**
     * Shift with ctrl moves the anchor, and shift alone moves the lead to extend the range. Ctrl
     * alone toggles the single index, and a plain click selects only that index.
     */
    private void updateSelection(ListSelectionModel model, int index,
                                 boolean toggle, boolean extend,
                                 boolean selected) {
        if (extend) {
            if (toggle) {
                model.setAnchorSelectionIndex(index);
            } else {
                model.setLeadSelectionIndex(index);
            }
        } else {
            if (toggle) {
                if (selected) {
                    model.removeSelectionInterval(index, index);
                } else {
                    model.addSelectionInterval(index, index);
                }
            } else {
                model.setSelectionInterval(index, index);
            }
        }
    }


    /**
     * The model's lock is held for the whole paint and released in finally even if painting
     * throws, so rows cannot be changed through the model's locking while they are drawn.
     */
    protected void paintComponent(Graphics g)
    {
        ObjectTableModel model = getRecordModel();
        model.lock();
        try
        {
            super.paintComponent(g);
        }
        finally
        {
            model.unlock();
        }
    }

    public void defineColumn(String fieldName)
    {
        this.defineColumnValues(fieldName, "", "", 0, 0);
    }

    public void defineColumn(String fieldName, int width)
    {
        this.defineColumnValues(fieldName, "", "", width, 0);
    }

    public void addRecords(XItem[] records)
    {
        getRecordModel().addRows(records);
    }

    /**
     * Only SINGLE_INTERVAL_SELECTION is rejected; SINGLE_SELECTION passes. Afterwards the view
     * scrolls to the index of the last record looked up, which stays 0 for an empty array and is
     * -1 when that record is not in the model.
     */
    public void setRecordsSelected(XItem[] records, boolean selected)
    {
        int row;
        if (this.getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_INTERVAL_SELECTION)
        {
            throw new IllegalStateException("Table is in single-select mode");
        }
        else
        {
            row = 0;
            for (int ii = 0; ii < records.length; ii++)
            {
                row = getRecordModel().indexOfRow(records[ii]);
                if (row > -1)
                {
                    if (selected)
                    {
                        getSelectionModel().addSelectionInterval(row, row);
                    }
                    else
                    {
                        getSelectionModel().removeSelectionInterval(row, row);
                    }
                }
            }
            scrollToRow(row);
            repaint();
        }
    }

    public int getColumnIndex(String fieldName)
    {
        return this.getRecordModel().indexOfField(fieldName);
    }

    public void setColumnWidth(String fieldName, int width)
    {
        // The minimum is cleared first because setPreferredWidth clamps to the minimum width. With
        // JTable's default minimum of 15, a requested 5 would otherwise become 15. setWidth
        // applies the width at once instead of waiting for layout.
        this.getColumnModel().getColumn(this.getColumnIndex(fieldName)).setMinWidth(0);
        this.getColumnModel().getColumn(this.getColumnIndex(fieldName)).setPreferredWidth(width);
        this.getColumnModel().getColumn(this.getColumnIndex(fieldName)).setWidth(width);
    }

    public boolean isColumnHidden(String fieldName)
    {
        int colIdx = this.getColumnIndex(fieldName);
        int sort = this.getRecordModel().getSortState(colIdx);
        return sort == -1;
    }

    public void sortAscending(String fieldName)
    {
        // headerListener must already exist, which requires setHeaderClickEnabled(true); otherwise
        // this and the next two methods throw NullPointerException.
        headerListener.addIgnoredValue(fieldName);
    }

    public void sortByColumn(String fieldName)
    {
        headerListener.removeIgnoredValue(fieldName);
    }

    public void resetSort()
    {
        headerListener.clearIgnoredValues();
    }

    public void resetFilters()
    {
        this.getRecordModel().clearFilters();
    }

    public boolean containsRecord(XItem record)
    {
        return this.getRecordModel().isRowEditable(record);
    }

    public void setRecordFiltered(XItem record, boolean includeFiltered)
    {
        this.getRecordModel().setRowEditable(record, includeFiltered);
    }

    public void setTableEnabled(boolean enabled)
    {
        // Disabling the table also stops the popup menu from showing, because PopupListener checks
        // whether its invoker is enabled.
        super.setEnabled(enabled);
    }

    public boolean isTableEnabled()
    {
        return super.isEnabled();
    }

    public void setFilterValue(String filterName, String filterValue, boolean acceptValue)
    {
        this.getRecordModel().setCellEditable(filterName, filterValue, acceptValue);
    }

    public void setColumnFormat(String colName, String format) throws ParseException
    {
        // JTable.getColumn throws IllegalArgumentException when no column has this identifier. A
        // column without an editor is skipped, but an editor that does not wrap a FormattedField
        // makes the cast below throw.
        TableColumn col = this.getColumn(colName);
        DefaultCellEditor cellEdit = (DefaultCellEditor)col.getCellEditor();
        
        if (cellEdit == null)
            return;

        String colType = "text";
        // The value "date" is passed to the factory as ("date", "."); any other format is passed
        // as ("text", format).
        if ("date".equals(format))
        {
            colType = format;
            format = ".";
        }
        ((FormattedField)cellEdit.getComponent()).setFormat(FormaterFactory.getFormater(colType, format));
    }

    /**
     * A row counts as selected only when the underlying model selects it and its reference is not
     * in deselectedKeys. JTable's isRowSelected consults this model, so the lead check in the
     * selection listener also skips such rows.
     */
    private class FilteredSelectionModel extends DefaultListSelectionModel
    {

        public boolean isSelectedIndex(int index)
        {
            return super.isSelectedIndex(index) && !deselectedKeys.contains(
                ((ObjectTableModel)getModel()).getRow(index).getReference());
        }
    }
}
