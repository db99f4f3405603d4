/*
 * Specializes the distribution point list for the extension with OID 2.5.29.46. It passes that OID
 * to the shared parsing constructor and encodes the inherited points in getExtension. initFrom
 * starts from the first point of a non-empty collection and appends the others in iteration order;
 * an empty collection throws IllegalArgumentException.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.x509.DistributionPoint;
import com.melrinia.security.pkix.x509.Extension;

import java.util.Collection;

public class FreshestCRL
    extends DistributionPoints {

    public static final ASN1ObjectIdentifier OID =
        new ASN1ObjectIdentifier("2.5.29.46");

    public FreshestCRL(DistributionPoint initial) {
        super(initial);
    }

    public FreshestCRL(Extension ext)
        throws InvalidBERException {
        super(ext, OID);
    }

    public Extension getExtension(boolean critical) {
        return buildExtension(OID, critical, this.points.encode());
    }

    @Override
    public String toString() {
        return "FreshestCRL [points=" + this.points + "]";
    }

    public static FreshestCRL initFrom(Collection<DistributionPoint> points)
        throws IllegalArgumentException {
        if (points.isEmpty()) {
            throw new IllegalArgumentException("points is empty");
        }
        FreshestCRL fcrl = null;
        // Example: for [p, q] the result holds p then q; the continue stops p from being added
        // twice.
        for (DistributionPoint p : points) {
            if (fcrl == null) {
                fcrl = new FreshestCRL(p);
                continue;
            }
            fcrl.addPoint(p);
        }
        return fcrl;
    }
}
