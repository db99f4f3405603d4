package com.melrinia.security.pkix.errors;

import java.util.ArrayList;
import java.util.List;

/**
 * Базовый класс, задающий формат для всех исключений, генерируемых
 * кодировщиком/декодировщиком структур ASN.1.
 * 
 */
public class PkixBaseException extends Exception {

	/**
	 * Only the message-and-cause constructor sets this field, so printStackTrace and toString see
	 * a cause only in that case, even though Throwable holds one for the others.
	 */
	private Throwable cause = null;
	private final List contextStack = new ArrayList();

	/**
	 * Общий конструктор класса исключения.
	 */
	public PkixBaseException() {
		super();
	}

	/**
	 * Конструктор для создания исключения с сообщением по умолчанию.
	 * 
	 * @param opCode
	 *            Код операции.
	 */
	public PkixBaseException(int opCode, Throwable cause) {
		// opCode is ignored; the message always comes from defaultMessage.
		super(defaultMessage(), cause);
	}

	/**
	 * Конструктор для создания исключения с заданным сообщением и причиной.
	 * 
	 * @param message
	 *            Сообщение
	 * @param cause
	 *            Причина
	 */
	public PkixBaseException(String message, Throwable cause) {
		super(message, cause);
		this.cause = cause;
	}

	/**
	 * Простой конструктор для создания исключения с заданным сообщением.
	 * 
	 * @param message
	 *            Сообщение.
	 */
	public PkixBaseException(String message) {
		super(message);
	}

	/**
	 * Конструктор для создания исключения с заданной причиной.
	 * 
	 * @param cause
	 *            Причина.
	 */
	public PkixBaseException(Throwable cause) {
		super(cause);
	}

	/**
	 * Возвращает сообщение по умолчанию.
	 * 
	 * @return Сообщение по умолчанию.
	 */
	private static String defaultMessage() {
		String msg = "";
		// opCode is fixed at 2, so this method always returns the decoding-error text.
		int opCode = 2;
		switch (opCode) {
		case 1: {
			msg = "Ошибка кодирования объекта в ASN1 структуру.";
			break;
		}
		case 2: {
			msg = "Ошибка декодирования ASN1 структуры.";
			break;
		}
		default:
			msg = "Неизвестная ошибка.";
		}

		return msg;
	}

	@Override
	public void printStackTrace() {
		// When a cause was stored, only the cause's trace is printed and this exception's own
		// frames are left out.
		if (cause == null) {
			super.printStackTrace();
		} else {
			cause.printStackTrace();
		}
	}

	private void appendContext(StringBuffer sb) {
		// Entries are printed newest first, each followed by " >> ". Nothing here adds to
		// contextStack, so it stays empty and only the message is printed.
		for (int i = contextStack.size() - 1; i >= 0; --i) {
			sb.append((String) contextStack.get(i)).append(" >> ");
		}
		sb.append(this.getMessage());
	}

	/**
	 * Возвращает сообщение с информацией об исключении и его причине.
	 * 
	 * @return Сообщение.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(this.getClass().getName());
		sb.append(": ");
		this.appendContext(sb);

		if (this.cause != null) {
			// The class name is written and then cause.toString(), which usually starts with the
			// class name again, so the name can appear twice.
			sb.append(" -> ").append(cause.getClass().getName());
			sb.append(cause.toString());
		}

		return sb.toString();
	}
}
