/*
 * Shows a clock that can be shifted to match a time sent as text. setTime stores the gap between
 * that time and the local clock plus the zone text after "GMT", and update writes the local time
 * moved by that gap, followed by the zone, into the label.
 */
package com.melrinia.harver.comps;

import com.melrinia.awtx.Indicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

public class TimeIndicator extends Indicator{
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
    private final JLabel label;
    // difference between the given time and the local clock, in milliseconds
    private long offset = 0;
    private String timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);

    public TimeIndicator(JLabel label, int i) {
        super(i);
        this.label = label;
    }

    /**
     * For "05.03.24 14:30GMT+03:00" the split gives date "05.03.24 14:30" and zone "GMT+03:00";
     * the date part is parsed in the default local zone.
     */
    public void setTime(String dateWithTimeZone) {
        try {
            int index = dateWithTimeZone.indexOf("GMT");
            String tz = dateWithTimeZone.substring(index);
            String date = dateWithTimeZone.substring(0, index);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
            Date dateFormated = dateFormat.parse(date);
            Calendar now = Calendar.getInstance();
            // If the parsed time is 14:30 and the local clock reads 14:25, offset becomes 300000
            // ms, so later updates show 14:30 onward.
            offset = dateFormated.getTime() - now.getTimeInMillis();
            timeZone = tz;
        } catch (ParseException e) {
            // A date that fails to parse returns the display to the unshifted local clock and
            // local zone name.
            offset = 0;
            timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
            e.printStackTrace();
        }
    }

    protected void update() {
        Calendar calendar = Calendar.getInstance();
        // Adds the stored offset to the current time, so the shown time keeps ticking from the
        // given moment.
        calendar.setTimeInMillis(calendar.getTimeInMillis()+offset);
        Date now = calendar.getTime();
        label.setText(sdf.format(now) + " " + timeZone);
    }

}
