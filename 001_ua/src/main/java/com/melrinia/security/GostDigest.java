/*
 * Wraps a GOST3411Digest built from a caller-supplied S-block encoding and offers it through
 * DigestAdapter. It can hash a byte array in one call or hash a whole stream. Each result passes
 * through PKIXUtils.swap, and the class reports a fixed algorithm identifier.
 */
package com.melrinia.security;

import com.melrinia.security.core.GOST3411Digest;
import com.melrinia.security.pkix.cms.OidUA;
import com.melrinia.security.pkix.crypto.DigestAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.security.pkix.x509.AlgorithmIdentifier;

import java.io.IOException;
import java.io.InputStream;

/**
 * Класс необходим для расчета хэша в контексте жизненного цикла (инициализация,
 * присоединение данных, расчет).
 */
@SuppressWarnings("all")
final class GostDigest implements DigestAdapter {

    /**
     * Used by both digest methods; it is set up once in the constructor and never re-initialized
     * here, so every call on one instance goes through this object.
     */
    private final GOST3411Digest hasher;
    private final AlgorithmIdentifier digestAlgId;

    private GostDigest(byte[] sBlock) {
        hasher = new GOST3411Digest(DstuKeyCodec.fromBytes(sBlock));
        hasher.init(new byte[32]);
        digestAlgId = new AlgorithmIdentifier(OidUA.PKI_GOST3411);
    }

    public final byte[] digest(byte[] data) {
        hasher.update(data, 0, data.length);
        byte[] digest = hasher.doFinal();
        return PKIXUtils.swap(digest);
    }

    public final byte[] digest(InputStream stream) throws CryptoException {
        // The buffer holds 1024 bytes, and only the first read bytes of each chunk are hashed, so
        // a short final read is handled correctly.
        byte[] block = new byte[1024];
        try {
            // Reading continues until the end of the stream is reached.
            while (true) {
                int read = stream.read(block);
                if (read == -1)
                    break;

                hasher.update(block, 0, read);
            }
        } catch (IOException e) {
            // Any stream failure becomes a CryptoException with a fixed message, and the
            // IOException is not attached as its cause.
            throw new CryptoException("Data stream error");
        }

        return PKIXUtils.swap(hasher.doFinal());
    }

    public final AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgId;
    }

    /**
     * Package-level entry point; the byte argument is ignored and construction is handed to the
     * private constructor.
     */
    GostDigest(byte[] sBlock, byte unused) {
        this(sBlock);
    }
}
