package com.melrinia.security.file.melrinia;

import com.melrinia.security.file.FileStorage;
import com.melrinia.security.file.FileStorageHelper;

import java.io.InputStream;

/**
 * Detects and creates the file storage format handled by MelriniaFileStorage.
 */
public class MelriniaFileStorageHelper extends FileStorageHelper {

   private static final byte[] DEFAULT_PASSWORD = "111111".getBytes();

   @Override
   public FileStorage createStorage() {
      return new MelriniaFileStorage();
   }

   @Override
   public boolean isMyStorageFormat(InputStream is, char[] password) {
      try {
         // Marks past all available bytes so the probe can rewind, whether it succeeds or not; the
         // stream must support mark.
         is.mark(is.available() + 1);
         try {
            KeyStore.load(is, password != null ?
                new String(password).getBytes().clone() :
                DEFAULT_PASSWORD.clone());
         } finally {
            is.reset();
         }
         // Any failure, including a wrong password, means "not this format".
         return true;
      } catch (Exception e) {
         // not logging
         return false;
      }
   }

   @Override
   public String getVendorName() {
      return new MelriniaFileStorage().getVendorName();
   }

   @Override
   public String getProductName() {
      return new MelriniaFileStorage().getProductName();
   }
   @Override
   public String getStorageName() {
      return new MelriniaFileStorage().getStorageName();
   }

}
