/*
 * Lays out date text on a fixed grid: every character gets the width of '#' in the current font,
 * and delimiters get the width of '.'. Drawing, caret placement (modelToView) and click-to-offset
 * mapping (viewToModel) all use the same two widths, so the caret lines up with the drawn glyphs.
 */
package com.melrinia.swing.text;

import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.FieldView;
import javax.swing.text.Position;

/**
 * Field view for date text: characters take the width of a digit,
 * delimiters (at positions 2 and 5) take the width of a dot.
 */
public class DateFieldView extends FieldView {
  private static char ONE_CHAR = '#';
  private static char DELIMITER_CHAR = '.';

  public DateFieldView(Element elem) {
    super(elem);
  }

  /**
   * Selected and unselected runs both go through drawText, so both are painted in the container's
   * foreground colour.
   */
  protected int drawUnselectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {
    return drawText(g, x, y, p0, p1);
  }

  protected int drawSelectedText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {
    return drawText(g, x, y, p0, p1);
  }

  protected int drawText(Graphics g, int x, int y, int p0, int p1) throws BadLocationException {
    Document doc = getDocument();
    String text = doc.getText(p0, p1 - p0);

    int charWidth = g.getFontMetrics().charWidth(ONE_CHAR);
    int delimiterWidth = g.getFontMetrics().charWidth(DELIMITER_CHAR);
    int xOffset = 0;

    Container c = getContainer();
    g.setColor(c.getForeground());
    for (int i = 0; i < text.length(); ++i) {
      char ch = text.charAt(i);
      boolean isDelimiter = ch == DELIMITER_CHAR;
      // Each character is drawn on its own so it can be placed at its grid cell, not at its
      // natural advance.
      g.drawString(Character.toString(ch), x + xOffset, y);
      xOffset += isDelimiter ? delimiterWidth : charWidth;
    }

    // Returns the x just past the last character, which the FieldView drawing loop uses as the
    // start of the next run.
    return xOffset + x;
  }

  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
    Container c = getContainer();
    FontMetrics fm = c.getFontMetrics(c.getFont());

    a = adjustAllocation(a);
    Rectangle rect = a.getBounds();

    int charWidth = fm.charWidth(ONE_CHAR);
    int delimiterWidth = fm.charWidth(DELIMITER_CHAR);
    int d = pos - getStartOffset();

    int xOffset = 0;
    // Offsets 2 and 5 take the delimiter width; e.g. d = 3 gives 2*charWidth + delimiterWidth.
    for(int i = 0 ; i < d; ++i){
      xOffset += (i == 2 || i == 5) ? delimiterWidth : charWidth;
    }

    rect.x += xOffset;
    rect.width = 1;

    return rect;
  }

  public int viewToModel(float fx, float fy, Shape a, Position.Bias[] bias) {
    Container c = getContainer();
    FontMetrics fm = c.getFontMetrics(c.getFont());

    a = adjustAllocation(a);
    Rectangle rect = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();

    int charWidth = fm.charWidth(ONE_CHAR);
    int delimiterWidth = fm.charWidth(DELIMITER_CHAR);
    int x = (int) fx - rect.x;

    int xOffset = 0;
    int cIndex = 0;
    // Width of ten cells, eight characters plus two delimiters; clicks past it stop at index 10.
    int totalWidth = (charWidth * 8) + (2 * delimiterWidth);
    // With charWidth 7, delimiterWidth 3 and x = 16, xOffset goes 7, 14, 17, giving cIndex 3.
    while(xOffset < Math.min(totalWidth, x)){
      xOffset +=  (cIndex == 2 || cIndex ==5) ? delimiterWidth : charWidth;
      ++cIndex;
    }
    int offs = cIndex;

    Document doc = getDocument();
    int length = doc.getLength();
    int start = getStartOffset();

    if (offs < 0) {
      offs = 0;
    }
    else if (offs > (length + start)) {
      offs = length - start;
    }

    return start + offs;
  }
}
