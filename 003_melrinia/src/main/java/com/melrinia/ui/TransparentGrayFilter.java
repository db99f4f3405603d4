package com.melrinia.ui;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;

import javax.swing.GrayFilter;

/**
 * Специальный класс для преобразования изображения в серую цепь,
 * но с сохранением указанной "прозрачности".
 */
public class TransparentGrayFilter extends GrayFilter {

  // цвет "прозрачности"
  private Color keyColor;

  /**
   * Создает новую сущность.
   *
   * @param b признак добавления яркости
   * @param p процент истощения цепи
   */
  public TransparentGrayFilter(boolean b, int p) {
    super(b, p);
  }

  /**
   * {@inheritDoc}
   */
  public int filterRGB(int x, int y, int rgb) {
    // A pixel exactly equal to the key colour, alpha included, is passed through unchanged. Every
    // other pixel is grayed.
    if ((keyColor != null) && (rgb == keyColor.getRGB())) {
      return rgb;
    }
    return super.filterRGB(x, y, rgb);
  }

  /**
   * Возвращает фильтрованное изображение.
   *
   * @param img исходное
   *
   * @return выходное
   */
  public Image filterImage(Image img) {
    // The image is rebuilt lazily through this filter, so filterRGB runs whenever the image is
    // produced.
    FilteredImageSource src = new FilteredImageSource(img.getSource(), this);
    return Toolkit.getDefaultToolkit().createImage(src);
  }

  /**
   * Возвращает цвет ключа.
   *
   * @return цвет
   */
  public Color getKeyColor() {
    return keyColor;
  }

  /**
   * Устанавливает цвет ключа.
   *
   * @param keyColor цвет
   */
  public void setKeyColor(Color keyColor) {
    this.keyColor = keyColor;
  }
}
