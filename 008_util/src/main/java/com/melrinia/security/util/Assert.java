package com.melrinia.security.util;

/**
 * Вспомогательные методы для отладки и инструментального тестирования
 */
public final class Assert {

	/**
	 * Holds only static helpers, so the private constructor keeps the class from being
	 * instantiated.
	 */
	private Assert() {
	}

	/**
	 * Если флаг, false бросить исключение.
	 * 
	 * @param bool
	 *            проверяемое значение
	 * 
	 * @throws AssertionException
	 *             если проверка не выполняется
	 */
	public static void debugAssert(boolean bool) {
			// The check runs on every call regardless of the DEBUG constant, so failures always
			// throw at runtime.
			if (!bool) throw new AssertionException("assertion failure!");
	}

	/**
	 * Если флаг, false бросить исключение.
	 * 
	 * @param bool
	 *            проверяемое значение
	 * @param comment
	 *            пояснительное текст, которое отображается в случае, если
	 *            проверка не выполняется.
	 * @throws AssertionException
	 *             если проверка не выполняется
	 */
	public static void debugAssert(boolean bool, String comment) {
			if (!bool) throw new AssertionException(comment);
	}

	/**
	 * Информация о том, что не возникла ветка программы.
	 * 
	 * @param comment
	 *            Текст пояснения
	 */
	public static void notReached(String comment) {
			// The fixed prefix is prepended to the comment, so a null comment yields "should not
			// be reached: null".
			throw new AssertionException("should not be reached: " + comment);
	}

	/**
	 * Информация о том, что не возникла ветка программы.
	 */
	public static void notReached() {
		// Throws with no message, so getMessage() on the exception returns null.
		throw new AssertionException();
	}

	/**
	 * Сообщает, что элемент ещё не реализован.
	 * 
	 * @param element
	 *            название нереализованного элемента
	 */
	public static void notYetImplemented(String element) {
			throw new AssertionException("not yet implemented: " + element);
	}

	// -*- Constants -*-
	private static final boolean DEBUG = true;
}
