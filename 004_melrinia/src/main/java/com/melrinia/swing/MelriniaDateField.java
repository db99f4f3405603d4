/*
 * Text field for dd.mm.yyyy dates with a calendar button on its east side. init wires the
 * listeners, shared icons and border. updateBorder, called from setText and from the caret
 * listener, puts in an inner border whenever isValidDate rejects the clean text and restores the
 * border captured in init otherwise. A subclass can override isValidDate, and updateBorder then
 * applies that subclass rule.
 */
package com.melrinia.swing;

import com.melrinia.format.DateMaskFormat;
import com.melrinia.plaf.MelriniaBorders;
import com.melrinia.plaf.MelriniaTheme;
import com.melrinia.plaf.DrawUtils;
import com.melrinia.plaf.GrayFilter;
import com.melrinia.plaf.init.ThemeSettings;
import com.melrinia.swing.calendar.CalendarButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

public class MelriniaDateField extends MelriniaTextField
{

  /**
   * Created in the field initializer, before any constructor body runs, so a subclass can replace
   * it and then call init to add the new button.
   */
  protected CalendarButton calendarButton = new CalendarButton(this);
  private Border defaultBorder;

  /**
   * Static and filled by the first init call, so every date field shares one icon and one grayed
   * copy of it.
   */
  private static ImageIcon calendarIcon = null;
  private static ImageIcon disabledCalendarIcon = null;

  public MelriniaDateField()
  {
    super();
    calendarButton.setBorder(BorderFactory.createEmptyBorder());
    this.setLayout(new BorderLayout());
    setFormat(new DateMaskFormat('.'));
    init();
  }

  /**
   * Final and protected because MelriniaDateTimeField calls it from its own constructor after
   * replacing the button.
   */
  protected final void init() {
    addCaretListener(new MelriniaDateField$FieldCaretListener(this));
    setColumns(10);
    // Captured here and put back by updateBorder whenever the text is valid again.
    defaultBorder = getBorder();
    this.add(calendarButton, BorderLayout.EAST);
    this.addFocusListener(new DateFieldFocusListener(this));

    if (calendarIcon == null) {
      calendarIcon = DrawUtils.loadIcon("rc/calendar_inline.png");
      disabledCalendarIcon = new ImageIcon(new GrayFilter(true, 70).filter(calendarIcon.getImage()));
    }

    calendarButton.setIcon(calendarIcon);
    calendarButton.setDisabledIcon(disabledCalendarIcon);
    addPropertyChangeListener(new DateFieldPropertyListener(this));
    updateEnabledState();
  }

  boolean isValidDate(String txt) {
    // Empty text counts as valid, so a blank field keeps the default border.
    if (0 == txt.length()) {
      return true;
    }
    StringTokenizer st = new StringTokenizer(txt, ".");
    if (3 != st.countTokens()) {
      return false;
    }
    int day, month, year;
    try {
      day = Integer.parseInt(st.nextToken());
      month = Integer.parseInt(st.nextToken());
      year = Integer.parseInt(st.nextToken());
    }
    catch (NumberFormatException ex) {
      return false;
    }
    if (1901 > year) {
      return false;
    }
    if ((month <= 0) || (12 < month)) {
      return false;
    }
    if (day <= 0) {
      return false;
    }
    Calendar cal = Calendar.getInstance();
    // Day 1 keeps the lenient Calendar from rolling into the next month before getActualMaximum is
    // read; for "29.02.2023" the maximum is 28, so that date fails, while "29.02.2024" passes.
    cal.set(year, month - 1, 1);
    if (cal.getActualMaximum(Calendar.DAY_OF_MONTH) < day) {
      return false;
    }
    return true;
  }

  public Dimension getPreferredSize() {
    if (ThemeSettings.enabled && !MelriniaTheme.getInstance().getFontName2().equals("Arial")) {
      return new Dimension(120, 26);
    }
    else
      return new Dimension(100, 26);
  }

  /**
   * The calendar button works only while the field is both enabled and editable.
   */
  protected final void updateEnabledState() {
    calendarButton.setEnabled(this.isEnabled() && this.isEditable());
  }

  public void setText(String str) {
    super.setText(str);
    updateBorder();
  }

  protected final void updateBorder() {
    if (!isValidDate(getCleanText()))
      setBorder((Border) MelriniaBorders.getInnerBorder());
    else
      setBorder(defaultBorder);
  }
}
