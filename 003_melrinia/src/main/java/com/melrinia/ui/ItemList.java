package com.melrinia.ui;

import com.melrinia.awtx.XItem;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * Список объектов с поддержкой ключей -
 * вместо строкового представления используется ключ.
 * <p>
 * В списке должны содержаться элементы реализующие
 * интерфейс {@link XItem}.
 */
public class ItemList extends JList {

  /**
   * Создает новый список.
   */
  public ItemList() {
    // The model must stay a DefaultListModel, because addItem casts it to that type.
    super(new DefaultListModel());
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    setCellRenderer(new ItemCellRenderer());
  }

  /**
   * Добавляет в список указанный объект.
   *
   * @param nd  объект для добавления
   */
  public void addItem(XItem nd) {
    DefaultListModel model = (DefaultListModel) getModel();
    model.addElement(nd);
  }

  /**
   * Производит поиск элемента по ключу и делает его текущим.
   *
   * @param key  ключ
   */
  public void selectByKey(String key) {
    if (key == null) {
      setSelectedIndex(-1);
      return;
    }
    // Сначала проверим текущий
    XItem nd = (XItem) getSelectedValue();
    // If the wanted key is already selected, nothing changes and no selection event fires.
    if (nd != null && key.equals(nd.getReference())) {
      return;
    }
    // Нет, придется искать
    ListModel model = getModel();
    int size = model.getSize();
    for (int i = 0; i < size; i++) {
      // Every element must be a XItem, otherwise this cast throws ClassCastException.
      nd = (XItem) model.getElementAt(i);
      // When no element has the key, the current selection is left as it is.
      if (key.equals(nd.getReference())) {
        setSelectedIndex(i);
        ensureIndexIsVisible(i);
        return;
      }
    }
  }

  /**
   * Возвращает текущий выбранный объект.
   *
   * @return выбранный объект или <code>null</code>
   */
  public XItem getSelectedItem() {
    return (XItem) getSelectedValue();
  }

  // Рендерер который вместо toString объекта выводит его ключ.
  private class ItemCellRenderer extends DefaultListCellRenderer {

    /**
     * {@inheritDoc}
     */
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
      // Values that are not XItem are still drawn using their toString.
      if (value instanceof XItem) {
        value = ((XItem) value).getReference();
      }
      return super.getListCellRendererComponent(list, value, index,
              isSelected, cellHasFocus);
    }
  }
}
