package com.melrinia.security.crypto;

/**
 * Chooses the crypto factory implementation.
 */
public final class Platform {

   private Platform() {
   }

   /**
    * The alternate (native) implementation does not ship with this build, so the pure Java one is
    * always used.
    */
   public static boolean useAlternate() {
      // Always false, so callers never take the alternate branch.
      return false;
   }
}
