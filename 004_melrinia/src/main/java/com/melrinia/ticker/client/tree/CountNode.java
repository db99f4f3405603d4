package com.melrinia.ticker.client.tree;

/**
 * A leaf that shows the number of incoming items. It starts at -1 until a count is set.
 */
public final class CountNode extends Node {

	private int count = -1;
	private String label;

	public CountNode(String text) {
		label = text;
	}

	/**
	  * Задать количество входящих.
	  *
	  * @param count количество входящих
	  */
	public final void setCount(int count) {
		this.count = count;
	}

	/**
	  * Сформировать строку и вернуть представление (количество входящих)
	  *
	  * @return представление узла
	  */

	public final String toString() {

		// A zero count is plain text. Any other count, including -1, is rendered as HTML with the
		// number in bold.
		if (count == 0) {
			return label + "(" + count + ")";
		}

		StringBuffer buffer = new StringBuffer("<html>");
		buffer.append(label);
		buffer.append("<b>(");
		buffer.append(count);
		buffer.append(")</b>");
		buffer.append("</html>");

		return buffer.toString();
	}

	/**
	  * Нода с количеством входящих всегда не пустая, если существует
	  *
	  * @return признак пустой ноды
	  */
	public final boolean isEmpty() {
		return false;
	}
}
