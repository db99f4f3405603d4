/*
 * Metal-based text field UI that adds a FocusRepainter so the field repaints when focus changes, a
 * background fill taken from UIManager keys by enabled and editable state, and a DateFieldView for
 * MelriniaTextField instances whose format is a StringDateFormat. createUI returns a new instance
 * per component, so each UI owns its listener.
 */
package com.melrinia.plaf;

import com.melrinia.swing.MelriniaTextField;
import com.melrinia.swing.text.DateFieldView;
import com.melrinia.text.StringDateFormat;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTextFieldUI;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * LAF specific implementation of <code>javax.swing.plaf.TextFieldUI</code>.
 */
public class MelriniaTextFieldUI extends MetalTextFieldUI
{
  /**
   * Removal needs the same listener object that was added, which this field keeps for the UI's
   * lifetime.
   */
  private FocusRepainter listener = new FocusRepainter();

  public static ComponentUI createUI( JComponent c )
  {
    return new MelriniaTextFieldUI();
  }

  protected void installListeners()
  {
    super.installListeners();
    getComponent().addFocusListener( listener );
  }

  protected void uninstallListeners()
  {
    super.uninstallListeners();
    getComponent().removeFocusListener( listener );
  }

  protected void paintBackground( Graphics g )
  {
    JTextComponent c = getComponent();
    String background;

    // A field that is disabled or read-only takes the inactive key.
    if( c.isEnabled() && c.isEditable() )
    {
      background = "TextField.background";
    }
    else
    {
      background = "TextField.inactiveBackground";
    }

    Color color = UIManager.getColor( background );
    // UIManager returns null for an undefined key, and the component's own background is used
    // then.
    if( color == null )
      g.setColor( c.getBackground() );
    else
      g.setColor( color );

    // The fill covers the whole component, insets included.
    g.fillRect( 0, 0, c.getWidth(), c.getHeight() );
  }

  /**
   * Only a MelriniaTextField whose format is a StringDateFormat gets a DateFieldView; every other
   * field gets the default Metal view.
   */
  public View create( Element elem )
  {
    JTextComponent c = getComponent();
    if( !(c instanceof MelriniaTextField ) )
    {
      return super.create( elem );
    }

    if( ((MelriniaTextField) c).getFormat() instanceof StringDateFormat )
    {
      return new DateFieldView( elem );
    }
    else
    {
      return super.create( elem );
    }
  }
}
