/*
 * Keeps a whole keystore in memory together with the password bytes that seal it, and maps storage
 * operations onto it. The store is loaded through loadKeystore or started empty by createKeystore.
 * Create, delete, password change and storeKey each rewrite the whole store through persist to
 * keystoreUrl, either as a local file or through a URL connection. A generated key stays in
 * generatedKey until a MelriniaPrivateKey stores itself back through storeKey. Adding keys needs a
 * loaded keystore whose version is at least 2019.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.GostCryptoFactory;
import com.melrinia.security.CryptoException;
import com.melrinia.security.KeyContainer;
import com.melrinia.security.core.DSTU4145ECKeyPairGenerator;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.RandomSourceUnix;
import com.melrinia.security.core.SecurePRNG;
import com.melrinia.security.file.FileKeystore;
import com.melrinia.security.file.FileStorageException;
import com.melrinia.security.gost.CurveParamSpec;
import com.melrinia.security.gost.ParamSpec;
import com.melrinia.security.pkix.errors.PkixBaseException;
import com.melrinia.security.pkix.exception.PKIXException;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.Certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class MelriniaFileStorage extends FileKeystore {

   private static final byte[] DEFAULT_PASSWORD = "111111".getBytes();

   /**
    * Password bytes that seal the whole file; set to null by clear.
    */
   private byte[] keystorePassword;
   private KeyStore keystore;
   /**
    * The last key made by generateKeypair. It stays only in memory until it is stored.
    */
   private MelriniaPrivateKey generatedKey = null;
   
   @Override
   public String getVendorName() {
      return "ACMESOFT";
   }

   @Override
   public String getProductName() {
      return "IBANK";
   }

   @Override
   public String getStorageName() {
      return "ACMESOFT File Storage";
   }

   @Override
   public void createKeystore() {
      // persist writes only if keystoreUrl, inherited from FileKeystore, is already set; otherwise
      // the new store exists only in memory.
      keystore = new KeyStore();
      keystorePassword = DEFAULT_PASSWORD.clone();
      persist();
   }
   
   @Override
   public void createKeystore(URL ksURL) {       
      keystore = new KeyStore();
      // The URL is set before persist, so the new empty store is written there at once.
      this.keystoreUrl = ksURL;
      keystorePassword = DEFAULT_PASSWORD.clone();
      persist();
   }

   @Override
   public void saveKeystore(OutputStream os, char[] password) {
      // toPasswordBytes already sets keystorePassword for a non-null password, and a null password
      // gives the default. The password is replaced before the loaded check, so a call on an
      // unloaded store still changes it before throwing.
      keystorePassword = new String(toPasswordBytes(password)).getBytes();
      checkLoaded();
      // writeTo also closes os.
      writeTo(os);
   }
   @Override
   public void generateKeypair() {
      if (!isInsertNewKeySupported())
         throw new RuntimeException("generate key not allowed");
      SecurePRNG random = newPrng();
      DSTU4145ECKeyPairGenerator gen = new DSTU4145ECKeyPairGenerator(DSTU4145ECParams.DEFAULT_7, random);
      gen.generate();
      // The generated key has no password or metadata yet. It is not in the keystore until its
      // store() or copyToStorage is called.
      generatedKey = new MelriniaPrivateKey(this, gen.getPrivate().getD(), new CurveParamSpec(DSTU4145ECParams.DEFAULT_7), GOST28147CipherParams.DEFAULT_1);
   }
   @Override
   public void generateKeypair(byte[] dstu4145EcParam) {
      // A null parameter falls back to the default curve used by the no-argument overload.
      if(dstu4145EcParam == null){
         generateKeypair();
         return;
      } 
      try {
         if (!isInsertNewKeySupported())
            throw new RuntimeException("generate key not allowed");
         // The argument is an encoded AlgorithmIdentifier; the curve and the S-box parameters are
         // both derived from it.
         AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(dstu4145EcParam);
         com.melrinia.security.pkix.asn1.DSTU4145ECParams dstu4145 = GostCryptoFactory.getSignParams(alg);
         DSTU4145ECParams params  = GostCryptoFactory.getDstuParams(alg.getAlgorithm(), dstu4145);
         GOST28147CipherParams digestParams = GostCryptoFactory.getCipherParams(dstu4145);
         SecurePRNG random = newPrng();
         DSTU4145ECKeyPairGenerator gen = new DSTU4145ECKeyPairGenerator(params , random);
         gen.generate();
         generatedKey = new MelriniaPrivateKey(this, gen.getPrivate().getD(), new CurveParamSpec(params), digestParams);
        }catch(Exception e){
           e.printStackTrace();
           throw new CryptoException(101);
        }
        
   }

   @Override
   public void loadKeystore(InputStream is, char[] password) {
      // A null password gives the default password.
      keystorePassword = toPasswordBytes(password);
      keystore = KeyStore.load(is, keystorePassword);
   }

   @Override
   public Vector getKeyNames() {
      checkLoaded();
      return new Vector(Collections.list(keystore.getAliases()));
   }

   @Override
   public Vector getKeyIds() {
      checkLoaded();
      return keystore.getKeyInfos();
   }

   @Override
   public boolean containsKey(String name) {
      new StringBuilder("containsKey(), name = ").append(name).toString();
      checkLoaded();
      return keystore.containsAlias(name);
   }

   @Override
   public void deleteKeyByName(String name) {
      new StringBuilder("deleteKeyByName(), name = ").append(name).toString();
      keystore.removeKey(name);
      persist();
   }

   @Override
   public void changePassword(char[] oldPassword, char[] newPassword) {
      // A null old password is accepted only while the current password equals the default, as it
      // does right after createKeystore.
      if ((oldPassword == null && Arrays.equals(keystorePassword, DEFAULT_PASSWORD)) ||
          (oldPassword != null && Arrays.equals(keystorePassword, new String(oldPassword).getBytes()))) {
         keystorePassword = new String(newPassword).getBytes().clone();
         persist();
      } else {
         throw new FileStorageException(300);
      }
   }

   @Override
   public KeyContainer getPrivateKey(String name, char[] password) {
      checkLoaded();
      ParamSpec algSpec = null;
      GOST28147CipherParams digestParams = null;

      // Curve and S-box parameters come from the first certificate's public key info when one
      // parses. Otherwise, or when parsing throws, the values stored in the keystore are used.
      Vector certsBytes = keystore.getCertificates(name);
      if ((certsBytes != null) && (certsBytes.size() > 0)) {
         try {
            Certificate cert = Certificate.getInstance((byte[]) certsBytes.firstElement());
            AlgorithmIdentifier algId = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithmIdentifier();

            algSpec = GostCryptoFactory.createPublicKey(algId);
            digestParams = GostCryptoFactory.getCipherParamsFromAlgorithm(algId);

         } catch (PkixBaseException e) {
            e.printStackTrace();
         } catch (PKIXException e) {
            e.printStackTrace();
         }
      }
      if (algSpec == null)
         algSpec = keystore.getAlgSpec(name);
      if (digestParams == null &&
          keystore.getCipherParams(name) != null)
         digestParams = GOST28147CipherParams.getParams(
             keystore.getCipherParams(name).getSBox());
      // The same password bytes decrypt the key and are kept in the container, so a later store()
      // re-encrypts under them.
      return new MelriniaPrivateKey(this, keystore.decrypt(name, (new String(password)).getBytes()),
                             algSpec, digestParams,(new String(password)).getBytes(), keystore.getKeyInfo(name), keystore.getCertificates(name));
   }

   @Override
   public void copyKeyToKeyStore(KeyContainer key, Date date) {
      // Only keys of this format can be copied. copyToStorage also rejects a name that already
      // exists in this storage.
      if (!(key instanceof MelriniaPrivateKey)) {
         throw new RuntimeException("invalid privkey storage");
      }
      if (!isInsertNewKeySupported())
         throw new RuntimeException("copy key not allowed");
      ((MelriniaPrivateKey)key).copyToStorage(this, date);
   }

   @Override
   public void clear() {
      // The password bytes are zeroed before the reference is dropped.
      if (keystorePassword != null) {
         Arrays.fill(keystorePassword, (byte)0);
         keystorePassword = null;
      }
      if (keystore != null) {
         keystore.wipe();
         keystore = null;
      }
      keystoreUrl = null;
   }

   @Override
   public boolean isLoad() {
      if (keystore != null){
         return true;
      }
      return false;
   }
   @Override
   public boolean isKeypairGenerated() {
      if (generatedKey != null) {
         return true;
      }
      return false;
   }
   @Override
   public KeyContainer getGeneratedPrivateKey() { 
        return generatedKey;
   }

   @Override
   public Vector getCertificates(String name) {
      new StringBuilder("getCertificates(), name = ").append(name).toString();
      return keystore.getCertificates(name);
   }

   @Override
   public boolean canDisplayText() {
      return false;
   }

   @Override
   public boolean isInsertNewKeySupported() {
      if (keystore == null)
         return false;
      // Only keystores of version 2019 or later accept new keys; an unloaded store never does.
      if (keystore.getVersion() >= 2019)
         return true;
      return false;
   }

   /**
    * Called by MelriniaPrivateKey. digestParams must not be null, because its S-box rebuilds the
    * cipher parameters. The whole file is then rewritten.
    */
   final void storeKey(byte[] keyBytes, KeyMetadata meta, byte[] password, 
      Date date, ParamSpec keyParams, GOST28147CipherParams digestParams, Vector certs) {
      
      GOST28147CipherParams cipherParams = GOST28147CipherParams.getParams(digestParams.getSBox());
      keystore.addKey(meta, keyBytes, keyParams, cipherParams, password, date, certs);
      persist();
   }

   /**
    * Fills 40 bytes from RandomSourceUnix, uses them to seed one SecurePRNG, and uses that
    * generator's next 40 bytes to seed the one it returns.
    */
   private static SecurePRNG newPrng() {
      byte[] bytesBuf = new byte[40];
      RandomSourceUnix seedGenerator = new RandomSourceUnix();
      seedGenerator.nextBytes(bytesBuf);
      SecurePRNG random = new SecurePRNG(bytesBuf);
      random.nextBytes(bytesBuf);
      return new SecurePRNG(bytesBuf);
   }

   /**
    * Does nothing without a URL. IO and URI errors both become FileStorageException(302).
    */
   private void persist() {
      checkLoaded();
      if (keystoreUrl != null) {
         try {
            URL url = keystoreUrl;
            String protocol = url.getProtocol();
            OutputStream os;
            if ("file".equalsIgnoreCase(protocol)) {
               // For file URLs the path comes from toURI, which is where URISyntaxException can
               // arise.
               os = new FileOutputStream(new File(url.toURI()).getAbsolutePath());
            } else {
               // Other protocols are written through the connection's output stream.
               URLConnection connection = url.openConnection();
               connection.setDoOutput(true);
               os = connection.getOutputStream();
            }
            writeTo(os);
         } catch (IOException e) {
            e.printStackTrace();
            throw new FileStorageException(302);
         } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new FileStorageException(302);
         }
      }
   }

   private void writeTo(OutputStream os) {
      checkLoaded();
      try{
         try{
            // The finally block closes os even when store fails; an IOException from either
            // becomes FileStorageException(304).
            keystore.store(os, keystorePassword);
         }finally{
            if (os != null){os.close();}
         }
      }catch (IOException e) {
            e.printStackTrace();
            throw new FileStorageException(304);
      }
   }

   private void checkLoaded() {
      if (this.keystore == null) {
         throw new IllegalStateException("Keystore not loaded");
      }
   }

   /**
    * For a non-null password this also sets keystorePassword. For null it returns a copy of the
    * default and leaves the field as it is.
    */
   private byte[] toPasswordBytes(char[] password) {
      if (password != null){
        keystorePassword = new String(password).getBytes().clone();
        return keystorePassword;
      }  
      return DEFAULT_PASSWORD.clone();
   }

}
