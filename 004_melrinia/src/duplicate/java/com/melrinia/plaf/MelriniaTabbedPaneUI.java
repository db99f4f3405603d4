/*
 * Paints a Swing tabbed pane with gray tab borders and white-to-gray gradient tab backgrounds.
 * While modernStyle is set, it also paints a blue-edged, blue-shaded selected tab and a blue
 * five-row band along the top of the content area. Every gradient goes through fillGradient, which
 * draws one line per pixel, and the inset and height overrides reserve the room those bands use.
 * Focus indicators and the right content edge are never drawn.
 */
package com.melrinia.plaf;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class MelriniaTabbedPaneUI extends BasicTabbedPaneUI {
    private static final Color tabBorderColor = new Color(0xd2d2d2);
    private static final Color selectedTabBorderColor = new Color(0x9bc6f2);
    /**
     * Selects the blue selected-tab outline, gradient and top content band; when false, a selected
     * top tab is flat white and the top content edge is left unpainted.
     */
    private boolean modernStyle = true;

    protected void paintFocusIndicator(Graphics g, int tabPlacement,
            Rectangle[] rects, int tabIndex,
            Rectangle iconRect, Rectangle textRect,
            boolean isSelected) {
        // Not draw indicator of focus
    }

    protected void paintTabBorder(Graphics g, int tabPlacement,
            int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        if (isSelected && modernStyle) {
            Rectangle stdRect = new Rectangle(x, y, w, h);
            int placement = tabPlacement;
            Rectangle rect = stdRect;
            g.setColor(selectedTabBorderColor);
            // Grows the outline one pixel left, two up, one wider and two taller; e.g. a tab at
            // (10, 7, 60, 20) is outlined from x 9 to 70 and y 5 to 27.
            --rect.x;
            rect.y -= 2;
            ++rect.width;
            rect.height += 2;

            // The top line is drawn only for top placement, and neither branch draws a bottom
            // line, so the tab stays open toward the content.
            if (placement == TOP) {
                g.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
            }
            g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
            g.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
        } else {
            // Unselected tabs, and all tabs without modernStyle, get gray top, left and right
            // lines at the exact bounds whatever the placement.
            Rectangle stdRect = new Rectangle(x, y, w, h);
            Graphics g2 = g;
            g.setColor(tabBorderColor);
            g2.drawLine(stdRect.x, stdRect.y, stdRect.x + stdRect.width, stdRect.y);
            g2.drawLine(stdRect.x, stdRect.y, stdRect.x, stdRect.y + stdRect.height);
            g2.drawLine(stdRect.x + stdRect.width, stdRect.y, stdRect.x + stdRect.width, stdRect.y + stdRect.height);
        }
    }

    // Orientations 3 and 4 swap start and finish colors; 2 and 4 run the gradient horizontally
    private static void fillGradient(Graphics g, Rectangle rect, int colorStart, int colorFinish, int orientation) {
        int colorStep = (orientation == 4 || orientation == 3) ? -1 : 1;
        Color startColor = new Color((colorStep == 1) ? colorStart : colorFinish);
        Color finishColor = new Color((colorStep == -1) ? colorStart : colorFinish);

        float sr = startColor.getRed() / 255f;
        float sg = startColor.getGreen() / 255f;
        float sb = startColor.getBlue() / 255f;
        float er = finishColor.getRed() / 255f;
        float eg = finishColor.getGreen() / 255f;
        float eb = finishColor.getBlue() / 255f;

        boolean horizontal = (orientation == 4) || (orientation == 2);
        // calc step
        float distance = horizontal ? rect.width : rect.height;

        // A zero distance makes these steps non-finite, but the loop below then runs zero times.
        float dr = (er-sr)/distance;
        float dg = (eg-sg)/distance;
        float db = (eb-sb)/distance;

        Color curColor;
        int start = horizontal ? rect.x : rect.y;
        int end = horizontal ? (rect.x + rect.width) : (rect.y + rect.height);

        // Channels are stepped before each line is drawn, so the first line is already one step
        // past the start and the last reaches the finish: height 5 from 1.0 to 0.5 paints 0.9,
        // 0.8, 0.7, 0.6, 0.5.
        for (int i = start; i < end; i++) {
            sr += dr;
            sg += dg;
            sb += db;

            curColor = new Color(sr, sg, sb);
            g.setColor(curColor);

            if (horizontal) {
                g.drawLine(i, rect.y, i, rect.y + rect.height);
            } else {
                g.drawLine(rect.x, i, rect.x + rect.width, i);
            }
        }
    }

    protected void paintTabBackground(Graphics g, int tabPlacement,
            int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        // fgColor is never null, so selected tabs get white and others their own background; only
        // the BOTTOM and RIGHT cases keep this color, because fillGradient sets its own.
        Color fgColor = Color.white;
        g.setColor(isSelected && fgColor != null ? fgColor :
            tabPane.getBackgroundAt(tabIndex));

        // fill background
        switch(tabPlacement) {
            case BOTTOM:
                g.fillRect(x + 1, y, w - 3, h - 1);
                break;
            case RIGHT:
                g.fillRect(x, y + 1, w - 2, h - 3);
                break;
            // LEFT placement also falls through to here, so left tabs get the same vertical
            // gradient as top tabs.
            case TOP:
            default:
                if (isSelected) { 
                    Rectangle stdRect = new Rectangle(x, y, w, h);
                    Graphics g2 = g;
                    MelriniaTabbedPaneUI tp = this;

                    Rectangle rect = new Rectangle(stdRect);
                    // Reaches one pixel up into the raised outline from paintTabBorder; without
                    // modernStyle both ends are white, giving a flat fill.
                    rect.y--;
                    rect.height++;
                    if (rect.width > 0 && rect.height > 0) {
                        fillGradient(g2, rect, Color.WHITE.getRGB(), tp.modernStyle ? 0x9CD4FF : Color.WHITE.getRGB(), 1);
                    }
                } else {
                    Rectangle stdRect = new Rectangle(x, y, w, h);
                    Graphics g2 = g;
                    Rectangle rect = new Rectangle(stdRect);
                    // Starts one pixel in from the left and top, past the gray border lines.
                    ++rect.x;
                    ++rect.y;
                    --rect.width;
                    --rect.height;
                    if (rect.width > 0 && rect.height > 0) {
                        fillGradient(g2, rect, 0x0ffffff, 0x0dbdbdb, 1);
                    }
                }
                break;
        }
    }

    /**
     * Six rows above the content hold the five-row band from paintContentBorderTopEdge; left tabs
     * get six columns for the five-column strip.
     */
    protected Insets getContentBorderInsets(int tabPlacement) {
        if (tabPlacement == TOP) {
            return (modernStyle) ? new Insets(6, 0, 0, 0) : new Insets(2, 0, 0, 0);
        } else if (tabPlacement == LEFT) {
                return new Insets(0, 6, 0, 0);
        } else {
            return super.getContentBorderInsets(tabPlacement);
        }
    }

    protected Insets getTabAreaInsets(int tabPlacement) {
       if (tabPlacement == TOP) {
           return new Insets(7, 7, 0, 0);
       } else if (tabPlacement == LEFT) {
           return new Insets(0, 0, 0, 1);
       } else {
           return super.getTabAreaInsets(tabPlacement);
       }
    }


    protected void paintContentBorderTopEdge(Graphics g, int tabPlacement,
            int selectedIndex,
            int x, int y, int w, int h) {
        // Nothing is painted unless tabs are on top and modernStyle is set.
        if (tabPlacement == TOP) {
            if (modernStyle) {
                Rectangle rect = new Rectangle(x, y, w, 5);
                fillGradient(g, rect, 0x9CD4FF, 0x7dc5fc, 1);
                g.setColor(selectedTabBorderColor);
                g.drawLine(x, y, x, y + 4);
                Rectangle selRect;
                if (selectedIndex < 0) {
                    selRect = null;
                } else {
                    selRect = getTabBounds(tabPane, selectedIndex);
                }
                // The selected tab counts as outside this run when none is selected, when its
                // bottom plus one lies above y, or when its x falls outside the edge; otherwise a
                // gap is left under it so the tab joins the content.
                if (selRect == null || selRect.y + selRect.height + 1 < y || selRect.x < x || selRect.x > x + w) {
                    // Selected tab not in this run
                    g.drawLine(x, y, w, y);
                } else {
                    // Draw before selected item
                    g.drawLine(x, y, selRect.x - 1, y);
                    // Draw after selected item, provided it's not at edge
                    if (selRect.x + selRect.width < x + w - 2) {
                        g.drawLine(selRect.x + selRect.width, y, x + w - 2, y);
                    } else {
                        // When the selected tab ends within two pixels of the right end, only that
                        // single end pixel is set.
                        g.drawLine(x + w -2, y, x + w - 2, y);
                    }
                }
            }
        }
    }

    protected void paintContentBorderLeftEdge(Graphics g, int tabPlacement,
            int selectedIndex,
            int x, int y, int w, int h) {
        if (tabPlacement == LEFT) {
            Rectangle rect = new Rectangle(x, y, 5, h);
            // Start and finish are the same gray, so this paints a flat five-pixel strip beside
            // left tabs.
            fillGradient(g, rect, tabBorderColor.getRGB(), tabBorderColor.getRGB(), 2);
        }
    }

    protected void paintContentBorderRightEdge(Graphics g, int tabPlacement,
            int selectedIndex,
            int x, int y, int w, int h) {
    }

    protected LayoutManager createLayoutManager() {
        return new TabLayoutManager(this);
    }

    protected int calculateTabHeight(int tabPlacement, int tabIndex, int fontHeight) {
        int height = super.calculateTabHeight(tabPlacement, tabIndex, fontHeight);
        // Left tabs are made ten pixels taller than the basic height.
        if (tabPlacement == LEFT) {
            height += 10;
        }
        return height;
    }
}
