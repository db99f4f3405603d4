/*
 * Checked exception that extends Exception directly, not PKIXException, and pairs an integer
 * failure code with a certificate: the message is the code's fixed text followed by the
 * certificate subject, and getCode returns the code.
 */
package com.melrinia.security.pkix.exception;

import com.melrinia.security.pkix.x509.Certificate;

public class PKIXCertificateException extends Exception {

    public static final int EXPIRED = 1;
    public static final int NOT_YET_VALID = 2;
    public static final int NOT_FOUND_ISSUER_CERT = 3;
    public static final int WRONG_SIGN = 4;
    public static final int AUTH_KI_NOT_SPECIFIED = 5;
    public static final int EXTENSIONS_NOT_SPECIFIED = 6;
    public static final int INCOMPLETE_CERT_CHAIN = 7; 
    
    private final int code;
    
    public PKIXCertificateException(final int code, final Certificate cert) {
        // Dereferences cert.getInfo().getSubject(), so cert must be non-null; for example, code 1
        // gives the expired-certificate text, a space, then the subject string.
        super(getMessage(code) + " " + cert.getInfo().getSubject().toString());
        this.code = code;
    }
    
    public int getCode() {
        return this.code;
    }
    
    /**
     * Codes without a case, such as INCOMPLETE_CERT_CHAIN (7) or 0, fall to the default
     * unknown-error text.
     */
    public static String getMessage(final int code) {
        switch (code) {
            case EXPIRED:
                return "Сертификат просрочен.";
            case NOT_YET_VALID:
                return "Сертификат еще не активирован.";
            case NOT_FOUND_ISSUER_CERT:
                return "Не найден сертфикат подписчика.";
            case WRONG_SIGN:
                return "Подпись под сертификатом не верна.";
            case AUTH_KI_NOT_SPECIFIED:
                return "Идентификатор ключа издателя не указан.";
            case EXTENSIONS_NOT_SPECIFIED:
                return "Расширения сертификата отсутсвуют.";
            default:
                return "Неизвестная ошибка.";
        }
    }
}
