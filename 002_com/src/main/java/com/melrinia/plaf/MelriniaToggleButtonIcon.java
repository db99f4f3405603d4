/*
 * Toggle-button icon that paints one of four images chosen by the button model's enabled and
 * selected flags. The constructor loads the on and off images with DrawUtils.loadImage and derives
 * the disabled images from them with GrayFilter; an image that fails to load stays null, and that
 * state and its disabled form paint nothing. The reported size comes from getControlSize, while
 * the images paint at their own size.
 */
package com.melrinia.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.plaf.UIResource;

/**
 * Универсальная иконка, используемая для отображения
 * состояния элементов JCheckBox и JRadioButton.
 * Иконка выбирается из двух представленных: "включено" или "выключено"
 */
public class MelriniaToggleButtonIcon implements Icon, UIResource, Serializable
{
  private ImageIcon onIcon;
  private ImageIcon offIcon;
  private ImageIcon disabledOnIcon;
  private ImageIcon disabledOffIcon;

  /* Описание: Получить желаемый размер иконки */
  protected int getControlSize()
  {
    // The single source of both width and height; subclasses can override it.
    return 13;
  }

  public MelriniaToggleButtonIcon( String on, String off )
  {
    // getClass() is the runtime class, but loadImage resolves through its class loader, so paths
    // are taken from the classpath root.
    onIcon = DrawUtils.loadImage( getClass(), on );
    if( onIcon != null )
    {
      GrayFilter grayFilter = new GrayFilter( true, 60 );
      disabledOnIcon = new ImageIcon( grayFilter.filter( onIcon.getImage() ) );
    }
    offIcon = DrawUtils.loadImage( getClass(), off );
    if( offIcon != null )
    {
      GrayFilter grayFilter = new GrayFilter( true, 67 );
      disabledOffIcon = new ImageIcon(
          grayFilter.filter( offIcon.getImage() ) );
    }
  }

  /**
   * Вернуть ширину иконки
   *
   * @return ширина иконки
   */
  public int getIconWidth()
  {
    return getControlSize();
  }

  /**
   * Вернуть высоту иконки
   *
   * @return высота иконки
   */
  public int getIconHeight()
  {
    return getControlSize();
  }

  /**
   * Нарисовать иконку
   */
  public void paintIcon( Component c, Graphics g, int x, int y )
  {
    // The cast requires c to be a JToggleButton; any other component raises ClassCastException.
    ButtonModel model = ( ( JToggleButton ) c ).getModel();
    if( model.isEnabled() )
    {
      if( model.isSelected() )
      {
        if( onIcon != null )
        {
          onIcon.paintIcon( c, g, x, y );
        }
      }
      else
      {
        if( offIcon != null )
        {
          offIcon.paintIcon( c, g, x, y );
        }
      }
    }
    else
    {
      if( model.isSelected() )
      {
        if( disabledOnIcon != null )
        {
          disabledOnIcon.paintIcon( c, g, x, y );
        }
      }
      else
      {
        if( disabledOffIcon != null )
        {
          disabledOffIcon.paintIcon( c, g, x, y );
        }
      }
    }
  }
}
