/*
 * Checks the signing, hashing and cipher code of the GOST and DSTU 4145 engines against each other
 * and against the verifier the client uses. The random keys come from a seeded Random, so every
 * run signs with the same key. Both signature tests build a SubjectPublicKeyInfo from the derived
 * public key and hand it to assertVerifierChecksSignature, which signs with one adapter and
 * verifies with GostVerifier. The GOST 34.10 test also checks the bytes the wrapper sends straight
 * against the raw engine. The other tests compare two routes to one result: clearing the top bits
 * of a key, hashing a stream against an array, and counter mode against gamma mode.
 */
package com.melrinia.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import com.melrinia.security.core.DSTU4145ECKeyPairGenerator;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.DSTU4145ECPrivateKey;
import com.melrinia.security.core.GOST28147CipherECB;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.core.GOST28147SecretKey;
import com.melrinia.security.core.GOST3410KeyPairGenerator;
import com.melrinia.security.core.GOST3410Params;
import com.melrinia.security.core.GOST3410PrivateKey;
import com.melrinia.security.core.GOST3410PublicKey;
import com.melrinia.security.core.GOST3410Sign;
import com.melrinia.security.core.GOST3411Digest;
import com.melrinia.security.crypto.BaseCipher;
import com.melrinia.security.crypto.CryptoFactory;
import com.melrinia.security.crypto.GostKey;
import com.melrinia.security.crypto.KeyEntry;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;

class GostSignerTest {

    @Test
    void dstuSignatureIsCheckedByVerifier() throws Exception {
        // Seed 1 fixes the 32 random key bytes, so the key and its public point are the same on
        // every run.
        DSTU4145ECParams params = DSTU4145ECParams.DEFAULT_STD_1;
        byte[] privateKey = new byte[32];
        new Random(1).nextBytes(privateKey);
        // clearHighBits cuts the random value to fit the curve order before the key object is
        // built; the helper later gets privateKey itself and builds its own signer from it.
        DSTU4145ECPrivateKey key = new DSTU4145ECPrivateKey(params, KeyEntry.clearHighBits(privateKey, params));
        // The compressed point passes through PKIXUtils.swap before it is wrapped, in the same way
        // the GOST test swaps Y.
        byte[] publicKey = PKIXUtils.swap(DSTU4145ECKeyPairGenerator.getPublicByPrivate(key).getQc());
        // The key info carries the curve parameters and the GOST 28147 parameter set, so the
        // verifier needs nothing but this object and the algorithm.
        SubjectPublicKeyInfo publicKeyInfo = DstuKeyCodec.buildDstuPublicKeyInfo(
                OidUA.PKI_DSTU4145_PB_LE, params, GOST28147CipherParams.DEFAULT_1, publicKey);
        assertVerifierChecksSignature(privateKey, publicKeyInfo);
    }

    @Test
    void privateKeyIsReducedBelowTheTopBitOfAnOrderEndingOnAByte() {
        // the order of this curve has 233 bits, so the 232 bits kept end on a byte boundary
        byte[] privateKey = new byte[32];
        // All ones gives the largest possible input: 256 bits set, and clearing 24 of them leaves
        // exactly 232, so bitLength shows where the cut falls.
        Arrays.fill(privateKey, (byte) 0xFF);
        assertEquals(232, new BigInteger(1, KeyEntry.clearHighBits(privateKey, DSTU4145ECParams.DEFAULT_STD_6)).bitLength());
    }

    @Test
    void streamDigestCoversDataThatArrivesInParts() throws Exception {
        byte[] head = "NUM_DOC=1\n".getBytes(StandardCharsets.UTF_8);
        byte[] body = "AMOUNT=100\n".getBytes(StandardCharsets.UTF_8);
        // The whole message is the two parts joined, and it is hashed in one call to give the
        // expected value.
        byte[] whole = new byte[head.length + body.length];
        System.arraycopy(head, 0, whole, 0, head.length);
        System.arraycopy(body, 0, whole, head.length, body.length);
        // Once the first part is read, available() reports 0 though the second part follows.
        SequenceInputStream in = new SequenceInputStream(new ByteArrayInputStream(head), new ByteArrayInputStream(body));
        // This adapter reads the stream; a second, fresh adapter hashes the joined array, so the
        // two results match only if reading goes on to end of stream and does not stop when
        // available() drops to 0.
        DigestAdapter digest = DstuKeyCodec.newDigestAdapter();
        assertArrayEquals(DstuKeyCodec.newDigestAdapter().digest(whole), digest.digest(in));
    }

    @Test
    void counterModeMatchesGammaModePastCounterWrap() {
        // 32 bytes make the 256-bit GOST 28147 key; both ciphers get the same bytes.
        byte[] key = new byte[32];
        new Random(1).nextBytes(key);
        byte[] sync = {1, 2, 3, 4, 5, 6, 7, 8};
        // The gamma mode (key files 206) encrypts the sync first; the counter mode (key files 201)
        // takes it as given.
        GOST28147CipherECB ecb = new GOST28147CipherECB(GOST28147CipherParams.DEFAULT_1);
        // ECB encryption of the 8-byte sync gives the starting block the counter cipher expects,
        // with the same key and parameter set.
        ecb.init(GOST28147CipherECB.ENCRYPT, new GOST28147SecretKey(key));
        byte[] encryptedSync = new byte[8];
        ecb.crypt(sync, 0, encryptedSync, 0, 8);
        BaseCipher counter = CryptoFactory.createCipher();
        // Given the encrypted sync, the counter cipher starts from the same state the gamma cipher
        // reaches by encrypting the raw sync itself.
        counter.init(key, encryptedSync);
        BaseCipher gamma = CryptoFactory.getInstance().createStreamCipher(GostKey.getDefault());
        gamma.init(key, sync);
        // 2048 bytes are 256 blocks: the high counter word passes 2^32 at least once.
        byte[] data = new byte[2048];
        assertArrayEquals(gamma.transform(data), counter.transform(data));
    }

    @Test
    void gost34310SignatureIsCheckedByVerifierAndSentInEngineOrder() throws Exception {
        // Seed 2 gives a different key from the DSTU test; reduceModQ brings the random value
        // below q before the key is built.
        GOST3410Params params = GOST3410Params.DEFAULT_1;
        byte[] privateKey = new byte[32];
        new Random(2).nextBytes(privateKey);
        GOST3410PrivateKey key = new GOST3410PrivateKey(params, KeyEntry.reduceModQ(privateKey, params));
        GOST3410PublicKey publicKey = GOST3410KeyPairGenerator.getPublicByPrivate(key);
        SubjectPublicKeyInfo publicKeyInfo = DstuKeyCodec.buildGostPublicKeyInfo(
                params, GOST28147CipherParams.DEFAULT_1, PKIXUtils.swap(publicKey.getY()));
        assertVerifierChecksSignature(privateKey, publicKeyInfo);

        // Only the algorithm OID is copied into the new identifier; the key parameters reach the
        // signer through publicKeyInfo.
        AlgorithmIdentifier algId = new AlgorithmIdentifier(publicKeyInfo.getAlgorithmIdentifier().getAlgorithm());
        byte[] data = "NUM_DOC=1\n".getBytes(StandardCharsets.UTF_16BE);
        // The wrapper reverses the signer's output back, so the client sends r and s as the engine makes them.
        byte[] sent = new SignatureWrapper(DstuKeyCodec.newSignatureAdapter(privateKey, algId, publicKeyInfo)).sign(data);
        // The digest is worked out here with the raw GOST 34.11 engine and the same parameter set,
        // so the expected hash does not depend on DigestAdapter.
        GOST3411Digest digest = new GOST3411Digest(GOST28147CipherParams.DEFAULT_1);
        digest.init(new byte[32]);
        digest.update(data, 0, data.length);
        GOST3410Sign engine = new GOST3410Sign();
        engine.initVerify(publicKey);
        // The engine takes the swapped hash, and the bytes from the wrapper must pass as they are,
        // so they must already be in the engine's r and s order.
        assertTrue(engine.verify(PKIXUtils.swap(digest.doFinal()), sent));
    }

    /** Signs a document line with the key and checks that the verifier accepts it, and refuses it once changed. */
    private static void assertVerifierChecksSignature(byte[] privateKey, SubjectPublicKeyInfo publicKeyInfo) throws Exception {
        // The identifier is built from the OID alone, as in the GOST test, so signer and verifier
        // see the same algorithm.
        AlgorithmIdentifier algId = new AlgorithmIdentifier(publicKeyInfo.getAlgorithmIdentifier().getAlgorithm());

        SignatureAdapter signer = DstuKeyCodec.newSignatureAdapter(privateKey, algId, publicKeyInfo);
        // UTF-16BE gives two bytes per character, with the high byte first.
        byte[] data = "NUM_DOC=1\n".getBytes(StandardCharsets.UTF_16BE);
        byte[] signature = signer.sign(data);

        // The verifier is built from the same identifier and key info as the signer, so it can
        // only accept the signature if the two agree on the key and algorithm.
        GostVerifier verifier = new GostVerifier(algId, publicKeyInfo, (byte) 0);
        assertTrue(verifier.verify(data, signature));
        // In UTF-16BE, data[1] is the low byte of 'N', 0x4E; flipping bit 0 makes it 0x4F, 'O', so
        // the signed text changes in one character.
        data[1] ^= 1;
        assertFalse(verifier.verify(data, signature));
    }
}
