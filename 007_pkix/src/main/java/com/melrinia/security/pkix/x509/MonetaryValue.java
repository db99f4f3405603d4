/*
 * Holds the MonetaryValue SEQUENCE as a mutable object whose three fields must all be non-null and
 * whose currency must be exactly three characters long. The constructor and setCurrency both
 * enforce the length rule. The template's decode rebuilds objects through the constructor, so
 * decoded input gets the same check. encode writes the current field values, so changes made
 * through the setters show up in later encodings.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1Integer;
import com.melrinia.security.asn1.ASN1PrintableString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.GeneratorException;
import com.melrinia.security.pkix.primitive.AbstractASN1Sequence;
import com.melrinia.security.pkix.utils.PKIXUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MonetaryValue ::= SEQUENCE {
	currency      PrintableString (SIZE (3)),
	amount        INTEGER,
	exponent      INTEGER }
 *
 */
public class MonetaryValue extends AbstractASN1Sequence {

	private ASN1PrintableString	currency;
	private ASN1Integer amount;
	/**
	 * The name is spelled this way in the getter and setter as well; encode writes this field as
	 * the third INTEGER.
	 */
	private ASN1Integer expontent;
	
	public static final ASN1Template TEMPLATE = new MonetaryValueTemplate();

	public MonetaryValue(ASN1PrintableString currency, ASN1Integer amount, ASN1Integer expontent) throws GeneratorException {
		super(MonetaryValue.class);
		PKIXUtils.verifyNotNull(currency, amount, expontent);
		
		// Length is counted in chars from toCharArray: a value such as ABCD (4) or AB (2) throws
		// GeneratorException, while ABC (3) passes, matching SIZE (3) in the schema.
		if ( currency.toCharArray().length != 3 )
			throw new GeneratorException("Currency must be 3 characters long");

		this.currency = currency;
		this.amount = amount;
		this.expontent = expontent;
	}

	public ASN1PrintableString getCurrency() {
		return currency;
	}

	public void setCurrency(ASN1PrintableString currency) throws GeneratorException {
		debug("currency = "  + currency );
		
		PKIXUtils.verifyNotNull(currency);
		
		// Applies the same three-character rule as the constructor, so a setter call cannot give
		// an object a currency the constructor would reject.
		if ( currency.toCharArray().length != 3 )
			throw new GeneratorException("Currency must be 3 characters long");
		
		this.currency = currency;
	}

	public ASN1Integer getAmount() {
		return amount;
	}

	public void setAmount(ASN1Integer amount) {
		debug("amount = "  + amount );
		
		PKIXUtils.verifyNotNull(amount);
		this.amount = amount;
	}

	public ASN1Integer getExpontent() {
		return expontent;
	}

	public void setExpontent(ASN1Integer expontent) {
		debug("exponent = " + expontent);
		
		PKIXUtils.verifyNotNull(expontent);
		
		this.expontent = expontent;
	}

	@Override
	public void encode(ASN1Tag tag, OutputStream out) throws IOException {
		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement( currency );
		seq.addElement( amount );
		// Element order must stay currency, amount, expontent so that it matches the slots in
		// MonetaryValueTemplate.
		seq.addElement( expontent );
		seq.encode(tag, out);
	}
	
	@Override
    public String toString() {
        return "MonetaryValue [currency=" + currency + ", amount=" + amount + ", expontent=" + expontent + "]";
    }

    private static final class MonetaryValueTemplate extends AbstractTemplateSequence {
		public MonetaryValueTemplate() {
			seqt.addElement( ASN1PrintableString.TEMPLATE );
			seqt.addElement( ASN1Integer.TEMPLATE );
			seqt.addElement( ASN1Integer.TEMPLATE );
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream in) throws IOException, InvalidBERException {
			ASN1Sequence seq = getSequence(tag, in);
			ASN1PrintableString  currency    = (ASN1PrintableString)seq.elementAt(0);
			ASN1Integer  amount    = (ASN1Integer)seq.elementAt(1);
			ASN1Integer  expontent = (ASN1Integer)seq.elementAt(2);
			try {
				return new MonetaryValue(currency, amount, expontent);
				
			} catch (GeneratorException e) {
				// A decoded currency of the wrong length, or any other GeneratorException, becomes
				// an InvalidBERException, so callers of decode see one error type for both
				// malformed BER and a broken size rule.
				throw new InvalidBERException("Error decoding MonetaryValue");
			}
		}
	}
}
