/*
 * Runs the ticker's jobs in a fixed order against a local ticker server: registration with a key
 * file, a password change, login, the account tree, a statement, letters and the profile settings.
 * startServer copies the server's data into a temporary directory, makes a key file, points the
 * network settings at the server and builds one ClientTicker. Later tests depend on state left by
 * earlier ones: the registered login, the password set in the first test, the credentials stored
 * in the DigestTransport singleton and fields injected into the ticker. stopServer stops the
 * server, restores user.home, and removes windows and files that the run created.
 */
package com.melrinia.ticker.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.melrinia.codec.xml.XmlElement;
import com.melrinia.security.file.FileStorageLoader;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.ticker.SettingsStorage;
import com.melrinia.ticker.TickerApplication;
import com.melrinia.ticker.User;
import com.melrinia.ticker.account.AccountTracker;
import com.melrinia.ticker.client.tree.AccountNode;
import com.melrinia.ticker.client.tree.BankTreeModel;
import com.melrinia.ticker.client.tree.Node;
import com.melrinia.ticker.dialogs.TrayIconHolder;
import com.melrinia.ticker.events.Letter;
import com.melrinia.ticker.net.DigestTransport;
import com.melrinia.ticker.net.Registrator;
import com.melrinia.ticker.net.TransportException;
import java.awt.GraphicsEnvironment;
import java.awt.SystemTray;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import stubs.ticker.TickerKeyMaker;
import stubs.ticker.TickerServer;

/**
 * The ticker's jobs against the ticker service stand-in on a free loopback port: registration with a key file,
 * a password change, login, the account tree, a statement, letters and the profile settings. The later jobs use
 * the user that the registration made.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TickerServiceTest {

    /**
     * The directory is static, so it is shared by every test in the class and lives for the whole
     * run.
     */
    @TempDir
    static Path dir;
    private static Path data;
    private static TickerServer server;
    private static ClientTicker ticker;
    private static String keyFile;
    private static String login;
    /**
     * Records whether the conf directory already existed, so that cleanup removes it only when
     * this run created it.
     */
    private static boolean confExisted;
    /**
     * Holds the original user.home so that stopServer can put it back.
     */
    private static String home;

    @BeforeAll
    static void startServer() throws Exception {
        home = System.getProperty("user.home");
        // Points user.home at the temporary directory, so anything the code under test resolves
        // from it lands there.
        System.setProperty("user.home", dir.toString());
        data = dir.resolve("data");
        // Files.walk visits a directory before its contents, so each target directory is created
        // before its files are copied. The root itself relativizes to an empty path, which
        // resolves to data.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/ticker-data"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(Paths.get("stubs/ticker-data").relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to);
                }
            }
        }
        // Port 0 is passed here; the port actually used is read back with getPort when the network
        // settings are filled in.
        server = new TickerServer(data, 0);
        server.start();
        CryptoFactory.useInstance("std");
        keyFile = dir.resolve("key.dat").toString();
        // Writes the key file that registration logs in with: alias "main", password "keypass",
        // for the client "demo" from the copied data.
        TickerKeyMaker.make(Paths.get(keyFile), "main", "keypass".toCharArray(), data, "demo");
        FileStorageLoader.initFileStorages();

        confExisted = new File("conf").exists();
        Properties net = new Properties();
        try (FileInputStream in = new FileInputStream("004_melrinia/conf/public_gsl")) {
            net.load(in);
        }
        // Overrides host, port and root so that the ticker's requests go to the local server; the
        // other settings come from the conf file, read relative to the working directory.
        net.setProperty("host", "localhost");
        net.setProperty("port", String.valueOf(server.getPort()));
        net.setProperty("root", "bank");
        SettingsStorage.getInstance().getCurrent().setNetProperties(net);
        // Built only after the network settings are stored, so the ticker starts with them.
        ticker = new ClientTicker();
    }

    @AfterAll
    static void stopServer() throws IOException {
        server.stop();
        System.setProperty("user.home", home);
        // A dialog exists only if the statement test ran with a system tray, so only then are the
        // tray icon removed and the windows disposed.
        if (ticker.getDialog() != null) {
            SystemTray.getSystemTray().remove(ticker.getMonitor().getTrayIcon());
            for (java.awt.Window window : java.awt.Window.getWindows()) {
                window.dispose();
            }
        }
        if (login != null) {
            // Removes the profile saved under conf for the registered login.
            Files.deleteIfExists(Paths.get("conf", login + ".xml"));
        }
        if (!confExisted) {
            Files.deleteIfExists(Paths.get("conf"));
        }
    }

    @Test
    @Order(1)
    void registersWithKeyFile() throws Exception {
        Registrator registrator = new Registrator();
        registrator.loginWithKey(null, keyFile, "main", "keypass");
        assertEquals("ТОВ \"Демо\"", registrator.getClientName());
        // a new server knows no session password: the ticker signs a new one
        int port = server.getPort();
        // The server is stopped and started again on the same port, so the registrator, which has
        // already logged in, meets a server that holds no session password.
        server.stop();
        TickerServer restarted = null;
        // Tries to bind 51 times with 100 ms sleeps between them, which is about five seconds, and
        // rethrows the BindException after the 51st failure.
        for (int tries = 0; restarted == null; tries++) {
            try {
                restarted = new TickerServer(data, port);
            } catch (BindException e) {
                // the connection just served may hold the port for a moment
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        server = restarted;
        server.start();
        // Registration sets secret1 as the password; the reply carries the new login and a
        // 10-character end date.
        XmlElement reply = registrator.register("secret1");
        login = reply.getAttribute("login");
        assertEquals(10, reply.getAttribute("end_date").length());

        // the key that logs in authorises the change: a key of another client may not change this user's password
        String otherKey = dir.resolve("other.dat").toString();
        TickerKeyMaker.make(Paths.get(otherKey), "main", "keypass".toCharArray(), data, "other");
        Registrator other = new Registrator();
        other.loginWithKey(null, otherKey, "main", "keypass");
        // A key made for the client "other" cannot change this login's password: the server
        // answers that the user is not found.
        TransportException refused = assertThrows(TransportException.class,
                () -> other.changePassword(login, "", "secret2"));
        assertEquals("Пользователь " + login + " не найден", refused.getMessage());
        Registrator again = new Registrator();
        again.loginWithKey(null, keyFile, "main", "keypass");
        // The key that registered the user changes the password from an empty old value to
        // secret2; the next test relies on secret2.
        assertEquals(login, again.changePassword(login, "", "secret2").getAttribute("login"));
    }

    @Test
    @Order(2)
    void logsInWithItsPasswordOnly() {
        DigestTransport transport = DigestTransport.getInstance();
        // The first password no longer works after the change.
        transport.setCredentials(login, "secret1");
        TransportException refused = assertThrows(TransportException.class,
                () -> transport.send("/uticker/protected/StateMonitor", Collections.EMPTY_MAP));
        assertEquals("Неверное имя пользователя или пароль", refused.getMessage());

        // These credentials stay in the DigestTransport singleton, and the later tests send with
        // them without setting any again.
        transport.setCredentials(login, "secret2");
        // The server reports a COUNT of 2 at this point; the letters test expects it to fall to 1.
        assertEquals("2", transport.send("/uticker/protected/StateMonitor", Collections.EMPTY_MAP)
                .getElement("State").getAttribute("COUNT"));
    }

    @Test
    @Order(3)
    void accountTreeShowsBalances() throws Exception {
        XmlElement state = DigestTransport.getInstance().send("/uticker/protected/StateMonitor", Collections.EMPTY_MAP);
        // The tracker is injected into the ticker's private field, so the statement test's ticker
        // sees these banks without fetching them.
        AccountTracker tracker = new AccountTracker(new XmlElement("AccountManager"));
        tracker.mergeBanks(state);
        set(ClientTicker.class, ticker, "accountManager", tracker);

        BankTreeModel model = new BankTreeModel();
        model.loadBanks(state);
        Node bank = (Node) model.getChild(model.getRoot(), 0);
        // The account is the bank's second child, at index 1.
        AccountNode account = (AccountNode) bank.getChild(1);
        assertEquals("АТ Демо Банк", bank.getName());
        assertEquals("26001000000002", account.getNumber());
        assertEquals(new BigDecimal("-120.00"), account.getRemainder());
        assertEquals(3, model.getChildCount(model.getRoot()));
    }

    @Test
    @Order(4)
    void statementOfAnAccount() throws Exception {
        // The test is skipped when there is no display or no system tray, and the letters test is
        // then skipped too, because no dialog was created.
        assumeTrue(!GraphicsEnvironment.isHeadless() && SystemTray.isSupported());
        set(TickerApplication.class, ticker, "monitor", new TrayIconHolder());
        ticker.startTicker(new User(login, "demo"));
        ticker.getJournal().showOperations("300001", "26001000000001", "АТ Демо Банк", "UAH");
        // The balances come back formatted with comma grouping and two decimals.
        assertEquals("11,801.00", ticker.getJournal().getHeader().getIncomingBalance());
        assertEquals("1,550.25", ticker.getJournal().getHeader().getDebitVolume());
    }

    @Test
    @Order(5)
    void lettersAreReadAndMarkedRead() {
        assumeTrue(ticker.getDialog() != null);
        ticker.getEventLog().show();
        XmlElement element = new XmlElement();
        element.parse("<letter><ID>1</ID><DATE_DOC>09.12.2026</DATE_DOC></letter>");
        Letter letter = new Letter(element);
        // Marking the letter read also reaches the server: the state COUNT drops from 2 to 1 and
        // the letters loader then returns one element.
        ticker.getEventLog().markLetterRead(letter);
        assertTrue(letter.isRead());
        XmlElement state = DigestTransport.getInstance().send("/uticker/protected/StateMonitor", Collections.EMPTY_MAP);
        assertEquals("1", state.getElement("State").getAttribute("COUNT"));
        assertEquals(1, DigestTransport.getInstance().send("/uticker/protected/LettersLoader", null)
                .countChildren());
    }

    @Test
    @Order(5)
    void letterWithoutDateIsRead() {
        XmlElement element = new XmlElement();
        element.parse("<letter><ID>3</ID><LETTER_BODY>Без дати</LETTER_BODY></letter>");
        Letter letter = new Letter(element);
        assertEquals("3", letter.getId());
        assertEquals("Без дати", letter.getBody());
    }

    @Test
    @Order(6)
    void settingsAreSavedAndReadBack() {
        SettingsStorage storage = SettingsStorage.getInstance();
        User user = new User(login, "demo");
        storage.loadProfile(user);
        storage.getCurrent().getProfile().find("params").find("param[@NAME=refreshPeriod]").put("VALUE", "7");
        storage.saveProfile(user);
        // Clearing the profile makes the next loadProfile read what saveProfile stored rather than
        // reuse the object still in memory.
        storage.getCurrent().setProfile(null);

        storage.loadProfile(user);
        assertEquals("7", storage.getCurrent().getUsers().find("params").find("param[@NAME=refreshPeriod]")
                .getAttribute("VALUE"));
    }

    /**
     * Writes a private field by reflection; the field must be declared on type itself, not
     * inherited from a superclass.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
