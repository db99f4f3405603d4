package com.melrinia.security.pkix.cms;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Set;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Util;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.primitive.AbstractGenericASN1Set;
import com.melrinia.security.pkix.primitive.Attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * class encapsulates set of attributes.
 */
public class SetOfAttribute extends AbstractGenericASN1Set<Attribute> {

  public static final ASN1Template TEMPLATE = new SetOfAttributeTemplate();


  public SetOfAttribute(final List<Attribute> attrs) {
    super(SetOfAttribute.class);
    // An empty list is rejected because the set must hold at least one attribute; the remove
    // methods keep the same rule.
    if (attrs == null || attrs.isEmpty())
      throw new IllegalArgumentException("SetOfAttribute can not be empty");

    for (int i = 0; i < attrs.size(); i++)
      addElement(attrs.get(i));
  }


  /**
   * Construct SetOfAttribute with single Attribute element.
   *
   * @param attr single Attribute element.
   */
  public SetOfAttribute(final Attribute attr) {
    super(SetOfAttribute.class);
    addElement(attr);
  }


  /**
   * Package private constructor
   * @param set base ASN.1 structure
   */
  SetOfAttribute(final ASN1Set set) {
    // The decoded set is wrapped as it is, and the non-empty check is not applied.
    super(set, SetOfAttribute.class);
  }

  public static SetOfAttribute getInstance(final byte[] der) throws PKIXException {
    try {
      return (SetOfAttribute) ASN1Util.decode(TEMPLATE, der);
    } catch (final InvalidBERException e) {
      throw new PKIXException(PKIXException.INCORRECT_DECODING_ASN1, e);
    }
  }

  /**
   * Method includes another Attribute field into set.
   * add pointed attribute into set of attribute.
   *
   * @param attr pointed attribute.
   */
  public void addAttribute(final Attribute attr) {
    addElement(attr);
  }

  public void addAttributes(final SetOfAttribute attrs) {
    if (attrs == null)
      return;

    // The loop stops at the first null from getAttribute, which happens past the last index
    // because the out-of-range exception is mapped to null.
    for (int i = 0; attrs.getAttribute(i) != null; i++)
      addElement(attrs.getAttribute(i));
  }


  /**
   * Method removes exist atribute from set of attribute.
   * remove pointed Attribute from set of attribute.
   *
   * @param index number of Attribute to remove.
   */
  @Override
  public void removeElementAt(final int index) {
    // With one element left, removing it would empty the set, so the call is refused whatever the
    // index.
    if (set.size() == 1)
      throw new IllegalStateException("Must contain at least 1 element");

    set.removeElementAt(index);
  }

  /**
   * @throws IllegalStateException always
   */
  @Override
  public void removeAllElements() {
    // Clearing would always leave the set empty, so this always throws.
    throw new IllegalStateException("Must contain at least 1 element");
  }


  /**
   * Method returns Attribute by pointed TypeID.
   *
   * @param oid type identifier you want to get attribute.
   * @return Attribute by pointed TypeID.
   */
  public Attribute getAttributeByOid(final ASN1ObjectIdentifier oid) {
    Attribute attr = null;

    for (int i = 0; i < this.size(); i++)  {
      final Attribute currAttr = elementAt(i);

      // Only the first attribute with a matching type is returned; later duplicates are ignored,
      // and null is returned when nothing matches.
      if (currAttr.getType().equals(oid)) {
        attr = currAttr;
        break;
      }
    }

    return attr;
  }

  /**
   * Method returns Attribute by pointed index.
   *
   * @param index of pointed attribute.
   * @return Attribute by index.
   */
  public Attribute getAttribute(final int index) {
    Attribute attr = null;

    try {
      // An out-of-range index gives null instead of an exception, so callers can loop until null.
      attr = elementAt(index);
    } catch (final IndexOutOfBoundsException e) {
      attr = null;
    }

    return attr;
  }

  public void berEncode(final ASN1Tag tag, final OutputStream out) throws IOException {
    set.berEncode(tag, out);
  }


  /* ========================= Template ===================================== */
  private static final class SetOfAttributeTemplate extends AbstractGenericASN1Set.AbstractGenericTemplate {
    public SetOfAttributeTemplate() {
      super(Attribute.TEMPLATE);
    }

    @Override
    public final ASN1Value decode(final ASN1Tag tag, final InputStream in) throws IOException, InvalidBERException {
      final ASN1Set asn1Set = (ASN1Set) sett.decode(tag, in);
      // Decoding goes through the package-private constructor, so the element check in the public
      // list constructor is not run.
      return new SetOfAttribute(asn1Set);
    }
  }

}
