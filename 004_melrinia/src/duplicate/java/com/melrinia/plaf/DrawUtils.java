/*
 * Static painting helpers for the look and feel: gradient fills, borders, focus rings, arrows,
 * tab, separator and panel backgrounds, checkbox marks, text drawing, and icon loading from the
 * class path. Most painters call create() on the passed Graphics, paint with the copy and dispose
 * it, so color, paint, stroke and translation changes do not reach the caller. drawCheckBox,
 * drawTextFieldBackground, drawHeaderFrame and drawPanelFrame paint on the caller's Graphics
 * directly and leave its color changed. Many painters share fillGradientHorizontalOrVertical,
 * which turns packed RGB ints into a GradientPaint. drawText keeps a reflected text-drawing method
 * in a static field after its first successful lookup.
 */
package com.melrinia.plaf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.JTextComponent;

final public class DrawUtils implements SwingConstants{
    /**
     * Filled by drawText on first use and reused afterwards; it stays null until a lookup
     * succeeds, so a failed lookup is tried again on every call.
     */
    private static Method drawStringMethod = null;

    static {
        new Color(0xFF515151);
        new Color(0xFF618EDA);
    }
    
    /**
     * Not instantiable; every member is static.
     */
    private DrawUtils(){}
    
    /**
     * Draws a 1-pixel frame inset by one pixel, with corners cut by a pixel for a rounded look. It
     * translates a copy of the passed Graphics by (r.x, r.y), so the caller's Graphics is not
     * shifted.
     */
    public static void drawShadowBorder(Graphics g, Rectangle r, boolean black) {
        Graphics2D g2 = (Graphics2D)g.create();
        int x0 = r.x;
        int y0 = r.y;
        int w = r.width;
        int h = r.height;
        g2.translate(x0,y0);
        g2.setColor(MelriniaLookAndFeel.getControlShadow());
        final int THICKNESS = 1;
        g2.setStroke(new BasicStroke(THICKNESS, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Each edge stops two pixels short of the corners, leaving a diagonal gap that reads as a
        // rounded corner; with w=10 the top line runs from x=2 to x=7.
        g2.drawLine(2,1,w-3,1);
        g2.drawLine(1,2,1,h-3);
        g2.drawLine(2,h-2,w-3,h-2);
        g2.drawLine(w-2,2,w-2,h-3);
        // darker inner edge on the top and left sides
        if (black) {
            g2.setColor(MelriniaLookAndFeel.getControlDarkShadow());
            g2.drawLine(2,2,w-3,2);
            g2.drawLine(2,2,2,h-3);
        }
        // The copy made by create() is released here.
        g2.dispose();
    }
    
    /**
     * Paints three nested rounded outlines, each moved one pixel inward: a faint outer ring (alpha
     * 80), a stronger middle ring (alpha 200), then an opaque inner ring. Blue is used when
     * active, red otherwise. A copy of the Graphics is translated to the rect's origin.
     */
    public static void drawRoundFocus(Graphics g, Rectangle focusRect, boolean active) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.translate(focusRect.x,focusRect.y);
        int w = focusRect.width;
        int h = focusRect.height;
        Color c = active ? new Color(150, 188, 224, 80):
            new Color(223, 118, 118, 80);
        g2.setColor(c);
        // draw() strokes a shape of width w over w+1 pixels, so shrinking by one keeps the right
        // and bottom edges inside the rect.
        w--;h--;
        RoundRectangle2D.Float out = new RoundRectangle2D.Float(0,0,w-1,h-1,7,7);
        out.setRoundRect(0,0,w,h,7,7);
        g2.draw(out);
        c = active ? new Color(134, 174, 213, 200) :
            new Color(214, 103, 103, 200);
        g2.setColor(c);        
        // Inset one pixel on every side with 6-pixel arcs; for a 20x14 rect the outer ring is
        // 19x13 at (0,0), this ring 17x11 at (1,1), and the inner one 15x9 at (2,2).
        RoundRectangle2D in = insetRoundRect(out,1,6);
        g2.draw(in);
        c = active ? new Color(150, 188, 224) :
            new Color(223, 118, 118);
        g2.setColor(c);        
        RoundRectangle2D in1 = insetRoundRect(in,1,2);
        g2.draw(in1);
        g2.dispose();
        
    }
    
    /**
     * Returns a new rounded rectangle shrunk by left on all four sides, with the given arc size;
     * the source's arcs are not carried over and the source is not changed.
     */
    private static RoundRectangle2D insetRoundRect(RoundRectangle2D rect,int left, int corners){
        return new RoundRectangle2D.Double(
            rect.getX()+left, rect.getY()+left,
                rect.getWidth()-2*left,
                rect.getHeight()-2*left, corners, corners);
        
    }
    /**
     * Fills r with opaque colors built from the low 24 bits of clr1 and clr2, since the flag
     * passed on is false. EAST or WEST gives a left-to-right gradient; any other value, including
     * the 0, 1 and SOUTH that callers pass, gives a top-to-bottom one.
     */
    public static void fillGradientHorizontalOrVertical(Graphics g, Rectangle r, int clr1, int clr2, int orientation) {
        fillGradientWithFlag(g, r, clr1, clr2, orientation, false);
    }
    
    /**
     * flag is the hasalpha argument of Color(int, boolean): when true, the top byte of each int
     * becomes the alpha, which lets drawTopHighlight fade to transparent. clr1 is always at the
     * left or top edge, so EAST and WEST give the same result, as do all vertical orientations.
     */
    private static void fillGradientWithFlag(Graphics g, Rectangle r, int clr1, int clr2, int orientation, boolean flag) {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            GradientPaint paint;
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
    
    
    public static void drawArrowDefault(Graphics g, Rectangle arrowRect, boolean enabled,
            int orientation, Color ac1, Color ac2, Color ac3) {
        drawArrow(g, arrowRect, orientation, true, null);
    }
    
    public static void drawArrow(Graphics g, Rectangle arrowRect,
            int orientation, boolean enabled, Insets margins) {
        if(margins == null) margins = new Insets(0,0,0,0);
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            g2.setColor(Color.DARK_GRAY);
            // The center is x plus half the width, adjusted by the margins. For example, a
            // rect at x=0 with width 15 gives xCenter 7.
            int xCenter = arrowRect.x+(arrowRect.width+margins.left-margins.right)/2;
            int yCenter = arrowRect.y+(arrowRect.height+margins.top-margins.bottom)/2;
            switch (orientation){
                case NORTH:
                    // The apex is four pixels below the rect's top, moved up by the top margin.
                    int yCorner = arrowRect.y+4-margins.top;
                    g2.drawLine(xCenter,yCorner,xCenter,yCorner);
                    g2.drawLine(xCenter-1,yCorner+1,xCenter+1,yCorner+1);
                    g2.drawLine(xCenter-2,yCorner+2,xCenter+2,yCorner+2);
                    g2.drawLine(xCenter-3,yCorner+3,xCenter+3,yCorner+3);
                    g2.drawLine(xCenter-3,yCorner+5,xCenter+3,yCorner+5);
                    break;
                case EAST:
                    // The EAST apex is width-4 plus the right margin, counted from zero rather
                    // than from arrowRect.x; with width 15 and no margins, the apex is at x=11 and
                    // the bar at x=6.
                    int xCorner = arrowRect.width-4+margins.right;
                    g2.drawLine(xCorner-5,yCenter-3,xCorner-5,yCenter+3);
                    g2.drawLine(xCorner-3,yCenter-3,xCorner-3,yCenter+3);
                    g2.drawLine(xCorner-2,yCenter-2,xCorner-2,yCenter+2);
                    g2.drawLine(xCorner-1,yCenter-1,xCorner-1,yCenter+1);
                    g2.drawLine(xCorner,yCenter,xCorner,yCenter);
                    break;
                case SOUTH:
                    yCorner=arrowRect.height-4+margins.bottom;
                    g2.drawLine(xCenter-3,yCorner-5,xCenter+3,yCorner-5);
                    g2.drawLine(xCenter-3,yCorner-3,xCenter+3,yCorner-3);
                    g2.drawLine(xCenter-2,yCorner-2,xCenter+2,yCorner-2);
                    g2.drawLine(xCenter-1,yCorner-1,xCenter+1,yCorner-1);
                    g2.drawLine(xCenter,yCorner,xCenter,yCorner);
                    break;
                case WEST:
                    xCorner = arrowRect.x+4-margins.left;
                    g2.drawLine(xCorner+5,yCenter-3,xCorner+5,yCenter+3);
                    g2.drawLine(xCorner+3,yCenter-3,xCorner+3,yCenter+3);
                    g2.drawLine(xCorner+2,yCenter-2,xCorner+2,yCenter+2);
                    g2.drawLine(xCorner+1,yCenter-1,xCorner+1,yCenter+1);
                    g2.drawLine(xCorner,yCenter,xCorner,yCenter);
            }
        } finally {
            g2.dispose();
        }        
        
        
    }

    /**
     * Paints a tab: a blue body gradient inside a one-pixel frame, a lighter highlight gradient
     * over part of the body, then frame lines whose color depends on selected. The frame lines
     * leave the four corner pixels unpainted.
     */
    public static void drawTabBackground(Graphics g, Rectangle r,
        int orientation, boolean selected) {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            int bodyStartColor=0xff517fd5, bodyEndColor=0xffa6ddfa, colorInside=0xffffff, colorFrame=0xffb4d2f1;
            // Working copy inset by one pixel on each side, so r is not modified and stays free
            // for the frame lines.
            Rectangle gRect = new Rectangle(r);
            gRect.x++; gRect.y++; gRect.width-=2; gRect.height-=2;
            // vertical shapes get a horizontal gradient and vice versa
            int gradientDirection = orientation==VERTICAL ? WEST : NORTH;
            // A width or height of 2 or less leaves nothing to fill, so nothing is painted, frame
            // included.
            if (gRect.width<=0 || gRect.height<=0)
                return;
            fillGradientHorizontalOrVertical(g2, gRect,bodyStartColor,bodyEndColor, gradientDirection);
            // For HORIZONTAL, the highlight covers about the upper half: a 20x10 inset body
            // becomes x+1, width 17, height 6. If the orientation is neither HORIZONTAL nor
            // VERTICAL, the highlight covers the whole inset body.
            if (orientation==HORIZONTAL){
                gRect.x++; gRect.width-=3; gRect.height/=2; gRect.height++;
            }
            if (orientation==VERTICAL){
                gRect.y++; gRect.height-=3; gRect.width/=2; gRect.width++;
            }
            fillGradientHorizontalOrVertical(g2, gRect, colorInside, colorFrame, gradientDirection);
            Color topLeftColor=selected?new Color(0xff5186b7):new Color(0xffa7a7a7);
            g2.setColor(topLeftColor);

            g2.drawLine(r.x+1, r.y, r.x+r.width-2, r.y);
            g2.drawLine(r.x, r.y+1, r.x, r.y+r.height-2);

            g2.drawLine(r.x+1, r.y+r.height-1, r.x+r.width-2, r.y+r.height-1);
            g2.drawLine(r.x+r.width-1, r.y+1, r.x+r.width-1, r.y+r.height-2);
        } finally {
            g2.dispose();
        }
    }
    
    /**
     * Draws one line per pixel column (EAST or WEST) or per row (otherwise), each in the gray
     * level of the interpolated color. For EAST and SOUTH, the ends are swapped, so clr2 lands at
     * the left or top.
     */
    public static void drawGrayGradient(Graphics g, Rectangle r, int clr1,
        int clr2, int orientation){
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            boolean reversion = (orientation==EAST)||(orientation==SOUTH);
            int color1 = reversion?clr2:clr1;
            int color2 = reversion?clr1:clr2;
            // Only the low 24 bits of each color are read; any alpha is dropped.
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
                int step = cur-start+1;
                // With red going from 0 to 100 over width 4, steps 1 to 4 give 25, 50, 75 and 100,
                // so the last line reaches the end color; the division rounds toward zero.
                int red = redStart+(redEnd-redStart)*step/coeff;
                int green = greenStart+(greenEnd-greenStart)*step/coeff;
                int blue = bluetStart+(bluetEnd-bluetStart)*step/coeff;
                int color = 0xff000000|(red<<16)|(green<<8)|blue;
                // The gray is the plain average of the three channels, for example (30, 60, 90)
                // gives 60, and it is written to all three channels with full alpha.
                int gray = ((color>>16&0xff)+(color>>8&0xff)+((color)&0xff))/3;
                color = ((255<<24)&0xff000000)|((gray<<16)&0x00ff0000)|
                    ((gray<<8)&0x0000ff00)|((gray)&0x000000ff);
                g2.setColor(new Color(color));
                // drawLine includes both endpoints, so each line covers height+1 or width+1
                // pixels.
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
     * Centers an 8-pixel box in r and outlines it with drawRect, which covers 9 by 9 pixels. It
     * then draws a horizontal bar across the middle and, when filled, a vertical bar that makes a
     * plus. For r at (0,0) sized 16x16, the box starts at (4,4) and the bar runs from x=6 to x=10
     * at y=8.
     */
    public static void drawCheckBox(Graphics g, Rectangle r,
        boolean filled, Color unselectedColor, Color markColor) {
        int size=8;
        Rectangle box = new Rectangle(r.x+(r.width-size)/2,
            r.y+(r.height-size)/2, size,size);
        g.setColor(unselectedColor);
        g.drawRect(box.x, box.y, box.width,box.height);
        g.setColor(markColor);
        g.drawLine(box.x+2, box.y+box.height/2, box.x+box.width-2,
            box.y+box.height/2);
        if (filled)
            g.drawLine(box.x+box.width/2, box.y+2, box.x+box.width/2,
                box.y+box.height-2);
    }
    
    /**
     * Draws a theme-colored line down x=0, then two stacked vertical gradients over the upper and
     * lower halves, in blue tones when primary and grays otherwise.
     */
    public static void drawThemedSeparator(Graphics g, Rectangle r,boolean primary) {
        Graphics2D g2 = (Graphics2D)g.create();
        try {
            Rectangle r2 = new Rectangle(r);
            // An empty rect paints nothing.
            if (r2.width<=0 || r2.height<=0)
                return;
            Color topLeft;
            int startColorTop;
            int endColorTop;
            int startColorBottom;
            int endColorBottom;
            if (primary) {
                topLeft = MelriniaTheme.getInstance().primary2;
                startColorTop=0xffffff;
                endColorTop=0x9fd5ff;
                startColorBottom=0x7dc5fc;
                endColorBottom=0xbae2ff;
            } else {
                topLeft=MelriniaTheme.getInstance().secondary1;
                startColorTop=0xffffff;
                endColorTop=0xe2e2e2;
                startColorBottom=0xdadada;
                endColorBottom=0xfafafa;
            }
            g2.setColor(topLeft);
            g2.drawLine(0,0,0,r2.height);
            // The gradients start one pixel right of r.x, past the line.
            r2.x++;
            r2.height/=2;
            fillGradientHorizontalOrVertical(g2, r2,
                startColorTop, endColorTop, 0);
            // The lower half begins at y equal to the halved height; for r at y=0 with height 11,
            // the halves cover rows 0-4 and 5-9.
            r2.y=r2.height;
            fillGradientHorizontalOrVertical(g2, r2,
                startColorBottom, endColorBottom, 0);
        } finally {
            g2.dispose();
        }
    }
    
    /**
     * Resolves name relative to this class's package, for example "arrow.png" becomes
     * "com/melrinia/plaf/arrow.png".
     */
    public static ImageIcon loadIcon(String name) {
        String thisClassName = DrawUtils.class.getName();
        // The package part of the class name, with dots turned into slashes; replaceAll takes a
        // regex, hence the escaped dot.
        String packagePath = thisClassName.substring(0, thisClassName.lastIndexOf('.')).replaceAll("\\.", "/");
        String resourceFullPath = packagePath + "/"+name;
        return loadIconResource(DrawUtils.class, resourceFullPath);
    }
    
    /**
     * Reads the whole resource through referance's class loader into memory, one byte at a time,
     * and builds an ImageIcon from the bytes. The name is resolved from the class-path root, not
     * from referance's package. Any failure prints a stack trace and returns null, so callers must
     * handle null.
     */
    public static ImageIcon loadIconResource(Class referance, String resourceName) {
        InputStream resourceStream = null;
        ByteArrayOutputStream parameterBytes = null;
        try {
            resourceStream = referance.getClassLoader().getResourceAsStream(resourceName);
            // A missing resource is turned into an exception so it takes the same
            // print-and-return-null path as a read error.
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
    
    /**
     * Fills r with two vertical gradients, in blue tones when isDown and grays otherwise, filling
     * the lower half first and then the upper half.
     */
    public static void drawTwoToneGradient(Graphics g, Rectangle r, boolean isDown) {
        int colors[] = isDown ? new int[]{0xC3DCFF, 0xE3F3FF,
        0xFFFFFF, 0xD3E6FF } :
        new int[]{0xDBDBDB, 0xF9F9F9, 0xFFFFFF, 0xDEDEDE};
        // r2 names the same Rectangle as r1, so the first fill covers the lower half and the
        // second covers the upper half plus one row; for height 20, that is rows 10-19, then rows
        // 0-10 of r.
        Rectangle r1=new Rectangle(r), r2 = r1;
        r1.height/=2;
        r2.y+=r1.height;
        fillGradientHorizontalOrVertical(g, r2, colors[0], colors[1], 1);
        r1 = new Rectangle(r);
        r2 = r1;
        r1.height/=2;
        r2.height++;
        fillGradientHorizontalOrVertical(g, r2, colors[2], colors[3], 1);
    }
    
    /**
     * Draws text through sun.swing.SwingUtilities2.drawString, looked up by reflection and cached;
     * null or empty text draws nothing. If the class or method cannot be found, or the call
     * throws, the text is drawn with BasicGraphicsUtils instead.
     */
    public static void drawText(JComponent c, Graphics g, String text, int x,
        int y) {
        if (text == null || text.length() == 0)
            return;
        
        try {
            if (drawStringMethod == null) {
                Class c2 = Class.forName("sun.swing.SwingUtilities2");
                drawStringMethod = c2.getMethod("drawString", new Class[] {
                    JComponent.class, Graphics.class, String.class,
                    Integer.TYPE, Integer.TYPE } );
            }
            // The method is static, so the target is null; x and y are boxed to match its int
            // parameters.
            drawStringMethod.invoke(null, new Object[] {
                c, g, text, new Integer(x), new Integer(y) } );
        }
        catch (Throwable t) {
            // fall back to the public API, without a mnemonic underline
            BasicGraphicsUtils.drawStringUnderlineCharAt(g, text,
                -1, x, y);
        }
    }
    
    
    /**
     * Paints a text component's interior between its insets: a 5-pixel vertical gradient strip at
     * the top, darker to lighter, then a solid fill below it. Enabled editable fields go from
     * light gray to white; others fade from bg darkened by 10 per channel (floored at 0) to bg.
     */
    public static void drawTextFieldBackground(javax.swing.text.JTextComponent c, Graphics g, Color bg, Insets borderInsets) {
        
        
        // With no insets given, the component's own insets are shrunk by one on each side, so the
        // fill extends one pixel under the border.
        if(borderInsets == null) {
            
            borderInsets = c.getInsets();
            borderInsets.left--;
            borderInsets.right--;
            borderInsets.top--;
            borderInsets.bottom--;
        }
        
        Rectangle rc = new Rectangle(borderInsets.left , borderInsets.top, c.getWidth() - borderInsets.left - borderInsets.right,
            5);
        
        if(c.isEnabled() && c.isEditable()) {
         
            DrawUtils.fillGradientHorizontalOrVertical(g, rc, new Color(230, 230, 230).getRGB(), Color.WHITE.getRGB(), SOUTH);           
            // Each branch sets the fill color used by the fill below.
            g.setColor(Color.WHITE); 
            
        }else {
            
            DrawUtils.fillGradientHorizontalOrVertical(g, rc, new Color(Math.max(0, bg.getRed() - 10), Math.max(0, bg.getGreen() - 10), Math.max(0, bg.getBlue() - 10)).getRGB(), 
                bg.getRGB(), SOUTH);   
            g.setColor(bg);
        }
    
        // The solid fill starts right under the strip; for a 30-pixel-high field with top and
        // bottom insets of 2, the strip covers y 2-6 and the fill covers y 7-27.
        rc.y += 5;
        rc.height = c.getHeight() - borderInsets.top - borderInsets.bottom  - 5;
        g.fillRect(rc.x, rc.y, rc.width, rc.height);

    }
    
    
    
    /**
     * Draws a 5-pixel strip across the top of c, fading downward from bg darkened by 25 per
     * channel to bg with alpha 0.
     */
    public static void drawTopHighlight(Component c, Graphics g, Color bg, int height) {
        
        int compWidth = c.getWidth();
        
        // Each channel is floored at 0 and bg's alpha is kept; for example, (200, 100, 10) becomes
        // (175, 75, 0).
        Color colorR = new Color( bg.getRed()  - 25 > 0 ?  bg.getRed()  - 25 : 0,
                                  bg.getGreen() - 25 > 0? bg.getGreen() - 25 : 0,
                                  bg.getBlue() - 25 > 0 ? bg.getBlue() - 25 : 0, bg.getAlpha());
    
        Color  colorA = new Color( bg.getRed() ,  bg.getGreen(), bg.getBlue(), 0);
        
       // Passing true keeps both alphas, which makes the fade to transparent possible.
       fillGradientWithFlag(g, new Rectangle(0, 0, compWidth, 5), colorR.getRGB(), 
        colorA.getRGB(), SOUTH, true);    
       

    }

    /**
     * Fills rect with a light vertical gradient, then draws a white top line and a light gray
     * bottom line placed from the Graphics origin, each rect.width+1 pixels long. It leaves the
     * Graphics color set to black.
     */
    public static void drawHeaderFrame(Graphics g, Rectangle rect) {
       
        fillGradientHorizontalOrVertical(g, rect, 0xeeeeee,0xfdfdfd, SOUTH);
        g.setColor(Color.WHITE);
        g.drawLine(0, 0, rect.width,0);
        g.setColor(new Color(210, 210, 210));
        g.drawLine(0, rect.height - 1, rect.width, rect.height - 1);
        g.setColor(Color.BLACK);
    }

    /**
     * Paints a panel frame; the side edges are drawn only when focused.
     * @param g
     * @param rect
     * @param focused 
     */
    public static void drawPanelFrame(Graphics g, Rectangle rect, boolean focused) {
	
        fillGradientHorizontalOrVertical(g, rect,0xcfe7fc,0xb3dafe, SOUTH);
	
        // Top edge: a darker line on the first row, then a light line on the second.
        g.setColor(new Color(0x65a1dc));
	
        g.drawLine(rect.x, rect.y, rect.x + rect.width - 1, rect.y);
        
	g.setColor(new Color(0xe1eefa));
	
	g.drawLine(rect.x, rect.y + 1, rect.x + rect.width - 1, rect.y + 1); 
        // Color of the row above the bottom and, when focused, of the inner side lines one pixel
        // in.
        g.setColor(new Color(0xcfe5fc));
	 g.drawLine(rect.x, rect.y + rect.height - 2, rect.x + rect.width, rect.y + rect.height - 2);
        if(focused){
           
	    g.drawLine(rect.x + 1, rect.y + 1, rect.x + 1, rect.y + rect.height - 2);
		
	    g.drawLine(rect.x + rect.width - 2, rect.y + 1, rect.x + rect.width - 2, rect.y + rect.height - 2); 	
	}
        	
        // Bottom line, plus the outer side lines in this same color when focused.
        g.setColor(new Color(0x73b9fc));
	
        g.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width, rect.y + rect.height - 1);
        
        if (focused) {
            
            g.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height - 1);
	    g.drawLine(rect.x + rect.width - 1, rect.y, rect.x + rect.width - 1, rect.y + rect.height - 1);
	
	} 
	  
    }   
}
