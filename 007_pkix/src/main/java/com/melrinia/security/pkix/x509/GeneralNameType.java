package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Tag;

/**
 * Тип имени общего назначения.
 */
public enum GeneralNameType {

	/**
	 * Имя другого типа (OtherName).
	 */
	OTHER_NAME(ASN1Tag.get(0)),

	/**
	 * RFC-822-имя (e-mail,)
	 */
	RFC822_NAME(ASN1Tag.get(1)),

	/**
	 * DNS-имя.
	 */
	DNS_NAME(ASN1Tag.get(2)),

	/**
	 * X.400-адрес.
	 */
	X400_ADDRESS(ASN1Tag.get(3)),

	/**
	 * Имя X.500 - имя держателя DN в формате X.500.
	 */
	DIRECTORY_NAME(ASN1Tag.get(4)),

	/**
	 * Структура имени EDI-party.
	 */
	EDI_PARTY_NAME(ASN1Tag.get(5)),

	/**
	 * Универсальный идентификатор ресурса (URI).
	 */
	UNIFORM_RES_ID(ASN1Tag.get(6)),

	/**
	 * ИП-адрес.
	 */
	IP_ADDRESS(ASN1Tag.get(7)),

	/**
	 * Зарегистрированный идентификатор (OID).
	 */
	REGISTERED_ID(ASN1Tag.get(8));


	GeneralNameType(ASN1Tag tag) {
		this.tag = tag;
	}



	public final ASN1Tag getTag() {
		return tag;
	}

	/**
	 * Compares tag numbers only, so the tag class is ignored; returns null for a number outside
	 * 0..8.
	 */
	public static GeneralNameType getByTag(ASN1Tag tag) {
		for (int i = 0; i < GeneralNameType.values().length; i ++) {
			GeneralNameType value = GeneralNameType.values()[i];
			if (value.getTag().getNum() == tag.getNum())
				return value;
		}

		return null;
	}



	private ASN1Tag tag;

}
