/*
 * Stand-in for the bank's ticker service, the server of the tray ticker (com.melrinia.ticker.client.ClientTicker).
 *
 * - Socket: the secure tunnel's server end (com.melrinia.transport.secure.ServerTunnel); the RSA key pair is read
 *   from <data>/keystore.xml with the project's GSLKeyStore (its public part is the ticker's conf/public_gsl).
 * - Messages: one request per connection, the project's own line format (charset, service path, code,
 *   KEY:value lines, empty line); the reply is a StatusMessage (status 0 ok, else the refusal) with
 *   content-type "xml", Format "gzip" and a gzipped Cp1251 XML body; the connection then closes.
 * - Key-signed services (ServiceTransport; LOGIN is the key pair id, PASS the session password, SIG its
 *   signature): a session password is taken once its signature checks against the public key that
 *   stubs.ticker.TickerKeyMaker registered in <data>/keys/<key pair id>.properties; an unknown one is answered
 *   with code 3 (sign it again).
 *   .../uticker/GetClientName: CLIENT_NAME of the key's client.
 *   .../uticker/RegTickerUser {PASSWORD[, UID]}: makes the ticker user of the key, or re-passwords the user UID
 *   if it belongs to the key's client (the signed key authorises it; OLD_PASSWORD is not asked for), kept in
 *   <data>/users/<login>.properties; answers login and end_date.
 * - Password services (DigestTransport; LOGIN is the ticker user, PASS the hex of its password's chars):
 *   /uticker/protected/StateMonitor: the client's banks and accounts (<data>/clients/<id>/state.xml) and the
 *   count of unread letters.
 *   /uticker/protected/ExtractLoader {BIC, ACCS, CUR}: the account's operations
 *   (<data>/clients/<id>/operations/<BIC>_<ACCS>_<CUR>.xml) with a header worked out from them and the account.
 *   /uticker/protected/LettersLoader: the unread letters of <data>/clients/<id>/letters.xml.
 *   /uticker/protected/SetLetterReaded {ID}: marks the letter read in that file.
 *
 * Each request is logged on standard output with its reply status.
 *
 * Start: java ... stubs.ticker.TickerServer <data folder> <port>   (on the loopback address; port 0 takes a free one)
 */
package stubs.ticker;

import com.melrinia.b.http.Message;
import com.melrinia.b.http.StatusMessage;
import com.melrinia.codec.HexCodec;
import com.melrinia.codec.xml.XmlElement;
import com.melrinia.net.gsl.GSLKeyStore;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.pkix.x509.SubjectPublicKeyInfo;
import com.melrinia.security.rsa.RSAPrivate;
import com.melrinia.transport.secure.ServerTunnel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import stubs.bank.BankServer;

public final class TickerServer {

    private static final String CHARSET = "Cp1251";

    private final Path dataDir;
    private final RSAPrivate serverKey;
    private final ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();
    /** Signed session passwords by key pair id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    public TickerServer(Path dataDir, int port) throws IOException {
        CryptoFactory.useInstance("std");
        this.dataDir = dataDir;
        GSLKeyStore keyStore = new GSLKeyStore();
        try (InputStream in = Files.newInputStream(dataDir.resolve("keystore.xml"))) {
            keyStore.read(in);
        }
        serverKey = (RSAPrivate) keyStore.getNewestKeyPair().getPrivate();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String... args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: TickerServer <data folder> <port>");
            System.exit(2);
        }
        TickerServer server = new TickerServer(Paths.get(args[0]), Integer.parseInt(args[1]));
        server.start();
        System.out.println("Ticker service stand-in on localhost:" + server.getPort());
    }

    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket), "ticker-" + socket.getPort()).start();
                } catch (IOException e) {
                    if (!serverSocket.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "ticker-acceptor");
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The request: charset line, service path and code lines, then the parameters. */
    private static final class Request extends Message {
        String service;

        @Override
        protected void readBody(InputStream is, ByteArrayOutputStream buf) throws IOException {
            service = new String(readBytes(is, buf));
            readBytes(is, buf);
        }
    }

    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            ServerTunnel tunnel = new ServerTunnel(s, serverKey, random);
            Request request = new Request();
            request.read(tunnel.getInputStream());
            StatusMessage reply = new StatusMessage();
            reply.setCharset(CHARSET);
            XmlElement body = null;
            try {
                body = handle(request);
                reply.setStatus(0, "OK");
                reply.put("content-type", "xml");
                reply.put("Format", "gzip");
            } catch (Refusal e) {
                reply.setStatus(e.code, e.getMessage());
            }
            System.out.println(request.service + " " + request.get("LOGIN") + ": " + reply.getStatusCode() + " "
                    + reply.getStatusText());
            OutputStream out = tunnel.getOutputStream();
            reply.write(out);
            if (body != null) {
                GZIPOutputStream zip = new GZIPOutputStream(out);
                Writer writer = new OutputStreamWriter(zip, CHARSET);
                body.write(writer);
                writer.flush();
                zip.finish();
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private XmlElement handle(Request request) throws Refusal, IOException {
        String service = request.service;
        if (service.endsWith("/uticker/GetClientName")) {
            XmlElement reply = new XmlElement("response");
            reply.setAttribute("CLIENT_NAME", client(signedClient(request)).getProperty("name"));
            return reply;
        }
        if (service.endsWith("/uticker/RegTickerUser")) {
            return register(request, signedClient(request));
        }
        if (!service.startsWith("/uticker/protected/")) {
            throw new Refusal(4, "Сервис не поддерживается: " + service);
        }
        Path clientDir = dataDir.resolve("clients").resolve(loggedInClient(request));
        switch (service.substring("/uticker/protected/".length())) {
        case "StateMonitor":
            return state(clientDir);
        case "ExtractLoader":
            return extract(clientDir, request.get("BIC"), request.get("ACCS"), request.get("CUR"));
        case "LettersLoader":
            return letters(clientDir);
        case "SetLetterReaded":
            return markRead(clientDir, request.get("ID"));
        default:
            throw new Refusal(4, "Сервис не поддерживается: " + service);
        }
    }

    // ---- sign-in ----

    /** The client id of the key that signs the request's session password. */
    private String signedClient(Request request) throws Refusal, IOException {
        String keyId = request.get("LOGIN");
        Properties key = keyId == null ? null : load(dataDir.resolve("keys"), keyId + ".properties");
        if (key == null) {
            throw new Refusal(1, "Ключ " + keyId + " не зарегистрирован в банке");
        }
        String pass = request.get("PASS");
        String sig = request.get("SIG");
        if (sig == null || sig.isEmpty()) {
            if (pass == null || !pass.equals(sessions.get(keyId))) {
                throw new Refusal(3, "Сеансовый пароль не подписан");
            }
        } else if (verify(HexCodec.fromHex(key.getProperty("spki")), HexCodec.fromHex(pass), HexCodec.fromHex(sig))) {
            sessions.put(keyId, pass);
        } else {
            throw new Refusal(1, "Неверная подпись ключа " + keyId);
        }
        return key.getProperty("client");
    }

    /**
     * Checks the signature with the project's GOST verifier, which the key's own signer also uses; the ticker
     * sends the signature with its bytes reversed, as the bank client does.
     */
    private static boolean verify(byte[] spkiBytes, byte[] data, byte[] signature) {
        try {
            return BankServer.verify(SubjectPublicKeyInfo.getInstance(spkiBytes), data, signature);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private XmlElement register(Request request, String clientId) throws Refusal, IOException {
        Path users = dataDir.resolve("users");
        String password = request.get("PASSWORD");
        if (password == null || password.isEmpty()) {
            throw new Refusal(1, "Пароль не задан");
        }
        String login = request.get("UID");
        Properties user;
        if (login != null && !login.isEmpty()) {
            user = load(users, login + ".properties");
            if (user == null || !clientId.equals(user.getProperty("client"))) {
                throw new Refusal(1, "Пользователь " + login + " не найден");
            }
        } else {
            login = "t" + request.get("LOGIN");
            user = new Properties();
            user.setProperty("client", clientId);
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            user.setProperty("end_date", new SimpleDateFormat("dd.MM.yyyy").format(end.getTime()));
        }
        user.setProperty("password", passwordHash(password));
        Files.createDirectories(users);
        try (Writer out = Files.newBufferedWriter(users.resolve(login + ".properties"), StandardCharsets.UTF_8)) {
            user.store(out, "ticker user");
        }
        XmlElement reply = new XmlElement("response");
        reply.setAttribute("login", login);
        reply.setAttribute("end_date", user.getProperty("end_date"));
        return reply;
    }

    /** The client id of the ticker user named by LOGIN whose PASS is the hex of its password's chars. */
    private String loggedInClient(Request request) throws Refusal, IOException {
        String login = request.get("LOGIN");
        String pass = request.get("PASS");
        Properties user = login == null ? null : load(dataDir.resolve("users"), login + ".properties");
        if (user == null || pass == null || !hash(HexCodec.fromHex(pass)).equals(user.getProperty("password"))) {
            throw new Refusal(1, "Неверное имя пользователя или пароль");
        }
        return user.getProperty("client");
    }

    private static String passwordHash(String password) {
        return hash(HexCodec.charsToBytes(password.toCharArray()));
    }

    private static String hash(byte[] data) {
        try {
            return HexCodec.toHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the client's data ----

    private Properties client(String clientId) throws Refusal, IOException {
        Properties client = load(dataDir.resolve("clients").resolve(clientId), "client.properties");
        if (client == null) {
            throw new Refusal(1, "Клиент " + clientId + " не найден");
        }
        return client;
    }

    private XmlElement state(Path clientDir) throws IOException {
        XmlElement state = readXml(clientDir.resolve("state.xml"));
        XmlElement count = new XmlElement("State");
        count.setAttribute("COUNT", String.valueOf(unread(readXml(clientDir.resolve("letters.xml"))).length));
        state.addChild(count);
        return state;
    }

    /**
     * The operations of one account, with a header: debit and credit volumes summed from them, the outgoing
     * balance is the account's remainder and the incoming one is worked back from it.
     */
    private XmlElement extract(Path clientDir, String bic, String number, String currency) throws Refusal, IOException {
        XmlElement account = null;
        XmlElement bank = readXml(clientDir.resolve("state.xml")).find("Bank[@BIC=" + bic + "]");
        for (Enumeration e = bank == null ? new java.util.Vector().elements() : bank.getChildren("acc"); e.hasMoreElements();) {
            XmlElement acc = (XmlElement) e.nextElement();
            if (acc.getAttribute("NUMBER").equals(number) && acc.getAttribute("CURRENCY").equals(currency)) {
                account = acc;
            }
        }
        if (account == null) {
            throw new Refusal(1, "Счет " + number + " не найден");
        }
        Path file = clientDir.resolve("operations").resolve(bic + "_" + number + "_" + currency + ".xml");
        XmlElement opers = Files.isRegularFile(file) ? readXml(file) : new XmlElement("opers");
        BigDecimal debit = BigDecimal.ZERO;
        BigDecimal credit = BigDecimal.ZERO;
        String lastDate = null;
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        XmlElement reply = new XmlElement("extract");
        XmlElement header = new XmlElement("header");
        reply.addChild(header);
        for (Enumeration e = opers.getChildren("oper"); e.hasMoreElements();) {
            XmlElement oper = (XmlElement) e.nextElement();
            debit = debit.add(amount(oper, "D"));
            credit = credit.add(amount(oper, "C"));
            String date = oper.find("DD") == null ? null : oper.find("DD").getText().trim();
            try {
                if (date != null && (lastDate == null || format.parse(date).after(format.parse(lastDate)))) {
                    lastDate = date;
                }
            } catch (java.text.ParseException ignored) {
                // an operation without a readable date does not count for the last one
            }
            reply.addChild(oper);
        }
        if (lastDate != null) {
            addText(header, "LOD", lastDate);
        }
        BigDecimal outgoing = new BigDecimal(account.getAttribute("REMAINDER"));
        addText(header, "IB", outgoing.add(debit).subtract(credit).toPlainString());
        addText(header, "DV", debit.toPlainString());
        addText(header, "CV", credit.toPlainString());
        addText(header, "OB", outgoing.toPlainString());
        return reply;
    }

    private static BigDecimal amount(XmlElement oper, String side) {
        XmlElement value = oper.find(side);
        String text = value == null ? null : value.getText();
        return text == null || text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
    }

    private static void addText(XmlElement parent, String name, String text) {
        XmlElement child = new XmlElement(name);
        child.setContent(text);
        parent.addChild(child);
    }

    private XmlElement letters(Path clientDir) throws IOException {
        XmlElement reply = new XmlElement("letters");
        for (XmlElement letter : unread(readXml(clientDir.resolve("letters.xml")))) {
            letter.removeAttribute("READ");
            reply.addChild(letter);
        }
        return reply;
    }

    private synchronized XmlElement markRead(Path clientDir, String id) throws Refusal, IOException {
        Path file = clientDir.resolve("letters.xml");
        XmlElement letters = readXml(file);
        XmlElement found = null;
        for (Enumeration e = letters.getChildren("letter"); e.hasMoreElements();) {
            XmlElement letter = (XmlElement) e.nextElement();
            XmlElement letterId = letter.find("ID");
            if (letterId != null && letterId.getText().trim().equals(id)) {
                found = letter;
            }
        }
        if (found == null) {
            throw new Refusal(1, "Письмо " + id + " не найдено");
        }
        found.setAttribute("READ", "1");
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file), CHARSET)) {
            out.write("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n");
            letters.write(out);
        }
        return new XmlElement("response");
    }

    private static XmlElement[] unread(XmlElement letters) {
        java.util.List<XmlElement> list = new java.util.ArrayList<>();
        for (Enumeration e = letters.getChildren("letter"); e.hasMoreElements();) {
            XmlElement letter = (XmlElement) e.nextElement();
            if (!"1".equals(letter.getAttribute("READ"))) {
                list.add(letter);
            }
        }
        return list.toArray(new XmlElement[0]);
    }

    private static XmlElement readXml(Path file) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(file), CHARSET)) {
            return XmlElement.parse(in);
        }
    }

    private static Properties load(Path dir, String name) throws IOException {
        if (name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        Path file = dir.resolve(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        return properties;
    }
}
