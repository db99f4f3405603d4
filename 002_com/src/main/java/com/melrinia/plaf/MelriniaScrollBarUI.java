/*
 * Customizes a Metal scroll bar. The arrow buttons are built from the ScrollBar.thumb color family
 * in UIManager. The track is a gradient that setTrackEnabled can turn off. The thumb is an area
 * painted one way when enabled and another when disabled, with a small two-tone grip circle
 * centered on it. The scroll bar's orientation sets the direction of both the track gradient and
 * the thumb area.
 */
package com.melrinia.plaf;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class MelriniaScrollBarUI extends MetalScrollBarUI
{
  /**
   * Whether the track is painted; when off, only the thumb and the arrows are drawn.
   */
  private boolean trackEnabled = true;

  public void setTrackEnabled(boolean trackEnabled)
  {
    this.trackEnabled = trackEnabled;
  }

  public static ComponentUI createUI(JComponent x)
  {
    return new MelriniaScrollBarUI();
  }

  public void installUI(JComponent c)
  {
    super.installUI(c);
  }

  protected JButton createDecreaseButton(int orientation)
  {
    // Both buttons take the same four UIManager colors. The grip circle reuses two of them, so
    // changing these defaults restyles the arrows and the grip together.
    return new MelriniaArrowButton(orientation, UIManager.getColor("ScrollBar.thumb"), UIManager.getColor("ScrollBar.thumbShadow"), UIManager.getColor("ScrollBar.thumbDarkShadow"), UIManager.getColor("ScrollBar.thumbHighlight"));
  }

  protected JButton createIncreaseButton(int orientation)
  {
    return new MelriniaArrowButton(orientation, UIManager.getColor("ScrollBar.thumb"), UIManager.getColor("ScrollBar.thumbShadow"), UIManager.getColor("ScrollBar.thumbDarkShadow"), UIManager.getColor("ScrollBar.thumbHighlight"));
  }

  protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds)
  {
    // Returning here leaves the track area unpainted by this method.
    if (!trackEnabled)
      return;
    // The last argument picks the gradient direction for the track.
    DrawUtils.fillGradientWithGrayRect(g, trackBounds, 16777215, -4926735, ((JScrollBar)c).getOrientation() == VERTICAL ? WEST : NORTH);
  }

  protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds)
  {
    boolean vertical = ((JScrollBar)c).getOrientation() == VERTICAL;

    Rectangle r = thumbBounds;

    if (c.isEnabled())
    {
      DrawUtils.drawScrollAquaArea(g, r, vertical ? VERTICAL : HORIZONTAL);
    }
    else {
      DrawUtils.drawScrollGAquaArea(g, r, vertical ? VERTICAL : HORIZONTAL);
    }
    // small grip circle in the middle of the thumb
    r = new Rectangle();
    // Centers a 5 by 5 box in the thumb. For example, a thumb at x 0 with width 15 gives r.x = 5.
    // A thumb narrower than 5 puts the box partly left of the thumb.
    r.x = (thumbBounds.x + (thumbBounds.width - 5) / 2);
    r.y = (thumbBounds.y + (thumbBounds.height - 5) / 2);
    r.width = 5;
    r.height = 5;

    g.setColor(UIManager.getColor("ScrollBar.thumbDarkShadow"));
    // Angles count counterclockwise from 3 o'clock. Starting at 225 and sweeping -180 draws the
    // upper-left half in the dark shadow color. Starting at 45 draws the lower-right half in the
    // highlight color.
    g.drawArc(r.x, r.y, r.width, r.height, 225, -180);
    g.setColor(UIManager.getColor("ScrollBar.thumbHighlight"));
    g.drawArc(r.x, r.y, r.width, r.height, 45, -180);

    boolean isFreeStanding = ((JScrollBar)c).getClientProperty("JScrollBar.isFreeStanding") == null;
  }
}
