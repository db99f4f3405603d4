/*
 * Static helpers for color parsing, window placement and three RGB image filters: plain gray
 * averaging, blending toward a background color, and NTSC-weighted grayscale. Each filter keeps
 * the source alpha and sets canFilterIndexColorModel, so indexed images are filtered through their
 * palette.
 */
package com.melrinia.awtx;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.RGBImageFilter;
import java.util.StringTokenizer;

public class GraphicsUtil {

    /** Фильтр для преобразования цветной картинки
     * в градации серого. Метод использует упрощенную
     * модель NTSC для перевода из RGB в Y.
     * Значение percent [0, 100], определяет
     * "цветность" серого. В том числе и сам градиент серого
     */
    public static RGBImageFilter getGrayNTSCFilter(boolean color,
            int percent) {
        return new GrayNTSCFilter(color, percent);
    }

    public static RGBImageFilter getGrayFilter() {
        return new GrayFilter();
    }

    public static RGBImageFilter getAlphaFilter(int color, int percent) {
        return new AlphaFilter(color, percent);
    }

    /* Parse #ffffff or r, g, b */
    public static Color parseColor(String c) {
        // Text containing a comma is read as decimal components, anything else as hex digit pairs.
        if (c == null) return null;
        //либо десятичные R, G, B через запятую, либо шестнадцатеричный RGB
        if (c.indexOf(',') > -1) {
            // -1 marks a component that was never parsed, so a missing or unparsable value fails
            // the range check below and yields null; e.g. "10,20" returns null.
            int r = -1, g = -1, b = -1;
            try {
                // Both commas and spaces separate tokens, so "10, 20, 30" gives Color(10, 20, 30);
                // tokens after the third are ignored.
                StringTokenizer st = new StringTokenizer(c, ", ");
                if (st.hasMoreTokens()) {
                    r = Integer.parseInt(st.nextToken());
                    if (st.hasMoreTokens()) {
                        g = Integer.parseInt(st.nextToken());
                        if (st.hasMoreTokens())
                            b = Integer.parseInt(st.nextToken());
                    }
                }
            }
            catch (NumberFormatException ex) {
            }
            if (r > -1 && r < 256 && g > -1 && g < 256 && b > -1 &&
                    b < 256) {
                return new Color(r, g, b);
            }
            return null;
        }
        else {
            // Characters that are not hex digits, such as a leading '#', are skipped; each two
            // consecutive hex digits form the next component.
            byte[] bytes = c.toLowerCase().getBytes();
            /* hex digits; pairs of them give r, g, b */
            String hex = "0123456789ABCDEFabcdef";
            int m = 0, r = 0, g = 0, b = 0;
            byte t = -1;
            for (int i = 0; i < bytes.length; i++) {
                if (hex.indexOf(bytes[i]) > -1) {
                    if (t == -1)
                        t = bytes[i];
                    else {
                        byte[] l = new byte[2];
                        l[0] = t;
                        l[1] = bytes[i];
                        t = -1;
                        // Once m reaches 3 no case matches, so digits past the sixth are ignored;
                        // "#ff8000" gives r=255, g=128, b=0.
                        switch (m) {
                        case 0:
                            r = Integer.parseInt(new String(l), 16);
                            m++;
                            break;
                        case 1:
                            g = Integer.parseInt(new String(l), 16);
                            m++;
                            break;
                        case 2:
                            b = Integer.parseInt(new String(l), 16);
                            m++;
                            break;
                        }
                    }
                }
            }
            // Components with no digit pair stay 0, so "#ff" yields pure red and a string with no
            // hex digits yields black.
            return new Color(r, g, b);
        }
    }

    /* Устанавливает окно по центру. Если окно показывается
     * поверх чужого окна - старается целиком уместить на экране.
     * Для runtime-диалогов лучше позиционировать после вызова pack().
     * Без видимого отца окно располагается по центру экрана. */
    public static void centerWindow(Window w) {
        // Centers over the parent when it is showing, otherwise over the screen, then clamps into
        // the screen; e.g. a 200x100 window over an 800x600 parent at (100, 50) lands at (400,
        // 300).
        Container parent = w.getParent();
        Dimension parentSize = null;
        if (parent != null) {
            parentSize = parent.getSize();
        }
        Dimension size = w.getSize();
        Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
        int x, y;
        if (parent != null && parent.isShowing()) {
            Point xy = parent.getLocationOnScreen();
            x = xy.x + (parentSize.width - size.width) / 2;
            y = xy.y + (parentSize.height - size.height) / 2;
        }
        else {
            x = (desktopSize.width - size.width) / 2;
            y = (desktopSize.height - size.height) / 2;
        }
        //если размеры экрана меньше размеров окна - по левому верхнему углу
        if (x > desktopSize.width - size.width)
            x = desktopSize.width - size.width;
        if (y > desktopSize.height - size.height)
            y = desktopSize.height - size.height;
        // Clamping to zero comes after the right and bottom limits, so a window wider or taller
        // than the screen is pinned to the top-left corner.
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        w.setLocation(x, y);
    }

    private static class GrayFilter extends RGBImageFilter {
        public GrayFilter() {
            super();
            canFilterIndexColorModel = true;
        }

        public int filterRGB(int x, int y, int rgb) {
            // Pixels exactly equal to opaque 0xffcccccc pass through unchanged; all others become
            // the plain average of red, green and blue, e.g. (90, 120, 150) becomes (120, 120,
            // 120).
            if (rgb == 0xffcccccc)
                return rgb;
            int a = rgb & 0xff000000;
            int ave = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + ((rgb >> 0) & 0xff)) / 3;
            int r = (ave << 16) & 0x00ff0000;
            int g = (ave << 8) & 0x0000ff00;
            int b = ave & 0x000000ff;
            return a | r | g | b;
        }
    }

    private static class AlphaFilter extends RGBImageFilter {
        private int alphaPercent;
        private int backgroundColor;
        private int backgroundR;
        private int backgroundG;
        private int backgroundB;

        public AlphaFilter(int color, int percent) {
            super();
            this.alphaPercent = percent;
            this.backgroundColor = color;
            backgroundR = ((color >> 16) & 0xff) * (100 - percent) / 100;
            backgroundG = ((color >> 8) & 0xff) * (100 - percent) / 100;
            backgroundB = (color & 0xff) * (100 - percent) / 100;
            canFilterIndexColorModel = true;
        }

        public int filterRGB(int x, int y, int rgb) {
            if (rgb == backgroundColor)
                return rgb;
            // Each channel becomes pixel * percent / 100 plus the precomputed background share;
            // with percent 60, red 200 over a background red 100 gives 120 + 40 = 160. For percent
            // within 0..100 each sum stays at most 255, so the shifts do not spill into
            // neighbouring channels.
            int r = ((rgb >> 16) & 0xff) * alphaPercent / 100;
            int g = ((rgb >> 8) & 0xff) * alphaPercent / 100;
            int b = (rgb & 0xff) * alphaPercent / 100;
            return (rgb & 0xff000000) | ((r + backgroundR) << 16) |
                    ((g + backgroundG) << 8) | ((b + backgroundB) << 0);
        }
    }

    private static class GrayNTSCFilter extends RGBImageFilter {
        private boolean color;
        private int percent;

        public GrayNTSCFilter(boolean color, int percent) {
            super();
            this.color = color;
            this.percent = percent;
            canFilterIndexColorModel = true;
        }

        public int filterRGB(int x, int y, int rgb) {
            if (rgb == 0xffcccccc)
                return rgb;
            // Luma uses the 0.3/0.59/0.11 weights and is then divided by 3, so y2 starts in 0..85
            // before scaling.
            double y1 = 0.3 * ((rgb >> 16) & 0xff) +
                    0.59 * ((rgb >> 8) & 0xff) + 0.11 * ((rgb >> 0) & 0xff);
            int y2 = (int)(y1 / 3);
            // With color set, percent moves the gray toward white, otherwise toward black; for a
            // white pixel (y2 = 85) and percent 50 this gives 170 or 42.
            if (color) {
                y2 = 255 - ((255 - y2) * (100 - percent) / 100);
            }
            else {
                y2 = y2 * (100 - percent) / 100;
            }
            // Clamping covers percent values outside 0..100, which can push y2 past either end.
            if (y2 < 0)
                y2 = 0;
            if (y2 > 255)
                y2 = 255;
            int r = (y2 << 16) & 0x00ff0000;
            int g = (y2 << 8) & 0x0000ff00;
            int b = (y2 << 0) & 0x000000ff;
            return (rgb & 0xff000000) | r | g | b;
        }
    }
}
