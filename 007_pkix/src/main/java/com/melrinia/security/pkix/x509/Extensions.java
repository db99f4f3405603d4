/*
 * Holds the list of Extension objects in a structure and offers lookup and decoding by OID. The
 * constructors, the removal overrides and fromList together keep at least one element, matching
 * the SEQUENCE SIZE (1..MAX) form, so an absent extension set is represented by null rather than
 * by an empty object. ExtensionsTemplate decodes each element with Extension.TEMPLATE and wraps
 * the resulting sequence through the package-private constructor.
 */
package com.melrinia.security.pkix.x509;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.DecodeExtensionException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Sequence;
import com.melrinia.security.pkix.x509.ext.BaseExtension;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Расширения X.509.
 */
public class Extensions extends AbstractGenericASN1Sequence<Extension> {

	/**
	 * Used by the template to wrap a sequence that is already decoded; its size is not checked
	 * here.
	 */
	Extensions(ASN1Sequence sequence) {
		super(sequence, Extensions.class);
	}

	public Extensions(Extension... extensions) {
		super(Extensions.class);

		// An empty varargs call is rejected here. A call with a single argument never reaches this
		// constructor, because Java prefers the non-varargs Extensions(Extension) overload.
		if (extensions.length == 0)
			throw new IllegalArgumentException("Must contain at least 1 element");

		sequence = new ASN1Sequence();
		for (Extension extension : extensions)
			sequence.addElement(extension);
	}

	public Extensions(Extension initial) {
		super(Extensions.class);
		sequence.addElement(initial);
	}

	/**
	 * Получить расширение с заданным OID в закодированной форме.
	 * @param oid OID расширения
	 * @return расширение с заданным OID или <code>null</code>,
	 * 			если таогого расширения нет.
	 */
	public Extension getExtension(ASN1ObjectIdentifier oid) {
		// Linear scan in which the first occurrence of a duplicated OID wins and a null oid
		// matches nothing.
		for (int i = 0; i < sequence.size(); i ++) {
			Extension extension = elementAt(i);
			if (extension.getOID().equals(oid))
				return extension;
		}

		return null;
	}

	/**
	 * Получить декодированное расширение с заданным OID.
	 * @param oid OID расширения
	 * @return декодированное расширение с заданным OID или <code>null</code>,
	 * 			если таогого расширения нет или декодирование не возможно.
	 */
	public BaseExtension getDecoded(ASN1ObjectIdentifier oid) {
		Extension extension = getExtension(oid);
		if (extension == null)
			return null;
		// Any decoding failure is reported through error and turned into null, so null means
		// either absent or undecodable; getExtension tells the two apart.
		try {
			return extension.getDecoded();
		}
		catch (Exception ex) {
			error("DECODE_EXT_ERROR = " + oid, ex);
			return null;
		}
	}

	@Override
	public void removeElementAt(int i) {
		// Refuses to remove the last element, so the collection never becomes empty.
		if (sequence.size() == 1)
			throw new IllegalStateException("Must contain at least 1 element");
		super.removeElementAt(i);
	}

	@Override
	public void removeAllElements() {
		throw new IllegalStateException("Must contain at least 1 element");
	}

	/**
	 * Получение списка декодированных расширений.
	 * <p>Каждое из расширений декодируется в свой класс
	 * в зависимости от OID.</p>
	 * @return список декодированных расширений
	 * @throws DecodeExtensionException ошибка декодирования одного из расширений
	 */
	public List<BaseExtension> getDecoded() throws DecodeExtensionException {
		// Stops at the first extension that fails to decode. Unknown OIDs do not fail; they yield
		// UnsupportedExtension entries, kept in sequence order.
		List<BaseExtension> extensions = new ArrayList<BaseExtension>();
		for (int i = 0; i < sequence.size(); i ++)
			extensions.add(elementAt(i).getDecoded());
		return extensions;
	}



	public static Extensions getInstance(byte[] encoded) throws PKIXException {
		try {
			return (Extensions) ASN1Util.decode(TEMPLATE, encoded);
		}
		catch (InvalidBERException ex) {
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, ex);
		}
	}

	/**
	 * Builds a collection lazily: a null prev creates a new one, otherwise prev is changed in
	 * place and returned, so callers must keep the result.
	 */
	public static Extensions init(Extensions prev, Extension extension) {
		if (prev == null)
			return new Extensions(extension);
		else {
			prev.addElement(extension);
			return prev;
		}
	}

	public static Extensions fromList(List<Extension> extensionList) {
		// An empty list gives null because an empty Extensions cannot exist. For [a, b, c] the
		// collection is built from a, then b and c are appended.
		if (extensionList.isEmpty())
			return null;
		Extensions extensions = new Extensions(extensionList.get(0));

		for (int i = 1; i < extensionList.size(); i++)
			extensions.addElement(extensionList.get(i));

		return extensions;
	}

	@Override
	public String toString() {
		return "Extensions [sequence=" + sequence + "]";
	}



	private static final class ExtensionsTemplate
			extends AbstractGenericTemplate {

		public ExtensionsTemplate() {
			super(Extension.TEMPLATE);
		}

		@Override
		public final ASN1Value decode(ASN1Tag tag, InputStream stream)
				throws IOException, InvalidBERException {

			ASN1Sequence seq = (ASN1Sequence) seqt.decode(tag, stream);
			return new Extensions(seq);
		}

	}



	public static final ASN1Template TEMPLATE = new ExtensionsTemplate();

}
