/*
 * Repaints on every focus gain and loss so focus-dependent borders redraw: a JTextArea inside a
 * JViewport repaints the viewport's parent, any other text component repaints itself, and other
 * components are ignored.
 */
package com.melrinia.plaf;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.text.JTextComponent;

/**
 * FocusListener устанавливаемый на компоненты требующие перерисовка рамки
 * JScrollPane в зависимости от состояния фокуса
 */
class FocusRepainter implements FocusListener
{

  public void focusGained( FocusEvent e )
  {
    repaintScrollPaneBorder( e.getComponent() );
  }

  public void focusLost( FocusEvent e )
  {
    repaintScrollPaneBorder( e.getComponent() );
  }

  private void repaintScrollPaneBorder( Component component )
  {
    // JTextArea is tested first because it is also a JTextComponent; one outside a viewport gets
    // no repaint.
    if( component instanceof JTextArea )
    {
      if( component.getParent() instanceof JViewport )
      {
        component.getParent().getParent().repaint();
      }
    } else if( component instanceof JTextComponent )
    {
      component.repaint();
    }
  }
}
