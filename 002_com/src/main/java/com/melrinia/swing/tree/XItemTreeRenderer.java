package com.melrinia.swing.tree;

import com.melrinia.awtx.XItem;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer for base uia Xtree
 */
public class XItemTreeRenderer extends DefaultTreeCellRenderer {
  /** Отображаемаый объект */
  private XItem item;
  /**  Иконка отображаемого объекта */
  private Icon icon;

  public XItemTreeRenderer() {
    super();
    // A 2-pixel gap between icon and text.
    setIconTextGap(2);
  }

  /**
   * Получить иконку для узла, если она определена
   * @return Иконка для узла
   */
  public Icon getClosedIcon() {
    if (item != null && item.getIcon() != null) {
      return createIcon();
    }
    return super.getClosedIcon();
  }


  /**
   * Утилита - создание иконки из иконки узла
   * @return Иконка из объекта
   */
  private Icon createIcon() {
    // The icon is cached for the current item only; reset() clears it so the next node builds its
    // own.
    if (icon == null) {
      icon = new ImageIcon(item.getIcon());
    }
    return icon;
  }

  /**
   * Получить конечные иконки для узлов
   * @return Иконки для листьев дерева
   */
  public Icon getLeafIcon() {
    if (item != null) {
      Object obj = item.getField("itemIcon");
      if (obj instanceof Image) {
        // The "itemIcon" field takes priority over the item's own icon for leaves.
        return new ImageIcon((Image) obj);
      }
      if (item.getIcon() != null) {
        return createIcon();
      }
    }

    return super.getLeafIcon();
  }

  /**
   * Получить иконку узла для состояния "при открытии"
   * @return Иконка открытия
   */
  public Icon getOpenIcon() {
    if (item != null && item.getField("altIcon") != null) {
      Object obj = item.getField("altIcon");
      if (obj instanceof Image) {
        return new ImageIcon((Image) obj);
      }
    }
    return super.getOpenIcon();
  }

  /**
   * Получить готовый компоненет для отображения результата
   * @param tree Дерево, которому принадлежит узел
   * @param value Собственно сам узел
   * @param selected Флаг выбранности
   * @param expanded Флаг раскрытия
   * @param leaf Флаг листа
   * @param row Номер строки узла в дереве
   * @param hasFocus Флаг наличия фокуса
   * @return Компонент для отображения данных
   */
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Clearing before lookup ensures a node without an XItem does not reuse the previous node's
    // item and icons.
    reset();
    if (value instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) value;
      if (dmtn.getUserObject() instanceof XItem) {
        item = (XItem) dmtn.getUserObject();
      }
    }

    // The icon getters above are queried inside this call, so the item must be set before it.
    Component comp = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Font font = getFont();

    if (item != null && item.getField("fontStyle") != null) {
      // "fontStyle" must be a String holding an integer Font style; a non-numeric value throws
      // NumberFormatException.
      comp.setFont(font.deriveFont(Integer.parseInt((String) item.getField("fontStyle"))));
    } else if (font.getStyle() != Font.PLAIN) {
      comp.setFont(font.deriveFont(Font.PLAIN));
    }

    if (item != null && item.getField("tooltip") != null) {
      ((JComponent) comp).setToolTipText((String) item.getField("tooltip"));
    }
    // Clearing afterwards keeps later icon queries outside rendering from seeing this node's item.
    reset();
    return comp;
  }

  /**
   * Сбросить состояние обработчика
   */
  private void reset() {
    item = null;
    icon = null;
  }
}
