package com.melrinia.ui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

/**
 * Класс для реализации отрисовки фона/границы
 * с использованием градиентной заливки и т.п.
 * <p>
 * Некоторые методы могут использоваться классами
 * риализации UI для отображения компонентов.
 */
public final class GradientPainter implements SwingConstants {

  private GradientPainter() {
  }

  /**
   * Отображает градиент в заданном прямоугольнике.
   *
   * @param g графический контекст
   * @param fill прямоугольник, в котором будет выполнена заливка
   * @param start цвет начала
   * @param end цвет конца
   * @param dir тип заливки
   */
  public static void fillGradient(Graphics g,
                                  Rectangle fill,
                                  int start,
                                  int end,
                                  int dir)
  {
    // Создание графического контекста для рисования
    Graphics2D g2d = (Graphics2D) g.create();

    try {
      GradientPaint paint;
      //Выбор направления градиента
      boolean isVertical = ((dir == EAST) || (dir == WEST));
      if (isVertical) {
        paint =
                new GradientPaint(fill.x, fill.y, new Color(start),
                        fill.x + fill.width, fill.y, new Color(end));
      }
      else {
        paint =
                new GradientPaint(fill.x, fill.y, new Color(start),
                        fill.x, fill.y + fill.height, new Color(end));
      }
      g2d.setPaint(paint);
      g2d.fillRect(fill.x, fill.y,
              fill.width, fill.height);
    }
    finally {
      g2d.dispose();
    }
  }

  /**
   * Заполняет заданную область двухцветным градиентом.
   *
   * @param g графический контекст
   * @param r прямоугольник, в котором будет выполнена заливка
   * @param inverted признак одного из 2 вариантов цвета
   */
  public static void drawTwoToneGradient(Graphics g, Rectangle r, boolean inverted) {
    // These are packed ARGB ints passed to new Color(int), which ignores the alpha byte.
    int[] colors = {-6579301, -2697514, -1, -4408132};
    int[] invertedColors = {-10186276, -5513222, -1, -7422997};

    if (inverted) {
      colors = invertedColors;
    }

    // The whole area is filled first, then the top half is painted over with the second gradient.
    GradientPainter.fillGradient(g, r, colors[0], colors[1], TOP);

    Rectangle r1 = new Rectangle(r);
    r1.height = r1.height / 2;
    // The extra row covers the rounding gap left by halving an odd height. For example, a height
    // of 7 gives 4.
    r1.height++;
    GradientPainter.fillGradient(g, r1, colors[2], colors[3], TOP);
  }

}
