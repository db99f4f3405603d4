package com.melrinia.b.http;

import com.melrinia.plaf.DrawUtils;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.dialogs.TrayIconHolder;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

/**
 * Базовый класс сообщения с набором параметров пар ключ-значение.
 * 
 */
public class Message {
	private final Hashtable fields = new Hashtable();
	/**
	 * Used whenever no charset is given or an empty one is set.
	 */
	private String charset = "ISO8859_1";

	/**
	 * Задаёт кодировку для сообщения.
	 * 
	 * @param acharset
	 */
	public final void setCharset(String acharset) {
		if (acharset != null && acharset.length() != 0) {
			this.charset = acharset;
		} else {
			this.charset = "ISO8859_1";
		}
	}

	/**
	 * Возвращает используемую кодировку для сообщения.
	 * 
	 * @return используемая кодировка
	 */
	public final String getCharset() {
		return this.charset;
	}

	/**
	 * Запоминает значение именованного параметра.
	 * 
	 * @param aName
	 *            - имя параметра
	 * @param aValue
	 *            - значение параметра
	 */
	public final void put(String aName, String aValue) {
		// Names are stored upper-cased, so get is case-insensitive; a null value becomes "".
		this.fields.put(aName.toUpperCase(), aValue == null ? "" : aValue);
	}

	/**
	 * Возвращает значение именованного параметра.
	 * 
	 * @param aName
	 *            - имя параметра
	 * @return значение параметра
	 */
	public final String get(String aName) {
		return (String) this.fields.get(aName.toUpperCase());
	}

	/**
	 * Сохраняет сообщение в выходном потоке.
	 * 
	 * @param aos
	 *            - выходной поток
	 * @throws IOException
	 */
	public final void write(OutputStream aos) throws IOException {
		// выводим кодировку
		aos.write(this.charset.getBytes());
		// Wire format: a charset line, then the subclass body lines, then "key:value" lines, then
		// one empty line.
		aos.write('\n');
		// вызываем наследника - пишет данные
		this.writeBody(aos);
		// перебираем параметры и пишем их
		Enumeration keys = this.fields.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String val = this.get(key);
			String escapedKey = escape(key);
			String escapedValue = escape(val);
			aos.write(escapedKey.getBytes(this.charset));
			aos.write(':');
			aos.write(escapedValue.getBytes(this.charset));
			aos.write('\n');
		}
		aos.write('\n');
		aos.flush();
	}

	/**
	 * Each colon is preceded by byte 2 so the reader does not split on it: "a:b" becomes "a", byte
	 * 2, ":b".
	 */
	private static String escape(String s) {
		if (s.indexOf(':') == -1) {
			return s;
		}
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == ':') {
				buf.append((char) 2);
			}
			buf.append(s.charAt(i));
		}
		return buf.toString();
	}

	/**
	 * Метод записи тела сообщения (в случае наследования) в поток вывода
	 * сообщения
	 * 
	 * @param os
	 *            поток сообщения
	 * @throws IOException
	 */
	protected void writeBody(OutputStream os) throws IOException {
		// перегружаем для формирования тела сообщения
	}

	/**
	 * Считывает сообщение из входного потока.
	 * 
	 * @param ios
	 *            - входной поток сообщения
	 * @throws IOException
	 */
	public final void read(InputStream ios) throws IOException {
		// Reads back what write produced; the first line is the charset for decoding the rest.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// считываем кодировку
		this.setCharset(new String(this.readBytes(ios, buf)));
		// вызываем наследника - читает свои данные
		this.readBody(ios, buf);
		// продолжаем чтение имени параметра и значения
		while (true) {
			// читаем ключ
			int i = readUntil(ios, buf, ':');
			// если разделитель не найден, заканчиваем
			byte[] line = buf.toByteArray();
			// A line with no unescaped colon, such as the closing empty line, ends the parameters.
			if (i == -1) {
				break;
			}
			// иначе читаем значение
			String k = new String(line, 0, i, this.charset);
			String v = new String(line, i + 1, line.length - i - 1,
					this.charset);
			// и помещаем в набор параметров
			this.put(k, v);
		}
	}

	/**
	 * Метод считывания тела сообщения (в случае наследования) из потока ввода
	 * сообщения
	 * 
	 * @param is
	 *            - поток сообщения
	 * @throws IOException
	 */
	protected void readBody(InputStream is, ByteArrayOutputStream buf)
			throws IOException {
		// перегружаем для чтения тела сообщения
	}

	/**
	 * Вспомогательный алгоритм для считывания данных из потока ввода
	 * 
	 * @param ios
	 *            - поток ввода сообщения
	 * @param buf
	 *            - буфер для сохранения считанных данных
	 * @return считанную цепочку байт из входного потока
	 * @throws IOException
	 */
	protected final byte[] readBytes(InputStream ios, ByteArrayOutputStream buf)
			throws IOException {
		// Terminator 0 never marks a position here, so this just reads one line.
		readUntil(ios, buf, (char) 0);
		return buf.toByteArray();
	}

	/**
	 * Reads one line up to '\n' or end of stream, dropping every byte 2. Returns the offset of the
	 * last terminator not escaped by byte 2 and not first on the line, or -1 if there is none.
	 */
	private static int readUntil(InputStream ios, ByteArrayOutputStream buf,
			char terminator) throws IOException {
		int ch;
		int last = 0;
		int pos = -1;
		buf.reset();
		while (((ch = ios.read()) >= 0) && (ch != '\n')) {
			if (ch == terminator && last != 0 && last != 2) {
				pos = buf.size();
			}
			if (ch != 2) {
				buf.write(ch);
			}
			last = ch;
		}
		return pos;
	}

	/**
	 * Centres the window on screen, keeping its top-left corner on screen when the window is
	 * larger.
	 */
	public static void centerWindow(Window win) {
		Dimension size = win.getSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		int x = (screenSize.width - size.width) / 2;
		int y = (screenSize.height - size.height) / 2;

		if (x > screenSize.width - size.width) {
			x = screenSize.width - size.width;
		}
		if (y > screenSize.height - size.height) {
			y = screenSize.height - size.height;
		}
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		win.setLocation(x, y);
	}

	/**
	 * Puts the window left of the application dialog if there is room, else right of it; centres
	 * it if it would go off screen.
	 */
	public static void placeNearDialog(Window child) {
		JDialog parent = TickerApplication.getInstance().getDialog();
		Point target = parent.getLocation();

		// X - параметр
		if (target.getX() > child.getWidth()) { // проверяем хватит ли места
												// слева
			// хватает места с левой стороны
			target.translate(-1 * child.getWidth(), child.getY());
		} else {
			// левая сторона не подходит, пытаемся с правой стороны
			target.translate(parent.getWidth(), child.getY());
		}

		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		// проверяем, что окно не вылезет за экран
		if ((target.getX() + child.getWidth() > screen.width)
				|| (target.getY() + child.getHeight() > screen.height)) {
			centerWindow(child);
			return;
		}
		child.setLocation(target);
	}

	public static ImageIcon iconFor(String path) {
		return DrawUtils.loadIconResource(TrayIconHolder.class, "com/melrinia/ticker/" + path);
	}
}
