/*
 * Stand-in for the bank's key registration, part of the bank-server stand-in (BankServer): makes a client's key
 * file and registers the key's public part with the stand-in's data folder. The key file is the key store format
 * that the project's MelriniaFileStorageHelper opens ("iBKS" 2.06: a key entry in a config tree, encrypted with
 * the project's GOST 34.11 and GOST 28147 classes); the public part is the one the project's key entry gives
 * (TokenInfo.getKeyBytes(), a SubjectPublicKeyInfo), written base64 to <data>/clients/<client>/keys/<alias>.pub.
 *
 * Start: java ... stubs.bank.ClientKeyMaker <key file> <alias> <password> <bank data folder> <client>
 */
package stubs.bank;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import com.melrinia.security.SignatureWrapper;
import com.melrinia.security.TokenInfo;
import com.melrinia.security.core.DSTU4145ECParams;
import com.melrinia.security.crypto.BaseCipher;
import com.melrinia.security.crypto.CryptoFactory;
import com.melrinia.security.crypto.GostKey;
import com.melrinia.security.crypto.HashFunction;
import com.melrinia.security.file.FileStorages;
import com.melrinia.security.file.melrinia.ConfigNode;

public final class ClientKeyMaker {

    /** The password of the key store container itself; each key has its own. */
    private static final String STORE_PASSWORD = "111111";

    private ClientKeyMaker() {
    }

    public static void main(String... args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: ClientKeyMaker <key file> <alias> <password> <bank data folder> <client>");
            System.exit(2);
        }
        FileStorages.init();
        Path pub = make(Paths.get(args[0]), args[1], args[2].toCharArray(), Paths.get(args[3]), args[4]);
        System.out.println("Key file " + args[0] + " made; its public key is registered as " + pub);
    }

    /**
     * Writes a new DSTU 4145 key under the alias to the key file and registers its public key for the client.
     * FileStorages must have been initialised.
     */
    public static Path make(Path keyFile, String alias, char[] password, Path dataDir, String client) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] privateKey = new byte[32];
        random.nextBytes(privateKey);
        long serial = 1 + (random.nextLong() >>> 34);
        DSTU4145ECParams params = DSTU4145ECParams.DEFAULT_STD_1;

        ConfigNode algorithm = node("algorithm", "name", "DSTU 4145-2002");
        StringBuilder f = new StringBuilder();
        for (int t : params.getF()) {
            f.append(String.format("%08X", t));
        }
        algorithm.addChild(node("param", "name", "f", "value", f.toString()));
        algorithm.addChild(node("param", "name", "a", "value", String.format("%02X", params.getA())));
        algorithm.addChild(node("param", "name", "b", "value", hex(params.getB())));
        algorithm.addChild(node("param", "name", "n", "value", hex(params.getN())));
        algorithm.addChild(node("param", "name", "Px", "value", hex(params.getPx())));
        algorithm.addChild(node("param", "name", "Py", "value", hex(params.getPy())));
        ConfigNode key = node("Key", "id", String.valueOf(serial), "encoded",
                hex(crypt(String.valueOf(serial), new String(password), privateKey)));
        key.addChild(algorithm);
        ConfigNode entry = node("entry", "version", "206", "alias", alias,
                "created", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
        entry.addChild(node("System", "id", "1", "name", client));
        entry.addChild(key);
        ConfigNode keystore = node("keystore");
        keystore.addChild(entry);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (Writer writer = new OutputStreamWriter(body, StandardCharsets.UTF_8)) {
            keystore.write(writer);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(new byte[] {'i', 'B', 'K', 'S', 2, 0, 6, 0});
        file.write(crypt(null, STORE_PASSWORD, body.toByteArray()));
        Files.createDirectories(keyFile.toAbsolutePath().getParent());
        Files.write(keyFile, file.toByteArray());

        // The public key as the client will present it: read back through the project's key storage.
        TokenInfo opened = FileStorages.openStorage(keyFile.toAbsolutePath().toString(), null).openSession(alias, password);
        Path pub = dataDir.resolve("clients").resolve(client).resolve("keys").resolve(alias + ".pub");
        Files.createDirectories(pub.getParent());
        Files.writeString(pub, Base64.getEncoder().encodeToString(opened.getKeyBytes()) + "\n");
        return pub;
    }

    private static ConfigNode node(String name, String... attributes) {
        ConfigNode node = new ConfigNode(true);
        node.setName(name);
        for (int i = 0; i < attributes.length; i += 2) {
            node.setAttribute(attributes[i], attributes[i + 1]);
        }
        return node;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** The key store's key stream: GOST 34.11 of alias and password keys the GOST 28147 stream cipher. */
    private static byte[] crypt(String alias, String password, byte[] data) {
        HashFunction digest = CryptoFactory.getInstance().createHashFunction(GostKey.getDefault());
        digest.init(new byte[32]);
        digest.update(SignatureWrapper.charsToBytes(((alias == null ? "" : alias) + password).toCharArray()));
        BaseCipher cipher = CryptoFactory.getInstance().createStreamCipher(GostKey.getDefault());
        cipher.init(digest.doFinal(), new byte[] {90, 90, 90, 90, 90, 90, 90, 90});
        return cipher.transform(data);
    }
}
