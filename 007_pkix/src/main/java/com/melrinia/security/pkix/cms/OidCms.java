package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;

/**
 * Набор OID от PKCS#7, PKCS#9 (CMS)
 */

public final class OidCms {

	/**
	 * Holds constants only, so no instances are created.
	 */
	private OidCms() {}
	
	/** данные без криптоинфы */
	public final static ASN1ObjectIdentifier DATA = 
		new ASN1ObjectIdentifier(new long[] {1, 2, 840, 113549, 1, 7, 1});
    /** подписанные данные */
	public final static ASN1ObjectIdentifier SIGNED_DATA = 
		new ASN1ObjectIdentifier(new long[] {1, 2, 840, 113549, 1, 7, 2});
    /** оборачиваемые данные */
	public final static ASN1ObjectIdentifier EVELOPED_DATA = 
		new ASN1ObjectIdentifier(new long[] {1, 2, 840, 113549, 1, 7, 3});
	/** тип содержимого подписанных данных */
	public final static ASN1ObjectIdentifier CONTENT_TYPE =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 3 });
	/** хэш значение содержимого подписанных данных */
	public final static ASN1ObjectIdentifier MESSAGE_DIGEST =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 4 });
	/** время подписи */
	public final static ASN1ObjectIdentifier SIGNING_TIME =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 5 });
	/** сертификат подписанта (v1) */
	public final static ASN1ObjectIdentifier AA_SIGNING_CERTIFICATE =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 12 });
	/** сертификат подписанта (v2) */
	public final static ASN1ObjectIdentifier AA_SIGNING_CERTIFICATE_V2 =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 47 });
	/** политика электронной подписи */
	public final static ASN1ObjectIdentifier AA_ETS_SIG_POLICY_ID =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 15 });
	/** URI адреса, где определена данная политика электронной подписи */
	public final static ASN1ObjectIdentifier SPQ_ETS_URI =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 5, 1 });
	/** пользовательское уведомление политики электронной подписи */
	public final static ASN1ObjectIdentifier SPQ_ETS_UNITICE =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 5, 2 });
	/** штамп времени для содержимого подписанных данных */
	public final static ASN1ObjectIdentifier AA_ETS_CONTENT_TIME_STAMP =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 20 });
	/** штамп времени для подписи (S_TST) */
	public final static ASN1ObjectIdentifier AA_SIGNATURE_TIME_STAMP_TOKEN =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 14 });
	/** содержимое штампа времени */
	public final static ASN1ObjectIdentifier CT_TST_INFO =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 1, 4 });
	/** ссылки на сертификаты */
	public final static ASN1ObjectIdentifier AA_ETS_CERTIFICATE_REFS =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 21 });
	/** ссылки на списки CRL или OCSP ответы */
	public final static ASN1ObjectIdentifier AA_ETS_REVOCATION_REFS =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 22 });
	/** значения сертификатов */
	public final static ASN1ObjectIdentifier AA_ETS_CERT_VALUES =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 23 });
	/** значения списков CRL или OCSP ответов */
	public final static ASN1ObjectIdentifier AA_ETS_REVOCATION_VALUES =
		new ASN1ObjectIdentifier (new long [] {1, 2, 840, 113549, 1, 9, 16, 2, 24 });
}
