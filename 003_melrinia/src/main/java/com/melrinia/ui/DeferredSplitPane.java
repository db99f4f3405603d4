package com.melrinia.ui;

import java.awt.Graphics;

import javax.swing.JSplitPane;

/**
 * Расширение JSplitPane, которое позволяет определиться
 * с позицией делителя, пока размеры компонента еще неизвестны.
 * Также нейтрализует действие горячих клавиш(чтоб не мешали).
 */
public class DeferredSplitPane extends JSplitPane {

  private boolean pendingLocation = false;
  private double pendingDivider = -1;
  private boolean initialized = false;

  /**
   * Создает новый объект.
   *
   * @param newOrientation ориентация
   * @param newContinuousLayout постоянная перерисовка компонентов при изменении позиции делителя
   */
  public DeferredSplitPane(int newOrientation, boolean newContinuousLayout) {
    // The "toggleFocus" binding is removed from the shared parent action map, which affects every
    // split pane that uses that map.
    super(newOrientation, newContinuousLayout);
    // Убираем действие переключения фокуса
    getActionMap().getParent().remove("toggleFocus");
  }

  /**
   * {@inheritDoc}
   */
  public void setDividerLocation(double location) {
    // Before the first paint, the size is unknown, so a proportional location is stored and
    // applied later.
    if (!initialized) {
      pendingLocation = true;
      pendingDivider = location;
    }
    else {
      super.setDividerLocation(location);
    }
  }

  /**
   * {@inheritDoc}
   */
  public int getDividerLocation() {
    int d = super.getDividerLocation();
    // Before layout, the location is estimated from the pending proportion. While pendingDivider
    // is still -1, the result is negative.
    if (d <= 0) {
      if (getOrientation() == VERTICAL_SPLIT) {
        return (int) ((getHeight() - getDividerSize()) * pendingDivider);
      }
      else {
        return (int) ((getWidth() - getDividerSize()) * pendingDivider);
      }
    }
    return d;
  }

  /**
   * {@inheritDoc}
   */
  public void paint(Graphics g) {
    if (!initialized) {
      if (pendingLocation) {
        // By the first paint the size is known, so the deferred proportion can now be applied.
        super.setDividerLocation(pendingDivider);
      }
      initialized = true;
    }
    super.paint(g);
  }

}
