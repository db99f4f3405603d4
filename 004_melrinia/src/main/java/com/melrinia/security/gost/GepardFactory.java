/*
 * Concrete CryptoFactory whose methods each build a new engine from this package: EcbCipher,
 * CtrCipher (also returned for OFB requests) and CfbCipher for ciphers, Gost28147MacEngine for
 * MACs, Gost3411Engine for digests and SecureRandomSource for randomness. Key generators and
 * signers are chosen by the overload's parameter type: GostParams yields Gost3410KeyGenerator and
 * ParamsSignEngine, CurveParamSpec yields Dstu4145KeyGenerator and Dstu4145Signer.
 * CurveParamSpec.PARAMS_7 is the signing parameter set it reports.
 */
package com.melrinia.security.gost;

class GepardFactory extends CryptoFactory {
   public GepardFactory() {
   }

   @Override
   public String getName() {
      return "Gepard 2.0";
   }

   @Override
   public ParamSpec getSignParamSpec$20c9648() {
      return CurveParamSpec.PARAMS_7;
   }

   @Override
   public CipherEngine getCipherECB(CipherParamSpec spec) {
      return new EcbCipher(spec);
   }

   @Override
   public CipherEngine getCipherOFB(CipherParamSpec spec) {
      return new CtrCipher(spec);
   }

   @Override
   public CipherEngine getCipherCFB(CipherParamSpec spec) {
      return new CfbCipher(spec);
   }

   @Override
   public MacEngine getMacEngine(CipherParamSpec spec) {
      return new Gost28147MacEngine(spec);
   }

   @Override
   public DigestEngine getDigestEngine(ParamSpec spec) {
      return new Gost3411Engine(spec);
   }

   @Override
   protected final KeyGenerator createKeyGenerator(GostParams params) {
      return new Gost3410KeyGenerator(params);
   }

   @Override
   protected final KeyGenerator createKeyGenerator(CurveParamSpec spec) {
      return new Dstu4145KeyGenerator(spec);
   }

   @Override
   protected final SignEngine createSignEngine(GostParams params) {
      return new ParamsSignEngine(params);
   }

   @Override
   protected final SignEngine createSignEngine(CurveParamSpec spec) {
      return new Dstu4145Signer(spec);
   }

   @Override
   public RandomSource getRndGenerator() {
      return new SecureRandomSource();
   }
}
