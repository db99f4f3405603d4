package com.melrinia.swing;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;

import javax.swing.Icon;

public class AlphaSfxIcon implements Icon
  {
    private final Icon sourceIcon;
    private BufferedImage buffer;

    /**
     * The buffer is sized once from the source icon, so that icon's size must not change later.
     */
    public AlphaSfxIcon(Icon sourceIcon) {
        this.sourceIcon = sourceIcon;
        if(buffer == null){
            buffer = new BufferedImage(sourceIcon.getIconWidth(), sourceIcon.getIconHeight(),  BufferedImage.TYPE_INT_ARGB); // создаем буфер изображения
        }
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D)g.create(); // клонируем графические параметры
        Graphics2D bufferGraphics = buffer.createGraphics(); // создаем клон графических параметров для нашего буфера
        try {
            // The buffer is cleared before the icon is painted into it, and
            // each filter pass brightens the buffer in place.
            bufferGraphics.setComposite(AlphaComposite.Clear);
            bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            bufferGraphics.setComposite(AlphaComposite.SrcOver);
            sourceIcon.paintIcon(c,bufferGraphics, 0,0);
            short levels[] = new short[256];
            for(int i = 0; i < 256; i++) {
                // Scales every channel by 1.1 and caps it at 255; 200 becomes 220 and 240 becomes
                // 255.
                short v = (short) (i*1.1);
                levels[i] = (v>255)?255:((v<0) ? 0 : v);
            }
            ShortLookupTable tab = new ShortLookupTable(0, levels);
            // A single table applies to every band, alpha included.
            LookupOp op = new LookupOp(tab, null);
            op.filter(buffer, buffer);
            g2.drawImage(buffer, x, y, null);     // рисуем буфер изображения на графических параметрах
        } finally {
            g2.dispose();    // очищаем клон графических параметров
            bufferGraphics.dispose(); // очищаем клон графических параметров для нашего буфера
        }
    }

    public int getIconHeight() {
        return sourceIcon.getIconHeight();
    }

    public int getIconWidth() {
        return sourceIcon.getIconWidth();
    }
}
