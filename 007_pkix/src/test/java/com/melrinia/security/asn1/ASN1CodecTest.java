/*
 * Checks the ASN.1 codec end to end with JUnit. A certificate resource is decoded through the PKIX
 * classes and re-encoded byte for byte, and a structure built by hand is compared with its
 * expected DER and decoded back with a matching template. BER input with indefinite lengths and
 * constructed strings is normalized to DER, and malformed input is rejected with
 * InvalidBERException.
 */
package com.melrinia.security.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.BitSet;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import com.melrinia.security.pkix.x509.Certificate;

class ASN1CodecTest
{
	/**
	 * Spaces are removed so the expected bytes can be written grouped by octet.
	 */
	private static byte[] hex(String s)
	{
		return HexFormat.of().parseHex(s.replace(" ", ""));
	}

	/** Certificate (RFC 5280) through the PKIX classes: openssl EC certificate, CA:TRUE pathlen:1, keyCertSign and cRLSign. */
	@Test
	void decodesAndReencodesCertificate() throws Exception
	{
		byte[] der;
		try (InputStream in = getClass().getResourceAsStream("test-cert.der"))
		{
			der = in.readAllBytes();
		}
		Certificate cert = Certificate.getInstance(der);
		// Re-encoding must reproduce the resource exactly, so any change in how a field is decoded
		// or written shows up here.
		assertArrayEquals(der, cert.getEncoded());
		assertEquals(new BigInteger("546b2ecc3811b6962bf8c82a326b24049539f356", 16), cert.getSerialNumber());
		assertEquals("CN=asn1 test, O=Test Org, C=UA", cert.getSubjectDN().toString());
		assertEquals("1.2.840.10045.4.3.2", cert.getSigAlgOID());
		assertEquals(1, cert.getBasicConstraints());
		// Seven flags with indices 5 and 6 set, matching KEY_CERT_SIGN and CRL_SIGN in UsageBits.
		assertArrayEquals(new boolean[] { false, false, false, false, false, true, true }, cert.getKeyUsage());
		assertTrue(cert.getNotAfter().after(cert.getNotBefore()));
	}

	@Test
	void encodesBuiltStructureAndDecodesItBack() throws Exception
	{
		BitSet bits = new BitSet();
		bits.set(0);
		bits.set(2);
		ASN1Set set = new ASN1Set();
		set.addElement(new ASN1Integer(2));
		set.addElement(new ASN1Integer(1));

		ASN1Sequence seq = new ASN1Sequence();
		seq.addElement(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1"));
		seq.addElement(new ASN1Null());
		seq.addElement(ASN1Tag.get(0), new ASN1OctetString(new byte[] { (byte) 0xAB, (byte) 0xCD }));
		// Expected as A1 04 02 02 01 2C: an explicit [1] wrapping INTEGER 300, which is 0x012C.
		seq.addOptionalExplicitElement(ASN1Tag.get(1), new ASN1Integer(300));
		// Added as 2 then 1 but expected as 31 06 02 01 01 02 01 02, so the SET's encoding puts 1
		// first.
		seq.addElement(set);
		// Bits 0 and 2 of 3 give 03 02 05 A0: five unused bits, then 1010 0000.
		seq.addElement(new ASN1BitString(bits, 3));
		// A null optional element writes nothing, so the expected bytes end with the BIT STRING.
		seq.addOptionalElement(ASN1Tag.get(2), null);
		byte[] expected = hex("30 25 06 0B 2A 86 24 02 01 01 01 01 03 01 01 05 00 80 02 AB CD"
			+ " A1 04 02 02 01 2C 31 06 02 01 01 02 01 02 03 02 05 A0");
		assertArrayEquals(expected, seq.encode());

		ASN1Sequence.Template t = ASN1Sequence.getSequenceTemplate();
		t.addElement(ASN1ObjectIdentifier.TEMPLATE);
		t.addElement(ASN1Null.TEMPLATE);
		t.addElement(ASN1Tag.get(0), ASN1OctetString.TEMPLATE);
		t.addElement(ASN1Explicit.getTemplate(ASN1Tag.get(1), ASN1Integer.TEMPLATE));
		t.addElement(ASN1Set.getSetTemplate(ASN1Integer.TEMPLATE));
		t.addElement(ASN1BitString.TEMPLATE);
		t.addOptionalElement(ASN1Tag.get(2), ASN1Boolean.TEMPLATE);
		// The input has no eighth element, so decoding yields the default 7; re-encoding still
		// matches expected, so a value equal to its default is left out.
		t.addElement(ASN1Enumerated.TEMPLATE, new ASN1Enumerated(7));
		ASN1Sequence back = ASN1Sequence.getInstance(t, expected);
		assertEquals("1.2.804.2.1.1.1.1.3.1.1", back.elementAt(0).toString());
		assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xCD }, ((ASN1OctetString) back.elementAt(2)).toByteArray());
		assertEquals(300, ((ASN1Integer) ((ASN1Explicit) back.elementAt(3)).getContent()).intValue());
		assertEquals(bits, ((ASN1BitString) back.elementAt(5)).toBitSet());
		assertNull(back.elementAt(6));
		assertEquals(7, ((ASN1Enumerated) back.elementAt(7)).getValue());
		assertArrayEquals(expected, back.encode());
	}

	@Test
	void decodesIndefiniteLengthAndConstructedStrings() throws Exception
	{
		// SEQUENCE (indefinite) { OCTET STRING constructed (indefinite) { "AB", "CD" }, UTF8String "ok" }
		byte[] ber = hex("30 80 24 80 04 01 AB 04 01 CD 00 00 0C 02 6F 6B 00 00");
		ASN1Sequence.Template t = new ASN1Sequence.Template();
		t.addElement(ASN1OctetString.TEMPLATE);
		t.addElement(ASN1UTF8String.TEMPLATE);
		ASN1Sequence seq = ASN1Sequence.getInstance(t, ber);
		assertArrayEquals(hex("ABCD"), ((ASN1OctetString) seq.elementAt(0)).toByteArray());
		assertEquals("ok", seq.elementAt(1).toString());
		// The indefinite lengths become definite and the two segments join into one primitive
		// OCTET STRING, giving DER.
		assertArrayEquals(hex("30 08 04 02 AB CD 0C 02 6F 6B"), seq.encode());
		// ASN1Any keeps the bytes it read, so it returns the BER input unchanged.
		assertArrayEquals(ber, ASN1Any.getInstance(ber).getEncoded());
	}

	@Test
	void rejectsBadLengthAndUnexpectedTag()
	{
		// The length says 5 octets, only 2 follow.
		assertThrows(InvalidBERException.class, () -> ASN1Integer.getInstance(hex("02 05 01 02")));
		// More than 4 length octets.
		assertThrows(InvalidBERException.class, () -> ASN1OctetString.getInstance(hex("04 85 01 00 00 00 00")));
		// An OCTET STRING where an INTEGER is expected.
		assertThrows(InvalidBERException.class, () -> ASN1Integer.getInstance(hex("04 01 05")));
		// A SEQUENCE whose required second element has another tag.
		ASN1Sequence.Template t = new ASN1Sequence.Template();
		t.addElement(ASN1Integer.TEMPLATE);
		t.addElement(ASN1Boolean.TEMPLATE);
		InvalidBERException e = assertThrows(InvalidBERException.class,
			() -> ASN1Sequence.getInstance(t, hex("30 06 02 01 01 04 01 00")));
		// The message names the index of the element whose tag did not fit, here the BOOLEAN slot
		// holding an OCTET STRING.
		assertTrue(e.getMessage().contains("element 1"));
	}
}
