package com.melrinia.security.pkix.errors;

import com.melrinia.security.pkix.x509.Certificate;

/**
 * Класс, обозначающий ошибку проверки валидности сертификата. Данная ошибка
 * возвращается в случае ,если сертификат просрочен, дата его активации еще не
 * наступила, или если проверка подписи под сертификатом завершилась неудачей.
 * 
 */
public final class CertificateStatusException extends Exception {

	public CertificateStatusException(int status, Certificate cert) {
		super(message(status, cert));
	}

	/**
	 * Status codes 1 to 6 map to fixed texts; any other value gives the unknown-error text. cert
	 * must be non-null and have info and subject, or building the message throws
	 * NullPointerException.
	 */
	private static String message(int status, Certificate cert) {
		StringBuilder message = new StringBuilder();

		switch (status) {
		case 1: {
			message.append("Сертификат просрочен.");
			break;
		}
		case 2: {
			message.append("Сертификат еще не активирован.");
			break;
		}
		case 3: {
			message.append("Не найден сертфикат подписчика.");
			break;
		}
		case 4: {
			message.append("Подпись под сертификатом не верна.");
			break;
		}
		case 5: {
			message.append("Идентификатор ключа издателя не указан.");
			break;
		}
		case 6: {
			message.append("Расширения сертификата отсутсвуют.");
			break;
		}

		default:
			message.append("Неизвестная ошибка.");
		}

		// The subject name is always appended after a single space, even for unknown codes.
		message.append(" ").append(cert.getInfo().getSubject().toString());
		return message.toString();
	}
}
