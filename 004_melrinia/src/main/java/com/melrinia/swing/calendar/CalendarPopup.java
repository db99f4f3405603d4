/*
 * Builds a month grid in a popup below a text field and keeps it current. show creates the panel,
 * and the constructor lays out the widgets, renders the starting month and registers a global
 * mouse listener that closes the popup on outside presses. The calendar field and currentDate are
 * state that every listener reads and rewrites. Each navigation step pins currentDate to noon and
 * calls refresh. refresh rebuilds the day list, marks the month's own cells and stores each cell's
 * day number as its name for the click handler.
 */
package com.melrinia.swing.calendar;

import com.melrinia.codec.Messages;
import com.melrinia.plaf.MelriniaTheme;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public final class CalendarPopup extends JPanel {

	private static Border selectedBorder = new LineBorder(Color.GRAY, 1);
	private static Border plainBorder = new EmptyBorder(1, 1, 1, 1);

	private Date initialDate;
	Date currentDate;
	private Date today;

	private boolean firstRender = true;

	Calendar calendar = Calendar.getInstance();
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy"); // y - год; М - месяц; d - день
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	private JPanel daysPanel;
	private JLabel monthLabel;
	JLabel yearLabel;

	JTextField targetField;
	CalendarButton owner;
	Popup popup;
	AWTEventListener eventListener;

	static Messages resources;

	/**
	 * Places the popup at the text field's left edge plus one pixel, just below the button.
	 * targetField and owner are set only after construction, so code run inside the constructor
	 * must not use them.
	 */
	public static void show(Date date, CalendarButton button) {
		CalendarPopup popupCalendar = new CalendarPopup(date);
		popupCalendar.popup = PopupFactory.getSharedInstance().getPopup(button, popupCalendar,
				button.getTextField().getLocationOnScreen().x + 1,
				button.getLocationOnScreen().y + button.getHeight());

		popupCalendar.targetField = button.getTextField();
		popupCalendar.owner = button;

		popupCalendar.popup.show();
	}

	private CalendarPopup(Date date) {
		// Must run first, because refresh below writes to monthLabel, yearLabel and daysPanel,
		// which are created here.
		buildComponents();

		// Registered before refresh, because refresh looks up month and weekday names through this
		// bundle.
		resources = Messages.getInstance();
		resources.registerBundle(CalendarPopup.class, "rc/PopupCalendar");

		today = new Date();
		if (date == null) {
			date = today;
		}
		calendar.setTime(date);
		// Time is pinned to 12:00:00.000. The navigation listeners repeat this step, so
		// currentDate always carries the same time of day.
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		initialDate = calendar.getTime();

		refresh(initialDate);

		// Stays registered until a day is picked or a press lands outside the popup; both paths
		// remove it.
		eventListener = new PopupCloseListener(this);
		Toolkit.getDefaultToolkit().addAWTEventListener(eventListener, AWTEvent.MOUSE_EVENT_MASK);
	}

	private void buildComponents() {
		setLayout(new GridBagLayout());

		JLabel add;
		JPanel calendarContainer = new JPanel();
		calendarContainer.setLayout(new BoxLayout(calendarContainer, BoxLayout.Y_AXIS));
		calendarContainer.setBackground(MelriniaTheme.getInstance().getControlHighlight());
		calendarContainer.setPreferredSize(new Dimension(200, 170));

		NavigationListener navigationListener = new NavigationListener(this);

		JPanel navigationPanel = new HeaderPanel(this);
		navigationPanel.setBackground(MelriniaTheme.getInstance().getMenuSelectedBackground());
		navigationPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbConst = new GridBagConstraints();
		gbConst.anchor = GridBagConstraints.WEST;
		gbConst.insets = new Insets(2, 2, 2, 2);
		// NavigationListener compares against the text of these four arrow labels, spaces
		// included, so changing the text disables that arrow.
		add = new JLabel("<<");
		add.setPreferredSize(new Dimension(20, 20));
		add.addMouseListener(navigationListener);
		add.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add.setHorizontalTextPosition(SwingConstants.CENTER);
		add.setFont(new Font("Dialog", Font.PLAIN, 13));
		navigationPanel.add(add, gbConst);

		add = new JLabel(" < ");
		add.setPreferredSize(new Dimension(20, 20));
		add.addMouseListener(navigationListener);
		add.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add.setHorizontalTextPosition(SwingConstants.CENTER);
		add.setFont(new Font("Dialog", Font.PLAIN, 13));
		gbConst.weightx = 1;
		navigationPanel.add(add, gbConst);

		JPanel yearMonth = new JPanel();
		yearMonth.setOpaque(false);
		yearMonth.setLayout(new BoxLayout(yearMonth, BoxLayout.LINE_AXIS));
		yearMonth.add(Box.createHorizontalStrut(3));

		HeaderListener headerListener = new HeaderListener(this);

		monthLabel = new JLabel();
		monthLabel.addMouseListener(headerListener);
		monthLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		monthLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		monthLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		yearMonth.add(monthLabel);

		yearMonth.add(Box.createHorizontalStrut(3));

		yearLabel = new JLabel();
		yearLabel.addMouseListener(headerListener);
		yearLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		yearLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		yearLabel.setFont(new Font("Dialog", Font.PLAIN, 13));
		yearMonth.add(yearLabel);
		yearMonth.add(Box.createHorizontalStrut(3));

		gbConst.weightx = 1;
		navigationPanel.add(yearMonth, gbConst);

		add = new JLabel(" > ");
		add.setPreferredSize(new Dimension(20, 20));
		add.addMouseListener(navigationListener);
		add.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add.setHorizontalTextPosition(SwingConstants.CENTER);
		add.setFont(new Font("Dialog", Font.PLAIN, 13));

		gbConst.weightx = 0;
		gbConst.anchor = GridBagConstraints.EAST;
		navigationPanel.add(add, gbConst);

		add = new JLabel(">>");
		add.setPreferredSize(new Dimension(20, 20));
		add.addMouseListener(navigationListener);
		add.setCursor(new Cursor(Cursor.HAND_CURSOR));
		add.setHorizontalTextPosition(SwingConstants.CENTER);
		add.setFont(new Font("Dialog", Font.PLAIN, 13));
		navigationPanel.add(add, gbConst);

		calendarContainer.add(navigationPanel);

		add(Box.createVerticalStrut(3));

		daysPanel = new JPanel();
		// The first row holds weekday captions and the other six rows the 42 day cells, enough for
		// the longest possible day list.
		daysPanel.setLayout(new GridLayout(7, 7)); // 7 строк, 7 столбцов

		for (int i = 0; i < 7; i++) {
			JLabel day = new JLabel();
			day.setPreferredSize(new Dimension(20, 20));
			day.setText(Integer.toString(i + 1));
			day.setHorizontalAlignment(SwingConstants.CENTER);
			daysPanel.add(day);
		}

		for (int i = 0; i < 42; i++) {
			JLabel day = new DayLabel(this, "");
			day.setPreferredSize(new Dimension(20, 20));
			day.setBorder(plainBorder);
			day.setHorizontalAlignment(SwingConstants.CENTER);
			daysPanel.add(day);
		}

		calendarContainer.add(daysPanel);
		calendarContainer.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));

		setBackgroundRecursive(navigationPanel, MelriniaTheme.getInstance().getPrimaryControl());
		setBackgroundRecursive(daysPanel, MelriniaTheme.getInstance().getControlHighlight());

		gbConst = new GridBagConstraints();
		gbConst.weightx = 1;
		gbConst.weighty = 1;
		gbConst.fill = GridBagConstraints.BOTH;
		add(calendarContainer);
	}

	/**
	 * Colors the container and, by recursion, every nested component, so labels inside the
	 * header's inner panel are colored too.
	 */
	private void setBackgroundRecursive(Container container, Color color) {
		container.setBackground(color);
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Container) { // рекурсия
				setBackgroundRecursive((Container) components[i], color);
			} else
				components[i].setBackground(color);
		}
	}

	/**
	 * Redraws the grid for the month containing date and records that date in currentDate. It runs
	 * once from the constructor and after every navigation step, and it reuses the same labels
	 * each time.
	 */
	void refresh(Date date) {
		calendar.setTime(date);
		currentDate = calendar.getTime();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		monthLabel.setText(resources.getMessage("calendar.month" + (calendar.get(Calendar.MONTH) + 1)));
		yearLabel.setText(String.valueOf(calendar.get(Calendar.YEAR)));

		List days = buildDayStrings(calendar.getTime());

		int daysRange[] = findMonthRange(days); // индексы первого и последнего дня нужного месяца в списке дней

		Component components[] = daysPanel.getComponents();
		Calendar now = Calendar.getInstance();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JLabel) {
				JLabel label = (JLabel) components[i];

				if (i < 7) { // надписи дней недели
					label.setText(resources.getMessage("calendar.day" + (i + 1)));
					// Weeks start on Monday, so columns 5 and 6 are Saturday and Sunday and get
					// red captions.
					if (i > 4) {
						label.setForeground(Color.RED);
					}
				} else { // ячейки дней
					int dayIndex = i - 7;

					String dayString = "";
					// Lists of 28 or 35 days leave trailing cells blank. Those cells fall after
					// the month range and are drawn inactive.
					if (dayIndex < days.size()) {
						dayString = (String) days.get(dayIndex);
					}

					label.setBackground(Color.WHITE);
					label.setText(dayString);

					// Only cells inside the range get the hand cursor. DayListener checks for that
					// cursor, so cells of neighbouring months ignore clicks and hover.
					if (dayIndex >= daysRange[0] && dayIndex <= daysRange[1]) {
						label.setForeground((dayIndex % 7) > 4 ? Color.RED : Color.BLACK);
						label.setCursor(new Cursor(Cursor.HAND_CURSOR));
					} else {
						label.setForeground((dayIndex % 7) > 4 ? new Color(255, 154, 156) : Color.GRAY);
						label.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					}

					// Turns a cell position into its day of month. For a 30-day month starting on
					// a Wednesday the range is 2 to 31, so index 2 gives 1 and index 31 gives 30.
					// Cells outside the range get values below 1 or above the month's length, so
					// they never match day or today.
					int labelValue = dayIndex - daysRange[0] + 1;

					// DayListener parses this name back into the day it sets on the calendar.
					label.setName(Integer.toString(labelValue));

					label.setBorder((labelValue == day) ? selectedBorder : plainBorder);
					if ((now.get(Calendar.DATE) == labelValue) && (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
							&& (now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))) {
						label.setBackground(Color.ORANGE);
					}

					// The labels persist across calls, so listeners are attached only on the first
					// render. Without this check, each navigation would add one more handler to
					// every cell.
					if (firstRender) {
						label.addMouseListener(new DayListener(this));
					}
				}
			}
		}

		firstRender = false;
	}

	/*
	 * Метод возвращает список дней (двузначными строками) для месяца указанной
	 * даты. Список начинается с понедельника недели, в которую попадает первое
	 * число месяца, и состоит из целых недель по 7 дней, пока не будет
	 * охвачен последний день месяца. Поэтому в начале и в конце списка могут
	 * оказаться дни соседних месяцев.
	 */
	private static List buildDayStrings(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, 1); // сейчас у нас первое число месяца СЛЕДУЮЩЕГО за указанным

		// The bound is the first day of the following month, at the same time of day as date.
		long maxDate = cal.getTimeInMillis();

		cal.add(Calendar.MONTH, -1); // возврат к искомому месяцу
		// Maps Calendar's Sunday-first numbering to Monday 1 through Sunday 7.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;

		if (dayOfWeek == 0) {
			dayOfWeek = 7; // воскресение
		}

		// Steps back to the Monday of the first week: a month starting on Monday moves back zero
		// days, and one starting on Sunday moves back six.
		cal.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek);
		List days = new ArrayList();
		// Adds days until the next month's first day is reached and the list holds whole weeks.
		// For a 30-day month starting on a Wednesday, 2 leading days plus 30 make 32, so 3 days of
		// the next month are added to reach 35. A 28-day month starting on a Monday stops at
		// exactly 28.
		do {
			// Zero padding gives "01" for a first day, which is what findMonthRange searches for.
			String add = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			if (add.length() == 1) {
				add = "0" + add;
			}
			days.add(add);

			cal.add(Calendar.DAY_OF_MONTH, 1);
		} while ((days.size() % 7 != 0) || (cal.getTimeInMillis() < maxDate));

		return days;
	}

	/*
	 * После выполнения метода buildDayStrings в списке находятся дни
	 * указанного месяца, а также дни соседних месяцев. Для того, чтобы их
	 * правильно отобразить, нужно вычислить, какие ячейки относятся к
	 * выбранному месяцу и должны быть активными, а какие - нет. Ячейки с
	 * датами других месяцев отображаются лишь для справки.
	 */
	private static int[] findMonthRange(List days) {
		// Leading and trailing days from other months number at most six each. So the list holds
		// one or two "01" entries: this month's first day and possibly the next month's.
		int range[] = new int[2];
		int counter = 0;

		for (int i = 0; i < days.size(); i++) {
			if ("01".equals(days.get(i))) {
				range[counter++] = i;
			}
		}

		// With one "01", the month runs to the end of the list; with two, it ends just before the
		// second. The 28-day Monday month gives 0 to 27, and the 30-day Wednesday month gives 2 to
		// 31.
		if (counter == 1) {
			range[counter] = days.size() - 1;
		} else {
			--counter;
			--range[counter];
		}

		return range;
	}

	protected final void paintBorder(Graphics g) {
		g.setColor(new Color(156, 154, 156));
		g.drawRect(0, 0, getWidth(), getHeight());
		g.setColor(new Color(99, 101, 99));
		g.drawRect(1, 1, getWidth(), getHeight());
	}
}
