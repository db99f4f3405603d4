/*
 * Ties the DistributionPoints behaviour to the OID constant, both for decoding and for
 * getExtension, and adds initFrom to build an instance from a collection of points.
 */
package com.melrinia.security.pkix.x509.ext;

import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.pkix.x509.DistributionPoint;
import com.melrinia.security.pkix.x509.Extension;

import java.util.Collection;

public class CRLDistributionPoints extends DistributionPoints {
	public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("2.5.29.31");

	public CRLDistributionPoints(DistributionPoint point) {
		super(point);
	}

	public CRLDistributionPoints(Extension ext) throws InvalidBERException {
		super(ext, OID);
	}
	
	@Override
	public Extension getExtension(boolean critical) {
		return buildExtension(OID, critical, points.encode());
	}
	
	@Override
	public String toString() {
		return "CRLDistributionPoints [points=" + points + "]";
	}

	/**
	 * The first point goes to the constructor, which needs one to start with, and the rest are
	 * appended with addPoint in iteration order. An empty collection is rejected first because no
	 * instance could be built from it.
	 */
	public static CRLDistributionPoints initFrom(Collection<DistributionPoint> dps) throws IllegalArgumentException {
		if (dps.isEmpty()) {
			throw new IllegalArgumentException("points is empty");
		}
		
		CRLDistributionPoints result = null;
		for (DistributionPoint item : dps) {
			if (result == null) {
				result = new CRLDistributionPoints(item);
			} else {
				result.addPoint(item);
			}
		}
		
		return result;
	}
}
