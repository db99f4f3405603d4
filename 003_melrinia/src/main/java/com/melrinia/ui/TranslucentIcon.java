package com.melrinia.ui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Реализация иконки которая форматрует другую иконку
 * делая её "полупрозрачной". Можно использовать для симуляции недоступной
 * или неактивной кнопки.
 */
public class TranslucentIcon implements Icon {

  private float alpha = 1.0f;
  private Icon icon;

  /**
   * Создает новый объект.
   *
   * @param icon исходная иконка
   * @param alpha прозрачность, [0-1]
   */
  public TranslucentIcon(Icon icon, float alpha) {
    // Alpha is stored without range checks. AlphaComposite rejects values outside 0 to 1 when
    // painting.
    setAlpha(alpha);
    this.icon = icon;
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
    // A copy of the context is used so the composite does not leak into the caller's Graphics.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
            alpha));
    this.icon.paintIcon(c, g2, x, y);
    g2.dispose();
  }

  /**
   * Возвращает степень "прозрачности".
   *
   * @return "прозрачность", [0-1]
   */
  public float getAlpha() {
    return alpha;
  }

  /**
   * Устанавливает степень "прозрачности".
   *
   * @param v "прозрачность", [0-1]
   */
  public void setAlpha(float v) {
    this.alpha = v;
  }

  /**
   * {@inheritDoc}
   */
  public int getIconHeight() {
    return this.icon.getIconHeight();
  }

  /**
   * {@inheritDoc}
   */
  public int getIconWidth() {
    return this.icon.getIconWidth();
  }
}
