/*
 * Cross-checks signature engines: main loads the available CryptoFactory engines and runs
 * testSignature1 on a 1024-byte message for every engine pair, including each engine with itself.
 * testSignature1 uses the domain parameters SET_C and builds a random source, key generator,
 * digest and signing object per engine. It derives a key pair from each, has each key generator
 * rebuild both public keys, then signs with each engine and private key and verifies with both
 * engines. Any key mismatch or failed verification throws RuntimeException before the success
 * line.
 */
package com.melrinia.security.gost.test;

import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.gost.AeadCipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.GostDigest2;
import com.melrinia.security.gost.GostDomainParams;
import com.melrinia.security.gost.GostKeyed;
import com.melrinia.security.gost.GostPrng;

import java.math.BigInteger;

/**
 * Проверка на совместимость модулей: подпись, созданная одним модулем,
 * проверяется другим.
 */
public final class SignTest {

    private SignTest() {
    }

    /**
     * CryptoTestUtils.toHex returns null for a null block, and concatenation then prints "null".
     */
    private static void logLabeledHex(String label, byte [] block)
    {
        System.out.println(label+CryptoTestUtils.toHex(block));
    }

    /**
     * String.valueOf prints "null" for a null object instead of throwing.
     */
    private static void printValue(Object o) { System.out.println(String.valueOf(o)); }

    public static void main(String [] args) throws Exception
    {
        // Only engines that loaded without error are returned.
        final CryptoFactory [] e = CryptoTestUtils.getEngines();
        // At least one engine must have loaded: with an empty array, e[0] throws
        // ArrayIndexOutOfBoundsException. The first engine's random object is used only for the
        // message buffer.
        final GostKeyed r = e[0].newRandom();
        final byte [] msg = new byte[1024];

        for (int I=0; I<=0; I++)
        {
            System.out.println("Attempt: "+I);
            // msg is passed to the random object's setKey and is then used as the message for
            // every pair in this round.
            r.setKey(msg);

            for (int I1=0; I1<e.length; I1++)
            {
                // Starting at I1 visits each unordered pair once and also pairs each engine with
                // itself, so one engine is checked too: with 2 engines, (0,0), (0,1), (1,1).
                for (int I2=I1; I2<e.length; I2++)
                {
                    final CryptoFactory cf1 = e[I1];
                    final CryptoFactory cf2 = e[I2];
                    testSignature1(cf1, cf2, msg);
                }
            }
        }

        System.out.println("=== End of signature test. SUCCESS! ===");
    }

    private static final byte [] msgAlways = { 's','e','t','y','b',' ','0','5',' ','=',' ','h','t','g','n','e',
                                               'l',' ','s','a','h',' ','e','g','a','s','s','e','m',' ','l','a',
                                               'n','i','g','i','r','o',' ','e','h','t',' ','e','s','o','p','p',
                                               'u','S' };

    private static void testSignature1(CryptoFactory cf1, CryptoFactory cf2, byte [] msg) throws Exception
    {
        // Both engines use the same domain parameters, so keys and signatures from one engine can
        // be checked by the other.
        final GostDomainParams gp = GostDomainParams.SET_C;
        System.out.println();
        System.out.println(">>> TEST <<<");
        System.out.println("Signature params...");
        logLabeledHex("P: ", gp.getPBytes());
        logLabeledHex("Q: ", gp.getQBytes());
        logLabeledHex("A: ", gp.getABytes());
        System.out.println();

        System.out.println("CF1="+cf1);
        System.out.println();

        // setup
        System.out.println("=== ENGINES ===");
        System.out.println("get random generator...");
        final GostKeyed r1 = cf1.newRandom();
        System.out.println("get key generator...");
        final GostPrng kgen1 = cf1.createSignerFor(gp);
        System.out.println("get digest engine...");
        final GostDigest2 digest1 = cf1.getDefaultDigest();
        System.out.println("get sign engine...");
        final AeadCipher sign1 = cf1.createCipherFor(gp);

        // generate CF1 pub\priv
        System.out.println("=== KEYS ===");
        // The 32-byte buffer goes to the random object's setKey and then to setSeed. reseed runs
        // after setSeed and before getSeed and getState, which are read as the private and public
        // key.
        final byte [] s1 = new byte[32];
        r1.setKey(s1);
        kgen1.setSeed(s1);
        kgen1.reseed();
        final byte [] priv1 = kgen1.getSeed(); // private
        logLabeledHex("Secret: ", priv1);
        final byte [] pub1 = kgen1.getState(); // public
        logLabeledHex("Public: ", pub1);

        System.out.println("check keys...");
        // A mismatch here is only printed; the run continues to the cross-generation checks, which
        // do throw.
        if (!checkPublicKey(priv1, pub1, gp))
            System.out.println("pub != a**priv mod q");
        else
            System.out.println("ok");

        System.out.println();
        System.out.println("CF2="+cf2);
        System.out.println();

        // setup
        System.out.println("=== ENGINES ===");
        System.out.println("get std random generator...");
        final GostKeyed r2 = cf2.newRandom();
        System.out.println("get std key generator...");
        final GostPrng kgen2 = cf2.createSignerFor(gp);
        System.out.println("get std digest engine...");
        final GostDigest2 digest2 = cf2.getDefaultDigest();
        System.out.println("get std sign engine...");
        final AeadCipher sign2 = cf2.createCipherFor(gp);

        // generate CF2 pub\priv
        System.out.println("=== KEYS ===");
        // Same key derivation as for CF1, using CF2's own objects.
        final byte [] s2 = new byte[32];
        r2.setKey(s2);
        kgen2.setSeed(s2);
        kgen2.reseed();
        final byte [] priv2 = kgen2.getSeed(); // private
        logLabeledHex("Secret: ", priv2);
        final byte [] pub2 = kgen2.getState(); // public
        logLabeledHex("Public: ", pub2);

        System.out.println("check keys...");
        if (!checkPublicKey(priv2, pub2, gp))
            System.out.println("pub != a**priv mod q");
        else
            System.out.println("ok");

        // debug - generate public keys from priv1\priv2 with both key generators
        System.out.println();
        System.out.println("Generate public from CF1 private use CF1 key generator...");
        // Each key generator must rebuild both public keys from their private keys, and any
        // difference throws. This way the two engines agree on key derivation before signatures
        // are compared.
        final byte [] pub1_a = kgen1.generate(priv1);
        logLabeledHex(">>> Public: ", pub1_a);
        if (!Asn1Util.arrayEquals(pub1, pub1_a))
            throw new RuntimeException("!!! NOT EQUALS !!!");
        System.out.println("ok");
        System.out.println();
        System.out.println("Generate public from CF2 private use CF1 key generator...");
        final byte [] pub1_b = kgen1.generate(priv2);
        logLabeledHex(">>> Public: ", pub1_b);
        if (!Asn1Util.arrayEquals(pub2, pub1_b))
            throw new RuntimeException("!!! NOT EQUALS !!!");
        System.out.println("ok");
        System.out.println();
        System.out.println("Generate public from CF1 private use CF2 key generator...");
        final byte [] pub2_a = kgen2.generate(priv1);
        logLabeledHex(">>> Public: ", pub2_a);
        if (!Asn1Util.arrayEquals(pub1, pub2_a))
            throw new RuntimeException("!!! NOT EQUALS !!!");
        System.out.println("ok");
        System.out.println();
        System.out.println("Generate public from CF2 private use CF2 key generator...");
        final byte [] pub2_b = kgen2.generate(priv2);
        logLabeledHex(">>> Public: ", pub2_b);
        if (!Asn1Util.arrayEquals(pub2, pub2_b))
            throw new RuntimeException("!!! NOT EQUALS !!!");
        System.out.println("ok");
        System.out.println();

        // Four cases follow: each private key is used for signing by each engine, and each
        // signature is verified by both engines with the matching public key. The printed headers
        // show which sign/verify combination failed.
        System.out.println("1.");
        System.out.println("=== sign by CF1 engine with CF1 private key ===");
        final byte [] signature1 = signMessage(msg, digest1, sign1, priv1); // sign using CF1\priv1
        logLabeledHex("Signature of msg: ", signature1);
        System.out.println();
        System.out.println("=== verify by CF1 engine with CF1 public key ===");
        verifySignature(msg, digest1, sign1, pub1, signature1); // verify using CF1\pub1
        System.out.println();
        System.out.println("=== verify by CF2 engine with CF1 public key ===");
        verifySignature(msg, digest2, sign2, pub1, signature1); // verify using CF2\pub1
        System.out.println();
        System.out.println("2.");
        System.out.println("=== sign by CF2 engine with CF1 private key ===");
        final byte [] signature1_2 = signMessage(msg, digest2, sign2, priv1); // sign using CF2\priv1
        logLabeledHex("Signature of msg: ", signature1_2);
        System.out.println();
        System.out.println("=== verify by CF2 engine with CF1 public key ===");
        verifySignature(msg, digest2, sign2, pub1, signature1_2); // verify using CF2\pub1
        System.out.println();
        System.out.println("=== verify by CF1 engine with CF1 public key ===");
        verifySignature(msg, digest1, sign1, pub1, signature1_2); // verify using CF1\pub1
        System.out.println();
        System.out.println("3.");
        System.out.println("=== sign by CF1 engine with CF2 private key ===");
        final byte [] signature2 = signMessage(msg, digest1, sign1, priv2); // sign using CF1\priv2
        logLabeledHex("Signature of msg: ", signature2);
        System.out.println();
        System.out.println("=== verify by CF1 engine with CF2 public key ===");
        verifySignature(msg, digest1, sign1, pub2, signature2); // verify using CF1\pub2
        System.out.println();
        System.out.println("=== verify by CF2 engine with CF2 public key ===");
        verifySignature(msg, digest2, sign2, pub2, signature2); // verify using CF2\pub2
        System.out.println();
        System.out.println("4.");
        System.out.println("=== sign by CF2 engine with CF2 private key ===");
        final byte [] signature2_2 = signMessage(msg, digest2, sign2, priv2); // sign using CF2\priv2
        logLabeledHex("Signature of msg: ", signature2_2);
        System.out.println();
        System.out.println("=== verify by CF2 engine with CF2 public key ===");
        verifySignature(msg, digest2, sign2, pub2, signature2_2); // verify using CF2\pub2
        System.out.println();
        System.out.println("=== verify by CF1 engine with CF2 public key ===");
        verifySignature(msg, digest1, sign1, pub2, signature2_2); // verify using CF1\pub2
    }

    /**
     * Prints both objects, re-keys the digest with a fresh 32-byte array and hashes msg. It then
     * loads priv with setKey and returns the output of processBlock on the hash as the signature.
     */
    private static byte [] signMessage(byte [] msg, GostDigest2 digest, AeadCipher sign, byte [] priv)
    {
        System.out.println(String.valueOf(digest));
        System.out.println(String.valueOf(sign));
        final byte [] iv = new byte[32];
        // verifySignature repeats this setKey, update, doFinal sequence. Changing it in only one
        // place would give different hashes and make verification fail.
        digest.setKey(iv);
        digest.update(msg); // update - обновл. контрол. сумму
        final byte [] hashMsg = digest.doFinal(); // hash - контрол. сумма

        logLabeledHex("hash: ", hashMsg);

        sign.setKey(priv); // set secret key for processBlock
        return sign.processBlock(hashMsg);
    }

    private static void verifySignature(byte [] msg, GostDigest2 digest, AeadCipher sign, byte [] pub, byte [] sig)
    {
        printValue(digest);
        printValue(sign);
        // Mirrors the hashing in signMessage, so the same digest engine yields the same hash that
        // was signed.
        final byte [] iv = new byte[32];
        digest.setKey(iv);
        digest.update(msg); // update - обновл. контрол. сумму
        final byte [] hashMsg = digest.doFinal(); // hash - контрол. сумма
        logLabeledHex("hash: ", hashMsg);
        // The public key is passed through setNonce, whereas signMessage passes the private key
        // through setKey.
        sign.setNonce(pub); // set public key for verify
        final boolean verify = sign.verify(hashMsg, sig);
        // A failed check throws a RuntimeException with no message; the line printed just before
        // it is the only explanation.
        if (!verify)
        {
            System.out.println("Bad signature!");
            throw new RuntimeException();
        }
        System.out.println("Signature OK!");
    }

    /**
     * Reads both arrays as unsigned big-endian integers and checks that pub equals A raised to
     * priv modulo P. For example, with A=2, P=11 and priv=3, 2^3 mod 11 = 8, so pub must be 8.
     */
    private static boolean checkPublicKey(byte [] priv, byte [] pub, GostDomainParams gp)
    {
        final BigInteger privInt = new BigInteger(1, priv);
        final BigInteger pubInt = new BigInteger(1, pub);
        return gp.getA().modPow(privInt, gp.getP()).equals(pubInt);
    }
}
