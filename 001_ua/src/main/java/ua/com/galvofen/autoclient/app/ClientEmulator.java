/*
 * Runs a command-line client that loads an XML emulator configuration, authenticates the keys of
 * one or all client directories and executes a BeanShell script for each of those directories.
 * main builds the emulator through the constructor, which logs the manifest version, checks the
 * arguments and the root directory, validates and unmarshals conf/emulator.xml and initialises
 * storage and crypto. main then calls processClientDirectory either for every subdirectory of the
 * client root or for the one directory resolved from the second argument. Each call opens an
 * ApiClient, authenticates keys through loadKeys and authenticateKeys, hands the script its
 * variables and sources it, and always clears the cache of the shared repositoryManager
 * afterwards.
 */
package ua.com.galvofen.autoclient.app;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.SchemaFactory;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import com.melrinia.security.TokenInfo;
import com.melrinia.security.crypto.CryptoFactory;
import com.melrinia.security.file.FileStorage;
import com.melrinia.security.file.FileStorages;
import ua.com.galvofen.autoclient.app.config.Client;
import ua.com.galvofen.autoclient.app.config.Emulator;
import ua.com.galvofen.autoclient.app.config.Export;
import ua.com.galvofen.autoclient.app.config.Import;
import ua.com.galvofen.autoclient.app.config.KeyConfiguration;
import ua.com.galvofen.autoclient.app.dao.RepositoryManager;
import ua.com.galvofen.autoclient.app.dao.RepositoryManagerImpl;

public class ClientEmulator {
    private final Logger logger = LoggerFactory.getLogger(ClientEmulator.class);
    private final String scriptName;
    /**
     * Not final because it is assigned only when a second argument is given; it stays null
     * otherwise, which main takes as the signal to process every client directory.
     */
    private String scriptArgument;
    private final Path rootDir;
    private final Emulator emulatorConfig;
    /**
     * One instance serves all client directories in a run; each directory points it at its own
     * ApiClient and clears its cache at the end.
     */
    private final RepositoryManager repositoryManager = new RepositoryManagerImpl();

    @SneakyThrows
    private String readManifestVersion(URL res, Class<?> clazz) {
        try (BufferedInputStream manifestStream = new BufferedInputStream(res.openStream())) {
            Manifest manifest = new Manifest(manifestStream);
            Attributes mainAttributes = manifest.getAttributes("Versions");
            return mainAttributes == null ? null :  mainAttributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        } catch (IOException e) {
            logger.error("Неможливо отримати версію jar-файлу за классом {}: ", clazz, e);
            return null;
        }
    }
    @SneakyThrows
    private ClientEmulator(String applicationRoot, String... args) throws NoSuchFileException {
        System.out.println("Ініціалізація автоматичного клієнта...");

        // Прочитаєм версію з маніфесту
        URL res;
        Class<?> clazz = getClass();
        if ((res = clazz.getClassLoader().getResource("META-INF/MANIFEST.MF")) != null) {
            String version = readManifestVersion(res, clazz);
            if (version != null) {
                // For a path such as ".../autoclient-2.3.1.jar!/META-INF/MANIFEST.MF" the group
                // keeps the non-digit prefix before "-2", giving "autoclient"; a path that does
                // not match is logged unchanged.
                String clientName = res.getPath().replaceAll("^.*/(\\D+)-\\d[^/]*.jar!/META-INF/MANIFEST\\.MF$", "$1");
                logger.info("Версія автоклієнта: {}={}", clientName, version);
            }
        }

        // Ініціалізуємо змінні та перевіряємо значення аргументів
        if (args.length > 0) {
            // The script name is later resolved against the src directory under the root.
            scriptName = args[0];

            if (args.length > 1) {
                // The optional second argument names one client and is mapped to a directory by
                // MappingPathResolver in main.
                scriptArgument = args[1];
            }
        } else {
            throw new IllegalArgumentException("Властивість SCRIPT_NAME не задана");
        }

        if ((applicationRoot != null) && !applicationRoot.isEmpty()) {
            File root = new File(applicationRoot);

            // Only existence is checked, so a plain file passes here and fails later when
            // conf/emulator.xml is resolved under it.
            if (root.exists()) {
                // Встановлюємо рут клієнт-еміулятора
                rootDir = root.toPath();
            } else {
                throw new IllegalArgumentException("Не вірно заданий шлях до каталогу автоклієнта (властивість ibank.root)");
            }
        } else {
            throw new IllegalArgumentException("Не заданий шлях до каталогу автоклієнта (властивість ibank.root)");
        }

        // Загружаєм конфігурацію клієнт еміулятора
        Path configFile = rootDir.resolve("conf/emulator.xml");
        emulatorConfig = (Emulator) unmarshalXml(configFile, "emulator.xsd", Emulator.class);

        // Проверяем наличие каталога клиентов
        Path clientRoot = Paths.get(emulatorConfig.getBank().getClientRoot().getPath());
        if (!Files.exists(clientRoot)) {
            // A missing client root surfaces as NoSuchFileException, which main turns into a "not
            // found" message naming the path.
            throw new NoSuchFileException(clientRoot.toString());
        }

        // Failure here is only printed to stderr; construction goes on and reaches the getInstance
        // call below.
        try {
            FileStorages.init();
            CryptoFactory.initFactory("std");
        } catch (Exception e) {
            System.err.println("Криптобібліотека не знайдена: std");
        }

        System.out.println("Use crypto: " + CryptoFactory.getInstance().getName());
    }

    private Client loadClientConfig(Path clientXmlPath) {
        return (Client) unmarshalXml(clientXmlPath, "client.xsd", Client.class);
    }

    // Выполняем парсинг конфигурационного файла через JAXB
    @SneakyThrows
    private Object unmarshalXml(Path filePath, String schemaName, Class<?> clazz) {
        try (Reader reader = new InputStreamReader(new BufferedInputStream(Files.newInputStream(filePath)))) {
            JAXBContext jaxbContext = JAXBContext.newInstance(clazz);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            jaxbUnmarshaller.setSchema(sf.newSchema(getClass().getResource("config/" + schemaName)));

            return jaxbUnmarshaller.unmarshal(reader);
        } catch (JAXBException | SAXException e) {
            throw new IllegalArgumentException(String.format("Помилка розбору файла \"%s\": %s", filePath, rootMessage(e)), e);
        }
    }

    @SneakyThrows
    private void processClientDirectory(Path clientDirPath, ValidatorFactoryRegistry validatorFactoryRegistry) {
        logger.info("Обробка клієнтської директорії: {}", clientDirPath);
        System.out.println("Обробка клієнтської директорії: " + clientDirPath);
        System.out.printf("Виконання скриптів для %s... %n", clientDirPath.getFileName());

        Path scriptsRoot = rootDir.resolve("src");

        try (ApiClient apiClient = new ApiClient(emulatorConfig.getBank().getTransport())) {
            List<TokenInfo> signers = loadKeys(apiClient, clientDirPath);

            // authenticateKeys registers each key in turn while authenticating, so this
            // re-registers the first one after that loop. The list is never empty here, because
            // authenticateKeys either adds every key or throws.
            apiClient.registerSigner(signers.get(0));

            repositoryManager.setRequestSender(apiClient);

            Interpreter bsh = new Interpreter();
            bsh.set("BSH_DIR", scriptsRoot);
            bsh.set("importConfig", emulatorConfig.getImportConfig());
            bsh.set("exportConfig", emulatorConfig.getExport());
            bsh.set("inputDir", clientDirPath.resolve("IN").toFile());
            bsh.set("outputDir", clientDirPath.resolve("OUT"));
            bsh.set("repositoryManager", repositoryManager);
            bsh.set("requestSender", apiClient);
            bsh.set("documentSigner", new DocumentSigner(signers, apiClient));
            bsh.set("validatorFactoryRegistry", validatorFactoryRegistry);
            bsh.set("logger", LoggerFactory.getLogger(ClientEmulator.class));

            // Runs the script with all variables set above; an exception thrown inside it arrives
            // wrapped as TargetError.
            bsh.source(scriptsRoot.resolve(scriptName).toString());
        } catch (PasswordException e) {
            // помилку пароля вже записано в журнал під час автентифікації
        } catch (AppRuntimeException | IllegalArgumentException ex) {
            reportError(ex.getLocalizedMessage());
        } catch (TargetError te) {
            // Reports the exception the script itself threw rather than the BeanShell wrapper.
            reportError(te.getTarget());
        } catch (EvalError | IOException e) {
            reportError(e);
        } finally {
            // Runs after every directory, success or failure, so cached data from one client is
            // not seen by the next.
            repositoryManager.clearCache();
        }
    }

    /**
     * Both client.xml and the key storage files are expected in the KEYS subdirectory of the
     * client directory.
     */
    private List<TokenInfo> loadKeys(RequestSender requestSender, Path clientDirPath) {
        Path clientXmlPath = clientDirPath.resolve("KEYS/client.xml");
        Client clientConfig = loadClientConfig(clientXmlPath);
        Path keysDirPath = clientDirPath.resolve("KEYS");

        return authenticateKeys(requestSender, clientConfig.getKeyConfigurations(), keysDirPath);
    }

    @SneakyThrows
    private List<TokenInfo> authenticateKeys(RequestSender requestSender, List<KeyConfiguration> keyConfigurations, Path keysDirPath) {
        if (keyConfigurations.isEmpty()) {
            throw new IllegalStateException("У client.xml не вказано жодного ключа");
        }

        List<TokenInfo> result = new ArrayList<>();

        for (KeyConfiguration k : keyConfigurations) {
            // Получим TokenInfo и авторизуемся в нем
            Path ksf = keysDirPath.resolve(k.getFile());

            if (!Files.exists(ksf)) {
                throw new IllegalArgumentException(String.format("Файл %s не знайдено", ksf));
            }

            String storagePath = ksf.toAbsolutePath().toString();
            logger.info("Автентифікація ключем \"{}\" зі сховища {}", k.getClientKeyAlias(), storagePath);

            // The storage file is opened once per key, and every retry of the password reuses it.
            FileStorage fileStorage = FileStorages.openStorage(storagePath, null);

            // Повторяем ввод пароля, пока пользователь соглашается
            boolean askAgain = false;

            // A PasswordException from either the session open or the settings request leads to
            // the retry prompt below. A retry always asks for the password interactively, even
            // when client.xml supplies one.
            do {
                try {
                    char[] password = readPassword(k.getClientKeyPassword(), askAgain, k.getClientKeyAlias(), storagePath);
                    TokenInfo ti = fileStorage.openSession(k.getClientKeyAlias(), password);

                    requestSender.registerSigner(ti);
                    askAgain = false;

                    // Sent right after registering the key, so the key takes part in a server
                    // request before it is accepted into the result.
                    requestSender.getAppSettings();

                    result.add(ti);
                } catch (PasswordException pe) {
                    logger.error(pe.getLocalizedMessage());
                    System.out.println(pe.getLocalizedMessage());

                    System.out.print("Повторити спробу введення пароля (y/n)? ");
                    // Only an exact lowercase "y" repeats the prompt; any other answer, or end of
                    // input, rethrows the password error. The answer is read byte by byte so that
                    // nothing past the line end is taken from the stream.
                    StringBuilder answer = new StringBuilder();
                    for (int ch; (ch = System.in.read()) >= 0 && ch != '\n'; ) {
                        if (ch != '\r') {
                            answer.append((char) ch);
                        }
                    }
                    askAgain = "y".equals(answer.toString());
                    if (!askAgain) {
                        throw pe;
                    }
                }
            } while (askAgain);
        }

        return result;
    }

    /**
     * Prompts on standard input when retrying or when no password is configured. Otherwise it uses
     * the configured password and echoes one asterisk per character, so "secret" prints as
     * "******".
     */
    private static char[] readPassword(String password, boolean askAgain, String alias, String storagePath) {
        char[] passwordChars;

        if (askAgain || isNullOrEmpty(password)) {
            try {
                String passPromptMessage = String.format(
                        "Введіть пароль для ключа \"%s\" зі сховища %s:  ", alias, storagePath);
                PasswordReader passwordReader = new PasswordReader();

                passwordChars = passwordReader.readPassword(System.in, passPromptMessage);
            } catch (IOException e) {
                // Wraps the IOException unchecked so that callers need no throws clause.
                throw new RuntimeException(e);
            }
        } else {
            passwordChars = password.toCharArray();
            System.out.printf("Пароль для ключа \"%s\" зі сховища %s:  ", alias, storagePath);
            char[] dummy = new char[passwordChars.length];
            Arrays.fill(dummy, '*');
            System.out.println(String.valueOf(dummy));
        }
        return passwordChars;
    }

    /**
     * Unlike the String variant, this one passes the exception to the logger, so the log gets the
     * stack trace.
     */
    private void reportError(Throwable e) {
        String msg = decapitalize(e.getLocalizedMessage());
        logger.error("В результаті роботи скрипта виникла наступна помилка: {}", msg, e);
        System.out.println("В результаті роботи скрипта виникла наступна помилка: " + msg);
    }

    private void reportError(String message) {
        String msg = decapitalize(message);
        logger.error("В результаті роботи скрипта виникла наступна помилка: {}", msg);
        System.out.println("В результаті роботи скрипта виникла наступна помилка: " + msg);
    }

    /**
     * Lowercases only the first character so that the message reads on after the colon, e.g. "Файл
     * не знайдено" becomes "файл не знайдено"; null and empty strings are returned as they are.
     */
    private static String decapitalize(String msg) {
        if ((msg == null) || msg.isEmpty()) {
            return msg;
        }

        return msg.substring(0, 1).toLowerCase() + msg.substring(1);
    }

    private static boolean isNullOrEmpty(String str) {
        return (str == null) || str.isEmpty();
    }

    public static void main(String... args) {
        Logger logger = LoggerFactory.getLogger(ClientEmulator.class);

        try {
            try {
                // Создаем эмулятор
                ClientEmulator emulator = new ClientEmulator(System.getProperty("ibank.root"), args);

                Import importConfig = emulator.emulatorConfig.getImportConfig();
                logger.info("Значення властивості confirm_sign: {}", importConfig.isConfirmSign());
                logger.info("Значення властивості enable_sign: {}", importConfig.isEnableSign());

                Export export = emulator.emulatorConfig.getExport();
                logger.info("Значення властивості package_size: {}", export.getPackageSize());

                // Данная часть отвечает за чтение настроек клиента и исполнение скриптов
                try (ValidatorFactoryRegistry validatorFactoryRegistry = new ValidatorFactoryRegistry()) {
                    if (isNullOrEmpty(emulator.scriptArgument)) {
                        // Бежим по всем вложенным каталогам
                        Path clientRoots = Paths.get(emulator.emulatorConfig.getBank().getClientRoot().getPath());

                        // Directories are processed in the order listFiles returns them, which
                        // File does not define; plain files in the client root are skipped.
                        for (File f : clientRoots.toFile().listFiles()) {
                            if (f.isDirectory()) {
                                emulator.processClientDirectory(f.toPath(), validatorFactoryRegistry);
                            }
                        }
                    } else {
                        MappingPathResolver mpr = new MappingPathResolver(emulator.emulatorConfig.getBank().getClientRoot(), emulator.rootDir);
                        // Ищем путь по имени
                        emulator.processClientDirectory(mpr.resolve(emulator.scriptArgument), validatorFactoryRegistry);
                    }
                }
            } catch (NoSuchFileException e) {
                // Converts a missing file or directory from the constructor or from path
                // resolution into a message naming it, which the outer catch then prints.
                throw new IllegalArgumentException(String.format("Файл або каталог \"%s\" не знайдено", e.getFile()));
            }
        } catch (Throwable th) {
            // Catching Throwable makes every failure, including errors from any client directory,
            // end in the same console message, log entry and stack trace; the finally block always
            // prints the shutdown line.
            System.out.printf("Помилка під час роботи автоматичного клієнта:%n   %s%n", th.getMessage());
            logger.error("Помилка під час роботи автоматичного клієнта: ", th);
            th.printStackTrace();
        } finally {
            System.out.println("Завершення роботи автоматичного клієнта");
            logger.info("Завершення роботи автоматичного клієнта");
        }
    }

    static private String rootMessage(Throwable thr) {
        // Walks the cause chain until it finds a message, e.g. a JAXBException with no message
        // that wraps a SAX parse error yields the parse error's text. If no throwable in the chain
        // has a message, the last cause's null is returned.
        while ((thr.getLocalizedMessage() == null) && (thr.getCause() != null)) {
            thr = thr.getCause();
        }
        return thr.getLocalizedMessage();
    }
}
