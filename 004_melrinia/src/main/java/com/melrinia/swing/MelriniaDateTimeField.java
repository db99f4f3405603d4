/*
 * Date field that also takes a time: it checks "dd.mm.yyyy hh:mm" text using the date rule of
 * MelriniaDateField plus its own hour and minute ranges, and it asks for a wider size.
 */
package com.melrinia.swing;

import com.melrinia.format.TimeMaskFormat;
import com.melrinia.plaf.MelriniaTheme;
import com.melrinia.plaf.init.ThemeSettings;
import com.melrinia.swing.calendar.CalendarButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;

public class MelriniaDateTimeField extends MelriniaDateField
{

  public MelriniaDateTimeField()
  {
    // The implicit super() has already run the date setup; this body puts in a new button bound to
    // this field and a time mask, then runs init so they get wired up.
    calendarButton = new CalendarButton(this);
    calendarButton.setBorder(BorderFactory.createEmptyBorder());
    this.setLayout(new BorderLayout());
    setFormat(new TimeMaskFormat('.', ' ', ':'));
    super.init();
  }

  /**
   * Expects "date time" with one space, e.g. "01.02.2020 13:45"; the date part is checked by
   * MelriniaDateField.
   */
  final boolean isValidDate(String txt)
  {
    if(0 == txt.length())
      return true;

    // One space separates date from time, so "01.02.2020" alone is a single token and fails.
    StringTokenizer st = new StringTokenizer(txt, " ");
    if(2 != st.countTokens()) {
      return false;
    }

    String sDate = st.nextToken(), sTime = st.nextToken();

    if(!super.isValidDate(sDate))
      return false;

    StringTokenizer sttime = new StringTokenizer(sTime, ":");

    if(2 != sttime.countTokens()) {
      return false;
    }

    int h, m;
    try {
      h = Integer.parseInt(sttime.nextToken());
      m = Integer.parseInt(sttime.nextToken());
    } catch(NumberFormatException ex) {
      return false;
    }

    // Hours run 0..23 and minutes 0..59, so "01.02.2020 24:00" fails on the hour.
    if(h < 0 || h > 23)
      return false;

    if(m < 0 || m > 59)
      return false;

    return true;
  }

  public Dimension getPreferredSize()
  {
    if(ThemeSettings.enabled && !MelriniaTheme.getInstance().getFontName2().equals("Arial"))
      return new Dimension(155, 26);
    else
      return new Dimension(130, 26);
  }
}
