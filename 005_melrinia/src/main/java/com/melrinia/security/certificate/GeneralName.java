/*
 * Represents one GeneralName choice as a GeneralNameTag plus the inner value, encoded under that
 * choice's context tag. The directory name choice is written inside an explicit wrapper. Every
 * other choice puts the context tag in place of the inner value's own tag, which mirrors how
 * GeneralNameType decodes them.
 */
package com.melrinia.security.certificate;


import com.melrinia.security.asn1.ASN1Explicit;
import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn12.ExplicitlyTagged;

import java.io.IOException;
import java.io.OutputStream;

public class GeneralName extends ExplicitlyTagged {

	private final GeneralNameTag type;

	public GeneralName(GeneralNameTag type, ASN1Value name) {
		super(GeneralName.class, name);
		debug("type = " + type + ", name = " + name);
		this.type = type;
	}

	public final GeneralNameTag getType() {
		return type;
	}

	@Override
	public final ASN1Tag getTag() {
		return type.getTag();
	}

	@Override
	public final void encode(OutputStream output) throws IOException {
		if (type == GeneralNameTag.DIRECTORY_NAME) {
			new ASN1Explicit(type.getTag(), wrapped).encode(output);
		} else {
			wrapped.encode(type.getTag(), output);
		}
	}

	@Override
	public final void encode(ASN1Tag tag, OutputStream stream) throws IOException {
		// The caller's tag is ignored, so a GeneralName always encodes with its own choice tag.
		encode(stream);
	}

	@Override
	public String toString() {
		if (type == GeneralNameTag.IP_ADDRESS) {
			byte[] data = ((ASN1OctetString) wrapped).getOctets();
			StringBuilder ip = new StringBuilder();
			// split to ip && mask (name constraints); a plain address is one part
			int parts = (data.length == 8 || data.length == 32) ? 2 : 1;
			for (int i = 0; i < parts; ++i) {
				for (int j = 0; j < data.length / parts; ++j)
					ip.append(((int) data[j + i * data.length / parts] & 0xff) + ".");
				if (data.length > 0)
					ip.deleteCharAt(ip.length() - 1);
				ip.append('/');
			}
			// Drops the slash added after the last part. With zero bytes, that slash is the only
			// character, so the result is an empty string.
			ip.deleteCharAt(ip.length() - 1);
			return ip.toString();
		} else {
			return "GeneralName [type=" + type + ", name=" + wrapped + "]";
		}
	}

	public static final GeneralNameType TEMPLATE = new GeneralNameType();

}
