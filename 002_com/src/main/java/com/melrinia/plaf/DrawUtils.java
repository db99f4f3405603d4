/*
 * Static painting helpers for the look and feel: borders, layered gradient backgrounds, small
 * arrows and expander boxes, plus classpath icon loading and text drawing. Most methods paint on a
 * copy from g.create() and dispose it in a finally block, so the color, paint, stroke and
 * translation they set stay off the caller's Graphics. drawExpander, drawHeaderFrame,
 * drawPanelFrame and clip instead draw on the context passed in and leave their last color set on
 * it. Gradients are either GradientPaint fills or line-by-line fills averaged to gray. Direction
 * arguments are SwingConstants values, usable unqualified because the class implements that
 * interface.
 */
package com.melrinia.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Вспомогательные графические утилиты.
 */
public class DrawUtils implements SwingConstants
{
  /**
   * Color(int) ignores the top byte, so both colors are opaque; drawAquaButtonBorder strokes its
   * rounded outline in one of them depending on its active flag.
   */
  public static final Color INACTIVE_AQUA_COLOR = new Color( 0xFF515151 );
  public static final Color ACTIVE_AQUA_COLOR = new Color( 0xFF618EDA );

  /**
   * Draws a one-pixel frame one pixel inside rect in the control shadow color, with each edge
   * stopping short of the corners so the corner pixels stay empty; highlighted adds a second line
   * just inside the top and left edges in the dark shadow color, both colors coming from
   * MelriniaLookAndFeel.
   */
  static public void drawAquaBorder( Graphics g, Rectangle rect,
                                     boolean highlighted )
  {
    // The cast throws ClassCastException if g is not a Graphics2D; the copy is disposed at the
    // end.
    Graphics2D g2d = ( Graphics2D ) g.create();

    /* Стандартные размеры окна */
    int x = rect.x;
    int y = rect.y;
    int w = rect.width;
    int h = rect.height;

    // The translate is applied to a copy of the caller's Graphics, so later drawing on g is not
    // offset by rect.x and rect.y.
    g2d.translate( x, y );

    /* Охранные линии */
    g2d.setColor( MelriniaLookAndFeel.getControlShadow() );
    g2d.setStroke( new BasicStroke( 1.0f, BasicStroke.CAP_ROUND,
        BasicStroke.JOIN_ROUND ) );
    // Coordinates are now relative to rect: for w = 20 and h = 10 the top edge runs x 2..17 at y 1
    // and the left edge y 2..7 at x 1, so the outer ring and the corner pixels stay unpainted.
    g2d.drawLine( 2, 1, w - 3, 1 ); // top
    g2d.drawLine( 1, 2, 1, h - 3 ); // left
    g2d.drawLine( 2, h - 2, w - 3, h - 2 ); // bottom
    g2d.drawLine( w - 2, 2, w - 2, h - 3 ); // right
    // Both extra lines start at (2, 2), one pixel inside the top and left edges of the frame.
    if( highlighted )
    {
      g2d.setColor( MelriniaLookAndFeel.getControlDarkShadow() );
      g2d.drawLine( 2, 2, w - 3, 2 );
      g2d.drawLine( 2, 2, 2, h - 3 );
    }
    g2d.dispose();
  }

  /* Описание: Нарисовать фокусный бордюр */
  public static void drawFocusBorder( Graphics g, Rectangle rect )
  {
    // Three rounded outlines are stacked, each one pixel inside the previous, from a translucent
    // outer ring (alpha 80) through alpha 200 to an opaque inner ring, all on a translated copy so
    // coordinates start at 0.
    Graphics2D g2 = ( Graphics2D ) g.create();

    int x = rect.x;
    int y = rect.y;
    int w = rect.width;
    int h = rect.height;

    /* Перемещаемся в точку c координатами rect.x и rect.y */
    g2.translate( x, y );

    g2.setColor( new Color( 150, 188, 224, 80 ) );

    int x1 = 0;
    int y1 = 0;
    // An outline of width w touches w + 1 pixel columns, so shrinking w and h by one keeps the
    // outer ring inside rect.
    w--;
    h--;
    RoundRectangle2D frameShape = new RoundRectangle2D.Float( x1, y1, w - 1,
        h - 1, 7f, 7f );
    frameShape.setRoundRect( x1, y1, w, h, 7f, 7f );

    g2.draw( frameShape );
    g2.setColor( new Color( 134, 174, 213, 200 ) );
    // For a 20 x 20 rect the outer ring is (0, 0, 19, 19) with arc 7, the second (1, 1, 17, 17)
    // with arc 6 and the third (2, 2, 15, 15) with arc 2.
    RoundRectangle2D secondFrameShape = decrementRoundRect( frameShape, 1, 6 );

    g2.draw( secondFrameShape );
    g2.setColor( new Color( 150, 188, 224 ) );
    RoundRectangle2D thirdFrameShape = decrementRoundRect( secondFrameShape, 1,
        2 );
    g2.draw( thirdFrameShape );
    g2.dispose();
  }

  /* Описание: Уменьшить предыдущий прямоугольник со скругленными краями
   * в соответствии с указанными параметрами */
  private static RoundRectangle2D decrementRoundRect( RoundRectangle2D shape,
                                                      int delta,
                                                      int arcRadious )
  {
    // Insets the shape by delta on every side, so width and height shrink by 2 * delta; the arc is
    // replaced by arcRadious rather than derived from the old shape, and a new object is returned,
    // leaving shape as it was.
    return new RoundRectangle2D.Double( shape.getX() + delta,
        shape.getY() + delta,
        shape.getWidth() - 2 * delta,
        shape.getHeight() - 2 * delta,
        arcRadious, arcRadious );
  }

  /**
   * Описание: Отрисовать Aqua борнюр на копии заданного графичемкого
   * контекста.
   */
  static public void drawAquaButtonBorder( Graphics g, Rectangle r,
                                           boolean active, Insets insets,
                                           Color regColor )
  {
    // regColor first fills the inset margins through clip, then the outline is stroked in the
    // active or inactive color over the same rectangle.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      /*используем обычный выход и установленный цвет background*/
      g2d.setColor( regColor );

      // clip fills the four inset bands with the color just set; it does not restrict the clip
      // region, so the outline below is not limited by it.
      clip( g2d, r, insets );

      //draw
      if( active )
      {
        g2d.setColor( DrawUtils.ACTIVE_AQUA_COLOR );
      }
      else
      {
        g2d.setColor( DrawUtils.INACTIVE_AQUA_COLOR );
      }

      //finnaly select roundness
      int arc_size;
      // Large rounding needs both sides above 16: a 20 x 12 button gets arc 4, a 20 x 20 one arc
      // 8.
      if( r.width > 16 && r.height > 16 )
      {
        arc_size = 8;
      } else
      {
        arc_size = 4;
      }
      // drawRoundRect covers width + 1 by height + 1 pixels, so the minus ones keep the outline
      // inside r.
      g2d.drawRoundRect( r.x, r.y, r.width - 1, r.height - 1,
          arc_size, arc_size );
    } finally
    {
      g2d.dispose();
    }
  }

  /**
   * Описание: Создать gradient заполнение внутри заданной области
   * на копии заданного графического контекста
   */
  public static void drawGAquaArea( Graphics g, Rectangle area, int direction )
  {
    // Grayscale counterpart of the three-argument drawAquaArea with the same frame geometry; both
    // layers are painted by fillGradientWithGrayRect.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      int base_colors[] = new int[]{0xFF6491DC, 0xFFABDFFA};
      int light_colors[] = new int[]{0xFFFFFFFF, 0xFF8EBBEB};
      Rectangle frame = new Rectangle();
      frame.x = area.x;
      frame.y = area.y;
      frame.width = area.width;
      frame.height = area.height;
      // The frame starts one pixel in from the left and top and is three pixels narrower and two
      // shorter: a 30 x 20 area becomes (x+1, y+1, 27, 18).
      frame.x++;
      frame.y++;
      frame.width -= 3;
      frame.height -= 2;
      // An area too small to leave a positive frame, for example 3 pixels wide, paints nothing.
      if( frame.width <= 0 || frame.height <= 0 )
      {
        return;
      }

      // A VERTICAL direction gets a WEST gradient running left to right, any other value a NORTH
      // gradient running top to bottom, so the shading runs across the given direction.
      fillGradientWithGrayRect( g2d, frame, base_colors[0], base_colors[1],
          direction == VERTICAL ? WEST : NORTH );

      // For HORIZONTAL the light layer keeps one-pixel margins at the left and right of the frame
      // and covers its upper half plus one row: an 18-high frame gives a 10-high highlight.
      if( direction == HORIZONTAL )
      {
        frame.x++;
        frame.width -= 2;
        frame.height /= 2;
        frame.height++;
      }

      // For VERTICAL the highlight starts two rows lower, is three rows shorter and covers the
      // left half plus two columns; with any other direction neither branch runs and the light
      // layer covers the whole frame.
      if( direction == VERTICAL )
      {
        frame.y += 2;
        frame.height -= 3;
        frame.width /= 2;
        frame.width += 2;
      }
      fillGradientWithGrayRect( g2d, frame, light_colors[0], light_colors[1],
          direction == VERTICAL ? WEST : NORTH );
    } finally
    {
      g2d.dispose();
    }
  }

  /**
   * Описание: Создать gradient заполнение внутри заданной области
   * на копии заданного графического контекста
   */
  public static void drawAquaArea( Graphics g, Rectangle area, int direction )
  {
    // Copying area leaves the caller's rectangle unchanged while frame is shrunk below; no
    // Graphics copy is made here because fillGradientRect works on its own copy.
    Rectangle frame = new Rectangle( area );
    frame.x++;
    frame.y++;
    frame.width -= 3;
    frame.height -= 2;
    if( frame.width <= 0 || frame.height <= 0 )
    {
      return;
    }

    // Same geometry as drawGAquaArea, but both layers are colored GradientPaint fills rather than
    // gray line fills.
    fillGradientRect( g, frame, 0xFF6491DC, 0xFFABDFFA,
        direction == VERTICAL ? WEST : NORTH );

    // The light layer is the upper half plus one row for HORIZONTAL, or the left half plus two
    // columns starting two rows lower for VERTICAL.
    if( direction == HORIZONTAL )
    {
      frame.x++;
      frame.width -= 2;
      frame.height /= 2;
      frame.height++;
    }

    if( direction == VERTICAL )
    {
      frame.y += 2;
      frame.height -= 3;
      frame.width /= 2;
      frame.width += 2;
    }
    fillGradientRect( g, frame, 0xFFFFFFFF, 0xFF8EBBEB,
        direction == VERTICAL ? WEST : NORTH );
  }

  /**
   * Описание: Заполнить заданную область линеарным gradient'ом
   * в заданном направлении
   */
  public static void fillGradientRect( Graphics g,
                                       Rectangle area,
                                       int front_color,
                                       int back_color,
                                       int direction )
  {
    // The direction only picks the axis: NORTH and SOUTH both give a top-to-bottom gradient and
    // WEST and EAST a left-to-right one, always from front_color at the top or left edge to
    // back_color at the far edge; any other value falls to the default and is treated as vertical.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      boolean horizontal;
      switch( direction )
      {
        default:
        case NORTH:
        case SOUTH:
          horizontal = false;
          break;
        case WEST:
        case EAST:
          horizontal = true;
          break;
      }
      GradientPaint color;
      if( horizontal )
      {
        // new Color(int) ignores the alpha byte, so the fill is opaque whatever the top byte of
        // the colors.
        color = new GradientPaint( area.x, area.y,
            new Color( front_color ),
            area.x + area.width, area.y,
            new Color( back_color ) );
      } else
      {
        color = new GradientPaint( area.x, area.y,
            new Color( front_color ),
            area.x, area.y + area.height,
            new Color( back_color ) );
      }

      g2d.setPaint( color );
      g2d.fillRect( area.x, area.y, area.width, area.height );
    } finally
    {
      g2d.dispose();
    }
  }

  /* Описание: По rgb-цвету пикселя с прозрачностью
  * установит одинаковое значение базовых составляющих */
  public static int filterGrayRGB( int pixel )
  {
    pixel = pixel & 0xFFFFFFFF;

    // Keeps the alpha byte and sets red, green and blue to their integer mean: for 0xFF6491DC the
    // channels 100, 145 and 220 average to 155, giving 0xFF9B9B9B.
    int alpha = pixel & 0xff000000;
    // Masking with 0xff after each shift drops the sign bits that the arithmetic shift copies in
    // when the alpha byte is 0x80 or more.
    int red = ( pixel >> 16 ) & 0xff;
    int green = ( pixel >> 8 ) & 0xff;
    int blue = pixel & 0xff;
    red = green = blue = ( red + green + blue ) / 3;
    pixel = alpha | ( red << 16 ) | ( green << 8 ) | ( blue << 0 );
    return pixel;
  }

  /**
   * Описание: Нарисовать стрелку заданного цвета
   */
  public static void drawFilledArrow( Graphics g, Rectangle r, boolean active,
                                      int orientation, Color regColor,
                                      Color lightColor, Color darkerColor )
  {
    // Draws a fixed-size arrow of five one-pixel lines in regColor, placed by offsets from r.x and
    // r.y and not scaled to r's size; an orientation other than the four compass values draws
    // nothing.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      g2d.setColor( regColor );

      /* draw arrow */
      switch( orientation )
      {
        case EAST:
          // For EAST the columns are x+4 and x+6 over rows 3..9, then x+7 over 4..8, x+8 over 5..7
          // and x+9 at row 6 alone: a bar, a one-column gap at x+5, and a triangle narrowing to a
          // point on the right.
          g2d.drawLine( r.x + 4, r.y + 3, r.x + 4, r.y + 2 + 7 );
          g2d.drawLine( r.x + 6, r.y + 3, r.x + 6, r.y + 2 + 7 );
          g2d.drawLine( r.x + 7, r.y + 4, r.x + 7, r.y + 3 + 5 );
          g2d.drawLine( r.x + 8, r.y + 5, r.x + 8, r.y + 4 + 3 );
          g2d.drawLine( r.x + 9, r.y + 6, r.x + 9, r.y + 5 + 1 );
          break;
        case SOUTH:
          // SOUTH is the same pattern transposed, rows in place of columns, so the point is at the
          // bottom.
          g2d.drawLine( r.x + 3, r.y + 4, r.x + 2 + 7, r.y + 4 );
          g2d.drawLine( r.x + 3, r.y + 6, r.x + 2 + 7, r.y + 6 );
          g2d.drawLine( r.x + 4, r.y + 7, r.x + 3 + 5, r.y + 7 );
          g2d.drawLine( r.x + 5, r.y + 8, r.x + 4 + 3, r.y + 8 );
          g2d.drawLine( r.x + 6, r.y + 9, r.x + 5 + 1, r.y + 9 );
          break;
        case WEST:
        {
          // Subtracting the EAST offsets from r.x + 13 mirrors the shape: full columns at x+9 and
          // x+7, then x+6, x+5 and the point at x+4 on the left.
          int ox = r.x + 13;

          g2d.drawLine( ox - 4, r.y + 3, ox - 4, r.y + 2 + 7 );
          g2d.drawLine( ox - 6, r.y + 3, ox - 6, r.y + 2 + 7 );
          g2d.drawLine( ox - 7, r.y + 4, ox - 7, r.y + 3 + 5 );
          g2d.drawLine( ox - 8, r.y + 5, ox - 8, r.y + 4 + 3 );
          g2d.drawLine( ox - 9, r.y + 6, ox - 9, r.y + 5 + 1 );
          break;
        }
        case NORTH:
        {
          // The same mirror about r.y + 13 flips the SOUTH shape, putting the point at row y+4 at
          // the top.
          int oy = r.y + 13;

          g2d.drawLine( r.x + 3, oy - 4, r.x + 2 + 7, oy - 4 );
          g2d.drawLine( r.x + 3, oy - 6, r.x + 2 + 7, oy - 6 );
          g2d.drawLine( r.x + 4, oy - 7, r.x + 3 + 5, oy - 7 );
          g2d.drawLine( r.x + 5, oy - 8, r.x + 4 + 3, oy - 8 );
          g2d.drawLine( r.x + 6, oy - 9, r.x + 5 + 1, oy - 9 );
        }
        break;
      }
    } finally
    {
      g2d.dispose();
    }
  }

  /**
   * Описание: Создать gradient заполнение внутри заданной области
   * на копии заданного графического контекста
   */
  public static void drawScrollAquaArea( Graphics g, Rectangle area,
                                         int direction )
  {
    // Two layered GradientPaint fills, then a one-pixel outline around area whose four edges each
    // stop one pixel short of the corners, leaving the corner pixels unpainted.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      int base_colors[] = new int[]{0xFF517FD5, 0xFFA6DDFA};
      int light_colors[] = new int[]{0xFFFFFFFF, 0xFFB4D2F1};
      Rectangle frame = new Rectangle();
      frame.x = area.x;
      frame.y = area.y;
      frame.width = area.width;
      frame.height = area.height;
      frame.x++;
      frame.y++;
      // Unlike drawAquaArea the frame is inset one pixel on every side, so a 30 x 20 area gives a
      // 28 x 18 frame.
      frame.width -= 2;
      frame.height -= 2;
      if( frame.width <= 0 || frame.height <= 0 )
      {
        return;
      }

      fillGradientRect( g2d, frame, base_colors[0], base_colors[1],
          direction == VERTICAL ? WEST : NORTH );

      // Highlight for HORIZONTAL: one pixel in from the left, three narrower, upper half plus one
      // row; for VERTICAL: one row lower, three shorter, left half plus one column.
      if( direction == HORIZONTAL )
      {
        frame.x++;
        frame.width -= 3;
        frame.height /= 2;
        frame.height++;
      }

      if( direction == VERTICAL )
      {
        frame.y++;
        frame.height -= 3;
        frame.width /= 2;
        frame.width++;
      }
      fillGradientRect( g2d, frame, light_colors[0], light_colors[1],
          direction == VERTICAL ? WEST : NORTH );

      // The outline is drawn after the fills and lands on the one-pixel margin the inset frame
      // left uncovered.
      g2d.setColor( new Color( 0x5186B7 ) );
      g2d.drawLine( area.x + 1, area.y,
          area.x + area.width - 2, area.y );
      g2d.drawLine( area.x, area.y + 1,
          area.x, area.y + area.height - 2 );
      g2d.drawLine( area.x + 1, area.y + area.height - 1,
          area.x + area.width - 2, area.y + area.height - 1 );
      g2d.drawLine( area.x + area.width - 1, area.y + 1,
          area.x + area.width - 1, area.y + area.height - 2 );
    } finally
    {
      g2d.dispose();
    }
  }

  /**
   * Описание: Создать gradient заполнение внутри заданной области
   * на копии заданного графического контекста
   */
  public static void drawScrollGAquaArea( Graphics g,
                                          Rectangle area,
                                          int direction )
  {
    // Grayscale counterpart of drawScrollAquaArea with the same frame geometry, filled through
    // fillGradientWithGrayRect and outlined in a different fixed color.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      final int bcol1 = 0xFF517FD5, bcol2 = 0xFFA6DDFA;
      final int lcol1 = 0xFFFFFFFF, lcol2 = 0xFFB4D2F1;
      Rectangle frame = new Rectangle();
      frame.x = area.x;
      frame.y = area.y;
      frame.width = area.width;
      frame.height = area.height;
      frame.x++;
      frame.y++;
      frame.width -= 2;
      frame.height -= 2;
      if( frame.width <= 0 || frame.height <= 0 )
      {
        return;
      }

      fillGradientWithGrayRect( g2d, frame, bcol1, bcol2,
          direction == VERTICAL ? WEST : NORTH );

      if( direction == HORIZONTAL )
      {
        frame.x++;
        frame.width -= 3;
        frame.height /= 2;
        frame.height++;
      }

      if( direction == VERTICAL )
      {
        frame.y++;
        frame.height -= 3;
        frame.width /= 2;
        frame.width++;
      }
      fillGradientWithGrayRect( g2d, frame, lcol1, lcol2,
          direction == VERTICAL ? WEST : NORTH );

      g2d.setColor( new Color( 0xFFA7A7A7 ) );
      g2d.drawLine( area.x + 1, area.y,
          area.x + area.width - 2, area.y );
      g2d.drawLine( area.x, area.y + 1,
          area.x, area.y + area.height - 2 );
      g2d.drawLine( area.x + 1, area.y + area.height - 1,
          area.x + area.width - 2, area.y + area.height - 1 );
      g2d.drawLine( area.x + area.width - 1, area.y + 1,
          area.x + area.width - 1, area.y + area.height - 2 );
    } finally
    {
      g2d.dispose();
    }
  }

  /**
   * Описание: Выполнить gradient заполнение заданной области в
   * заданном направлении в градациях серого
   */
  public static void fillGradientWithGrayRect( Graphics g,
                                               Rectangle area,
                                               int front_color,
                                               int back_color,
                                               int direction )
  {
    // Paints one line per pixel along the axis and, unlike fillGradientRect, honors order: EAST
    // and SOUTH run from back_color to front_color, every other value from front_color to
    // back_color. Each line's color is the previous one plus a per-channel step, passed through
    // filterGrayRGB, so the result is always gray.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      int fc;
      int r2, g2, b2, r1, g1, b1;
      int distance = 0;
      int ydistance = 0;

      boolean horizontal;
      switch( direction )
      {
        default:
        case NORTH:
        case SOUTH:
          horizontal = false;
          break;
        case WEST:
        case EAST:
          horizontal = true;
          break;
      }

      /* EAST и SOUTH идут от заднего цвета к переднему */
      boolean reverse = direction == EAST || direction == SOUTH;
      int startColor = reverse ? back_color : front_color;
      int endColor = reverse ? front_color : back_color;

      // Only the red, green and blue bytes are taken; the alpha of both colors is dropped and
      // every line is painted opaque below.
      r2 = endColor >> 16 & 0xFF;
      g2 = endColor >> 8 & 0xFF;
      b2 = endColor >> 0 & 0xFF;

      r1 = startColor >> 16 & 0xFF;
      g1 = startColor >> 8 & 0xFF;
      b1 = startColor >> 0 & 0xFF;

      if( horizontal )
      {
        distance = area.width;
      } else
      {
        distance = area.height;
      }

      // The per-pixel step of each channel is the whole difference divided by the span length,
      // computed once; from here r2, g2 and b2 hold steps, not end values.
      r2 = ( r2 - r1 ) / distance;
      g2 = ( g2 - g1 ) / distance;
      b2 = ( b2 - b1 ) / distance;

      // From here distance is the current pixel coordinate along the axis and ydistance the
      // coordinate just past the area's end.
      if( horizontal )
      {
        distance = area.x;
      } else
      {
        distance = area.y;
      }

      if( horizontal )
      {
        ydistance = area.x + area.width;
      } else
      {
        ydistance = area.y + area.height;
      }

      while( distance < ydistance )
      {
        // Channels advance before each line is painted, so the first line gets the start color
        // plus one step.
        r1 += r2;
        g1 += g2;
        b1 += b2;

        fc = ( b1 << 0 ) | ( g1 << 8 ) | ( r1 << 16 ) | ( 0xFF << 24 );
        fc = filterGrayRGB( fc );

        g2d.setColor( new Color( fc ) );
        if( horizontal )
        {
          g2d.drawLine( distance, area.y, distance, area.y + area.height );
        } else
        {
          g2d.drawLine( area.x, distance, area.x + area.width, distance );
        }
        distance++;
      }
    } finally
    {
      g2d.dispose();
    }
  }

  /**
   * A rounded rectangle covering r exactly with arc 8, the larger arc drawAquaButtonBorder uses;
   * unlike that border there is no minus-one adjustment.
   */
  public static Shape getAquaShape( Rectangle r )
  {
    return new RoundRectangle2D.Float( r.x, r.y, r.width, r.height, 8f, 8f );
  }

  /**
   * Fills, with g2d's current color, the bands that insets mark at the top, bottom, left and right
   * of r; despite the name it paints rather than setting a clip region, and g2d's clip and color
   * stay as they were.
   */
  public static void clip( Graphics2D g2d, Rectangle r, Insets insets )
  {
    Rectangle clip;

    clip = new Rectangle( r.x, r.y,
        r.width, insets.top );
    g2d.fill( clip );

    clip = new Rectangle( r.x, r.y + r.height - insets.bottom,
        r.width, r.height );
    g2d.fill( clip );

    clip = new Rectangle( r.x, r.y,
        insets.left, r.height );
    g2d.fill( clip );

    clip = new Rectangle( r.x + r.width - insets.right, r.y,
        r.width, r.height );
    g2d.fill( clip );
  }

  /**
   * Описание: Создать gradient заполнение внутри заданной области
   * на копии заданного графического контекста
   */
  public static void drawAquaArea( Graphics g, Rectangle area )
  {
    // Unlike the directional overload the area is not inset: the body gradient covers all of it,
    // and the highlight sits one pixel in from each side and covers the upper half plus one row;
    // fillGradientRect treats SOUTH like NORTH, top to bottom.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      // The copy keeps the caller's rectangle unchanged while frame is reshaped for the highlight.
      Rectangle frame = new Rectangle( area );

      if( frame.width <= 0 || frame.height <= 0 )
      {
        return;
      }

      fillGradientRect( g2d, frame, 0xFF517FD5, 0xFFA6DDFA, SOUTH );

      frame.x++;
      frame.width -= 2;
      frame.height /= 2;
      frame.height++;

      fillGradientRect( g2d, frame, 0xFFFFFFFF, 0xFFB4D2F1, SOUTH );
    } finally
    {
      g2d.dispose();
    }
  }

  /**
   * Описание: Создать gradient заполнение внутри заданной области
   * на копии заданного графического контекста
   */
  public static void drawGAquaArea( Graphics g, Rectangle area )
  {
    // Grayscale form of the two-argument drawAquaArea with the same colors and geometry; with
    // NORTH, fillGradientWithGrayRect runs from the first color at the top to the second at the
    // bottom.
    Graphics2D g2d = ( Graphics2D ) g.create();
    try
    {
      final int bcol1 = 0xFF517FD5, bcol2 = 0xFFA6DDFA;
      final int lcol1 = 0xFFFFFFFF, lcol2 = 0xFFB4D2F1;
      Rectangle frame = new Rectangle();
      frame.x = area.x;
      frame.y = area.y;
      frame.width = area.width;
      frame.height = area.height;

      if( frame.width <= 0 || frame.height <= 0 )
      {
        return;
      }

      fillGradientWithGrayRect( g2d, frame, bcol1, bcol2, NORTH );

      frame.x++;
      frame.width -= 2;
      frame.height /= 2;
      frame.height++;

      fillGradientWithGrayRect( g2d, frame, lcol1, lcol2, NORTH );
    } finally
    {
      g2d.dispose();
    }
  }

  /**
   * Описание: Отрисовка кнопки-экспандер (+/-).
   *
   * @param g      - графический контекст с использованием которого
   *               необходимо осуществить отрисовку
   * @param r      - область на которой располагается кнопка-экспандер
   * @param expand - тип состояния {@code true} - свернуто,
   *               {@code false} - развернуто
   * @param shadow - цвет тени кнопки
   * @param fg     - цвет иконки кнопки
   */
  static public void drawExpander( Graphics g, Rectangle r, boolean expand,
                                   Color shadow, Color fg )
  {

    /*
     *   box size not needed to be odd
     */
    int s = 8;

    /*
     *
     *
     *      NNNNNN
     *      *    *
     *      *    *
     *      *  + *
     *      *    *
     *      NNNNNN
     */

    /*
     *   "-" & "+" box
     */
    Rectangle box = new Rectangle( r.x + ( ( r.width - s ) / 2 ),
        r.y + ( ( r.height - s ) / 2 ), s, s );
    // Draws straight on g, so fg stays the current color afterwards. The box is centered by
    // integer division: in a 16 x 16 r it starts at (r.x + 4, r.y + 4), and drawRect with size 8
    // covers 9 x 9 pixels.
    g.setColor( shadow );
    /*
     *   Draw
     */
    g.drawRect( box.x, box.y, box.width, box.height );
    g.setColor( fg );
    // The bar crosses the box's middle row from two pixels inside each side: for the box above,
    // row y + 4 from x + 2 to x + 6.
    g.drawLine( box.x + 2, box.y + ( box.height / 2 ),
        box.x + box.width - 2, box.y + ( box.height / 2 ) );

    // When expand is true a vertical bar through the middle column crosses it, turning the minus
    // into a plus.
    if( expand )
    {
      g.drawLine( box.x + ( box.width / 2 ), box.y + 2,
          box.x + ( box.width / 2 ),
          box.y + box.height - 2 );
    }
  }// drawExpander

  /**
   * Загрузка иконки из файла.
   *
   * @param parent адрес относительно которого загружается иконка
   * @param path   имя иконки
   * @return иконка
   */
  static public ImageIcon loadImage( Class parent, String path )
  {
    InputStream imgStream = null;
    ImageIcon imgIcon = null;
    try
    {
      // The class loader resolves path from the classpath root, not relative to parent's package;
      // a missing resource yields null, which the throw below turns into a null result.
      imgStream = parent.getClassLoader().getResourceAsStream( path );
      if( imgStream == null )
      {
        throw new IOException( "No resource found for " + path );
      }

      // The whole resource is read into memory, one byte per read call, and the icon is built from
      // that byte array.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      int nextValue = 0;

      while( ( nextValue = imgStream.read() ) >= 0 )
      {
        buffer.write( nextValue );
      }
      imgStream.close();

      //load icon
      imgIcon = new ImageIcon( buffer.toByteArray() );
    } catch( Exception e )
    {
      // Any exception, including the missing-resource IOException, is swallowed and null returned,
      // so callers must check the result, as MelriniaToggleButtonIcon does.
      imgIcon = null;
    }
    return imgIcon;
  }

  public static void fillTableHeader( Graphics g, Rectangle area,
                                      boolean activeState )
  {
    // The states differ only in colors: the first pair shades the whole area top to bottom and the
    // second pair paints over the upper half plus one row, for example 11 rows of a 20-row area,
    // both through fillGradientRect on copies of g.
    int base_colors[] = activeState ?
        new int[]{ 0xFF6491DC, 0xFFABDFFA, 0xFFFFFFFF, 0xFF8EBBEB } :
        new int[]{ 0xFF9B9B9B, 0xFFD6D6D6, 0xFFFFFFFF, 0xFFBCBCBC };

    DrawUtils.fillGradientRect( g, area,
        base_colors[0], base_colors[1], NORTH );
    Rectangle second = new Rectangle( area );
    second.height /= 2;
    second.height++;

    DrawUtils.fillGradientRect( g, second,
        base_colors[2], base_colors[3], NORTH );
  }


  // Members that 004's callers use (from 004's copy of this class).
  private static java.lang.reflect.Method drawStringMethod = null;

    /**
     * Opaque GradientPaint fill: EAST or WEST runs left to right, every other value top to bottom,
     * from clr1 at the start edge to clr2 at the far edge.
     */
    public static void fillGradientHorizontalOrVertical(Graphics g, Rectangle r, int clr1, int clr2, int orientation) {
        fillGradientWithFlag(g, r, clr1, clr2, orientation, false);
    }

    /**
     * flag is the hasalpha argument of Color; with false, as the only caller passes, the top byte
     * of both colors is discarded.
     */
    private static void fillGradientWithFlag(Graphics g, Rectangle r, int clr1, int clr2, int orientation, boolean flag) {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            GradientPaint paint;
            // The orientation only picks the axis; no value swaps the two colors.
            boolean horizontal = (orientation==EAST) || (orientation==WEST);
            if (horizontal)
                paint = new GradientPaint( r.x, r.y,
                    new Color(clr1, flag), r.x+r.width, r.y, new Color(clr2, flag));
            else
                paint = new GradientPaint( r.x, r.y,
                    new Color(clr1, flag),  r.x, r.y+r.height, new Color(clr2, flag));
            g2.setPaint(paint);
            g2.fillRect(r.x, r.y, r.width, r.height);
        } finally {
            g2.dispose();
        }
    }

    public static void drawTabBackground(Graphics g, Rectangle r,
        int orientation, boolean selected) {
        // Paints a tab background in the manner of drawScrollAquaArea: an inset body gradient, a
        // smaller lighter gradient over it, and a one-pixel outline without corner pixels whose
        // color depends on selected.
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            int bodyStartColor=0xff517fd5, bodyEndColor=0xffa6ddfa, colorInside=0xffffff, colorFrame=0xffb4d2f1;
            Rectangle gRect = new Rectangle(r);
            // Inset one pixel on every side: a 30 x 20 tab gives a 28 x 18 frame at (x+1, y+1).
            gRect.x++; gRect.y++; gRect.width-=2; gRect.height-=2;
            // vertical shapes get a horizontal gradient and vice versa
            int gradientDirection = orientation==VERTICAL ? WEST : NORTH;
            // A tab of 2 pixels or less in either size returns here, before any painting, so it
            // gets neither fill nor outline.
            if (gRect.width<=0 || gRect.height<=0)
                return;
            fillGradientHorizontalOrVertical(g2, gRect,bodyStartColor,bodyEndColor, gradientDirection);
            if (orientation==HORIZONTAL){
                // HORIZONTAL: highlight one pixel in from the left, three narrower, upper half
                // plus one row; VERTICAL: one row lower, three shorter, left half plus one column;
                // other values leave it the full frame.
                gRect.x++; gRect.width-=3; gRect.height/=2; gRect.height++;
            }
            if (orientation==VERTICAL){
                gRect.y++; gRect.height-=3; gRect.width/=2; gRect.width++;
            }
            fillGradientHorizontalOrVertical(g2, gRect, colorInside, colorFrame, gradientDirection);
            Color topLeftColor=selected?new Color(0xff5186b7):new Color(0xffa7a7a7);
            g2.setColor(topLeftColor);

            // The four edges each stop one pixel short of the corners, so the corner pixels keep
            // whatever lay beneath.
            g2.drawLine(r.x+1, r.y, r.x+r.width-2, r.y);
            g2.drawLine(r.x, r.y+1, r.x, r.y+r.height-2);

            g2.drawLine(r.x+1, r.y+r.height-1, r.x+r.width-2, r.y+r.height-1);
            g2.drawLine(r.x+r.width-1, r.y+1, r.x+r.width-1, r.y+r.height-2);
        } finally {
            g2.dispose();
        }
    }

    public static void drawGrayGradient(Graphics g, Rectangle r, int clr1,
        int clr2, int orientation){
        // EAST and SOUTH swap clr1 and clr2, so the gradient then starts at clr2 on the left or
        // top edge; alpha bytes are dropped and every line is painted opaque.
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            boolean reversion = (orientation==EAST)||(orientation==SOUTH);
            int color1 = reversion?clr2:clr1;
            int color2 = reversion?clr1:clr2;
            int redStart = (color1>>16)&0xff;
            int greenStart = (color1>>8)&0xff;
            int bluetStart = color1&0xff;
            int redEnd = (color2>>16)&0xff;
            int greenEnd = (color2>>8)&0xff;
            int bluetEnd = color2&0xff;
            boolean horizontal = (orientation==WEST) || (orientation==EAST);
            // A zero width or height paints nothing. Each line's color is interpolated from the
            // start and end colors by its position, so small differences still shade.
            int coeff = horizontal?r.width:r.height;
            if (coeff<=0)
                return;
            int cur = horizontal?r.x:r.y;
            int start = cur;
            int end = horizontal?(r.x+r.width):(r.y+r.height);
            // The first line is already one step past the start color.
            while (cur<end) {
                // step runs from 1 to coeff, so the last line gets exactly the end color: with
                // width 4 and red going 0 to 100 the lines get red 25, 50, 75 and 100.
                int step = cur-start+1;
                int red = redStart+(redEnd-redStart)*step/coeff;
                int green = greenStart+(greenEnd-greenStart)*step/coeff;
                int blue = bluetStart+(bluetEnd-bluetStart)*step/coeff;
                int color = 0xff000000|(red<<16)|(green<<8)|blue;
                // The line's color is replaced by the integer mean of its three channels, the same
                // averaging filterGrayRGB does: red 25, green 50 and blue 75 become gray 50.
                int gray = ((color>>16&0xff)+(color>>8&0xff)+((color)&0xff))/3;
                color = ((255<<24)&0xff000000)|((gray<<16)&0x00ff0000)|
                    ((gray<<8)&0x0000ff00)|((gray)&0x000000ff);
                g2.setColor(new Color(color));
                if (horizontal)
                    g2.drawLine(cur,r.y, cur,r.y+r.height);
                else
                    g2.drawLine(r.x,cur, r.x+r.width, cur);
                cur++;
            }
        } finally {
            g2.dispose();
        }
        
    }

    /**
     * Resolves name relative to this class's package, for example "arrow.png" becomes
     * "com/melrinia/plaf/arrow.png".
     */
    public static ImageIcon loadIcon(String name) {
        // Cutting the fully qualified name at its last dot and turning dots into slashes gives the
        // package as a resource path; replaceAll takes a regex, hence the escaped dot.
        String thisClassName = DrawUtils.class.getName();
        String packagePath = thisClassName.substring(0, thisClassName.lastIndexOf('.')).replaceAll("\\.", "/");
        String resourceFullPath = packagePath + "/"+name;
        return loadIconResource(DrawUtils.class, resourceFullPath);
    }

    /**
     * Reads like loadImage, through referance's class loader from the classpath root, but any
     * exception is printed with its stack trace before null is returned.
     */
    public static ImageIcon loadIconResource(Class referance, String resourceName) {
        InputStream resourceStream = null;
        ByteArrayOutputStream parameterBytes = null;
        try {
            resourceStream = referance.getClassLoader().getResourceAsStream(resourceName);
            if (resourceStream == null)
                throw new IOException("No resource found for " + resourceName);
            parameterBytes = new ByteArrayOutputStream();
            int inputByte;
            while ((inputByte = resourceStream.read()) >= 0)
                parameterBytes.write(inputByte);
            resourceStream.close();
            resourceStream = null;
            return new ImageIcon(parameterBytes.toByteArray());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void drawTwoToneGradient(Graphics g, Rectangle r, boolean isDown) {
        // One of two four-color sets: the first pair shades the lower half, the second the upper
        // half plus one row.
        int colors[] = isDown ? new int[]{0xC3DCFF, 0xE3F3FF,
        0xFFFFFF, 0xD3E6FF } :
        new int[]{0xDBDBDB, 0xF9F9F9, 0xFFFFFF, 0xDEDEDE};
        // r2 and r1 name the same Rectangle, so halving the height and then moving y down by it
        // gives the lower half: r at y 0 with height 20 becomes y 10, height 10.
        Rectangle r1=new Rectangle(r), r2 = r1;
        r1.height/=2;
        r2.y+=r1.height;
        // Orientation 1 is SwingConstants.NORTH, neither EAST nor WEST, so both fills run top to
        // bottom.
        fillGradientHorizontalOrVertical(g, r2, colors[0], colors[1], 1);
        // Again both names share one fresh copy: halved, then grown by one row, it is the upper
        // half plus one, y 0 and height 11, painted over the first fill.
        r1 = new Rectangle(r);
        r2 = r1;
        r1.height/=2;
        r2.height++;
        fillGradientHorizontalOrVertical(g, r2, colors[2], colors[3], 1);
    }

    public static void drawText(javax.swing.JComponent c, Graphics g, String text, int x,
        int y) {
        // Null or empty text draws nothing and skips the reflective lookup.
        if (text == null || text.length() == 0)
            return;
        
        try {
            // The method is looked up once and cached in the static field; later calls reuse it.
            if (drawStringMethod == null) {
                Class c2 = Class.forName("sun.swing.SwingUtilities2");
                drawStringMethod = c2.getMethod("drawString", new Class[] {
                    javax.swing.JComponent.class, Graphics.class, String.class,
                    Integer.TYPE, Integer.TYPE } );
            }
            // The target is null because drawString is static, and x and y are boxed for
            // Method.invoke; any Throwable, from a missing class, refused access or the call
            // itself, goes to the fallback.
            drawStringMethod.invoke(null, new Object[] {
                c, g, text, new Integer(x), new Integer(y) } );
        }
        catch (Throwable t) {
            // fall back to the public API, without a mnemonic underline
            javax.swing.plaf.basic.BasicGraphicsUtils.drawStringUnderlineCharAt(g, text,
                -1, x, y);
        }
    }

    public static void drawHeaderFrame(Graphics g, Rectangle rect) {
       
        // SOUTH is neither EAST nor WEST, so the fill runs top to bottom from the first color to
        // the second.
        fillGradientHorizontalOrVertical(g, rect, 0xeeeeee,0xfdfdfd, SOUTH);
        g.setColor(Color.WHITE);
        g.drawLine(0, 0, rect.width,0);
        g.setColor(new Color(210, 210, 210));
        g.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
        // Leaves g's color set to black for whatever paints next.
        g.setColor(Color.BLACK);
    }

    /**
     * Paints a panel frame; the side edges are drawn only when focused.
     * @param g
     * @param rect
     * @param focused 
     */
    public static void drawPanelFrame(Graphics g, Rectangle rect, boolean focused) {
	
        // A top-to-bottom fill over the whole rect, since SOUTH is neither EAST nor WEST.
        fillGradientHorizontalOrVertical(g, rect,0xcfe7fc,0xb3dafe, SOUTH);
	
        // Two top lines: this color on the first row, a second color on the row below it.
        g.setColor(new Color(0x65a1dc));
	
        g.drawLine(rect.x, rect.y, rect.x + rect.width - 1, rect.y);
        
	g.setColor(new Color(0xe1eefa));
	
	g.drawLine(rect.x, rect.y + 1, rect.x + rect.width - 1, rect.y + 1); 
        // This color draws the line above the bottom edge and, when focused, the inner side lines.
        g.setColor(new Color(0xcfe5fc));
	 g.drawLine(rect.x, rect.y + rect.height - 2, rect.x + rect.width, rect.y + rect.height - 2);
        if(focused){
           
	    g.drawLine(rect.x + 1, rect.y + 1, rect.x + 1, rect.y + rect.height - 2);
		
	    g.drawLine(rect.x + rect.width - 2, rect.y + 1, rect.x + rect.width - 2, rect.y + rect.height - 2); 	
	}
        	
        // The bottom line and, when focused, the outer side lines use this last color, which stays
        // set on g afterwards.
        g.setColor(new Color(0x73b9fc));
	
        g.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width, rect.y + rect.height - 1);
        
        if (focused) {
            
            g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height - 1);
	    g.drawLine(rect.x + rect.width - 1, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
	
	} 
	  
    }   

}// class DrawUtils
