/*
 * Caret listener bound to one MelriniaDateField; every caret change re-runs that field's
 * updateBorder, so the validity border follows the text.
 */
package com.melrinia.swing;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class MelriniaDateField$FieldCaretListener implements CaretListener
{

  protected MelriniaDateField$FieldCaretListener(MelriniaDateField field)
  {
    dateField = field;
  }

  public void caretUpdate(CaretEvent e)
  {
    dateField.updateBorder();
  }

  private MelriniaDateField dateField;
}
