/*
 * Keeps one shared CryptoFactory, built by reflection, plus static shortcuts that make the default
 * cipher and hash without it. getInstance creates the factory on first use by calling initFactory
 * with "std". initFactory picks one of two implementation classes by Platform.useAlternate(),
 * instantiates it with its no-argument constructor and calls createRandom once on it.
 */
package com.melrinia.security.crypto;

import com.melrinia.security.core.RandomSource;

public abstract class CryptoFactory {
   private static CryptoFactory instance;

   public static CryptoFactory getInstance() {
      if (instance == null) {
         initFactory("std");
      }

      return instance;
   }

   public static void initFactory(String typeName) {
      try {
         Class factoryClass;
         if (Platform.useAlternate()) {
            factoryClass = Class.forName("com.melrinia.security.a.o");
         } else {
            factoryClass = Class.forName("com.melrinia.security.a.j");
         }

         if (!"std".equalsIgnoreCase(typeName) && !"gepard".equalsIgnoreCase(typeName)) {
            typeName = "std";
         }

         instance = (CryptoFactory)factoryClass.newInstance();
         instance.createRandom();
      } catch (Exception ex) {
         // Lookup and instantiation failures, and exceptions from createRandom, are all rethrown
         // here as an unchecked exception.
         throw new RuntimeException("Initialize crypto factory error. Type name: " + typeName, ex);
      }
   }

   public abstract String getName();

   public static BaseCipher createCipher() {
      // Built directly with the default key parameters, whichever factory implementation is
      // installed.
      return new CounterModeCipher(GostKey.getDefault());
   }

   public abstract BaseCipher createStreamCipher(GostKey keyParams);

   public abstract MacFunction createMac(GostKey keyParams);

   public abstract HashFunction createHashFunction(ECDomainParams params);

   public static HashFunction createHashDefault() {
      return new DefaultHash();
   }

   public abstract RandomSource createRandom();

   static {
      // Reading ECDomain.DEFAULT makes the ECDomain class initialize whenever this class does.
      ECDomain tstECDomain = ECDomain.DEFAULT;
   }
}
