package com.melrinia.ticker.table;

import com.melrinia.b.http.Message;
import com.melrinia.plaf.DrawUtils;
import com.melrinia.swing.FlatButton;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Button to open pop-up menu to manage columns of TickerTable. */
public final class ColumnPickerButton extends FlatButton {

  /**
   * Creates button with icon "columnpicker.gif".
   */
  public ColumnPickerButton() {

    // Icon path is resolved through Message.iconFor.
    super(Message.iconFor("gui/rc/columnpicker.gif"));
  }

  /**
   * Draws component (paints border, background with gradient, and icon).
   */
  public final void paint(Graphics g) {

    Rectangle r = getVisibleRect();
    // Paints the background before super.paint, so the icon is drawn over the gradient and the
    // bottom line.
    DrawUtils.drawTwoToneGradient(g, r, false);
    g.setColor(g.getColor().darker().darker());
    // Dark bottom edge drawn two shades darker than the current colour, matching the header cells.
    g.drawLine(r.x, r.height - 1, r.x + r.width, r.height - 1);
    super.paint(g);
  }

}
