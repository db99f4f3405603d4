/*
 * Abstract base that stores an ordered sequence of DistributionPoint entries; subclasses supply
 * the OID and their own getExtension. An instance starts from one point, or from an Extension
 * decoded with a sequence-of template, and offers add, insert, remove and index access. Equality
 * uses getClass, so instances of two different subclasses never compare equal, even with identical
 * points.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.DistributionPoint;
import com.melrinia.security.pkix.x509.Extension;

public abstract class DistributionPoints
    extends BaseExtension {

    /**
     * Protected so that subclasses can encode it directly in getExtension.
     */
    protected ASN1Sequence points;

    private static final ASN1Sequence.OF_Template template =
        ASN1Sequence.getSequenceTemplate(DistributionPoint.TEMPLATE);

    protected DistributionPoints(DistributionPoint initial) {
        super(CRLDistributionPoints.class);
        debug("initial = " + initial);
        PKIXUtils.verifyNotNull(initial);
        this.points = new ASN1Sequence();
        this.points.addElement(initial);
    }

    protected DistributionPoints(Extension ext, ASN1ObjectIdentifier oid)
        throws InvalidBERException {
        // The OID comes from the subclass, so the same parsing path serves each extension that
        // carries a list of distribution points.
        super(ext, CRLDistributionPoints.class, oid);
        this.points = ASN1Sequence.getInstance(template,
                                               ext.getContent());
    }

    public void addPoint(DistributionPoint point) {
        debug("point = " + point);
        PKIXUtils.verifyNotNull(point);
        this.points.addElement(point);
    }

    public DistributionPoint pointAt(int position) {
        debug("INDEX = " + position);
        // Points added here are typed DistributionPoint and parsed content uses
        // DistributionPoint.TEMPLATE; the cast relies on both.
        return (DistributionPoint) this.points.elementAt(position);
    }

    public void insertPointAt(DistributionPoint point, int position) {
        debug("point = " + point + ", index = " + position);
        PKIXUtils.verifyNotNull(point);
        this.points.insertElementAt(point, position);
    }

    public void removePointAt(int position) {
        debug("INDEX = " + position);
        // Example: with three points, two removals bring the size to 1, and the third throws
        // IllegalStateException, leaving the list unchanged.
        if (this.points.size() == 1) {
            throw new IllegalStateException("Must containt at leasn 1 element");
        }
        this.points.removeElementAt(position);
    }

    public int size() {
        return this.points.size();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Yields 31 + points.hashCode(), or 31 when points is null.
        result = prime * result + ((this.points == null) ? 0 : this.points.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DistributionPoints other = (DistributionPoints) obj;
        if (this.points == null) {
            if (other.points != null) {
                return false;
            }
        } else if (!this.points.equals(other.points)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "DistributionPoints [points=" + this.points + "]";
    }
}
