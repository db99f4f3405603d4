package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.Extension;
import com.melrinia.security.pkix.x509.GeneralName;
import com.melrinia.security.pkix.x509.GeneralNames;

/**
 * Shared base for name-list extensions. The Extension-based constructors never set names, so a
 * subclass that uses them has to fill names itself. Until then addName, nameAt, removeNameAt and
 * size fail with NullPointerException.
 */
public abstract class AlternativeName extends BaseExtension {
	protected GeneralNames names;

	public AlternativeName(Extension extension, ASN1ObjectIdentifier oid) {
		super(extension, AlternativeName.class, oid);
	}

	public AlternativeName() {
		super(AlternativeName.class);
	}

	protected AlternativeName(GeneralNames names) {
		super(AlternativeName.class);
		this.debug("names = " + names);
		PKIXUtils.verifyNotNull(names);
		this.names = names;
	}

	protected AlternativeName(GeneralName initial) {
		super(AlternativeName.class);
		this.debug("initial = " + initial);
		PKIXUtils.verifyNotNull(initial);
		this.names = new GeneralNames(initial);
	}

	/**
	 * Only checks that the extension is not null. It checks no OID and parses nothing, so names
	 * stays null.
	 */
	protected AlternativeName(Extension extension) {
		super(AlternativeName.class);
		this.debug("ext = " + extension);
		PKIXUtils.verifyNotNull(extension);
	}

	/**
	 * This method adds GeneralName in names collection.
	 * @param name GeneralName to add in names collection
	 */
	public void addName(GeneralName name) {
		this.debug("name = " + name);
		PKIXUtils.verifyNotNull(name);
		this.names.addElement(name);
	}
	
	/**
	 * This method returns an GeneralName from names collection by its index.
	 * @param i index
	 * @return GeneralName
	 */
	public GeneralName nameAt(int i) {
		this.debug("INDEX = " + i);
		return this.names.elementAt(i);
	}
	
	/**
	 * This method removes GeneralName from names collection by its index.
	 * @param index index of name
	 */
	public void removeNameAt(int index) {
		this.debug("INDEX = " + index);
		this.names.removeElementAt(index);
	}
	
	/**
	 * This method returns names collection.
	 * @return names collection
	 */
	public GeneralNames getNames() {
		// Returns the live collection, not a copy, so changes through it change this extension.
		return this.names;
	}

	public int size() {
		return this.names.size();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((names == null) ? 0 : names.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		AlternativeName other = (AlternativeName) obj;
		if (names == null) {
			if (other.names != null) return false;
		} else if (!names.equals(other.names)) return false;
		return true;
	}

	@Override
	public String toString() {
		return "AlternativeName [names=" + names + "]";
	}
}
