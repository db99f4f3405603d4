/*
 * Holds an ASN.1 SET OF RecipientInfo values and stops removals from emptying it through the two
 * removal overrides. The public constructor requires a first element. decode builds an instance
 * from a decoded set through the package-private constructor. Elements are decoded with
 * RecipientInfo.TEMPLATE.
 */
package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Set;

import java.io.IOException;
import java.io.InputStream;

public class RecipientInfos extends AbstractGenericASN1Set<RecipientInfo> {

	private static final class RecipientInfosTemplate extends
			AbstractGenericASN1Set.AbstractGenericTemplate {

		public RecipientInfosTemplate() {
			super(RecipientInfo.TEMPLATE);
		}

		public final ASN1Value decode(ASN1Tag tag, InputStream is)
				throws IOException, InvalidBERException {
			ASN1Set set = (ASN1Set) sett.decode(tag, is);
			return new RecipientInfos(set);
		}

	}

	public static final ASN1Template TEMPLATE;
	static {
		TEMPLATE = new RecipientInfosTemplate();
	}

	public RecipientInfos(RecipientInfo i) {
		super(RecipientInfos.class);
		addElement(i);
	}

	RecipientInfos(ASN1Set set) {
		super(set, RecipientInfos.class);
	}
	
	@Override
	public void removeAllElements(){
		throw new IllegalStateException(
				"Must contain at least 1 element");
	}
	
	@Override
	public void removeElementAt(int index){
		// Refuses to remove the last element: with two elements, one removal succeeds and leaves
		// one, and the next call throws IllegalStateException.
		if (set.size() == 1){
			throw new IllegalStateException(
					"Must contain at least 1 element");
		}
		set.removeElementAt(index);
	}
	
	public String toString(){
		return "RecipientInfos [set=" + set + "]";
	}
}
