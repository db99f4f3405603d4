package com.melrinia.swing.table;

import com.melrinia.awtx.XItem;
import com.melrinia.awtx.event.ActionSource;
import com.melrinia.document.DefaultContent;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.plaf.MelriniaTableViewportUI;
import com.melrinia.plaf.DrawUtils;
import com.melrinia.service.ColorRowFormater;
import com.melrinia.service.FontStyleRowFormater;
import com.melrinia.service.PushChannelFormater;
import com.melrinia.service.SingleChannelConsumer;
import com.melrinia.swing.FlatButton;
import com.melrinia.swing.GuiHelper;
import com.melrinia.swing.border.EncloseBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.InvocationTargetException;
import java.text.Format;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Implements SingleChannelConsumer by delegating to dataController, ItemSelectable by reporting
 * selected rows as XItem objects, and ActionSource through its own actionListeners vector.
 */
public class Table extends JTable implements SingleChannelConsumer, ItemSelectable, ActionSource {
  //цвет подсказки
  private Color tooltipBackground = new Color(245, 245, 245);
 /** Минимальная ширина столбца. */
 private static final int COLUMN_MIN_WIDTH = 10;
 //имя таблицы используется в части сохранения колонки
 private String name;
 //идентификатор в текущем классе
 private String id;
 //cортировщик
 private TableSortListener sorter;
 /** Коллекция столбцов. */
 private Hashtable columnData = new Hashtable();
 /** Упорядоченное множество идентификаторов столбцов таблицы. */
 private Vector columnIds = new Vector();
 /** Коллекция подписчиков на выделение элементов таблицы */
 private Vector itemListeners = new Vector();
 /** Коллекция подписчиков на действие "выбор" */
 private Vector actionListeners = new Vector();
 /** Контроллер, применяемый к внутренней модели объектов */
 private TablePushController dataController;
 /** Обработчик меню, вызываемого на правую кнопку мыши. */
 private PopupListener popupListener;
 /** Фабрика объектов форматирования для экземпляров типов из ColumnData */
 private ColumnFormatterFactory formatter;
 /** определяет, управляются ли столбцы таблицы менеджером столбцов */
 private boolean isManaged;
 /** Запоминает индекс столбца, который переместил пользователь */
 private int movedColumnIndex = -1;
 /** признак того, что состояние таблицы изменено */
 private boolean isColumnResized = false;

 /** Контейнер колонок для менеджера колонок */
 private TableColumnManager columnManager;

 /** Ячейка, для которой последний раз определялось положение подсказки */
 private int tooltipRow = -1;
 /**
  * Together with tooltipRow, holds the cell that getToolTipLocation handled last; -1 means no
  * cell, and both are overwritten whenever the pointer reaches a different cell.
  */
 private int tooltipColumn = -1;

  /**
   * Конструктор.
   */
  public Table() {
   this(null);
 }

  /**
   * Конструктор.
   */
  public Table(String aName) {
    // The model is created here and cast back to XItemTableModel by getItemModel and other
    // methods, so a model set later through setModel must also be an XItemTableModel or those
    // casts throw ClassCastException.
    super(new XItemTableModel());
    name = aName;

    // The formatter has to exist before the cell renderer built below, which keeps a reference to
    // it.
    formatter = new ColumnFormatterFactory();
    dataController = new TablePushController(this, 100);
    // Columns keep their own widths instead of being stretched to the viewport, and a horizontal
    // scroll bar appears when they are wider than it.
    setAutoResizeMode(AUTO_RESIZE_OFF);
    initListeners();
    XItemTableRenderer etr = new XItemTableRenderer(formatter);
    // The renderer is registered for a class looked up by name through loadClass and cached in the
    // static colorObjectClass, so the lookup runs once per class loader; if the class is missing
    // the constructor fails with NoClassDefFoundError.
    setDefaultRenderer(colorObjectClass != null? colorObjectClass : (colorObjectClass = loadClass("com.melrinia.awtx.ColorObject")), etr);
    setIntercellSpacing(new Dimension(1, 0));
    setShowHorizontalLines(false);
    getTableHeader().setDefaultRenderer(new HeaderRenderer(getItemModel()));
    // With cell selection off and row selection on, a click selects a whole row, which the
    // ItemEvent and getSelectedObjects logic work with.
    setCellSelectionEnabled(false);
    setRowSelectionAllowed(true);
  }

  /**
   * Инициализация слушателей
   */
  private void initListeners() {
   // The same selection model instance is read by the selection listener and by the Enter action
   // registered below.
   final ListSelectionModel selModel = getSelectionModel();
   selModel.addListSelectionListener(new ListSelectionListener() {
   public void valueChanged(ListSelectionEvent event) {
     // Only the final event of a drag or keyboard extension is reported, and only when the lead
     // row exists and is selected; removing a row from the selection or a lead index of -1 fires
     // nothing, and the event carries just the lead row's item, not every selected row.
     if (!event.getValueIsAdjusting()) {
     int lidx = selModel.getLeadSelectionIndex();
     if (lidx >= getRowCount())
      return;
     if (!isRowSelected(lidx))
      return;
     processItemEvent(new ItemEvent(Table.this, ItemEvent.ITEM_STATE_CHANGED, getItemModel().getRow(lidx), ItemEvent.SELECTED));
    }
  }
 });
 addMouseMotionListener(new MouseMotionAdapter() {
  public void mouseMoved(MouseEvent e) {
   // rowAtPoint gives -1 below the last row; the model's rollover index is changed and the table
   // repainted only when the row under the pointer changes, not on every mouse move.
   int index = rowAtPoint(e.getPoint());
   XItemTableModel xtm = (XItemTableModel)getModel();
   if(index != xtm.getRolloverRowIndex()) {
    xtm.setRolloverRowIndex(index);
    Table.this.repaint();
   }
  }
 });
 addMouseListener(new MouseAdapter() {
  public void mouseClicked(MouseEvent e) {
   // A double click on a row fires an action whose command is the row's reference, which must be a
   // String or null or the cast throws ClassCastException; clicks below the last row give -1 and
   // are ignored.
   if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2) {
    int ridx = rowAtPoint(e.getPoint());
    if(ridx == -1)
     return;
    XItem item = getItemModel().getRow(ridx);
    processActionEvent(new ActionEvent(Table.this, ActionEvent.ACTION_PERFORMED, (String)item.getReference()));
   }
  }

  // Leaving the table clears the rollover highlight by setting the index to -1.
  public void mouseExited(MouseEvent e) {
   ((XItemTableModel)getModel()).setRolloverRowIndex(-1);
   Table.this.repaint();
  }
 });
 // Enter fires the same action as a double click, for the lead row of the selection; with no lead
 // row nothing happens.
 getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "selectRow");
 getActionMap().put("selectRow", new AbstractAction() {
  public void actionPerformed(ActionEvent e) {
   int idx = selModel.getLeadSelectionIndex();
   if(idx == -1)
    return;
   XItem item = getItemModel().getRow(idx);
   processActionEvent(new ActionEvent(Table.this, ActionEvent.ACTION_PERFORMED, (String)item.getReference()));
  }
 });
  // Определение mouseRelease-событий в заголовке таблицы
 // для обработки перемещения или изменения ширины выбранного столбца
 getTableHeader().addMouseListener(new MouseAdapter() {
  public void mouseReleased(MouseEvent e) {
   // columnMoved runs for every step of a drag and keeps only the latest target, so this handles
   // the column at its final view index once the mouse is released.
   if (movedColumnIndex != -1) { // обработка перемещения столбца
    TableColumn col = getColumnModel().getColumn(movedColumnIndex);
    String colId = getItemModel().getColumnId(col.getModelIndex());
    ColumnData columndat = (ColumnData)columnData.get(colId);
    // Removing and re-adding the model column at the view index makes the model order match the
    // view after the drag; ColumnData supplies name, type, icon and alignment, and the live
    // TableColumn supplies the width.
    getItemModel().removeColumn(colId);
    getItemModel().addColumn(colId, columndat.getName(), columndat.getType(),
    columndat.getIcon(), col.getWidth(), columndat.getAlign(), movedColumnIndex);
    columnIds.remove(colId);
    // соответствие между "пользовательским" отображением таблицы
    // и её внутренней переупорядоченной моделью
    if (movedColumnIndex != 0) {
     // Example: columnIds holds a,b,c,d with d not in the model, and the user drags c to view
     // index 1. The model becomes a,c,b; the previous model id a sits at position 0 in columnIds,
     // so c is removed and reinserted at 1, giving a,c,b,d.
     String prevColId = getItemModel().getColumnId(movedColumnIndex - 1);
     movedColumnIndex = columnIds.indexOf(prevColId) + 1;
    }
    columnIds.insertElementAt(colId, movedColumnIndex);
    // свойства таблицы сохранятся только в том случае,
    // если таблица управляемая
    if (isManaged) {
     // columnManager is set only in configureManagedTable, so a managed table must already sit in
     // a JScrollPane when a column is dragged.
     columnManager.refereshMenuItems();
     saveProperties();
    }
    // Resetting to -1 keeps the next plain header click from being handled as a move.
    movedColumnIndex = -1;
   } else {
    // A resize only sets a flag while dragging; saving waits for this release, so one drag saves
    // once rather than for every pixel.
    if (isColumnResized) { // обработка изменения ширины столбца
     if (isManaged) {
      saveProperties();
     }
     isColumnResized = false;
    }
   }
  }
 });
 // Слушатель модели столбцов
 // для отслеживания изменения ширины и перемещения столбцов
 getColumnModel().addColumnModelListener(new TableColumnModelListener() {
  public void columnAdded(TableColumnModelEvent e) {
  }

   public void columnMarginChanged(ChangeEvent e) {
     // Copies view column i's width into model column i for every column, relying on the move
     // handling keeping model order equal to view order.
     for (int i=0; i<getItemModel().getColumnCount(); i++) {
       getItemModel().setColumnWidth(i, getColumnModel().getColumn(i).getWidth());
     }
     isColumnResized = true;
   }

   public void columnMoved(TableColumnModelEvent e) {
     // определяет перемещение столбца
     if (e.getFromIndex() != e.getToIndex()) {
       // Equal from and to indexes are reported during a drag without an actual shift and are
       // ignored.
       movedColumnIndex = e.getToIndex();
     }
   }

   public void columnRemoved(TableColumnModelEvent e) {
   }

   public void columnSelectionChanged(ListSelectionEvent e) {
   }
 });
}

  /** {@inheritDoc} */
  public Dimension getPreferredScrollableViewportSize() {
    // Example: a 20-pixel header and 200 pixels of rows give a preferred viewport height of
    // min(200, 60) = 60; the width is left as JTable computes it.
    Dimension pdim = super.getPreferredScrollableViewportSize();
    Dimension hdim = getTableHeader().getPreferredSize();
    return new Dimension(pdim.width,
                         Math.min(pdim.height, 3 * hdim.height));
  }

  /**
   * Возвращает строку таблицы, соответствующую представленному
   * доменному объекту.
   * @return  строка таблицы, соответствующая представленному
   *          доменному объекту
   */
  public XItem getItem(Object value) {
    return getItemModel().lookup(value);
  }

  /**
   * Возвращает индекс строки для указанного доменного объекта.
   * @return  индекс найденной строки таблицы
   */
  public int findRow(final Hashtable args, int startRow, int flags, boolean noMatchCase) {
    // A new XItemFinder is built on each call; args maps column ids to the values to match.
    return new XItemFinder(this).findRow(args, startRow, flags, noMatchCase);
  }

  /**
   * Генерация ActionEvent. Действие состоит во выборе активной строки таблицы
   * (либо Enter, либо двойной клик)
   */
  protected void processActionEvent(ActionEvent e) {
    ActionListener[] listeners = null;
    // Listeners are copied under the table's monitor, the one add/removeActionListener also hold,
    // and called outside it, so a listener may add or remove listeners while being notified
    // without changing the current round.
    synchronized (this) {
      listeners = new ActionListener[actionListeners.size()];
      actionListeners.copyInto(listeners);
    }
    int i = 0;
    while (i < listeners.length) {
      listeners[i].actionPerformed(e);
      i++;
    }
  }


  /** {@inheritDoc} */
  public Object[] getSelectedObjects() {
    int[] indices = getSelectedRows();
    // The view's selected row indexes go to the model unchanged; the array type is XItem[], which
    // the cast in getSelected relies on.
    return getItemModel().getRows(indices).toArray(new XItem[indices.length]);
  }

  /**
   * Возвращает все выделенные объекты.
   */
  public XItem[] getSelected() {
    return (XItem[])getSelectedObjects();
  }

  /** Возвращает количество выделенных объектов. */
  public int getSelectedCount() {
    return getSelectedRowCount();
  }

  /**
   * Возвращает количество строк в таблице.
   */
  public int getItemCount() {
    return getItemModel().getRowCount();
  }

  /**
   * Возвращает все элементы таблицы.
   */
  public XItem[] getItems() {
    return (XItem[])(getItemModel().getRows()).toArray(new XItem[getItemCount()]);
  }

  /**
   * Добавляет слушателя для получения уведомлений о
   * выделении данных объектов.
   */
  public synchronized void addItemListener(ItemListener l) {
    itemListeners.addElement(l);
  }

  /**
   * Удаляет слушателя для получения уведомлений о
   * выделении данных объектов.
   */
  public synchronized void removeItemListener(ItemListener l) {
    itemListeners.removeElement(l);
  }

  /**
   * Генерация ItemEvent. Действие состоит в смене
   * активной строки таблицы.
   */
  protected void processItemEvent(final ItemEvent e) {
    // Listeners run on the event dispatch thread: from another thread the caller blocks in
    // invokeAndWait until they finish, and on that thread they run inline, because invokeAndWait
    // throws an Error when called from it.
    Runnable r = new Runnable() {
      public void run() {
        ItemListener[] listeners = null;
          synchronized (this) {
            listeners = new ItemListener[itemListeners.size()];
            itemListeners.copyInto(listeners);
          }
            int i = 0;
            while (i < listeners.length) {
              listeners[i].itemStateChanged(e);
              i++;
            }
      } //конец run
    };

    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        // An interruption or an exception thrown by a listener is printed and not passed to the
        // caller.
        SwingUtilities.invokeAndWait(r);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      } catch (InvocationTargetException ex) {
        ex.printStackTrace();
      }
    } else {
      r.run();
    }
  }

  /**
   * Добавляет слушателя для получения уведомлений о
   * выборе значений.
   */
  public synchronized void addActionListener(ActionListener l) {
    actionListeners.addElement(l);
  }

  /**
   * Удаляет слушателя для получения уведомлений о
   * выборе значений.
   */
  public synchronized void removeActionListener(ActionListener l) {
    actionListeners.removeElement(l);
  }

  /**
   * Устанавливает идентификатор таблицы.
   * @param id идентификатор таблицы.
   */
  public void setID(String id) {
    this.id = id;
  }

  /**
   * Возвращает идентификатор таблицы.
   * @return идентификатор таблицы.
   */
  public String getID() {
    return id;
  }

  /**
   * Устанавливает признак сортировки или отключения сортировки таблицы.
   *
   * @param isSorted <code>true</code>, если необходимо сортировать таблицу,
   *                 иначе - <code>false</code>.
   */
  public void setSorted(boolean isSorted) {
    // The sorter is created at most once, so repeated setSorted(true) calls add no second header
    // listener; false detaches and drops it. The model's sorted flag is set on every call either
    // way.
    if (isSorted && (sorter == null)) {
      sorter = new TableSortListener(getItemModel(), this);
      getTableHeader().addMouseListener(sorter);
    }
    else if (!isSorted && (sorter != null)) {
      getTableHeader().removeMouseListener(sorter);
      sorter = null;
    }
    getItemModel().setSorted(isSorted);
  }

  public void prepareBuffer() {
    // Only switches the controller's buffered flag on, the same as setBuffered(true); flushBuffer
    // hands the rest to the controller.
    dataController.setBuffered(true);
  }

  public void flushBuffer() {
    dataController.flushBuffer();
  }

  /**
   * Добавляет столбец в таблицу.
   *
   * @param id идентификатор столбца.
   * @param name имя столбца
   * @param type тип данных в столбце
   * @param icon иконка
   * @param align выравнивание.
   */
  public synchronized void addColumn(String id, String name, String type, Icon icon, int width, int align) {
    // This local shadows the columnData field, which is reached through this.columnData. Adding an
    // id twice replaces its ColumnData but appends the id to columnIds a second time.
    ColumnData columnData = new ColumnData(id);

    columnData.setName(name);
    columnData.setType(type);
    columnData.setIcon(icon);
    columnData.setWidth(width);
    columnData.setAlign(align);

    this.columnData.put(id, columnData);
    columnIds.add(id);

    // Every column is registered in columnData and columnIds; only unmanaged tables add it to the
    // model at once, while managed tables add visible columns later through restoreColumns, so
    // setManaged has to come before addColumn.
    if (!isManaged) {
      getItemModel().addColumn(id, name, type, icon, width, align);
    }
  }

  public void createDefaultColumnsFromModel() {
    // JTable calls this when the model reports a structure change; it reads only the model and the
    // column model, so it works even before this class's fields are set.
    XItemTableModel m = (XItemTableModel)getModel();
    if (m != null) {
      // Remove any current columns
      TableColumnModel cm = getColumnModel();
      // Existing view columns are removed one at a time from index 0 until none remain.
      while (cm.getColumnCount() > 0) {
        cm.removeColumn(cm.getColumn(0));
      }
      // Create new columns from the data model info
      for (int i=0; i<m.getColumnCount(); i++) {
        TableColumn newColumn = new TableColumn(i, m.getColumnWidth(i));
        addColumn(newColumn);
        // Set the default minimal width of the column to the table
        newColumn.setMinWidth(COLUMN_MIN_WIDTH);
        newColumn.setPreferredWidth(m.getColumnWidth(i));
      }
    }
  }

  /**
   * Удаляет столбец с заданным идентификатором.
   */
  public void removeColumn(String id) {
    XItemTableModel m = (XItemTableModel)getModel();
    if (m != null) {
      // Получить индекс удаляемого столбца
      int idx = m.getColumnById(id);
      if (idx == -1) {
        return;
      }
      // Remove the column
      TableColumnModel cm = getColumnModel();
      // The model index found by id is used as a view index; ids whose index lies past the current
      // view columns are skipped. The column stays in the model and in columnData.
      if(idx < cm.getColumnCount()) {
        cm.removeColumn(cm.getColumn(idx));
      }
    }
  }

  /**
   * Возвращает количество столбцов в модели столбцов.
   */
  public int gelAllColCount() {
    // Counts view columns, which after removeColumn(String) can be fewer than the model's columns.
    return getColumnModel().getColumnCount();
  }

  /**
   * Окно панели поиска
   */
  public void showSearchDialog(Frame owner) {
    try {
      // Any exception while building or showing the dialog is printed, not thrown.
      SearchDialog dialog = new SearchDialog(owner, this);
      GuiHelper.centerWindow(dialog);
      dialog.show();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Автоматически прокручивает таблицу
   * выведя на экран указанную строку.
   */
  public void scrollToRow(int idx) {
    // Uses the rectangle of the row's first cell, so the viewport may also scroll horizontally
    // toward column 0.
    scrollRectToVisible(getCellRect(idx, 0, true));
  }

  /**
   * Очищает таблицу от всех объектов.
   */
  public void clear() {
    getItemModel().clear();
  }

  /**
   * Вставляет новый объект.
   */
  public void add(XItem item) {
    getItemModel().addRow(item);
  }

  /**
   * Возвращает имя таблицы
   */
  public String getName() {
    return name;
  }

  public ColumnFormatterFactory getFormatter() {
    return formatter;
  }

  public Format getFormater(String type) {
    return formatter.getFormater(type);
  }

  public boolean hasNextForward() {
    int count = getItemModel().getRowCount();
    int idx = getCurrentIndex();
    // Example: with 5 rows, a lead index of 3 gives true and 4 gives false; a lead of -1 or an
    // empty table gives false.
    return count > 0 && idx > -1 && idx < count - 1;
  }

  public boolean hasNextBack() {
    int count = getItemModel().getRowCount();
    int idx = getCurrentIndex();
    // True when a lead row exists at index 1 or higher.
    return count > 0 && idx > -1 && idx > 0;
  }

  public XItem moveForward() {
    if(hasNextForward()){
      int cidx = getCurrentIndex();
      ++ cidx;
      // Selection becomes exactly the next row, replacing any multi-row selection, and the view
      // scrolls to it; null at the last row or with no lead.
      setCurrent(cidx);
      return getItemModel().getRow(cidx);
    }
    return null;
  }

  public XItem moveForwardWithoutSelect() {
    if(hasNextForward()){
      int cidx = getCurrentIndex();
      ++ cidx;
      // Returns the next row's item while the selection and scroll position stay as they are.
      return getItemModel().getRow(cidx);
    }
    return null;
  }

  public XItem moveBack() {
    if(hasNextBack()){
      int cidx = getCurrentIndex();
      -- cidx;
      setCurrent(cidx);
      return getItemModel().getRow(cidx);
    }
    return null;
  }

  public XItem moveBackWithoutSelect() {
    if(hasNextBack()) {
      int cidx = getCurrentIndex();
      -- cidx;
      return getItemModel().getRow(cidx);
    }
    return null;
  }

  public void setCurrent(XItem item) {
    // An item not in the model gives -1, which setCurrent(int) ignores.
    int idx = getItemModel().indexOf(item);
    setCurrent(idx);
  }

  public void setCurrent(int idx) {
    // Out-of-range indexes, -1 included, are ignored; otherwise the selection becomes this single
    // row, which also fires an ItemEvent through the selection listener.
    if(idx > -1 && idx < getItemModel().getRowCount()) {
      getSelectionModel().setSelectionInterval(idx, idx);
      scrollToRow(idx);
    }
  }

  public void setSelected(XItem item, boolean selected) {
    int idx = getItemModel().indexOf(item);
    if(idx > -1) {
      // Unlike setCurrent, this adds to or removes from the existing selection, and only selecting
      // scrolls.
      if(selected) {
        getSelectionModel().addSelectionInterval(idx, idx);
        scrollToRow(idx);
      } else {
        getSelectionModel().removeSelectionInterval(idx, idx);
      }
    }
  }

  public synchronized XItem getCurrent() {
    ListSelectionModel selModel = getSelectionModel();
    // With no selection the lead index is -1, and the result then depends on what
    // XItemTableModel.getRow returns for it.
    return getItemModel().getRow(selModel.getLeadSelectionIndex());
  }

  /*
   * Возвращает кусор текущей активной строки таблицы, находящейся в фокусе.
   */
  public synchronized int getCurrentIndex() {
    ListSelectionModel selModel = getSelectionModel();
    // The lead can point at a row that is not selected, because removing a row from the selection
    // leaves the lead index on it.
    return selModel.getLeadSelectionIndex();
  }

  public void remove(XItem item) {
    getItemModel().remove(item);
  }

  public void remove(XItem[] items) {
    // The list handed to the model is a fixed-size view of the array.
    getItemModel().removeAll(Arrays.asList(items));
  }

  public synchronized Object getCurrentReference() {
    XItem item = getCurrent();
    return item != null ? item.getReference() : null;
  }

  protected void configureEnclosingScrollPane() {
    // Swing calls this when the table is added to a scroll pane; the extra setup runs only when
    // the table is the viewport's view directly inside a JScrollPane.
    super.configureEnclosingScrollPane();
    Container parent = getParent();
    if(parent instanceof JViewport) {
      Container grandParent = parent.getParent();
      if (grandParent instanceof JScrollPane) {
        final JScrollPane scrollPane = (JScrollPane)grandParent;
        // Managed tables get the column picker corner, others a plain corner button.
        if(isManaged()) {
          configureManagedTable(scrollPane);
        } else {
          scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new TableCornerButton());
        }
        final JViewport vp = scrollPane.getViewport();
        vp.setUI(new MelriniaTableViewportUI());
        // Removing first keeps repeated calls from attaching the popup listener twice; before
        // setJPopupMenu it is null, and Swing ignores null listeners in both calls.
        vp.removeMouseListener(popupListener);
        vp.addMouseListener(popupListener);
        // Simple scroll mode repaints the whole view on each scroll instead of copying pixels.
        vp.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        vp.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
              // The viewport is repainted on scroll or size changes only while the table has no
              // rows; with rows the listener returns at once.
              if(getRowCount() > 0) {
                return;
              }
              vp.repaint();
            }
          }
        );
      }
    }
  }

  private void configureManagedTable(final JScrollPane scrollPane) {
    // When the vertical scroll bar is hidden, 13 pixels are taken from the right of the column
    // header for the corner. Example: a header 300 wide becomes 287 wide and the corner is placed
    // at x 288 with width 13.
    scrollPane.setLayout(new ScrollPaneLayout() {
      public void layoutContainer(Container parent) {
        super.layoutContainer(parent);
        // With the scroll bar visible the standard layout already gives the corner the bar's
        // width.
        if ((vsb != null) && vsb.isVisible())
          return;
        if ((colHead == null) ||
            (upperRight == null))
          return;
        Rectangle cr = (Rectangle)colHead.getBounds().clone();
        cr.width -= 13;
        colHead.setBounds(cr);
        cr.x = cr.width + 1;
        cr.width = 13;
        upperRight.setBounds(cr);
      }
    });
    // The corner holds a one-pixel vertical line in the grid color at its left edge, then the
    // column picker button taking the remaining width.
    JPanel cornerPanel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.weighty = 1;
    cornerPanel.add(new JComponent() {
      {
        // Minimum and preferred size are 1 by 0; the vertical fill and weighty stretch it to the
        // panel's full height.
        setMinimumSize(new Dimension(1, 0));
        setPreferredSize(getMinimumSize());
      }

      public void paint(Graphics g) {
        g.setColor(getGridColor());
        g.drawLine(0, 0, 0, getVisibleRect().height);
      }
    }, gbc);
    // columnManager is created here, so other code that uses it depends on this method having run.
    columnManager = new TableColumnManager(this);
    ManagedCornerButton b = new ManagedCornerButton();
    b.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          // The column menu opens for the scroll pane, with the header height passed as the
          // offset.
          columnManager.showPopupMenu(scrollPane, tableHeader.getHeight());
        }
      }
    });
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 1;
    cornerPanel.add(b, gbc);
    scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, cornerPanel);
  }

  public XItemTableModel getItemModel() {
    return (XItemTableModel)getModel();
  }

  /**
   * Добавляет индекс по указанному столбцу.
   * @param id идентификатор колонки
   * @param isDescending индекс? <code>true</code> если столбец отсортирован
   *                     по-убыванию, в противном случае - <code>false</code>
   */
  public void addIndex(String id, boolean isDescending) {
	  int idx = getItemModel().getColumnById(id);
	  if (idx != -1) {
		  // Unknown ids are ignored; the model stores -1 for descending and +1 for ascending,
		  // which isIndexDescending reads back.
		  getItemModel().updateSortedState(idx, isDescending ? -1 : +1);
	  }
  }

  /**
   * Возвращает массив имен колонок.
   *
   * @return массив String.
   */
  public String[] getColumnNames() {
    // Returns the model's column ids, not their display names.
    return getItemModel().getColumnIds();
  }

  public void addFormater(PushChannelFormater formater) {
    dataController.addFormater(formater);
  }

  public void altPush(DefaultContent content, String mode) {
    dataController.altPush(content, mode);
  }

  public void altPush(DefaultContent content, String mode, String subchannel) {
    dataController.altPush(content, mode, subchannel);
  }

  public boolean isBuffered() {
    return dataController.isBuffered();
  }

  public void push(Object content) {
    dataController.push(content);
  }

  public void push(Object content, String mode) {
    dataController.push(content, mode);
  }

  public void pushContent(DefaultContent content, String mode) {
    dataController.pushContent(content, mode);
  }

  public boolean release(String tag) {
    return dataController.release(tag);
  }

  public void removeColorRowFormater() {
    dataController.removeColorRowFormater();
  }

  public void setBuffered(boolean mode) {
    dataController.setBuffered(mode);
  }

  public void setColorRowFormater(ColorRowFormater formater) {
    dataController.setColorRowFormater(formater);
  }

  public boolean setOwner(String tag) {
    return dataController.setOwner(tag);
  }

  public void setRowFormater(FontStyleRowFormater formater) {
    dataController.setRowFormater(formater);
  }

  /**
   * Регистрация текстового поля в качестве поля для поиска.
   * При наборе в поле текста, таблица автоматически найдёт соответствующую
   * этому тексту строку.
   * @param tf текстовое поле.
   * @param id идентификатор столбца, в котором производится поиск.
   */
  public void registerFinder(JTextComponent tf, String id) {
	  // Each call adds another document listener, so a field registered twice searches twice per
	  // edit.
	  tf.getDocument().addDocumentListener(new FindFieldListener(id));
  }

 /**
  * Переключение между режимами множественного и однострочного выделения.
  */
 public void setMultipleMode(boolean isMultiple) {
  // true allows any set of rows and false a single row; SINGLE_INTERVAL_SELECTION is never set
  // here.
  getSelectionModel().setSelectionMode(isMultiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
 }

 public String[] getIndices() throws CloneNotSupportedException {
  return getItemModel().getIndices();
 }

 public void setJPopupMenu(JPopupMenu popupMenu) {
  // The old listener is replaced on the table and, when the table is already in a viewport, on the
  // viewport too; a viewport reached later gets the listener in configureEnclosingScrollPane.
  popupMenu.setInvoker(this);
  //Remove existng popup listener 
  PopupListener oldListener = popupListener;
  removeMouseListener(oldListener);
  popupListener = new PopupListener(popupMenu);
  addMouseListener(popupListener);
  Component c = getParent();
  if(c instanceof JViewport) {
    c.removeMouseListener(oldListener);
    c.addMouseListener(popupListener);
  }
 }

 public void changeSelection(int row, int column, boolean toggle, boolean extend) {
  ListSelectionModel rsm = getSelectionModel();
  ListSelectionModel csm = getColumnModel().getSelectionModel();
  // The cell's state is read before either model changes, so a toggle adds or removes it
  // consistently in both models.
  boolean isSelected = isCellSelected(row, column);
  changeSelectionModel(csm, column, toggle, extend, isSelected);
  changeSelectionModel(rsm, row, toggle, extend, isSelected);
  if (getAutoscrolls()) {
   // прокрутка к строке без горизонтального смещения
   Rectangle cellRect = getCellRect(row, column, false);
   if (cellRect != null) {
    cellRect.x = 0;
    cellRect.width = getWidth();
    scrollRectToVisible(cellRect);
   }
  }
 }

 private void changeSelectionModel(ListSelectionModel sm, int index, boolean toggle, boolean extend, boolean selected) {
  // extend with toggle moves only the anchor, extend alone moves the lead and selects from the
  // anchor to it, toggle alone flips one index using the state read beforehand, and neither
  // replaces the selection with that index.
  if (extend) {
   if (toggle) {
    sm.setAnchorSelectionIndex(index);
   } else {
    sm.setLeadSelectionIndex(index);
   }
  } else if (toggle) {
   if (selected) {
    sm.removeSelectionInterval(index, index);
   } else {
    sm.addSelectionInterval(index, index);
   }
  } else {
   sm.setSelectionInterval(index, index);
  }
 }

 @Override
 protected void paintComponent(Graphics g) {
  XItemTableModel itemModel = getItemModel();
  // The model stays locked for the whole paint, and the finally block unlocks it even when
  // painting throws.
  itemModel.lock();
  try {
   super.paintComponent(g);
  } finally {
   itemModel.unlock();
  }
 }


  public void addColumn(String key) {
    addColumn(key, 0);
  }

  public void addColumn(String key, int align) {
    // Shorthand columns get an empty name and type, no icon, width 0 and, unless given, alignment
    // 0.
    addColumn(key, "", "", null, 0, align);
  }

  public void add(XItem[] items) {
	  for(int i = 0;i < items.length; i++) {
	      getItemModel().addRow(items[i]);
	  }
	}

 /*
  * Предоставляет возможность выделять строки таблицы
  * при множественном выделении, становится из однорядным.
  */
 public void setSelected(XItem[] item, boolean isAdd) {
  // SINGLE_SELECTION and SINGLE_INTERVAL_SELECTION are both refused here.
  if(getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_SELECTION
     || getSelectionModel().getSelectionMode() == ListSelectionModel.SINGLE_INTERVAL_SELECTION) {
   throw new IllegalStateException("Table is in single-select mode");
  }
  // idx keeps the index of the last item looked up, and the view scrolls to that row after the
  // loop; with an empty array it stays 0 and the view scrolls to the first row.
  int idx = 0;
  for(int i=0; i<item.length; i++) {
   idx = getItemModel().indexOf(item[i]);
   if(idx > -1) {
    if(isAdd) {
     getSelectionModel().addSelectionInterval(idx, idx);
    } else {
      getSelectionModel().removeSelectionInterval(idx, idx);
    }
   }
  }
  scrollToRow(idx);
  repaint();
 }

 public boolean restoreColumns(String columns) {
  // The text "null" is treated like a missing value, so a stored property holding it restores
  // nothing.
  if(columns == null || columns.equals("null")) {
   return false;
  }

  StringTokenizer stk = new StringTokenizer(columns, ";");

  int width = 0;
  String id;

  while(stk.hasMoreTokens()) {
   id = stk.nextToken();
   width = 0;

   int wpos = id.indexOf("[");
   if(wpos != -1) {
   // Tokens look like id or id[width]; a width that is not an integer, or a "[" with no "]",
   // throws from parseInt or substring.
   width = Integer.parseInt(id.substring(wpos + 1, id.indexOf("]")));
   id = id.substring(0, wpos);
   }
   ColumnData data = (ColumnData)columnData.get(id);
   if (width > 0 && data != null) {
    data.setWidth(width);
   }

   // Unknown ids are skipped; known ones are marked visible and appended to the model in the
   // string's order. Example: "name[120];date" gives name width 120 and date its stored width.
   // Each call appends again.
   if(data != null) {
    data.setVisible(true);

    getItemModel().addColumn(data.getId(), data.getName(), data.getType(),
    data.getIcon(), data.getWidth(), data.getAlign());
   }
  }
  // True when the table has at least one view column afterwards, which counts columns present
  // before the call.
  return (getColumnCount() > 0);
 }

 public void saveProperties() {
  StringBuffer visColumns = new StringBuffer();
  StringBuffer allColumns = new StringBuffer();

  Iterator iter = columnIds.iterator();

  ColumnData data;

  String id;

  int colIndex;

  while(iter.hasNext()) {
   // Walks columnIds in its stored order; every id there has ColumnData because addColumn puts
   // both.
   data = (ColumnData)columnData.get(iter.next());
   if(data.isVisible()) {
   id = data.getId();

   colIndex = getItemModel().getColumnById(id);
   // The same variable holds first the model index and then that column's width.
   colIndex = getItemModel().getColumnWidth(colIndex);

   visColumns.append((id + "[" + colIndex + "]") + ";");
  }

  allColumns.append(data.getId() + ";");
 }

  // Example: a and b visible with widths 120 and 80 and c hidden give "a[120];b[80];" under the
  // table name and "a;b;c;" under the name plus "all"; both are stored and then saved.
  DocumentBrowser.getInstance().setClientProperty(name, visColumns.toString(), false);
  DocumentBrowser.getInstance().setClientProperty(name + "all", allColumns.toString(), false);
  DocumentBrowser.getInstance().saveClientProperties();
 }

 public void setManaged(boolean controlled) {
  // Set this before addColumn and before the table enters a scroll pane, since both read the flag
  // at that time.
  isManaged = controlled;
 }

 public boolean restoreColumnsOrder(String columnsOrder) {
  if(columnsOrder != null && !columnsOrder.equals("null")) {

   StringTokenizer tokenizer = new StringTokenizer(columnsOrder, ";");

   String id = "";

   Vector tmpColumns = new Vector();
   // приведение упорядоченного множества идентификаторов столбцов таблицы
   // к заданному упорядочиванию
   while(tokenizer.hasMoreTokens()) {
    id = tokenizer.nextToken();
    // Succeeds only if every token is a known id and the count equals columnIds' size; otherwise
    // columnIds stays unchanged and false is returned.
    if(columnIds.contains(id) && id != null) {
    tmpColumns.add(id);
   } else {
    return false;
   }
  }

  if(columnIds.size() == tmpColumns.size()) {
   // Example: columnIds a,b,c with "c;a;b" becomes c,a,b, while "c;a" or "c;a;x" returns false.
   // Only this stored order changes; model and view columns are not touched here.
   columnIds = tmpColumns;
  } else {
   return false;
  }
  return true;
 }
 return false;
}

 public int getColumnIdByName(String name) {
  // The argument goes to getColumnById, so it is a column id; the result is the model index or -1.
  return getItemModel().getColumnById(name);
 }

 public void setColumnWidth(String colId, int width) {

  // The model index is used as a view index; an unknown id gives -1 and getColumn throws.
  getColumnModel().getColumn(getColumnIdByName(colId)).setMinWidth(COLUMN_MIN_WIDTH);
  getColumnModel().getColumn(getColumnIdByName(colId)).setPreferredWidth(width);
 }

  public boolean isIndexDescending(String id){
    int idx = getColumnIdByName(id);
    // True only for sort state -1, the value addIndex stores for descending.
    return (getItemModel().getColumnSortState(idx) == -1);
  }

  public void addExcludedIndex(String index) {
    // sorter exists only after setSorted(true); before that or after setSorted(false) these calls
    // throw NullPointerException.
    sorter.addExcludedIndex(index);
  }

  public void removeExcludedIndex(String index) {
    sorter.removeExcludedIndex(index);
  }

  public void removeAllExcludedIndexes() {
    sorter.removeAllExcludedIndexes();
  }

 public void removeAllIndices(){
  getItemModel().clearSortIndices();
 }

 public boolean isManaged() {
  return isManaged;
 }

 public Vector getcolumnIds(){
  // Returns the live vector; restoreColumnsOrder may replace it with a new one, after which a
  // reference kept by a caller no longer follows the table.
  return columnIds;
 }

 public Hashtable getColumnData(){
  return columnData;
 }

  public JToolTip createToolTip() {
    // A new tooltip per request, with a light gray background and the table font at 12 points.
    JToolTip tip = new JToolTip();
    tip.setComponent(this);
    tip.setBackground(tooltipBackground);
    tip.setFont(getFont().deriveFont((float)12));
    return tip;
  }

    public String getToolTipText(MouseEvent event) {
      String messageText = null;
      Point p = event.getPoint();
      int hitColumnIndex = columnAtPoint(p);
      int hitRowIndex = rowAtPoint(p);
      if(hitRowIndex != -1 && hitColumnIndex != -1) {
        TableCellRenderer renderer = getCellRenderer(hitRowIndex, hitColumnIndex);
        Component component = prepareRenderer(renderer, hitRowIndex, hitColumnIndex);
        if(component instanceof JLabel) {
          Rectangle rect = getCellRect(hitRowIndex, hitColumnIndex, false);
          // Text is shown only when a JLabel or JTextComponent renderer needs more width than the
          // cell has, that is when the rendered text does not fit.
          if(rect.width < component.getPreferredSize().width) {
            messageText = ((JLabel)component).getText();
          }
        } else if(component instanceof JTextComponent) {
          Rectangle rect = getCellRect(hitRowIndex, hitColumnIndex, false);
          if(rect.width < component.getPreferredSize().width) {
            messageText = ((JTextComponent)component).getText();
          }
        }
      }
      // Text over 80 characters is wrapped as HTML; split on " +" treats runs of spaces as one.
      // Example: words of 50 and 40 letters give 50, then 50+40 = 90 >= 80 adds <br>, so each word
      // gets its own line.
      if(messageText != null && messageText.length() > 80){
        StringBuffer htmltext = new StringBuffer("<html>");
          String[] parts = messageText.split(" +");
        int counter = 0;
        for(int i = 0; i < parts.length; i++){
          if(counter + parts[i].length() >= 80){
            htmltext.append("<br>");
            counter = 0;
          }else if(counter != 0){
            htmltext.append(" ");
            counter++;
          }
          htmltext.append(parts[i]);
          counter += parts[i].length();
        }
        messageText = htmltext.toString();
      }
      return messageText;
    }

    public Point getToolTipLocation(MouseEvent event) {
      final int row = rowAtPoint(event.getPoint());
    final int col = columnAtPoint(event.getPoint());
    if(row == tooltipRow && col == tooltipColumn){
      return null;
    }
    // Returning null lets Swing use its default position; that happens while the pointer stays in
    // the cell handled last time, outside any cell, or when a fixed tooltip text is set. Otherwise
    // an overflowing cell puts the tooltip 20 pixels below the pointer.
    tooltipRow = row;
    tooltipColumn = col;
   if (row == -1 || col == -1) {
      return null;
    } else if(getToolTipText() == null){
      Point p = null;
      if(getToolTipText(event) != null){
        p = event.getPoint();
        p.y = p.y+20;
      }
      return p;
    } else {
      return null;
    }
  }

    /**
     * Classes looked up by name, each filled by loadClass on first use and then reused.
     */
    static Class colorObjectClass;
    static Class managedCornerButtonClass;

   static Class loadClass(final String s) {
     try {
       try {
         return Class.forName(s);
       } catch(ClassNotFoundException cnfe) {
         // A ClassNotFoundException is wrapped as a NoClassDefFoundError with the original as
         // cause; rethrow then throws it unchanged.
         throw new NoClassDefFoundError().initCause(cnfe);
       }
     } catch(Throwable t) {
       throw rethrow(t);
     }
   }

   private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
     // The cast to T lets any Throwable, checked or not, leave a method that declares no checked
     // exception; the RuntimeException return type lets callers write throw rethrow(t).
     throw (T)t;
   }

 private static class ManagedCornerButton extends FlatButton {
   public ManagedCornerButton() {
     // DrawUtils loads the icon from the given resource path, with this class as the reference
     // class.
     super(DrawUtils.loadImage(managedCornerButtonClass != null? managedCornerButtonClass : (managedCornerButtonClass = loadClass("com.melrinia.swing.table.Table$ManagedCornerButton")), "com/melrinia/plaf/rc/columnpicker.gif"));
   }

   public void paint(Graphics g) {
     // Header-style background and a darker bottom line are painted first, then super.paint draws
     // the button over them.
     DrawUtils.fillTableHeader(g, new Rectangle(0, 0, getWidth(), getHeight()), false);
     g.setColor(UIManager.getColor("TableHeader.background").darker().darker());
     g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
     super.paint(g);
   }
 } 

  private static class TableCornerButton extends JButton {
   public TableCornerButton() {
     setBorder(new EncloseBorder());
   }

   public void paint(Graphics g) {
     // super.paint is not called, so only the background and the bottom line are drawn.
     DrawUtils.fillTableHeader(g, new Rectangle(0, 0, getWidth(), getHeight()), false);
     g.setColor(UIManager.getColor("TableHeader.background").darker().darker());
     g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
   }
  }

  /**
   * Обработчик меню.
   */
  private class PopupListener extends MouseAdapter {
    private JPopupMenu popup;

    public PopupListener(JPopupMenu popup) {
      this.popup = popup;
    }

    public void mousePressed(MouseEvent e) {
      // The popup trigger arrives on press on some platforms and on release on others, so both
      // events are checked.
      if(e.isPopupTrigger()) {
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }

    public void mouseReleased(MouseEvent e) {
      if(e.isPopupTrigger()) {
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * Обработчик ввода текста в поиске.
   */
  private class FindFieldListener implements DocumentListener {
	  private String columnId;
	  private XItemFinder finder;

	  public FindFieldListener(String columnId) {
	      this.columnId = columnId;
	      // One finder per registered field, bound to the enclosing table.
	      finder = new XItemFinder(Table.this);
	  }

	  public void insertUpdate(DocumentEvent e) {
		  processUpdate(e);
	  }

	  public void removeUpdate(DocumentEvent e) {
		  processUpdate(e);
	  }

	  public void changedUpdate(DocumentEvent e) {
		  processUpdate(e);
	  }

	  private void processUpdate(DocumentEvent e) {
	      try {
		      Document doc = e.getDocument();
		      // On each insert, removal or attribute change the whole field text is parsed with
		      // the formatter for the column's type and searched in that column; a found row
		      // becomes the current selection and scrolls into view, and no match leaves the
		      // selection as it is.
		      String text = doc.getText(0, doc.getLength());
		      Hashtable args = new Hashtable();
		      String type = getItemModel().getColumnType(columnId);
		      Object value = formatter.parseObject(text, type);
		      args.put(columnId, value);
		      int idx = finder.findRow(args, true);
		      if (idx != -1) {
		          setCurrent(idx);
		      }
	      }
	      catch(BadLocationException ex) {
	      }
	  }
  }
}
