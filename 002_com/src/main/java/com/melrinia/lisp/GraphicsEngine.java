/*
 * Draws text, lines, shapes and images on one static Graphics shared by all instances, either
 * supplied directly or taken from a PrintJob. Each getInstance call with an argument replaces the
 * singleton and the shared Graphics. The no-argument getInstance only returns the last one and
 * fails if none exists. The static formatString methods wrap a string into lines that fit a pixel
 * width using the current font metrics; the textbox methods then draw those lines and return the
 * height used. newPage relies on the PrintJob form.
 */
package com.melrinia.lisp;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class GraphicsEngine
{
	private static String OS_NAME = System.getProperty("os.name");
	private static String JAVA_VENDOR = System.getProperty("java.vendor");
	private static GraphicsEngine engine = null;
	private static Graphics graphics = null;
	private static PrintJob pj = null;

	private GraphicsEngine(Graphics g)
	{
		graphics = g;
		graphics.setColor(Color.black);
	}

	public static GraphicsEngine getInstance(PrintJob pj) throws Exception
	{
		GraphicsEngine.pj = pj;
		// The print job's getGraphics gives the Graphics for its first page; newPage swaps it for
		// the next one.
		engine = new GraphicsEngine(GraphicsEngine.pj.getGraphics());
		return engine;
	}

	public static GraphicsEngine getInstance(Graphics graphics)
	{
		engine = new GraphicsEngine(graphics);
		return engine;
	}

	public static GraphicsEngine getInstance() throws Exception
	{
		if (engine == null)
			throw new IllegalStateException("Engine not initialized !!!");
		return engine;
	}

	public void newPage()
	{
		// The current page's Graphics is disposed before the next is fetched; pj must be set, so
		// this works only after getInstance(PrintJob).
		if (graphics != null)
			graphics.dispose();
		graphics = pj.getGraphics();
	}

	public void dispose()
	{
		if (graphics != null)
			graphics.dispose();

		if (pj != null)
			pj.end();

	}

	public void label(String text, Number x, Number y)
	{
		if (text != null)
			graphics.drawString(text, x.intValue(), y.intValue());
	}

	public void line(Number x1, Number y1, Number x2, Number y2)
	{
		graphics.drawLine(x1.intValue(), y1.intValue(), x2.intValue(), y2.intValue());
	}

	public void rect(Number x, Number y, Number width, Number height)
	{
		// Corners are top-left (0), top-right (1), bottom-left (2) and bottom-right (3); the four
		// lines draw the top, bottom, left and right edges.
		int px[] = new int[4];
		int py[] = new int[4];
		px[0] = x.intValue();
		px[1] = x.intValue() + width.intValue();
		py[0] = y.intValue();
		py[1] = py[0];
		px[2] = px[0];
		px[3] = px[1];
		py[2] = py[0] + height.intValue();
		py[3] = py[2];
		graphics.drawLine(px[0], py[0], px[1], py[1]);
		graphics.drawLine(px[2], py[2], px[3], py[3]);
		graphics.drawLine(px[2], py[2], px[0], py[0]);
		graphics.drawLine(px[3], py[3], px[1], py[1]);
	}

	public void _textarea(Number x, Number y, Number width, Number height)
	{
		graphics.setColor(Color.blue);
		graphics.fillRect(x.intValue(), y.intValue(), width.intValue(), height.intValue());
		graphics.setColor(Color.black);
	}

	public void fillRect(Number x, Number y, Number width, Number height, String color)
	{
		// The color resets to black afterwards so later drawing is unaffected.
		graphics.setColor(parseColor(color));
		graphics.fillRect(x.intValue(), y.intValue(), width.intValue(), height.intValue());
		graphics.setColor(Color.black);
	}

	public void drawImage(Number x, Number y, Image image)
	{
		// A new Canvas serves as the ImageObserver for each call.
		graphics.drawImage(image, x.intValue(), y.intValue(), new java.awt.Canvas());
	}

	public java.math.BigDecimal textbox(Number x, Number y, Number width, Number height,
			String text)
	{
		if (text == null)
			return new java.math.BigDecimal(BigInteger.valueOf(0));
		// Line spacing is the font's point size, and each baseline sits one spacing below the
		// previous one, so the first baseline is at y plus one size; 3 lines at size 12 return 36.
		int line_height = graphics.getFontMetrics().getFont().getSize();

		Vector lines = formatString(graphics, text, width.intValue());

		int py = y.intValue();

		for (int i = 0; i < lines.size(); i++)
		{
			py += line_height;
			String s = (String) lines.elementAt(i);
			graphics.drawString(s, x.intValue(), py);
		}
		return new java.math.BigDecimal(BigInteger.valueOf(py - y.intValue()));
	}

	public java.math.BigDecimal textbox(Number x, Number y, Number width, Number height,
			String text, Number align)
	{
		FontMetrics fm = graphics.getFontMetrics();
		int line_height = fm.getFont().getSize();

		Vector lines = formatString(graphics, text, width.intValue());

		int py = y.intValue();
		int alignment = align.intValue();
		int start_pos;
		for (int i = 0; i < lines.size(); i++)
		{
			py += line_height;
			String s = (String) lines.elementAt(i);
			start_pos = x.intValue();

			int string_width = fm.stringWidth(s);

			switch (alignment)
			{

			case 1: // CENTER
				// With width 100 and a 40-pixel line, centering starts at x+30 and right alignment
				// at x+60; any alignment other than 1 or 2 stays left.
				start_pos = x.intValue() + ((width.intValue() - string_width) / 2);
				break;
			case 2:// RIGHT
				start_pos = x.intValue() + (width.intValue() - string_width);
				break;
			}
			graphics.drawString(s, start_pos, py);
		}
		return new java.math.BigDecimal(BigInteger.valueOf(py - y.intValue()));
	}

	public java.math.BigDecimal _textbox(Number x, Number y, Number width, Number height,
			String text)
	{
		// Measures like textbox without drawing, returning the height the wrapped text would take.
		int line_height = graphics.getFontMetrics().getFont().getSize();

		Vector lines = formatString(graphics, text, width.intValue());

		int py = y.intValue();

		for (int i = 0; i < lines.size(); i++)
		{
			py += line_height;
			String s = (String) lines.elementAt(i);
		}
		return new java.math.BigDecimal(BigInteger.valueOf(py - y.intValue()));
	}

	public java.math.BigDecimal textbox(Number x, Number y, Number width, Number height,
			String text, String separators)
	{
		return textbox(x, y, width, height, text, false, separators);
	}

	public java.math.BigDecimal textbox(Number x, Number y, Number width, Number height,
			String text, boolean wordbreak, String separators)
	{
		int line_height = graphics.getFontMetrics().getFont().getSize();
		// Separators arrive as one string split on '&', so "a&b" yields the splitters "a" and "b".
		StringTokenizer st = new StringTokenizer(separators, "&");
		Vector items = new Vector();
		while (st.hasMoreTokens())
			items.addElement(st.nextToken());
		String[] split = new String[items.size()];
		items.copyInto(split);

		Vector lines = formatString(graphics, text, width.intValue(), split, wordbreak);

		int py = y.intValue();

		for (int i = 0; i < lines.size(); i++)
		{
			py += line_height;
			String s = (String) lines.elementAt(i);
			graphics.drawString(s, x.intValue(), py);
		}
		return new java.math.BigDecimal(BigInteger.valueOf(py - y.intValue()));
	}

	public void font(String font, Number format, Number size)
	{
		graphics.setFont(getFontByLogicName(font, format.intValue(), size.intValue()));
	}

	private Font getFontByLogicName(String name, int format, int size)
	{
		// On a Windows version not starting with "Windows 98" and with one particular java.vendor
		// value, the logical "Serif" name is replaced by "Times New Roman"; every other case uses
		// the name as given.
		if (OS_NAME != null && OS_NAME.startsWith("Windows")
				&& !OS_NAME.startsWith("Windows 98")
				&& "Sun Microsystems Inc.".equals(JAVA_VENDOR) && "Serif".equals(name))
			return new Font("Times New Roman", format, size);
		return new Font(name, format, size);
	}

	public static Vector formatString(String target, int width)
	{
		return formatString(graphics, target, width);
	}

	public static Vector formatString(Graphics g, String target, int width)
	{
		// join the text pieces separated by tabs and line breaks with single spaces
		StringBuffer sb = new StringBuffer();
		StringTokenizer st = new StringTokenizer(target, "\t\r\n");
		if (st.hasMoreTokens())
			sb.append(st.nextToken());
		while (st.hasMoreTokens())
			sb = sb.append(" ").append(st.nextToken());
		target = sb.toString();

		Vector lines = new Vector();
		if (target.length() == 0)
			return lines;
		String s = target;

		FontMetrics metrics = g.getFontMetrics();
		int string_width = metrics.stringWidth(target);

		// len is a first guess of characters per line from the average character width: a
		// 40-character string 200 pixels wide gives 5 pixels per character, so width 100 gives 20.
		int len = width / (Math.abs(string_width) / target.length());

		while (s.length() > 0)
		{
			int tl = len;
			if (s.length() < tl)
				tl = s.length();
			if (tl < 1)
				tl = 1;
			String line = s.substring(0, tl);
			// Shrink the guess one char at a time until the measured width fits; tl stays at
			// least 1.
			while ((metrics.stringWidth(line) > width) && (tl > 1))
			{
				tl--;
				line = s.substring(0, tl);
			}
			// If the cut falls inside a word, the line is shortened to its last space and that
			// space is skipped; with no space the word is split at the measured length.
			int tmp_tl = line.length();
			if (tmp_tl < s.length())
			{
				if (s.charAt(tmp_tl) != ' ')
					tmp_tl = line.lastIndexOf(" ");
				if (tmp_tl != -1)
				{
					line = line.substring(0, tmp_tl);
					tl = tmp_tl;
					if (s.charAt(tl) == ' ')
						tl++;
				}
				else
					tl = line.length();
			}
			lines.addElement(line);
			s = s.substring(tl);
		}
		return lines;
	}

	public static Vector formatString(String target, int width, String[] splitters,
			boolean wordbreak)
	{
		return formatString(graphics, target, width, splitters, wordbreak);
	}

	public static Vector formatString(String target, int width, Vector splitters,
			boolean wordbreak)
	{
		String[] splitters_arr = new String[splitters.size()];
		splitters.copyInto(splitters_arr);
		return formatString(graphics, target, width, splitters_arr, wordbreak);
	}

	public static Vector formatString(Graphics g, String target, int width, String[] splitters,
			boolean wordbreak)
	{
		Vector paragraphs = new Vector();

		if (wordbreak)
		{
			String text = new String(target);
			String repl;
			// Each splitter is rewritten into the next one in order, so all occurrences end up as
			// the last splitter, whose characters then act as the StringTokenizer delimiter set;
			// empty pieces are dropped.
			for (int i = 0; i < splitters.length - 1; i++)
			{
				repl = splitters[i + 1];
				int j = 0;
				int start_index = 0;
				while ((j = text.indexOf(splitters[i], start_index)) != -1)
				{
					text = new StringBuffer().append(text.substring(0, j)).append(repl).append(
							text.substring(j + splitters[i].length())).toString();
					// Resume at the replacement start, or after the replacement when it contains
					// the searched splitter.
					start_index = repl.indexOf(splitters[i]) != -1 ? j + repl.length() : j;
				}

			}
			StringTokenizer st = new StringTokenizer(text, splitters[splitters.length - 1]);
			while (st.hasMoreTokens())
			{
				paragraphs.addElement(st.nextToken());
			}
		}
		else
		{
			int index;
			int i = 0;
			boolean was_flag = false;
			// Without wordbreak, only the first splitter in list order that occurs in the text
			// splits it, at its first occurrence, into two paragraphs; the second keeps the
			// splitter at its start.
			while (i < splitters.length && !was_flag)
			{
				int j = 0;
				if ((index = target.indexOf(splitters[i], j)) != -1)
				{
					paragraphs.addElement(target.substring(j, index));
					paragraphs.addElement(target.substring(index));
					was_flag = true;
				}
				i++;
			}
			if (!was_flag)
				paragraphs.addElement(target);
		}
		Enumeration e = paragraphs.elements();

		Vector lines = new Vector();
		while (e.hasMoreElements())
		{
			// Each paragraph is wrapped independently and the resulting lines are concatenated.
			Enumeration tmp_enum = formatString(g, (String) e.nextElement(), width).elements();
			while (tmp_enum.hasMoreElements())
				lines.addElement((String) tmp_enum.nextElement());
		}
		return lines;
	}

	public java.math.BigDecimal polytextbox(int x, Vector bounds_v, // number pairs
			String text, int alignment)
	{
		// bounds holds pairs read as start x and available width. Each pair takes one line, the
		// first that formatString wraps to that width, and that line is removed from the front of
		// text.
		Integer[] bounds = new Integer[bounds_v.size()];
		bounds_v.copyInto(bounds);
		FontMetrics fm = graphics.getFontMetrics();
		// Unlike textbox, spacing here is the full font height, and the vertical start comes from
		// the x parameter.
		int line_height = fm.getHeight();
		int py = x;
		int bound = 0;
		int start_pos;
		do
		{
			py += line_height;
			Vector lines = formatString(graphics, text, bounds[bound + 1].intValue());
			if (lines.size() == 0)
				break;
			String s = (String) lines.elementAt(0);
			text = text.substring(s.length());
			start_pos = bounds[bound].intValue();
			int _x1 = bounds[bound].intValue();
			int _x2 = bounds[bound + 1].intValue();
			int string_width = fm.stringWidth(s);

			switch (alignment)
			{
			case 1: // CENTER
				start_pos = _x1 + ((_x2 - string_width) / 2);
				break;
			case 2:// RIGHT
				start_pos = _x1 + (_x2 - string_width);
				break;
			}

			graphics.drawString(s, start_pos, py);

			bound += 2;
		}
		while (bound < bounds.length);
		return new java.math.BigDecimal(BigInteger.valueOf(py - x));
	}

	public static String convertCBAmount(String amount)
	{
		// Trace: "12.50" gives "12-50", "12.00" gives "12=", and "12" with no dot gives "12-";
		// dots after the first are dropped from the fraction.
		int dot_index = amount.indexOf(".") != -1 ? amount.indexOf(".") : amount.length();
		StringBuffer result = new StringBuffer();
		for (int i = dot_index + 1; i < amount.length(); i++)
		{
			if (amount.charAt(i) != '.')
				result = result.append(amount.charAt(i));
		}
		if (result.toString().equals("00"))
			result = new StringBuffer().append(amount.substring(0, dot_index)).append("=");
		else
			result = new StringBuffer().append(amount.substring(0, dot_index)).append("-").append(
					result.toString());
		return result.toString();
	}

	private static Color parseColor(String cvalue)
	{
		if (cvalue == null)
			return null;
		// (new color with defined r,g,b values)

		if (cvalue.indexOf(',') > -1)
		{
			int r = -1;
			int g = -1;
			int b = -1;
			try
			{
				// The comma form needs three integers from 0 to 255, split on commas or spaces,
				// e.g. "255, 128, 0"; fewer values or a parse error leave a -1 and return null.
				StringTokenizer t = new StringTokenizer(cvalue, ", ");
				if (t.hasMoreTokens())
				{
					r = Integer.parseInt(t.nextToken());
					if (t.hasMoreTokens())
					{
						g = Integer.parseInt(t.nextToken());
						if (t.hasMoreTokens())
							b = Integer.parseInt(t.nextToken());
					}
				}
			}
			catch (NumberFormatException e)
			{
			}
			if (r > -1 && r < 256 && g > -1 && g < 256 && b > -1 && b < 256)
				return new Color(r, g, b);
			return null; // bad values;
		}

		// Otherwise hex digits are paired in order and other characters skipped: "#ff8000" gives
		// r=255, g=128, b=0; digits beyond six are ignored and missing components stay 0.
		byte[] carr = cvalue.toLowerCase().getBytes();
		char[] hex_allowed = "0123456789ABCDEFabcdef".toCharArray();

		int rgb_num = 0;
		int r = 0;
		int g = 0;
		int b = 0;
		byte tmpb = -1;

		for (int i = 0; i < carr.length; i++)
		{
			byte carr_c = carr[i];
			if (new String(hex_allowed).indexOf(carr_c) > -1)
				// char hex digit
				if (tmpb == -1)
				{
					tmpb = carr_c; // first appearence
				}
				else
				{
					byte[] tmp2 =
					{ tmpb, carr_c };
					tmpb = -1;
					switch (rgb_num)
					{
					case 0:
						r = Integer.parseInt(new String(tmp2), 16);
						rgb_num++;
						break;
					case 1:
						g = Integer.parseInt(new String(tmp2), 16);
						rgb_num++;
						break;
					case 2:
						b = Integer.parseInt(new String(tmp2), 16);
						rgb_num++;
						break;
					default:
						break;
					} // switch
				}
		} // for

		return new Color(r, g, b);
	}

	public static void drawCircle(Number x, Number y, Number r)
	{
		int px = x.intValue();
		int py = y.intValue();
		int pr = r.intValue();
		// The oval's bounding box is the square of side 2r centred on (x, y).
		graphics.drawOval(px - pr, py - pr, 2 * pr, 2 * pr);
	}

	public java.math.BigDecimal getStringWidth(String strValue)
	{
		double w = 0;
		if (strValue != null)
		{
			FontMetrics fm = graphics.getFontMetrics();
			w = fm.stringWidth(strValue);
		}
		// Returns 0 for a null string.
		return new java.math.BigDecimal(w);
	}

	public Graphics getGraphics()
	{
		return graphics;
	}
}
