/*
 * Holds one opened private key with its domain parameters, S-box parameters, a copy of the entry
 * metadata and the entry's certificates, and serves them through the FileSecurityBase contract.
 * The public key is not kept from the store. derivePublicKeyInfo recomputes it from the private
 * key on each call, taking either the DSTU4145 elliptic-curve path or the GOST3410 prime-group
 * path depending on the runtime type of keyParams. getSigner uses the first certificate when one
 * exists and only falls back to the derived public key when there is none.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.DstuKeyCodec;
import com.melrinia.security.SignatureWrapper;
import com.melrinia.security.asn1.ASN1ObjectIdentifier;
import com.melrinia.security.core.DSTU4145ECKeyPairGenerator;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.DSTU4145ECPrivateKey;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410KeyPairGenerator;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.security.crypto.ECDomain;
import com.melrinia.security.crypto.ECDomainParams;
import com.melrinia.security.crypto.KeyEntry;
import com.melrinia.security.crypto.PrimeGroupParams;
import com.melrinia.security.file.FileSecurityBase;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

import java.util.Vector;

public final class MelriniaKeyEntry extends FileSecurityBase {
    
    private byte[] privateKey;
    private final ECDomainParams keyParams;
    private final GOST28147CipherParams cipherParams;
    private SubjectPublicKeyInfo publicKeyInfo;
    private KeyStoreCodec info = new KeyStoreCodec();
    private Vector<byte[]> certificates;
	
	MelriniaKeyEntry(MelriniaKeyStore storage,byte[] aPrivateKey,ECDomainParams aKeyParams, GOST28147CipherParams params, byte[] password, KeyStoreCodec ainfo, Vector<byte[]> certs){
		(new StringBuilder("digestParams = ")).append(params);
		privateKey=aPrivateKey;
		keyParams=aKeyParams;
		// A null parameter set falls back to DEFAULT_1, so derivePublicKeyInfo always has cipher
		// parameters to embed in the public key info.
		cipherParams = params != null?params : GOST28147CipherParams.DEFAULT_1;
		// The metadata is copied into a new KeyStoreCodec with fresh strings, so later changes to
		// the caller's object do not reach getLabel or getHandle. The certificate vector is held
		// by reference.
		info = ainfo.copy();
		certificates=certs;
    }

	@Override
	public final String getLabel(){
        return info.alias;
    }
    
    @Override
	public final long getHandle(){
        // If the store never set a serial, this returns KeyStoreCodec's initial value of -1.
        return info.serial;
    }
    
    @Override
	public final byte[]getKeyBytes(){
        // Each call recomputes the public key from the private key before encoding it.
        return derivePublicKeyInfo().encode();
    }
    
    @Override
	public final SignatureWrapper getSigner(){
        try{
        	// With a certificate, the signer is built from the private key and the first
        	// certificate. Without one, it needs a locally derived public key and its algorithm
        	// instead.
        	if(certificates != null && certificates.size() > 0) {
        		Certificate cert = Certificate.getInstance(certificates.firstElement());
        		return new SignatureWrapper(DstuKeyCodec.newCertificateSignatureAdapter(privateKey, cert));
        	} else {
                SubjectPublicKeyInfo publicKeyInfo = derivePublicKeyInfo();
                // A new identifier is built from only the algorithm OID of the derived public key
                // info.
                AlgorithmIdentifier ai = new AlgorithmIdentifier(publicKeyInfo.getAlgorithmIdentifier().getAlgorithm());
            	return new SignatureWrapper(DstuKeyCodec.newSignatureAdapter(privateKey, ai, publicKeyInfo));
        	}
        } catch(CryptoException e){
            e.printStackTrace();
        } catch(PKIXException e){
            e.printStackTrace();
        }
        // Crypto or PKIX failures are printed and reported as a null signer, so callers must check
        // the result for null.
        return null;
    }
    
    private SubjectPublicKeyInfo derivePublicKeyInfo() {
    	if(this.keyParams instanceof ECDomain){
    		DSTU4145ECParams ecParams = ((ECDomain)keyParams).getEcParams();
    		DSTU4145ECPrivateKey privKey = new DSTU4145ECPrivateKey(ecParams, KeyEntry.clearHighBits(privateKey, ecParams));
    		
    		byte[] curvePoint = DSTU4145ECKeyPairGenerator.getPublicByPrivate(privKey).getQc();
    		// The curve point encoding goes through PKIXUtils.swap before being wrapped. The OID
    		// chosen next is the ONB or PB _LE variant, selected by ecParams.isONB().
    		byte[] publicKey = PKIXUtils.swap(curvePoint); 
    		ASN1ObjectIdentifier oid = ecParams.isONB() ? OidUA.PKI_DSTU4145_ONB_LE : OidUA.PKI_DSTU4145_PB_LE;
    		this.publicKeyInfo = DstuKeyCodec.buildDstuPublicKeyInfo(oid, ecParams, this.cipherParams, publicKey);
    	} else
    	if(this.keyParams instanceof PrimeGroupParams){
    		PrimeGroupParams groupParams = (PrimeGroupParams)this.keyParams;
    		// The prime-group modulus, order and generator are mapped to GOST3410Params. The
    		// private bytes are then passed through KeyEntry.reduceModQ against those parameters
    		// before becoming the private key.
    		GOST3410Params gostParams = GOST3410Params.getParams(groupParams.getModulus(), groupParams.getOrder(), groupParams.getGenerator());
    		 
    		GOST3410PrivateKey privKey = new GOST3410PrivateKey(gostParams, KeyEntry.reduceModQ(privateKey, gostParams));
    		
    		byte[] publicValue = GOST3410KeyPairGenerator.getPublicByPrivate(privKey).getY();
    		byte[] publicKey = PKIXUtils.swap(publicValue); 
    		this.publicKeyInfo = DstuKeyCodec.buildGostPublicKeyInfo(gostParams, this.cipherParams, publicKey);
    	} else {
    		// Any other parameter type ends here. That exception escapes getSigner, whose catch
    		// clauses name only CryptoException and PKIXException.
    		throw new RuntimeException("Unknown public key params");
    	}
    	// Every call overwrites the publicKeyInfo field with the newly computed result.
    	return this.publicKeyInfo;
    }
}
