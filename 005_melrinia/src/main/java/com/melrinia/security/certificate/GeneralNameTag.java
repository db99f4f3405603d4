package com.melrinia.security.certificate;

import com.melrinia.security.asn1.Asn1Tag;

public enum GeneralNameTag {

	OTHER_NAME(Asn1Tag.of(0)),
	RFC822_NAME(Asn1Tag.of(1)),
	DNS_NAME(Asn1Tag.of(2)),
	X400_ADDRESS(Asn1Tag.of(3)),
	DIRECTORY_NAME(Asn1Tag.of(4)),
	EDI_PARTY_NAME(Asn1Tag.of(5)),
	UNIFORM_RES_ID(Asn1Tag.of(6)),
	IP_ADDRESS(Asn1Tag.of(7)),
	REGISTERED_ID(Asn1Tag.of(8));

	private Asn1Tag tag;

	private GeneralNameTag(Asn1Tag tag) {
		this.tag = tag;
	}

	public final Asn1Tag getTag() {
		return tag;
	}

	/**
	 * Only the tag number is compared, not the class or form. A number outside 0 to 8 returns
	 * null.
	 */
	public static GeneralNameTag fromTag(Asn1Tag tag) {
		for (int i = 0; i < values().length; ++i) {
			GeneralNameTag value = values()[i];
			if (value.tag.getNumber() == tag.getNumber())
				return value;
		}
		return null;
	}

}
