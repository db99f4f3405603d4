package com.melrinia.harver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.melrinia.harver.comps.OtpAuthDialog;
import com.melrinia.harver.core.ContentTypeFactory;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.lisp.LispObject;
import com.melrinia.security.gost.CryptoFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ibtp.ClientKeyMaker;
import stubs.ibtp.IbtpServer;

/**
 * The client's start as ClientApplet.main makes it, without its window: client.xml and the server key from the
 * bank stand-in's URL, the firmware, and the firmware's sign-in through IBTPTransport and the stand-in.
 */
class ClientAppletLoginTest {

    /**
     * Static, so one server and one set of keys serve all tests in the class.
     */
    @TempDir
    static Path dir;
    static IbtpServer server;
    static Path registeredKey;
    static Path unknownKey;
    static Path otpKey;

    @BeforeAll
    static void start() throws Exception {
        Path data = Files.createDirectories(dir.resolve("bank"));
        // The server and ClientKeyMaker work on this copy in the temporary directory.
        Files.copy(Paths.get("stubs/ibtp-data/keystore.xml"), data.resolve("keystore.xml"));
        server = new IbtpServer(data, 0, 0);
        server.start();
        registeredKey = dir.resolve("key.dat");
        ClientKeyMaker.make(registeredKey, "director", "secret".toCharArray(), data, "Demo");
        otpKey = dir.resolve("otp").resolve("key.dat");
        // The returned serial names the client's properties file below. APPEND without CREATE
        // needs that file to exist already, so make must run first.
        String serial = ClientKeyMaker.make(otpKey, "director", "secret".toCharArray(), data, "Token");
        // the bank keeps the code that this client's OTP token shows
        Files.writeString(data.resolve("clients").resolve(serial + ".properties"), "otp=123456\n",
                java.nio.file.StandardOpenOption.APPEND);
        unknownKey = dir.resolve("other").resolve("key.dat");
        // Registered in a directory the server was not given, so the server refuses this key.
        ClientKeyMaker.make(unknownKey, "director", "secret".toCharArray(), dir.resolve("other-bank"), "Other");

        CryptoFactory.useInstance("std");
        // An Applet can't be constructed without a display, so the instance is made without its constructor to
        // run ClientApplet's own reading of client.xml and the key file from the base URL.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        // allocateInstance skips constructors and field initializers, so all fields of the applet
        // start at their defaults.
        Object applet = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, ClientApplet.class);
        Method loadInitData = ClientApplet.class.getDeclaredMethod("loadInitData", String.class, String.class);
        loadInitData.setAccessible(true);
        // The arguments are the server's base URL and the configuration file name.
        loadInitData.invoke(applet, server.getBaseUrl(), "client.xml");

        ContentTypeFactory.objectFromStream("lisp-module", DocumentBrowser.getResource("rc/firmware-base.lisp"));
        ContentTypeFactory.objectFromStream("lisp-module", DocumentBrowser.getResource("rc/init.lisp"));
        // the client's locale, as the firmware's main sets it from client.xml
        DocumentBrowser.getInstance().setCurrentLocale("ru_RU");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static Object login(Path key, String password) throws Exception {
        Object result = DocumentBrowser.execLispFunc("init.login", new Object[] {key.toString(), "director", password});
        // A successful login gives Properties, and a refusal gives its message as a String.
        return ((LispObject) result).getPrimitive(null, null);
    }

    @Test
    void signsInWithARegisteredKey() throws Exception {
        Object info = login(registeredKey, "secret");
        assertEquals("Demo", ((Properties) info).getProperty("name"));
    }

    @Test
    void refusesAWrongPasswordAndAKeyTheBankDoesNotKnow() throws Exception {
        assertEquals("Invalid password", login(registeredKey, "wrong"));
        Object refusal = login(unknownKey, "secret");
        // The key number varies, so only the pattern is checked.
        assertTrue(String.valueOf(refusal).matches("Ключ \\d+ не зарегистрирован в банке"), String.valueOf(refusal));
    }

    /** The bank asks for the one-time password; the transport's dialog sends it, and the bank checks it. */
    @Test
    void theBankRefusesAWrongOneTimePassword() throws Exception {
        // The dialog needs a display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        // Armed before login, since login blocks this thread in the modal dialog.
        answerOneTimePassword("654321");
        Object refusal = login(otpKey, "secret");
        assertTrue(String.valueOf(refusal).matches("Неверный одноразовый пароль ключа \\d+"), String.valueOf(refusal));
        // The right code then signs in, so the refusal above came from the code alone.
        answerOneTimePassword("123456");
        assertEquals("Token", ((Properties) login(otpKey, "secret")).getProperty("name"));
    }

    /**
     * Types the code into the one-time password dialog when it shows, as the user does, and presses Enter. The login
     * thread shows the modal dialog; it is answered once that thread waits in the dialog's loop, since a dialog closed
     * before its loop starts leaves the loop waiting.
     */
    private static void answerOneTimePassword(String code) {
        // The thread that will show the dialog and wait in it.
        Thread login = Thread.currentThread();
        Thread user = new Thread(() -> {
            try {
                while (true) {
                    boolean waiting = false;
                    // A WaitDispatchSupport frame in the stack means the login thread is inside
                    // the dialog's modal loop.
                    for (StackTraceElement frame : login.getStackTrace())
                        waiting |= frame.getClassName().equals("java.awt.WaitDispatchSupport");
                    for (Window window : Window.getWindows()) {
                        if (window instanceof OtpAuthDialog && window.isShowing() && waiting) {
                            // Swing components are touched only on the event thread.
                            // postActionEvent acts like Enter in the field.
                            EventQueue.invokeAndWait(() -> {
                                JPasswordField field = passwordField(window);
                                field.setText(code);
                                field.postActionEvent();
                            });
                            return;
                        }
                    }
                    // Polls every 100 ms until both conditions hold. One answer then ends the
                    // thread.
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so a dialog that never shows doesn't keep the JVM alive.
        user.setDaemon(true);
        user.start();
    }

    private static JPasswordField passwordField(Container container) {
        // Depth-first: returns the first password field found, or null when there is none.
        for (Component c : container.getComponents()) {
            JPasswordField field = c instanceof JPasswordField ? (JPasswordField) c
                    : c instanceof Container ? passwordField((Container) c) : null;
            if (field != null) {
                return field;
            }
        }
        return null;
    }
}
