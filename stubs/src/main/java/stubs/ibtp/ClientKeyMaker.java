/*
 * Stand-in for the bank's key registration, part of the IBTP bank-server stand-in (IbtpServer): makes a client's
 * key file with the project's CryptoEngine (a GOST 34.10-2001 key, "file" key store) and registers the key's public
 * part with the stand-in's data folder, as <data>/clients/<serial>.properties (client name, alias, parameter set,
 * public key qx|qy in hex, status).
 *
 * Start: java ... stubs.ibtp.ClientKeyMaker <key file> <alias> <password> <stand-in data folder> <client name>
 */
package stubs.ibtp;

import com.melrinia.security.CryptoEngine;
import com.melrinia.security.KeyInfo;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.util.Utils;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Properties;

public final class ClientKeyMaker {

    private static final String PARAM_SET = "id-GostR3410-2001-CryptoPro-A-ParamSet";

    private ClientKeyMaker() {
    }

    public static void main(String... args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: ClientKeyMaker <key file> <alias> <password> <stand-in data folder> <client name>");
            System.exit(2);
        }
        String serial = make(Paths.get(args[0]), args[1], args[2].toCharArray(), Paths.get(args[3]), args[4]);
        System.out.println("Key file " + args[0] + " made; key " + serial + " is registered with " + args[3]);
    }

    /** Writes a new key under the alias to a new key file and registers it; returns the key's serial. */
    public static String make(Path keyFile, String alias, char[] password, Path dataDir, String client)
            throws Exception {
        CryptoFactory.useInstance("std");
        SecureRandom random = new SecureRandom();
        byte[] seed = new byte[32];
        random.nextBytes(seed);
        String serial = String.valueOf(1 + (random.nextLong() >>> 20));

        Files.createDirectories(keyFile.toAbsolutePath().getParent());
        CryptoEngine engine = new CryptoEngine();
        engine.createKeystore(keyFile.toAbsolutePath().toString());
        engine.generateKeyPair(seed, PARAM_SET);
        KeyInfo info = new KeyInfo();
        info.key_id = serial;
        info.key_alias = alias;
        info.system_id = 1;
        info.system_name = client;
        engine.storeGeneratedKey(info, password);
        engine.saveKeystore(null);

        Properties record = new Properties();
        record.setProperty("name", client);
        record.setProperty("alias", alias);
        record.setProperty("param", PARAM_SET);
        record.setProperty("key", Utils.bytesToHex(engine.getGeneratedPublicKey().getEncoded()));
        record.setProperty("status", "active");
        Path file = dataDir.resolve("clients").resolve(serial + ".properties");
        Files.createDirectories(file.getParent());
        try (Writer writer = new OutputStreamWriter(Files.newOutputStream(file), StandardCharsets.UTF_8)) {
            record.store(writer, "client key " + serial);
        }
        return serial;
    }
}
