package com.melrinia.security.file.melrinia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melrinia.security.DstuKeyCodec;
import com.melrinia.security.SignatureWrapper;
import com.melrinia.security.TokenInfo;
import com.melrinia.security.core.DSTU4145ECKeyPairGenerator;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.core.DSTU4145ECPrivateKey;
import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.crypto.BaseCipher;
import com.melrinia.security.crypto.CryptoFactory;
import com.melrinia.security.crypto.GostKey;
import com.melrinia.security.crypto.HashFunction;
import com.melrinia.security.crypto.KeyEntry;
import com.melrinia.security.file.FileStorage;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.utils.PKIXUtils;

class KeyFileTest {

    @Test
    void keyWrittenToFileIsReadBackWithItsPassword(@TempDir Path dir) throws Exception {
        DSTU4145ECParams params = DSTU4145ECParams.DEFAULT_STD_1;
        byte[] privateKey = new byte[32];
        new Random(2).nextBytes(privateKey);
        long serial = 4242;

        StringBuilder curve = new StringBuilder();
        StringBuilder f = new StringBuilder();
        for (int t : params.getF()) {
            f.append(String.format("%08X", t));
        }
        curve.append(param("f", f.toString())).append(param("a", String.format("%02X", params.getA())))
                .append(param("b", hex(params.getB()))).append(param("n", hex(params.getN())))
                .append(param("Px", hex(params.getPx()))).append(param("Py", hex(params.getPy())));
        String body = "<keystore><entry version=\"206\" alias=\"director\" created=\"01.02.2024 10:00\">"
                + "<System id=\"1\" name=\"test\"/>"
                + "<Key id=\"" + serial + "\" encoded=\"" + hex(crypt(String.valueOf(serial), "secret", privateKey)) + "\">"
                + "<algorithm name=\"DSTU 4145-2002\">" + curve + "</algorithm></Key></entry></keystore>";
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[] {'i', 'B', 'K', 'S', 2, 0, 6, 0});
        // The container itself is opened with the default password.
        file.write(crypt(null, "111111", body.getBytes(StandardCharsets.UTF_8)));
        Path path = dir.resolve("key.dat");
        Files.write(path, file.toByteArray());

        MelriniaFileStorageHelper helper = new MelriniaFileStorageHelper();
        assertTrue(helper.checkFile(path.toString(), null));
        FileStorage storage = helper.getStorage();
        try (InputStream in = Files.newInputStream(path)) {
            storage.verifyStream(in, null);
        }
        TokenInfo entry = storage.openSession("director", "secret".toCharArray());
        assertEquals("director", entry.getLabel());
        assertEquals(serial, entry.getHandle());

        byte[] publicKey = PKIXUtils.swap(DSTU4145ECKeyPairGenerator.getPublicByPrivate(
                new DSTU4145ECPrivateKey(params, KeyEntry.clearHighBits(privateKey, params))).getQc());
        byte[] expected = DstuKeyCodec.buildDstuPublicKeyInfo(OidUA.PKI_DSTU4145_PB_LE, params,
                GOST28147CipherParams.DEFAULT_1, publicKey).encode();
        assertArrayEquals(expected, entry.getKeyBytes());
        assertFalse(Arrays.equals(expected, storage.openSession("director", "wrong".toCharArray()).getKeyBytes()));
    }

    /**
     * The keystore's own key stream: GOST 34.11 of alias and password as the key of the GOST
     * 28147 stream cipher.
     */
    private static byte[] crypt(String alias, String password, byte[] data) {
        HashFunction digest = CryptoFactory.getInstance().createHashFunction(GostKey.getDefault());
        digest.init(new byte[32]);
        digest.update(SignatureWrapper.charsToBytes(((alias == null ? "" : alias) + password).toCharArray()));
        BaseCipher cipher = CryptoFactory.getInstance().createStreamCipher(GostKey.getDefault());
        cipher.init(digest.doFinal(), new byte[] {90, 90, 90, 90, 90, 90, 90, 90});
        return cipher.transform(data);
    }

    private static String param(String name, String value) {
        return "<param name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
