package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AccessDescription;
import com.melrinia.security.pkix.x509.Extension;

/**
 * Базовый класс для расширений, содержащих последовательность {@link AccessDescription}.
 * 
 */
public abstract class InfoAccess extends BaseExtension {

	/**
	 * Holds the AccessDescription elements. When built from an initial element it starts with one,
	 * and removeElementAt refuses to drop the last one.
	 */
	protected ASN1Sequence sequence;

	/**
	 * Decodes the extension content as a SEQUENCE OF AccessDescription.
	 */
	private static final ASN1Sequence.OF_Template TEMPLATE = ASN1Sequence.getSequenceTemplate(AccessDescription.TEMPLATE);

	protected InfoAccess(AccessDescription initial) {
		super(InfoAccess.class);
		
		debug("initial = " + initial);
		
		// The null check runs before the sequence is created, so a null initial element is never
		// stored.
		PKIXUtils.verifyNotNull(initial);
		sequence = new ASN1Sequence();
		sequence.addElement(initial);
	}

	protected InfoAccess(Extension ext, ASN1ObjectIdentifier expected) throws InvalidBERException {
		super(ext, InfoAccess.class, expected);
		// Each subclass passes the OID it expects; the content is decoded with TEMPLATE.
		sequence = ASN1Sequence.getInstance(TEMPLATE, ext.getContent());
	}

	/**
	 * Добавляет новое значение в конец последовательности.
	 * 
	 * @param elem
	 *            Добавляемый элемент.
	 */
	public void addElement(AccessDescription elem) {
		
		debug("element = " + elem);
		
		PKIXUtils.verifyNotNull(elem);
		sequence.addElement(elem);
	}

	/**
	 * Возвращает элемент расширения по заданному положительному индексу.
	 * 
	 * @param i
	 *            Индекс элемента для получения.
	 * @return Элемент с заданным индексом.
	 */
	public AccessDescription elementAt(int i) {
		
		debug("INDEX = " + i);
		
		return (AccessDescription) sequence.elementAt(i);
	}

	/**
	 * Вставляет значение элемента в последовательность расширения по заданному
	 * положительному индексу.
	 * 
	 * @param elem
	 *            Вставляемый элемент.
	 * @param i
	 *            Индекс элемента для вставки.
	 */
	public void insertElementAt(AccessDescription elem, int i) {
		
		debug("element = " + elem + ", index = " + i);
		
		PKIXUtils.verifyNotNull(elem);
		sequence.insertElementAt(elem, i);
	}

	/**
	 * Удаляет элемент с заданным положительным индексом.
	 * 
	 * @param i
	 *            Индекс удаляемого элемента.
	 */
	public void removeElementAt(int i) {
		
		debug("INDEX = " + i);
		
		// This check runs before the index is used. With one element left, any index, even an
		// out-of-range one, gives IllegalStateException and the sequence stays non-empty.
		if (sequence.size() == 1){
			throw new IllegalStateException("Sequence must contain at leasn 1 element");
		}
		
		sequence.removeElementAt(i);
	}


	/**
	 * Возвращает количество элементов последовательности.
	 * 
	 * @return Количество элементов.
	 */
	public int size() {
		return sequence.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sequence == null) ? 0 : sequence.hashCode());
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
		// Two different subclasses holding equal sequences are not equal.
		if (getClass() != obj.getClass())
			return false;
		InfoAccess other = (InfoAccess) obj;
		if (sequence == null) {
			if (other.sequence != null)
				return false;
		} else if (!sequence.equals(other.sequence))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "InfoAccess [sequence=" + sequence + "]";
	}

}
