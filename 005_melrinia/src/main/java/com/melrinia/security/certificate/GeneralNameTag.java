/*
 * Lists the nine GeneralName choices with their context tag numbers, 0 to 8.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Tag;
public enum GeneralNameTag {

	OTHER_NAME(ASN1Tag.get(0)),
	RFC822_NAME(ASN1Tag.get(1)),
	DNS_NAME(ASN1Tag.get(2)),
	X400_ADDRESS(ASN1Tag.get(3)),
	DIRECTORY_NAME(ASN1Tag.get(4)),
	EDI_PARTY_NAME(ASN1Tag.get(5)),
	UNIFORM_RES_ID(ASN1Tag.get(6)),
	IP_ADDRESS(ASN1Tag.get(7)),
	REGISTERED_ID(ASN1Tag.get(8));

	private ASN1Tag tag;

	private GeneralNameTag(ASN1Tag tag) {
		this.tag = tag;
	}

	public final ASN1Tag getTag() {
		return tag;
	}

	/**
	 * Compares only getNum() of the tags and returns null for any number outside 0 to 8.
	 */
	public static GeneralNameTag fromTag(ASN1Tag tag) {
		for (int i = 0; i < values().length; ++i) {
			GeneralNameTag value = values()[i];
			if (value.tag.getNum() == tag.getNum())
				return value;
		}
		return null;
	}

}
