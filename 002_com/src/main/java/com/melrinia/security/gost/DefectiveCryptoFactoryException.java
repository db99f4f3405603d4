/*
 * Unchecked exception that carries the crypto type name and, optionally, the underlying failure.
 */
package com.melrinia.security.gost;

/**
 * Описывает исключения, возникающие при проблемах с криптографическими
 * алгоритмами текущей CryptoFactory
 */
public class DefectiveCryptoFactoryException extends RuntimeException {

	private String cryptoType;
	private Throwable defectReason;

	public DefectiveCryptoFactoryException(String cryptoType) {
		this.cryptoType = cryptoType;
	}

	public DefectiveCryptoFactoryException(String cryptoType, String s) {
		super(s);
		this.cryptoType = cryptoType;
	}

	/**
	 * The message is copied from defectReason, so a null reason throws NullPointerException. The
	 * reason is kept in its own field rather than as the Throwable cause, so read it through
	 * getDefectReason.
	 */
	public DefectiveCryptoFactoryException(String cryptoType, Throwable defectReason) {
		super(defectReason.getMessage());
		this.cryptoType = cryptoType;
		this.defectReason = defectReason;
	}

	public String getCryptoType() {
		return cryptoType;
	}

	public Throwable getDefectReason() {
		return defectReason;
	}

}
