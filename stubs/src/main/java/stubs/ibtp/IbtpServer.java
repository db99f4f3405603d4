/*
 * Stand-in for the bank server of the Lisp-driven bank client (com.melrinia.harver.ClientApplet): the server side of
 * the client's secure socket protocol and the web server that hands out the client's configuration.
 *
 * - GSL, the secure socket: the client sends its 8-byte time, the stand-in a 32-byte session id; the client sends
 *   RSA(sid | encKey | decKey | macKey) under the stand-in's public key, the stand-in answers with the GOST 28147
 *   MAC (under macKey) of both halves of that block. Records are then a 2-byte length, GOST 28147 OFB data and the
 *   4-byte MAC of length and clear data, through the project's CryptoFactory ("std") engines. The RSA key pair is
 *   read from <data>/keystore.xml with the project's GSLKeyStore.
 * - IBTP on top: the request header and the response header are the project's IBTPRequestHeader and
 *   IBTPResponseHeader. Each request is one connection.
 * - Sign-in: LOGIN names the client's key (its serial), PASS is the session password and SIG its signature. The
 *   key's public part is kept in <data>/clients/<serial>.properties (made by stubs.ibtp.ClientKeyMaker); the
 *   signature is checked with the project's GOST 34.10 engine. An unknown key or a bad signature is refused with
 *   the stand-in's message (code 1), an unknown session password asks for a new signature (code 3).
 * - Extended authentication: a client whose record keeps a one-time password ("otp", the code its OTP token shows)
 *   is asked for it once per session (code 9 with OTPT "V" and a new ESID); the client sends it back as OTP with
 *   the ESID, and a code other than the kept one is refused with the stand-in's message (code 1).
 * - Services: registry/GetClientInfo (the client's record, as properties), the one the client's firmware asks for.
 * - HTTP: /client.xml (the client's client.xml from the classpath, its transports pointed at this stand-in) and the
 *   other files beside it on the classpath (the server key file, images).
 *
 * Start: java ... stubs.ibtp.IbtpServer <data folder> <http port> <ibtp port>   (both on the loopback address)
 */
package stubs.ibtp;

import com.melrinia.net.gsl.GSLKeyStore;
import com.melrinia.net.protocol.IBTPRequestHeader;
import com.melrinia.net.protocol.IBTPResponseHeader;
import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;
import com.melrinia.security.gost.GOST3410ECParamsWrapper;
import com.melrinia.security.gost.GOST3410ECPublicKeyWrapper;
import com.melrinia.security.gost.Mac;
import com.melrinia.security.gost.RFC4357;
import com.melrinia.security.gost.Sign;
import com.melrinia.security.rsa.RSAPrivate;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public final class IbtpServer {

    private final Path dataDir;
    private final RSAPrivate serverKey;
    private final ServerSocket ibtpSocket;
    private final HttpServer httpServer;
    private final SecureRandom random = new SecureRandom();
    /** Signed session passwords by key serial. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Session passwords by ESID, while the one-time password is asked for. */
    private final Map<String, String> extSessions = new ConcurrentHashMap<>();
    /** Session passwords that passed the one-time password. */
    private final Map<String, String> confirmed = new ConcurrentHashMap<>();

    public IbtpServer(Path dataDir, int httpPort, int ibtpPort) throws IOException {
        CryptoFactory.useInstance("std");
        this.dataDir = dataDir;
        GSLKeyStore keyStore = new GSLKeyStore();
        try (InputStream in = new FileInputStream(dataDir.resolve("keystore.xml").toFile())) {
            keyStore.read(in);
        }
        serverKey = (RSAPrivate) keyStore.getNewestKeyPair().getPrivate();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ibtpSocket = new ServerSocket(ibtpPort, 50, loopback);
        httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        httpServer.createContext("/", this::serveFile);
    }

    public static void main(String... args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: IbtpServer <data folder> <http port> <ibtp port>");
            System.exit(2);
        }
        IbtpServer server = new IbtpServer(Paths.get(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        server.start();
        System.out.println("IBTP bank stand-in: client base URL " + server.getBaseUrl()
                + ", IBTP port " + server.getIbtpPort());
    }

    public void start() {
        httpServer.start();
        Thread acceptor = new Thread(() -> {
            while (!ibtpSocket.isClosed()) {
                try {
                    Socket socket = ibtpSocket.accept();
                    new Thread(() -> serve(socket), "ibtp-" + socket.getPort()).start();
                } catch (IOException e) {
                    if (!ibtpSocket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "ibtp-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        httpServer.stop(0);
        ibtpSocket.close();
    }

    public String getBaseUrl() {
        return "http://localhost:" + httpServer.getAddress().getPort() + "/";
    }

    public int getIbtpPort() {
        return ibtpSocket.getLocalPort();
    }

    // ---- HTTP: the client's configuration ----

    private void serveFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("..")) {
            try (InputStream in = IbtpServer.class.getResourceAsStream("/" + name)) {
                if (in != null) {
                    body = in.readAllBytes();
                }
            }
        }
        if (body != null && name.equals("client.xml")) {
            body = pointAtThisServer(body);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private byte[] pointAtThisServer(byte[] clientXml) throws IOException {
        XMLElement xml = XMLElement.read(new InputStreamReader(new java.io.ByteArrayInputStream(clientXml), "Cp1251"));
        for (Enumeration e = xml.enumerateChildren(); e.hasMoreElements(); ) {
            XMLElement child = (XMLElement) e.nextElement();
            if (child.getName().equals("transport")) {
                child.setAttribute("host", "localhost");
                child.setAttribute("port", String.valueOf(getIbtpPort()));
            }
        }
        return xml.toString().getBytes("Cp1251");
    }

    // ---- GSL ----

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();

            byte[] hello = new byte[8];
            in.readFully(hello);
            byte[] sessionId = new byte[32];
            random.nextBytes(sessionId);
            // keeps the key block below the modulus, whose top bit is set
            sessionId[0] &= 0x7F;
            out.write(sessionId);
            out.flush();

            byte[] keys = readKeyBlock(in, sessionId);
            Mac mac = CryptoFactory.getInstance().getMacEngine();
            mac.init(slice(keys, 96));
            mac.update(keys, 0, 64);
            byte[] mac1 = mac.doFinal();
            mac.update(keys, 64, 64);
            byte[] mac2 = mac.doFinal();
            out.write(mac1, 0, 4);
            out.write(mac2, 0, 4);
            out.flush();

            RecordIn recordIn = new RecordIn(in, slice(keys, 32), slice(keys, 96));
            RecordOut recordOut = new RecordOut(out, slice(keys, 64), slice(keys, 96));
            handle(recordIn, recordOut);
            recordOut.flush();
        } catch (EOFException e) {
            // the client went away
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The client writes the RSA block as a big integer, so its length is not fixed: bytes are read until they
     * decrypt to a block that starts with the session id.
     */
    private byte[] readKeyBlock(DataInputStream in, byte[] sessionId) throws IOException {
        ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (cipherText.size() < 512) {
            int n = in.read(buf);
            if (n < 0) {
                throw new EOFException();
            }
            cipherText.write(buf, 0, n);
            byte[] clear = toBlock(serverKey.decrypt(cipherText.toByteArray()));
            if (clear != null && Utils.equalsBlock(clear, 0, sessionId, 0, 32)) {
                return clear;
            }
        }
        throw new IOException("GSL: bad key block");
    }

    private static byte[] toBlock(byte[] number) {
        byte[] block = new byte[128];
        int skip = 0;
        while (skip < number.length && number.length - skip > 128) {
            if (number[skip++] != 0) {
                return null;
            }
        }
        System.arraycopy(number, skip, block, 128 - (number.length - skip), number.length - skip);
        return block;
    }

    private static byte[] slice(byte[] keys, int from) {
        byte[] key = new byte[32];
        System.arraycopy(keys, from, key, 0, 32);
        return key;
    }

    private static final byte[] SYNC = new byte[8];

    /** Clear data of the client's records. */
    private static final class RecordIn extends InputStream {
        private final DataInputStream in;
        private final Cipher cipher = CryptoFactory.getInstance().getCipherOFB();
        private final Mac mac = CryptoFactory.getInstance().getMacEngine();
        private byte[] data = new byte[0];
        private int pos;

        RecordIn(DataInputStream in, byte[] key, byte[] macKey) {
            this.in = in;
            cipher.init(Cipher.DECRYPT, key, SYNC);
            mac.init(macKey);
        }

        @Override
        public int read() throws IOException {
            if (pos == data.length) {
                int hi = in.read();
                if (hi < 0) {
                    return -1;
                }
                int length = (hi << 8) | in.readUnsignedByte();
                byte[] record = new byte[2 + length];
                record[0] = (byte) hi;
                record[1] = (byte) length;
                in.readFully(record, 2, length);
                cipher.crypt(record, 2, record, 2, length);
                byte[] received = new byte[4];
                in.readFully(received);
                mac.update(record, 0, record.length);
                if (!Utils.equalsBlock(mac.doFinal(), 0, received, 0, 4)) {
                    throw new IOException("GSL: record MAC mismatch");
                }
                data = java.util.Arrays.copyOfRange(record, 2, record.length);
                pos = 0;
                if (data.length == 0) {
                    return read();
                }
            }
            return data[pos++] & 0xFF;
        }
    }

    /** Sends the written data as one record on flush. */
    private static final class RecordOut extends OutputStream {
        private final OutputStream out;
        private final Cipher cipher = CryptoFactory.getInstance().getCipherOFB();
        private final Mac mac = CryptoFactory.getInstance().getMacEngine();
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        RecordOut(OutputStream out, byte[] key, byte[] macKey) {
            this.out = out;
            cipher.init(Cipher.ENCRYPT, key, SYNC);
            mac.init(macKey);
        }

        @Override
        public void write(int b) throws IOException {
            buffer.write(b);
            if (buffer.size() == 32764) {
                flush();
            }
        }

        @Override
        public void flush() throws IOException {
            if (buffer.size() == 0) {
                return;
            }
            byte[] data = buffer.toByteArray();
            buffer.reset();
            byte[] record = new byte[2 + data.length];
            record[0] = (byte) (data.length >> 8);
            record[1] = (byte) data.length;
            System.arraycopy(data, 0, record, 2, data.length);
            mac.update(record, 0, record.length);
            byte[] macValue = mac.doFinal();
            cipher.crypt(record, 2, record, 2, data.length);
            out.write(record);
            out.write(macValue, 0, 4);
            out.flush();
        }
    }

    // ---- IBTP ----

    private void handle(InputStream in, OutputStream out) throws IOException {
        IBTPRequestHeader request = new IBTPRequestHeader();
        request.parseFrom(in);
        if (request.getContentLength() > 0) {
            in.readNBytes(request.getContentLength());
        }
        IBTPResponseHeader response = new IBTPResponseHeader();
        response.setEncoding("Cp1251");
        byte[] body = new byte[0];
        String service = request.getServiceName();
        Properties client = null;
        String refusal = null;
        if (request.get("LOGIN") != null) {
            client = loadClient(request.get("LOGIN"));
            refusal = checkSession(request, client);
            if (refusal == null && client.getProperty("otp") != null
                    && !request.get("LOGIN").equals(confirmed.get(request.get("PASS")))) {
                refusal = checkOtp(request, client, response);
            }
        }
        if (response.getResponseCode() == 9) {
            // the one-time password is asked for
        } else if (refusal != null) {
            response.setResponseStatus(refusal.isEmpty() ? 3 : 1, refusal);
        } else if (service.endsWith("/registry/GetClientInfo") && client != null) {
            response.setResponseStatus(0, "OK");
            response.set("content-type", "properties");
            body = toBytes(client);
        } else {
            response.setResponseStatus(4, "Сервис не поддерживается: " + service);
        }
        response.writeTo(out);
        out.write(body);
    }

    /** Null when the session is signed in, "" when the session password must be signed again, else the refusal. */
    private String checkSession(IBTPRequestHeader request, Properties client) {
        String serial = request.get("LOGIN");
        String pass = request.get("PASS");
        if (client == null) {
            return "Ключ " + serial + " не зарегистрирован в банке";
        }
        if (!"active".equals(client.getProperty("status"))) {
            return "Ключ " + serial + " заблокирован";
        }
        String sig = request.get("SIG");
        if (sig == null) {
            return pass != null && pass.equals(sessions.get(serial)) ? null : "";
        }
        byte[] qxqy = Utils.hexToBytes(client.getProperty("key"));
        byte[] qx = new byte[qxqy.length / 2];
        byte[] qy = new byte[qxqy.length / 2];
        System.arraycopy(qxqy, 0, qx, 0, qx.length);
        System.arraycopy(qxqy, qx.length, qy, 0, qy.length);
        GOST3410ECParamsWrapper params = new GOST3410ECParamsWrapper(RFC4357.getByName(client.getProperty("param")));
        Sign verifier = CryptoFactory.getInstance().getSignEngine(params);
        verifier.initVerify(new GOST3410ECPublicKeyWrapper(params.getParams(), qx, qy));
        Digest digest = CryptoFactory.getInstance().getDigestEngine();
        digest.init(new byte[32]);
        byte[] password = Utils.hexToBytes(pass);
        digest.update(password, 0, password.length);
        byte[] hash = digest.doFinal();
        com.melrinia.security.gost.Utils.swapByteOrder(hash, 0, hash, 0, hash.length, hash.length);
        if (!verifier.verify(hash, Utils.hexToBytes(sig))) {
            return "Неверная подпись ключа " + serial;
        }
        sessions.put(serial, pass);
        return null;
    }

    /** Null when the one-time password is right, else the refusal; with no OTP or ESID it asks for the password. */
    private String checkOtp(IBTPRequestHeader request, Properties client, IBTPResponseHeader response) {
        String pass = request.get("PASS");
        String esid = request.get("ESID");
        if (request.get("OTP") == null || esid == null || !pass.equals(extSessions.remove(esid))) {
            esid = new BigInteger(64, random).toString(16);
            extSessions.put(esid, pass);
            response.setResponseStatus(9, "Нужен одноразовый пароль");
            response.set("OTPT", "V");
            response.set("ESID", esid);
            return null;
        }
        if (!client.getProperty("otp").equals(request.get("OTP"))) {
            return "Неверный одноразовый пароль ключа " + request.get("LOGIN");
        }
        confirmed.put(pass, request.get("LOGIN"));
        return null;
    }

    private Properties loadClient(String serial) throws IOException {
        Path file = dataDir.resolve("clients").resolve(serial + ".properties");
        if (serial.contains("/") || serial.contains("..") || !Files.isRegularFile(file)) {
            return null;
        }
        Properties client = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            client.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return client;
    }

    private static byte[] toBytes(Properties client) throws IOException {
        Properties info = new Properties();
        for (String name : client.stringPropertyNames()) {
            if (!name.equals("key") && !name.equals("otp")) {
                info.setProperty(name, client.getProperty(name));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        info.store(bytes, null);
        return bytes.toByteArray();
    }
}
