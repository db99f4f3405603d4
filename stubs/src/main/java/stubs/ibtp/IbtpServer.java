/*
 * Stand-in for the bank server of the Lisp-driven bank client (com.melrinia.harver.ClientApplet): the server side of
 * the client's secure socket protocol and the web server that hands out the client's configuration.
 *
 * - GSL, the secure socket: the same handshake and records as the ticker's tunnel, so its server end is the
 *   project's ServerTunnel (com.melrinia.transport.secure) through the CryptoFactory ("std") engines. The RSA key
 *   pair is read from <data>/keystore.xml with the project's GSLKeyStore.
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
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;
import com.melrinia.security.gost.GOST3410ECParamsWrapper;
import com.melrinia.security.gost.GOST3410ECPublicKeyWrapper;
import com.melrinia.security.gost.RFC4357;
import com.melrinia.security.gost.Sign;
import com.melrinia.security.rsa.RSAPrivate;
import com.melrinia.transport.secure.ServerTunnel;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
            ServerTunnel tunnel = new ServerTunnel(s, serverKey, random);
            handle(tunnel.getInputStream(), tunnel.getOutputStream());
            tunnel.getOutputStream().flush();
        } catch (EOFException e) {
            // the client went away
        } catch (Exception e) {
            e.printStackTrace();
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
