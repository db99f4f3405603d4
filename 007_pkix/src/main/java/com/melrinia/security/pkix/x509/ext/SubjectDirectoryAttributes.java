package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.Attribute;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;

/**
 * Расширение 'SubjectDirectoryAttributes': последовательность атрибутов.
 * 
 * 
 */
public class SubjectDirectoryAttributes extends BaseExtension {

	/**
	 * A SEQUENCE OF Attribute. When built from an initial attribute it starts with one, and
	 * removeElementAt refuses to drop the last one.
	 */
	private final ASN1Sequence attributes;
	
	/**
	 * SubjectDirectoryAttributes extension's OID.
	 */
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.9");

	private static final ASN1Sequence.OF_Template TEMPLATE = 
		ASN1Sequence.getSequenceTemplate(Attribute.TEMPLATE);

	/**
	 * Создает новое расширение на основе заданного.
	 * 
	 * @param ext
	 *            Кодировка расширения.
	 * @throws PKIXException
	 */
	public SubjectDirectoryAttributes(Extension ext) throws PKIXException {
		super(ext, SubjectDirectoryAttributes.class, OID);
		
		// Decoding errors are rethrown as PKIXException, so callers handle a single exception
		// type.
		try {
			this.attributes = ASN1Sequence.getInstance(TEMPLATE, ext.getContent());
		} catch (InvalidBERException e) {
			// The original InvalidBERException is kept as the cause.
			throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
		}
	}

	/**
	 * Создает расширение с начальным значением.
	 * 
	 * @param initial
	 *            Начальное значение расширения.
	 */
	public SubjectDirectoryAttributes(Attribute initial) {
		super(SubjectDirectoryAttributes.class);
		
		debug("initial = " + initial);
		
		// The null check runs before the sequence is created, so a null initial attribute is never
		// stored.
		PKIXUtils.verifyNotNull(initial);
		attributes = new ASN1Sequence();
		attributes.addElement(initial);
	}

	/**
	 * Добавляет новый атрибут в конец последовательности.
	 * 
	 * @param attr
	 *            Добавляемый атрибут.
	 */
	public void addElement(Attribute attr) {
		
		debug("attr = " + attr);
		
		PKIXUtils.verifyNotNull(attr);
		attributes.addElement(attr);
	}

	/**
	 * Получает атрибут с заданным индексом из последовательности.
	 * 
	 * @param i
	 *            Индекс элемента.
	 * @return Атрибут с заданным индексом.
	 */
	public Attribute elementAt(int i) {
		debug("INDEX = " + i);
		// The cast holds because elements only enter as Attribute, through the add and insert
		// methods or TEMPLATE decoding.
		return (Attribute) attributes.elementAt(i);
	}

	/**
	 * Добавляет элемент в последовательность по индексу.
	 * 
	 * @param attr
	 *            Добавляемый атрибут.
	 * @param i
	 *            Индекс элемента.
	 */
	public void insertElementAt(Attribute attr, int i) {
		
		debug("attr = " + attr + ", index = " + i);
		
		PKIXUtils.verifyNotNull(attr);
		attributes.insertElementAt(attr, i);
	}

	/**
	 * Удаляет атрибут по индексу.
	 * 
	 * @param i
	 *            Индекс удаляемого атрибута.
	 */
	public void removeElementAt(int i) {
		
		debug("INDEX = " + i);
		
		// This check runs before the index is used. With one attribute left, any index gives
		// IllegalStateException and the sequence stays non-empty.
		if (attributes.size() == 1){
			throw new IllegalStateException("Must contain at least 1 element");
		}
		
		attributes.removeElementAt(i);
	}

	/**
	 * Возвращает размер последовательности.
	 * 
	 * @return Размер последовательности.
	 */
	public int size() {
		return attributes.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melrinia.security.pkix.x509.ext.BaseExtension#getExtension(boolean)
	 */
	public Extension getExtension(boolean critical) {
		// Encodes the attributes in their current order.
		return buildExtension(OID, critical, attributes.encode());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SubjectDirectoryAttributes other = (SubjectDirectoryAttributes) obj;
		if (attributes == null) {
			if (other.attributes != null)
				return false;
		} else if (!attributes.equals(other.attributes))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "SubjectDirectoryAttributes [attrs=" + attributes + "]";
	}

}
