/*
 * Wraps one private key tied to a MelriniaFileStorage, holding its raw bytes, algorithm
 * parameters, S-box parameters, per-key password, a metadata copy and its certificates. Changes to
 * the name, date, ids, password or certificates stay in this object until store() hands everything
 * to storage.storeKey, which rewrites the file. After a rename, store() then deletes the entry
 * under the previous name. The public key info and the signing engine are derived from the key
 * bytes on demand, for either curve or GostParams parameters. clear() zeroes the secret bytes,
 * after which store() refuses to run.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.GostCryptoFactory;
import com.melrinia.security.KeyStorage;
import com.melrinia.security.CryptoException;
import com.melrinia.security.core.DSTU4145ECKeyPairGenerator;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.DSTU4145ECPrivateKey;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST3410KeyPairGenerator;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.security.file.FilePrivateKey;
import com.melrinia.security.file.FileStorageException;
import com.melrinia.security.gost.CurveParamSpec;
import com.melrinia.security.gost.GostParams;
import com.melrinia.security.gost.ParamCache;
import com.melrinia.security.gost.ParamSpec;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.errors.PkixException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.oid.OidConstants;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;
import com.melrinia.ticker.support.TickerUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * Private key read from or destined for a MelriniaFileStorage; changes reach the file only on
 * store().
 */
public final class MelriniaPrivateKey extends FilePrivateKey {

   private final MelriniaFileStorage storage;
   private byte[] keyBytes;

   private final ParamSpec keyParams;
   private final GOST28147CipherParams cipherParams;
   private byte[] password;
   private KeyMetadata meta = new KeyMetadata();
   private Vector certificates;

   private String oldName = null;
   private SubjectPublicKeyInfo publicKeyInfo;

   /**
    * Used for freshly generated keys, so password is null and meta keeps its default values.
    */
   MelriniaPrivateKey(MelriniaFileStorage storage, byte[] keyBytes, ParamSpec algSpec, GOST28147CipherParams digestParams) {
      this.storage = storage;
      this.keyBytes = keyBytes;
      this.keyParams = algSpec;
      this.cipherParams = digestParams;
   }

   MelriniaPrivateKey(MelriniaFileStorage storage, byte[] keyBytes, ParamSpec algSpec, GOST28147CipherParams digestParams, 
      byte[] password, KeyMetadata meta, Vector certificates) {
      new StringBuilder("digestParams = ").append(digestParams).toString();
      this.storage = storage;
      this.keyBytes = keyBytes;
      this.keyParams = algSpec;
      // Missing S-box parameters fall back to DEFAULT_1.
      this.cipherParams = digestParams == null ? GOST28147CipherParams.DEFAULT_1 : digestParams;
      this.password = password;
      // meta is copied, so edits here do not touch the keystore's own metadata before store().
      this.meta = meta.copy();
      this.certificates = certificates;
   }

   @Override
   public final boolean isAvailable() {
      // Checks the current name, which after an unsaved setName may not be in the storage yet.
      return storage.containsKey(meta.name);
   }

   @Override
   public final void changePassword(char[] currPassword, char[] newPassword) {
      // Matches when both are null or when the byte forms are equal; a null current password with
      // a non-null stored one throws 300. The new password reaches the file only on store().
      if ((currPassword == null && password == null) ||
          (currPassword != null && Arrays.equals(password, new String(currPassword).getBytes()))) {
         password = (newPassword == null ? null : new String(newPassword).getBytes());
      } else {
         throw new FileStorageException(300);
      }
   }

   @Override
   public final void setName(String name) {
      new StringBuilder("setName(), newName = ").append(name).toString();
      // Setting the same name again does nothing, and a name already in the storage throws 102.
      if (this.meta.name != null &&
          this.meta.name.equals(name))
         return;
      if (storage.containsKey(name)) {
         throw new CryptoException(102);
      }
      // oldName keeps the first stored name across several renames. For A, then B, then C, store()
      // writes C and deletes A.
      if (oldName == null)
         oldName = meta.name;
      meta.name = name;
   }

   @Override
   public final String getName() {
      return meta.name;
   }

   @Override
   public final void delete() {
      // Only CryptoException is swallowed; other exceptions from deleting or persisting still
      // propagate.
      try {
         storage.deleteKeyByName(meta.name);
      } catch (CryptoException e) {
         // ignored
      }
   }

   @Override
   public final void clear() {
      if (keyBytes != null) {
         Arrays.fill(keyBytes, (byte)0);
         keyBytes = null;
      }
      if (password != null) {
         Arrays.fill(password, (byte)0);
         password = null;
      }
   }

   @Override
   public final void store() {
      if (keyBytes == null) {
         throw new RuntimeException("key cleared");
      }
      // The entry is written before the old name is deleted, so if writing throws, the old entry
      // remains.
      storage.storeKey(keyBytes, meta, password, meta.date, keyParams, cipherParams, certificates);
      if (oldName != null &&
          !oldName.equals(meta.name))
         storage.deleteKeyByName(oldName);
   }
   @Override
   public final boolean isCertificatesSupported() {
      return true;
   }
   @Override
   public final byte[] getParams() {
      // Gost parameters are rebuilt from p, q and a. Curve parameters always use OID GOST_OID_C,
      // whereas computePublicKeyInfo picks O or C by isONB.
      if (keyParams instanceof GostParams) {
         GOST3410Params gostParams = GOST3410Params.getParams(
             ((GostParams)keyParams).getPBytes(),
             ((GostParams)keyParams).getQBytes(),
             ((GostParams)keyParams).getABytes());
         AlgorithmIdentifier id = GostCryptoFactory.buildGostAlgorithmId(gostParams, cipherParams);
         return id.encode();
      } else if (keyParams instanceof CurveParamSpec) {
         DSTU4145ECParams dstuParams = ((CurveParamSpec)keyParams).getParams();
         AlgorithmIdentifier id = GostCryptoFactory.buildDstuAlgorithmId(OidConstants.GOST_OID_C, dstuParams, cipherParams);
         return id.encode();
      } else {
         throw new RuntimeException("unknown alg spec");
      }
   }
   @Override
   public final Vector getCertificates(){
        return certificates;
   }
   @Override
   public final void setCertificates(Vector certs){
     certificates = certs;
   }
   @Override
   public final byte[] getSubjectPublicKeyBytes() {
      SubjectPublicKeyInfo spki = computePublicKeyInfo();
      return spki.encode();
   }
   @Override
   public final TickerUtils getSignEngine() {
   
     try{
         // With certificates present, the signer is built from the first one. Otherwise its
         // algorithm comes from the computed public key info. Parse errors are printed and null is
         // returned.
         if((certificates != null) && (certificates.size() > 0)){
             return new TickerUtils(GostCryptoFactory.createCertSigner(keyBytes, Certificate.getInstance((byte[])certificates.firstElement())));
         }
         SubjectPublicKeyInfo spki = computePublicKeyInfo();
         AlgorithmIdentifier alg = new AlgorithmIdentifier(spki.getAlgorithmIdentifier().getAlgorithm());
         return new TickerUtils(GostCryptoFactory.createSigner(keyBytes, alg, spki));
     }catch (PkixException e) {
            e.printStackTrace();
      }catch(PkixBaseException e){
           e.printStackTrace();
      }catch(PKIXException e){
           e.printStackTrace();
      }
      return null;
      
   }
   @Override
   public final void setDate(Date date) {
      meta.date = date;
   }
   @Override
   public final Date getDate() {
      return meta.date;
   }

   @Override
   public final void setKeypairId(long keypairId) {
      meta.keypairId = keypairId;
   }

   @Override
   public final void setSystemId(int systemId) {
      meta.systemId = systemId;
   }

   @Override
   public final int getSystemId() {
      return meta.systemId;
   }

   @Override
   public final String getSystemName() {
      return meta.systemName;
   }
   @Override
   public final void setSystemName(String systemName) {
       meta.systemName = systemName;
   }

   @Override
   public final boolean hasPassword() {
      // Always reports a password, even when password is null.
      return true;
   }

   @Override
   public final long getKeypairId() {
      return meta.keypairId;
   }

   @Override
   public final KeyStorage getKeyStorage() {
      return storage;
   }

   /**
    * Recomputes on every call and caches the result in publicKeyInfo. Key bytes are masked to the
    * curve order's bits or reduced mod q, and the public value's bytes are passed through
    * PKIXUtils.swap before encoding.
    */
   private SubjectPublicKeyInfo computePublicKeyInfo() {
      if (keyParams instanceof CurveParamSpec) {
         DSTU4145ECParams ecParam = ((CurveParamSpec)keyParams).getParams();
         DSTU4145ECPrivateKey priv = new DSTU4145ECPrivateKey(ecParam, ParamCache.maskToOrderBits(keyBytes, ecParam));
         byte[] yBytes = PKIXUtils.swap(DSTU4145ECKeyPairGenerator.getPublicByPrivate(priv).getQc());
         
         publicKeyInfo = GostCryptoFactory.buildDstuKeyInfo(
                                            ecParam.isONB() ? OidConstants.GOST_OID_O : OidConstants.GOST_OID_C,
                                            ecParam, cipherParams, yBytes);

      } else if (keyParams instanceof GostParams) {
         GostParams gostParam = (GostParams)keyParams;
         GOST3410Params params = GOST3410Params.getParams(gostParam.getPBytes(), gostParam.getQBytes(), gostParam.getABytes());
         GOST3410PrivateKey priv = new GOST3410PrivateKey(params, ParamCache.reduceModQ(keyBytes, params));
         byte[] yBytes = PKIXUtils.swap(GOST3410KeyPairGenerator.getPublicByPrivate(priv).getY());
         publicKeyInfo = GostCryptoFactory.buildGostKeyInfo(params, cipherParams, yBytes);

      } else {
         throw new RuntimeException("Unknown public key params");
      }
      return publicKeyInfo;
   }

   /**
    * Stores this key into another storage under meta.name with the given date rather than
    * meta.date. The target must accept new keys and must not already hold that name, or
    * FileStorageException(305) is thrown.
    */
   public final void copyToStorage(MelriniaFileStorage os, Date date) {
      if (!os.isInsertNewKeySupported())
         throw new RuntimeException("store key not allowed");
      if (os.containsKey(meta.name)) {
         throw new FileStorageException(305);
      }
      os.storeKey(keyBytes, meta, password, date, keyParams, cipherParams, certificates);
   }

}
