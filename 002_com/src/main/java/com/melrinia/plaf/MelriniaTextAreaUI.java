/*
 * A text area delegate that fills its own background: the component background while enabled and
 * editable, the theme's disabled color otherwise. It also keeps a focus listener registered while
 * it is installed.
 */
package com.melrinia.plaf;

import java.awt.Graphics;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.JTextComponent;

public class MelriniaTextAreaUI extends BasicTextAreaUI
{
  /**
   * The single instance is added in installListeners and removed in uninstallListeners, so removal
   * finds the same object.
   */
  private FocusListener listener = new FocusRepainter();

  public static ComponentUI createUI(JComponent x) {
    return new MelriniaTextAreaUI();
  }

  protected void installListeners()
  {
    super.installListeners();
    getComponent().addFocusListener(this.listener);
  }

  protected void uninstallListeners()
  {
    super.uninstallListeners();
    getComponent().removeFocusListener(this.listener);
  }

  protected void paintBackground(Graphics g) {
    JTextComponent c = getComponent();
    if ((c.isEnabled()) && (c.isEditable()))
      g.setColor(c.getBackground());
    else {
      g.setColor(MelriniaTheme.getTheme().getControlDisabled());
    }
    // Fills the whole component area, insets included.
    g.fillRect(0, 0, c.getWidth(), c.getHeight());
  }
}
