/*
 * Decodes a certificate from its encoded bytes once, in the constructor, and exposes its fields as
 * display strings. Each getter reads the TBSCertificate: issuer and subject have commas turned
 * into newlines, dates use Date.toString, and the public key is spaced hex. getCommonName builds
 * on getSubject's one-component-per-line layout, and getAttributes collects extension objects by
 * OID.
 */
package com.melrinia.security.du.model;


import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.certificate.CertExtension;
import com.melrinia.security.certificate.Certificate;
import com.melrinia.security.certificate.TBSCertificate;
import com.melrinia.security.core.exception.DecodingException;

/**
 * Display wrapper over a decoded certificate.
 */
public final class CertificateInfo {
	private Certificate certificate;

    public String getSerial()
    {
        return certificate.getSerialNumberString();
    }

    public String getVersion()
    {
    	TBSCertificate info = certificate.getInfo();
        return info.getVersion().toString();
    }

    public String getSignatureAlgorithm()
    {
        TBSCertificate info = certificate.getInfo();
        return info.getSignatureAlgId().getOidString();
    }

    public String getIssuerInfo()
    {  
    	TBSCertificate info = certificate.getInfo();
        return Asn1Util.commaToNewline(info.getIssuer().toString());
    }

    public String getNotAfter()
    {
    	TBSCertificate info = certificate.getInfo();
        return info.getValidity().getNotAfter().getDate().toString();
    }

    public String getNotBefore()
    {
    	TBSCertificate info = certificate.getInfo();
        return info.getValidity().getNotBefore().getDate().toString();
    }

    public String getSubject()
    {
    	TBSCertificate info = certificate.getInfo();
        return Asn1Util.commaToNewline(info.getSubject().toString());
    }

    public String getPublicKey()
    {
    	TBSCertificate info = certificate.getInfo();
        return Asn1Util.toHexSpaced(info.getSubjectPublicKeyInfo().encode());
    }

    /**
     * On a decoding failure an IllegalArgumentException carrying the decoding error is thrown.
     */
    public CertificateInfo(byte[] encoded)
    {
        try
        {
            certificate = Certificate.decode(encoded);
            // Reading the TBS part here makes any failure in it surface during construction, next
            // to the decode itself.
            certificate.getInfo();
        }
        catch (DecodingException e)
        {
            // DecodingException is checked; wrapping it lets callers build instances without a
            // throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Gets the OID set for argument false from getCriticalExtensionOids, then looks up each
     * extension in order, so index i of the result matches OID i.
     */
    public CertExtension[] getAttributes() {
      String[] oids;
      TBSCertificate info = certificate.getInfo();
      try {
        oids = (String[]) info.getCriticalExtensionOids(false).toArray(new String[0]);
      } catch(NullPointerException e) {
        // Callers get null, not an empty array, when that OID lookup throws NullPointerException.
        return null;
      }

      CertExtension[] arr = new CertExtension[oids.length];
      for (int i = 0; i < arr.length; ++i) {
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(oids[i]);
        CertExtension ext = info.getExtension(oid);
        arr[i] = ext;
      }
      return arr;
    }
	
	// Falls back to the serial number when the subject has no CN
	public String getCommonName(){
		String result="";
		String serial=certificate.getSerialNumberString();
		
		String subject=getSubject();
		
		// getSubject returns the subject with commas turned into newlines, so each line is one
		// name component.
		String[] strings = subject.split("\n");
		
		// The loop does not stop at a match, so the last CN line wins: for "CN=A\nO=B\nCN=C" the
		// result is "C".
		for(int i=0; i<strings.length; i++){
			if(strings[i].startsWith("CN=")){
				// substring(3) drops the "CN=" prefix, so a bare "CN=" line leaves result empty
				// and the serial is returned.
				result=strings[i].substring(3,strings[i].length());				
			}	
		}
		
		if(result.isEmpty())
			 return serial;
		else return result;
	}
	
	public byte[] getEncoded() {
		return certificate.getEncoded();
	}

}
