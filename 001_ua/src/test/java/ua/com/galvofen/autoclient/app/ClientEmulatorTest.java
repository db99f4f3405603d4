package ua.com.galvofen.autoclient.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melrinia.security.file.FileStorages;
import stubs.bank.BankServer;
import ua.com.galvofen.autoclient.app.config.Transport;
import ua.com.galvofen.autoclient.app.session.AppSettings;
import stubs.bank.ClientKeyMaker;

/**
 * The automatic client run as a user starts it, against the bank-server stand-in on a free loopback port.
 */
class ClientEmulatorTest {

    /**
     * The two %s slots take the amount and the recipient name; a header line and a blank line come
     * first, and a blank line ends the record.
     */
    private static final String PAYMENT = "Content-Type=doc/ua_payment\n\nAMOUNT=%s\nCLN_OKPO=12345678\n"
            + "CLN_ACCOUNT=UA663000010000026007233566001\nRCPT_NAME=%s\nRCPT_OKPO=32415675\n"
            + "RCPT_ACCOUNT=UA713052990000026001055012345\nPAYMENT_DETAILS=Оплата за рахунком 27\n\n";
    /** Budget payments: one by income code, one to a budget account with a tax message. */
    private static final String BUDGET_PAYMENTS = "AMOUNT=500\nCLN_OKPO=12345678\nCLN_ACCOUNT=UA663000010000026007233566001\n"
            + "RCPT_NAME=ГУК у м.Києві\nRCPT_OKPO=32415675\nRCPT_ACCOUNT=UA713052990000026001055012345\n"
            + "BP_ADD_INFO=Оренда за грудень\nBP_INCOME_CODE=11010100\n\n"
            + "AMOUNT=700\nCLN_OKPO=12345678\nCLN_ACCOUNT=UA663000010000026007233566001\n"
            + "RCPT_NAME=ГУК у м.Києві\nRCPT_OKPO=32415675\nRCPT_ACCOUNT=UA713052990000026001055012345\n"
            + "BP_ADD_INFO=Податок за листопад\nBP_ACCOUNT=UA973220010000031234567890123\nBP_TAXMSG=Єдиний податок\n\n";

    @TempDir
    static Path dir;
    static Path bank;
    static Path root;
    static BankServer server;

    @BeforeAll
    static void startBankAndMakeRoot() throws Exception {
        // Storage support is set up before any key file is made below or opened in
        // closingTheApiClientClosesItsSession.
        FileStorages.init();
        bank = dir.resolve("bank");
        // The path is relative, so the tests must run from the module directory; Files.walk gives
        // the start directory first, and relativize turns it into an empty path, so bank itself is
        // created before anything is copied into it.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/bank-data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Files.copy on a directory makes an empty directory, and the walk visits parents
                // before their children, so every file's target directory already exists when the
                // file comes.
                Files.copy(p, bank.resolve(Paths.get("stubs/bank-data").relativize(p).toString()));
            }
        }
        root = dir.resolve("root");
        Path keyFile = root.resolve("clients/demo/KEYS/key.dat");
        // Only demo gets a freshly made key; the other clients copy this file, so all of them hold
        // the key "director" with the password "secret".
        ClientKeyMaker.make(keyFile, "director", "secret".toCharArray(), bank, "demo");
        for (String client : List.of("demo", "bad", "retry", "ask")) {
            Path keys = Files.createDirectories(root.resolve("clients").resolve(client).resolve("KEYS"));
            Files.createDirectories(keys.resolveSibling("IN"));
            Files.createDirectories(keys.resolveSibling("OUT"));
            if (!client.equals("demo")) {
                Files.copy(keyFile, keys.resolve("key.dat"));
            }
            // retry is given the wrong password so its first login fails, ask is given an empty
            // one so the client asks for it, and the rest are given "secret".
            Files.writeString(keys.resolve("client.xml"), "<client><keystore file=\"key.dat\" clientKeyAlias=\"director\""
                    + " clientKeyPassword=\"" + (client.equals("retry") ? "wrong" : client.equals("ask") ? "" : "secret") + "\"/></client>");
        }
        // demo's input holds three records: one ordinary payment and two budget ones. Its amount
        // has three decimals, and paymentIsImportedAndSigned expects 1250.75, so the third digit
        // is cut, not rounded.
        write(root.resolve("clients/demo/IN/payment.txt"), String.format(PAYMENT, "1250.759", "ТОВ \"Сигма\"") + BUDGET_PAYMENTS);
        // The empty recipient name is what paymentWithEmptyRequiredFieldIsRefused expects to be
        // refused.
        write(root.resolve("clients/bad/IN/payment.txt"), String.format(PAYMENT, "300", ""));

        // Port 0 lets the system choose a free port; getPort gives the real one to the config
        // below.
        server = BankServer.start(bank, 0);
        Files.createDirectories(root.resolve("conf"));
        // package_size 2 is read through exportConfig.getPackageSize() as the page size in
        // export.bsh, which is why three operations need two pages.
        Files.writeString(root.resolve("conf/emulator.xml"), "<emulator><bank>"
                + "<transport host=\"127.0.0.1\" port=\"" + server.getPort() + "\" root=\"bank\" trustAllSSL=\"true\"/>"
                + "<clientroot path=\"" + root.resolve("clients") + "\"/></bank>"
                + "<import enable_sign=\"true\"/><export package_size=\"2\"/></emulator>");
        Files.createDirectories(root.resolve("src"));
        // The script prints the client's name and code, the name of the bank with code 305299, and
        // the number of accounts.
        Files.writeString(root.resolve("src/refdata.bsh"), "client = repositoryManager.getClientRepository().getClient();\n"
                + "print(client.getName() + \" \" + client.getCode());\n"
                + "print(repositoryManager.getUaSwiftRepository().findByBankCode(\"305299\").getName());\n"
                + "print(repositoryManager.getAccountRepository().findAll().size() + \" accounts\");\n");
        // For each account, the script writes an operations file and a turnovers file, each with a
        // header and then the rows, loaded page by page through the iterators.
        Files.writeString(root.resolve("src/export.bsh"), "import ua.com.galvofen.autoclient.app.Exporter;\n"
                + "exporter = new Exporter(repositoryManager, requestSender)"
                + ".setOutputDir(outputDir).setBeginDateParam(\"01.12.2026\").setEndDateParam(\"11.12.2026\")"
                + ".setPageSize(exportConfig.getPackageSize());\n"
                + "for (account : exporter.getAccountsForExport()) {\n"
                + "    writer = exporter.createOperationsOutputFile(account);\n"
                + "    exporter.writeOperationsHeader(writer);\n"
                + "    for (it = exporter.startOperationsLoading(account); it.hasNext(); ) exporter.writeOperation(it.next(), account, writer);\n"
                + "    writer.close();\n"
                + "    writer = exporter.createTurnoversOutputFile(account);\n"
                + "    exporter.writeTurnoversHeader(writer);\n"
                + "    for (it = exporter.startTurnoversLoading(account); it.hasNext(); ) exporter.writeTurnover(it.next(), account, writer);\n"
                + "    writer.close();\n"
                + "}\n");
        Files.writeString(root.resolve("src/payments.bsh"), "import ua.com.galvofen.autoclient.app.ua_payment.*;\n"
                + "import ua.com.galvofen.autoclient.format.ibank2.*;\n"
                + "importer = new UaPaymentImporter(repositoryManager, requestSender, validatorFactoryRegistry);\n"
                + "imported = new ArrayList();\n"
                + "for (file : inputDir.listFiles()) {\n"
                + "    reader = new InputStreamReader(new FileInputStream(file), \"windows-1251\");\n"
                + "    new IBank2HeaderReader().readHeader(reader);\n"
                + "    beanReader = new IBank2BeanReader(UaPayment.class).setLineNumber(2);\n"
                + "    while ((payment = beanReader.read(reader)) != null) { importer.importDocument(payment); imported.add(payment); }\n"
                + "    reader.close();\n"
                + "}\n"
                + "documentSigner.signDocuments(imported);\n"
                + "for (payment : imported) print(\"status \" + payment.getStatusCode());\n");
    }

    @AfterAll
    static void stopBank() {
        // The server was started once for the class, so it is stopped once after the last test.
        server.stop();
    }

    @Test
    void referenceDataIsReadFromTheBank() throws Exception {
        // Empty input is enough, since demo's password is in its client.xml.
        String out = run("", "refdata.bsh", "demo");
        assertTrue(out.contains("ТОВ \"Демо\" 12345678"), out);
        assertTrue(out.contains("АТ КБ \"Приватний банк\""), out);
        assertTrue(out.contains("3 accounts"), out);
    }

    @Test
    void statementsAreExportedPageByPage() throws Exception {
        run("", "export.bsh", "demo");
        Path out = root.resolve("clients/demo/OUT");
        // The file name is the account number, the currency and "_opers.txt", and it is read as
        // cp1251.
        List<String> operations = Files.readAllLines(out.resolve("UA663000010000026007233566001UAH_opers.txt"), Charset.forName("cp1251"));
        // Three operations over two pages of two.
        assertEquals(4, operations.size());
        // Fields are split by ';', and quotes inside a quoted field are doubled.
        assertEquals("12345678;300001;UA663000010000026007233566001;UAH;05.12.2026 11:05;1003;305299;"
                + "\"АТ КБ \"\"Приватний банк\"\"\";UA713052990000026001055012345;32415675;\"ТОВ \"\"Сигма\"\"; філія\";"
                + "4;05.12.2026;300.00;;Поставка товару;300.00;", operations.get(3));
        List<String> saldo = Files.readAllLines(out.resolve("UA663000010000026007233566001UAH_saldo.txt"), Charset.forName("cp1251"));
        // The header is skipped; each closing balance is the opening minus the first amount plus
        // the second: 10000.00 − 1200.50 + 2500.00 = 11299.50, which opens the next day, then
        // 11299.50 − 300.00 + 0.00 = 10999.50.
        assertEquals(List.of("01.12.2026;UA663000010000026007233566001;UAH;10000.00;10000.00;1200.50;1200.50;2500.00;2500.00;11299.50;11299.50;",
                "05.12.2026;UA663000010000026007233566001;UAH;11299.50;11299.50;300.00;300.00;0.00;0.00;10999.50;10999.50;"),
                saldo.subList(1, saldo.size()));
        // The USD account gets its own turnovers file, while the last account checked gets no
        // operations file.
        assertTrue(Files.exists(out.resolve("UA153000010000026003100200300USD_saldo.txt")));
        assertFalse(Files.exists(out.resolve("26001000000001UAH_opers.txt")));
    }

    @Test
    void paymentIsImportedAndSigned() throws Exception {
        String out = run("", "payments.bsh", "demo");
        // All three imported payments report status 3 after signing.
        assertTrue(out.contains("status 3\nstatus 3\nstatus 3"), out);
        JsonNode document = new ObjectMapper().readTree(bank.resolve("clients/demo/documents/1.json").toFile());
        assertEquals(3, document.path("status").asInt());
        assertEquals("1250.75", document.path("content").path("AMOUNT").asText());
        assertEquals("USRC", document.path("content").path("RCPT_PROPRIETARY").asText());
        // Exactly one signature is stored, from the single key "director".
        assertEquals(1, document.path("signatures").size());
        // The budget payments, signed too: by income code (template code 2), to a budget account with a tax message.
        document = new ObjectMapper().readTree(bank.resolve("clients/demo/documents/2.json").toFile());
        // The payment with an income code is stored with template type 2.
        assertEquals(2, document.path("content").path("BP_TEMPLATE_TYPE").asInt());
        document = new ObjectMapper().readTree(bank.resolve("clients/demo/documents/3.json").toFile());
        // The details are built from the budget account, the amount with two decimals, the tax
        // message and the extra info, each in angle brackets; 700 becomes 700.00.
        assertEquals("<UA973220010000031234567890123><700.00><Єдиний податок><Податок за листопад>",
                document.path("content").path("PAYMENT_DETAILS").asText());
    }

    @Test
    void paymentOfClientWithoutPassportTypeIsImported() throws Exception {
        // a private person without a tax number whose client info carries no passport type
        Path data = Files.createDirectories(bank.resolve("clients/nopassp"));
        // The bank-side data for the new client is demo's accounts, and a client info with the
        // code set to ten zeros and passp_type removed.
        Files.copy(bank.resolve("clients/demo/account.json"), data.resolve("account.json"));
        ObjectNode info = (ObjectNode) new ObjectMapper().readTree(bank.resolve("clients/demo/client_info.json").toFile());
        info.put("code", "0000000000").remove("passp_type");
        new ObjectMapper().writeValue(data.resolve("client_info.json").toFile(), info);
        Path keys = Files.createDirectories(root.resolve("clients/nopassp/KEYS"));
        Files.createDirectories(keys.resolveSibling("OUT"));
        // nopassp gets its own key made against its own bank-side data, not a copy of demo's key.
        ClientKeyMaker.make(keys.resolve("key.dat"), "director", "secret".toCharArray(), bank, "nopassp");
        Files.writeString(keys.resolve("client.xml"), "<client><keystore file=\"key.dat\" clientKeyAlias=\"director\""
                + " clientKeyPassword=\"secret\"/></client>");
        write(Files.createDirectories(keys.resolveSibling("IN")).resolve("payment.txt"), String.format(PAYMENT, "100", "ТОВ \"Сигма\""));

        String out = run("", "payments.bsh", "nopassp");
        assertTrue(out.contains("status 3"), out);
    }

    @Test
    void wrongPasswordIsAskedAgain() throws Exception {
        // The first login uses retry's wrong password and is refused; "y" answers the retry
        // question and "secret" is the password then typed.
        String out = run("y\nsecret\n", "refdata.bsh", "retry");
        assertTrue(out.contains("Банк не прийняв ключ"), out);
        assertTrue(out.contains("Повторити спробу введення пароля (y/n)?"), out);
        assertTrue(out.contains("Введіть пароль для ключа \"director\""), out);
        assertTrue(out.contains("ТОВ \"Демо\" 12345678"), out);
    }

    @Test
    void paymentWithEmptyRequiredFieldIsRefused() throws Exception {
        String out = run("", "payments.bsh", "bad");
        assertTrue(out.contains("В результаті роботи скрипта виникла наступна помилка: "
                + "не заповнене обов'язкове поле \"Назва отримувача\" (RCPT_NAME)"), out);
        // The import fails before signing, so the script never reaches the lines that print
        // statuses.
        assertFalse(out.contains("status"), out);
    }

    @Test
    void passwordsPipedInAtOnceAreReadLineByLine() throws Exception {
        // A plain ByteArrayInputStream hands all three lines to the first read that asks for them,
        // unlike terminal(); the client must still take them one answer at a time: "wrong" at the
        // first prompt, "y" to retry, "secret" at the next prompt.
        String out = run(new ByteArrayInputStream("wrong\ny\nsecret\n".getBytes(StandardCharsets.UTF_8)), "refdata.bsh", "ask");
        assertTrue(out.contains("Повторити спробу введення пароля (y/n)?"), out);
        assertTrue(out.contains("ТОВ \"Демо\" 12345678"), out);
    }

    @Test
    void closingTheApiClientClosesItsSession() throws Exception {
        // The transport is set up as in emulator.xml, but used straight from the test without
        // ClientEmulator.
        Transport transport = new Transport();
        transport.setHost("127.0.0.1");
        transport.setPort(server.getPort());
        transport.setRoot("bank");
        transport.setTrustAllSSL(true);
        ApiClient apiClient = new ApiClient(transport);
        apiClient.registerSigner(FileStorages.openStorage(root.resolve("clients/demo/KEYS/key.dat").toString(), null)
                .openSession("director", "secret".toCharArray()));
        // The settings are taken before close so their HTTP client can be tried after it.
        AppSettings session = apiClient.getAppSettings();

        apiClient.close();
        // the session's HTTP client and its connection manager are shut down
        assertThrows(IllegalStateException.class, () -> session.getHttpClient().execute(
                ClassicRequestBuilder.get("https://127.0.0.1:" + server.getPort() + "/bank/protected/time").build(), response -> null));
    }

    private static void write(Path file, String text) throws Exception {
        // windows-1251 is the encoding payments.bsh reads the input files with.
        Files.write(file, text.getBytes("windows-1251"));
    }

    /** Runs the client as from the command line, with the given terminal input; returns what it printed. */
    private static String run(String typed, String script, String client) throws Exception {
        // Text is wrapped in terminal() so it comes out a line per read.
        return run(terminal(typed), script, client);
    }

    /** Runs the client as from the command line, with the given standard input; returns what it printed. */
    private static synchronized String run(InputStream typed, String script, String client) throws Exception {
        PrintStream stdout = System.out;
        InputStream stdin = System.in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ibank.root points at the tree built in setup, which holds conf/emulator.xml, the src
        // scripts and the clients directory.
        System.setProperty("ibank.root", root.toString());
        // Autoflush and UTF-8, so the Cyrillic output can be decoded at the end the same way.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setIn(typed);
        try {
            ClientEmulator.main(script, client);
        } finally {
            // The real streams come back even when main throws, so later tests and JUnit's own
            // output are not lost.
            System.setOut(stdout);
            System.setIn(stdin);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Input that comes a line at a time, as a terminal gives it. */
    private static InputStream terminal(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return new InputStream() {
            private int pos;

            @Override
            public int read() {
                // & 0xff keeps bytes of 0x80 and above positive, so -1 means only end of input.
                return pos < bytes.length ? bytes[pos++] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                // At the end of input this returns -1, never 0, as InputStream requires.
                if (pos >= bytes.length) {
                    return -1;
                }
                int n = 0;
                // The copy stops after a '\n', so "y\nsecret\n" arrives as "y\n" and then
                // "secret\n"; n is at least 1 here because pos was checked above.
                while (n < len && pos < bytes.length) {
                    b[off + n++] = bytes[pos++];
                    if (bytes[pos - 1] == '\n') {
                        break;
                    }
                }
                return n;
            }
        };
    }
}
