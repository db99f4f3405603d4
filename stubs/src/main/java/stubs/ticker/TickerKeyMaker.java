/*
 * Stand-in for the bank's key registration, part of the ticker service stand-in (TickerServer): makes a key file
 * with the project's MelriniaFileStorage (one DSTU 4145 key; the file itself under the storage's default
 * password, as the ticker opens it) and registers the key's public part with the stand-in's data folder, as
 * <data>/keys/<key pair id>.properties (client id, SubjectPublicKeyInfo in hex).
 *
 * Start: java ... stubs.ticker.TickerKeyMaker <key file> <alias> <key password> <stand-in data folder> <client id>
 */
package stubs.ticker;

import com.melrinia.codec.HexCodec;
import com.melrinia.security.file.melrinia.MelriniaFileStorage;
import com.melrinia.security.file.melrinia.MelriniaPrivateKey;
import com.melrinia.security.gost.CryptoFactory;

import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;

public final class TickerKeyMaker {

    private TickerKeyMaker() {
    }

    public static void main(String... args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: TickerKeyMaker <key file> <alias> <key password> <stand-in data folder> <client id>");
            System.exit(2);
        }
        CryptoFactory.useInstance("std");
        long id = make(Paths.get(args[0]), args[1], args[2].toCharArray(), Paths.get(args[3]), args[4]);
        System.out.println("Key file " + args[0] + " made; key " + id + " is registered with " + args[3]);
    }

    /** Makes the key file and registers its key; returns the key pair id. */
    public static long make(Path keyFile, String alias, char[] password, Path dataDir, String clientId)
            throws Exception {
        MelriniaFileStorage storage = new MelriniaFileStorage();
        storage.createKeystore();
        storage.generateKeypair();
        MelriniaPrivateKey key = (MelriniaPrivateKey) storage.getGeneratedPrivateKey();
        long id = 1000000L + new SecureRandom().nextInt(9000000);
        key.setName(alias);
        key.setKeypairId(id);
        key.setSystemName("ticker");
        key.changePassword(null, password);
        storage.copyKeyToKeyStore(key, new Date());
        try (OutputStream out = Files.newOutputStream(keyFile)) {
            storage.saveKeystore(out, null);
        }

        Properties registered = new Properties();
        registered.setProperty("client", clientId);
        registered.setProperty("spki", HexCodec.toHex(key.getSubjectPublicKeyBytes()));
        Path keys = dataDir.resolve("keys");
        Files.createDirectories(keys);
        try (Writer out = Files.newBufferedWriter(keys.resolve(id + ".properties"), StandardCharsets.UTF_8)) {
            registered.store(out, "ticker key");
        }
        return id;
    }
}
