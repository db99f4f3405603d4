/*
 * Boots a client applet. init installs a look and feel, handles a session left over from an
 * earlier load, loads a base Lisp module, and reads an XML configuration into an "init" thesaurus.
 * start then picks the crypto library from the crypto_type parameter and, on a background thread,
 * runs a malware check and evaluates "main" in rc/init.lisp. A failure at any of these stages
 * disposes the document browser and sends the browser to the home page. Configuration files are
 * fetched over URL connections that, when they fail, retry the host's other IP addresses by
 * reordering InetAddress's private address cache through reflection.
 */
package com.melrinia.harver;

import com.melrinia.document.ObjectContent;
import com.melrinia.harver.core.ContentTypeFactory;
import com.melrinia.harver.core.DocumentBrowser;
import com.melrinia.lisp.Module;
import com.melrinia.security.KeyStore;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.DefectiveCryptoFactoryException;
import com.melrinia.service.TransportEngine;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.thesaurus.Topic;
import com.melrinia.util.xml.XMLElement;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class ClientApplet extends Applet  {

    /**
     * Set true only when init completes; start does nothing unless it is true, and stop, destroy
     * and every failure path set it back to false.
     */
    private boolean initialized;
    /**
     * Static, so it is shared by all instances and by main; init sets it to the code base,
     * loadInitData may replace it with the configured homePage, and goHome navigates to it.
     */
    private static URL homePage = null;

    /**
     * Passed unchanged to TroyDetector.detect in start; its meaning is fixed by that method.
     */
    private static double FACTOR = 50.0;
    private static String msg =
            "Возможно на этом компьютере установлены вредоносные программы,\n" +
            "способные украсть ваши секретные ключи ЭЦП.\n" +
            "\n" +
            "Рекомендуется завершить работу и немедленно связаться\n" +
            "со службой технической поддержки  Банка.\n" +
            "\n";
    /**
     * Index 0 is the "finish" choice, so showOptionDialog returns YES_OPTION (0) when the user
     * picks it, and start then aborts.
     */
    private static String[] options =
                new String[]{"Завершить работу", "Продолжить работу"};


    public ClientApplet() {
    }

    public void init() {
        try {
            // If the look and feel cannot be installed, the error is ignored and the default one
            // stays.
            UIManager.setLookAndFeel("com.melrinia.plaf.MelriniaLookAndFeel");
        } catch (Exception ex) {}

        initialized = false;
        homePage = getCodeBase();

        try {
            // The dialog tells the user a page refresh was attempted while a session is still
            // active. Closing the dialog returns CLOSED_OPTION, which is not NO_OPTION, so it
            // disposes the old session just as Yes does. Only No keeps the old session, and it
            // returns with initialized still false, so start then does nothing.
            if (DocumentBrowser.check()) {
                if (JOptionPane.NO_OPTION != JOptionPane.showConfirmDialog(DocumentBrowser.getInstance().getMainFrame(),
                    "Произведена попытка обновления страницы\n" +
                    "Закрыть текущий апплет и проинициализировать его снова ?",
                    "Инициализация", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {

                    DocumentBrowser.getInstance().dispose(false);
                } else {
                    return;
                }
            }
            DocumentBrowser.getInstance().setApplet(this);

            // The returned module is discarded; the base module only has to be loaded before
            // rc/init.lisp is evaluated in start.
            ContentTypeFactory.objectFromStream("lisp-module", DocumentBrowser.getResource("rc/firmware-base.lisp"));

            // The configuration file name defaults to client.xml and is resolved against the code
            // base by makePath.
            String name = getParameter("init") != null ?
                          getParameter("init") : "client.xml";
            loadInitData(homePage.toString(), name);
            initialized = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            DocumentBrowser.getInstance().dispose(false);
            initialized = false;
            goHome();
        }
    }

    public void start() {
        if (initialized) {
            try {
                // Crypto selection runs on the calling thread, so its dialogs and exceptions
                // happen before the background work starts; if it fails, start returns without
                // starting the thread.
                initCrypto();
            } catch (Exception ex) {
                ex.printStackTrace();
                DocumentBrowser.getInstance().dispose(false);
                goHome();
                return;
            }
            // The detection dialog and the Lisp main run on their own thread, so start returns to
            // the applet container at once; errors there get the same cleanup as in init.
            new Thread() {
                public void run() {
                    try {
                        // The dialog appears only when detect returns true. Choosing "finish"
                        // throws a bare Exception just to reach the cleanup in the catch. Choosing
                        // "continue" or closing the dialog lets loading go on.
                        if (TroyDetector.detect(FACTOR) && JOptionPane.showOptionDialog
                            (DocumentBrowser.getInstance().getMainFrame(),
                            msg, "Внимание !", JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE, null, options, null)
                             == JOptionPane.YES_OPTION) {
                            throw new Exception();
                        }
                        Module module = (Module)
                                ContentTypeFactory.objectFromStream("lisp-module",
                                                                    DocumentBrowser.getResource("rc/init.lisp"));
                        Vector args = new Vector();
                        // Runs the module's main function with an empty argument list.
                        DocumentBrowser.getInstance().getInterpreter().evalFunction("main", args, module);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        DocumentBrowser.getInstance().dispose(false);
                        initialized = false;
                        goHome();
                    }
                }
            }.start();
        }
    }

    public URL getHomePage() {
        return homePage;
    }

    /** Освобождение текущего ресурса.
     */
    public void stop() {
        try {
            // Any exception from dispose is swallowed; the finally block still clears initialized.
            DocumentBrowser.getInstance().dispose(false);
        } catch (Exception ex) {
        }
        finally {
            initialized = false;
        }
    }

    /** Начальная инициализация типов криптографии в зависимости от указанных параметров аплета.
     *  Параметр crypto_type задаёт список типов криптографии через запятую.
     */
    private void initCrypto() {
        StringTokenizer tokenizer = null;
        String paramCryptoType = getParameter("crypto_type");
        // A null, empty or blank parameter leaves the tokenizer null, which selects the preferred
        // "ru" instance below.
        if (paramCryptoType != null && paramCryptoType.trim().length() != 0) {
          tokenizer = new StringTokenizer(paramCryptoType, ",");
        }

        // countTokens can also be zero for non-blank input: the value ",," holds only delimiters,
        // so it yields no tokens.
        if ((tokenizer == null) || (tokenizer.countTokens() == 0)) {
          CryptoFactory.usePreferredInstance("ru");   // Если не указаны явно, используем предпочтительный ru.
        } else {
          // With an explicit list, every crypto type and keystore protocol is revoked first. Only
          // the listed ones are re-enabled, so anything unlisted stays disabled.
          CryptoFactory.disallowAllCrypto();
          KeyStore.disallowAllKeystoreProtocols();
          
          Vector allowedCrypto = new Vector();
          boolean requireMskey = false;
          
          while (tokenizer.hasMoreTokens()) {
            String cryptoType = tokenizer.nextToken().trim();
            // A supported type enables the "file" keystore protocol, and the token in the else
            // branch enables "mskey" instead. Unknown tokens are ignored silently.
            if (CryptoFactory.isSupportedCrypto(cryptoType)) {
              allowedCrypto.addElement(cryptoType);
              CryptoFactory.allowCrypto(cryptoType);
              KeyStore.allowKeystoreProtocol("file");
            } else if ("ibank2key".equals(cryptoType)) {
              requireMskey = true;
              KeyStore.allowKeystoreProtocol("mskey");
            }
          }
          
          // For example, "foo,bar" gives no supported types and no token request, so
          // initialization stops here.
          if (allowedCrypto.isEmpty() && !requireMskey) {
            JOptionPane
            .showMessageDialog(this,
                               "Нет прав для работы с ключами ЭЦП.\nДальнейшая работа АРМ \"Клиент\" системы iBank 2 невозможна.\nЗа дополнительной информацией обратитесь в Ваш Банк.",
                               "Инициализация", JOptionPane.YES_OPTION);
            throw new IllegalStateException("Нет прав для работы с ключами ЭЦП");
          }
          
          StringBuffer required = new StringBuffer();
          
          // Allowed types are tried in parameter order, and the first one that useInstance accepts
          // returns at once, skipping every mskey check. With "agava,ccom", if agava is missing
          // and ccom loads, ccom is used and the collected name is discarded.
          for (Enumeration e = allowedCrypto.elements(); e.hasMoreElements(); ) {
            String cryptoType = (String) e.nextElement();
            try {
              CryptoFactory.useInstance(cryptoType); // Используем первую доступную криптобиблиотеку
              return;
            } catch (DefectiveCryptoFactoryException ex) {
              System.err.println("Crypto library not found: " + ex.getCryptoType());
              // The separator goes before every name after the first, so two failures read "name1,
              // name2".
              if (required.length() != 0) {
                required.append(", ");
              }
              if ("agava".equals(cryptoType)) {
                required.append("ПБЗИ \"Агава-С 5.0\"");
              } else if ("ccom".equals(cryptoType)) {
                required.append("СКЗИ \"Крипто-КОМ 3.2\"");
              } else if ("crc".equals(cryptoType)) {
                required.append("ПБЗИ \"Крипто-Си 1.0\"");
              }
            }
          }
          
          boolean mskeyMissing = requireMskey
                  && !KeyStore.getSupportedKeystoreProtocols().contains("mskey");
          // The message lists only the failed types that have a product name here; a required
          // mskey that is present takes the std path below instead.
          if (required.length() != 0 && (!requireMskey || mskeyMissing)) {
              String requiredStr = required.toString();
              // A comma means at least two products failed, which selects the "none of the
              // certified tools" wording; a single name gets the singular wording.
              String headline = requiredStr.indexOf(',') == -1 ? 
                      "На вашем компьютере не установлено сертифицированное\n" +
                      "криптосредство: "
                      :
                      "На вашем компьютере не установлено ни одно из сертифицированных\n" +
                      "криптосредств: ";
              // When the token driver is missing too, the verb is switched to the plural form,
              // because the sentence then names two missing items.
              headline = headline.replace("не установлено",
                      mskeyMissing ? "не установлены" : "не установлено"); 
              // The missing driver is appended after " и". A single product name keeps it on the
              // same line; a list with a comma puts it on a new line.
              String errMsg = headline +
                      requiredStr +
                      (mskeyMissing ?
                              (" и" + (requiredStr.indexOf(',') == -1 ? " " : "\n") + "драйвер USB-токена \"iBank 2 Key\"") :
                              ""
                      ) + 
                      ".\n" +
                      "Дальнейшая работа АРМ \"Клиент\" системы iBank 2 невозможна.\n" +
                      "За инструкциями по установке криптосредств обратитесь в Ваш Банк.";
            JOptionPane.showMessageDialog(this, errMsg, "Инициализация", JOptionPane.YES_OPTION);
            throw new IllegalStateException("Сертифицированная криптобиблиотека не установлена");
          }
          
          // Reached when no listed library could be used and the message above did not apply, for
          // example when only the token was requested. Without mskey support no key storage is
          // left, so initialization stops.
          if (!KeyStore.getSupportedKeystoreProtocols().contains("mskey")) {
              JOptionPane.showMessageDialog(this,
                      "Работа с ключами ЭЦП невозможна.\n" +
                      "Для работы с ключами ЭЦП на Вашем компьютере должны быть установлены\n" +
                      "последняя версия виртуальной Java-машины и драйвер USB-токена \"iBank 2 Key\".\n" +
                      "За дополнительной информацией обратитесь в Ваш Банк.",
                      "Инициализация", JOptionPane.YES_OPTION);
              throw new IllegalStateException("Работа с ключами ЭЦП невозможна");
          }

          // disallowAllCrypto revoked "std" earlier, so it must be allowed again before
          // useInstance can select it.
          CryptoFactory.allowCrypto("std");   // Для работы с ключами mskey
          CryptoFactory.useInstance("std");   // разрешаем и используем криптоинтерфейс "std".
        }
    }

    /** Переход на главную страницу
     */
    private void goHome() {
        // Uses the static homePage, which may be the configured address rather than the code base.
        getAppletContext().showDocument(getHomePage());
    }

    /** Освобождение ресурсов аплета.
     */
    public void destroy() {
        try {
            DocumentBrowser.getInstance().dispose(false);
            // Transport and thesaurus singletons are shut down after the browser. Any failure
            // skips the remaining steps but still clears initialized.
            TransportEngine.getInstance().shutdown();
            ThesaurusManager.getInstance().shutdown();
            System.gc();
        } catch (Exception ex) {
        }
        finally {
            initialized = false;
        }
    }

    /** Загрузка объекта по пути и типу контента
     */
    private Object loadItem(String path, String contentType) throws Exception {
        // connect returns null when every address of the host failed; loadItem then returns null,
        // as it does when reading raises FileNotFoundException.
        URLConnection urlConnection = connect(path);
        if (urlConnection == null) {
            return null;
        }
        Object obj;
        try {
            InputStream inputStream = urlConnection.getInputStream();
            obj = ContentTypeFactory.objectFromStream(contentType, inputStream);
            inputStream.close();

        } catch (FileNotFoundException ex) {
            obj =  null;
        }
        return obj;
    }

    /** Open URL connection, trying the other addresses of the host on failure
     */
    private static URLConnection connect(String link) throws IOException, UnknownHostException,
                                              IllegalAccessException, NoSuchMethodException,
                                              NoSuchFieldException, InvocationTargetException {
        URL url = new URL(link);

        try{
            // Caching is turned off so each attempt reaches the server. getInputStream sends the
            // request, so HTTP errors appear here as IOException instead of later in loadItem.
            URLConnection urlConnection = url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.connect();
            urlConnection.getInputStream();
            return urlConnection ;
        } catch(IOException ex){
            System.out.println(" ERROR");
            ex.printStackTrace();
            String host = url.getHost();
            // The first attempt used whichever address the cache holds first, so the retry loop
            // starts at index 1. A host with one address skips the loop and returns null.
            InetAddress[] arr = InetAddress.getAllByName(host);

             for (int i = 1; i < arr.length; i++) {
                 try {    //  Trying to connect to new InetAddress
                     // Moves address i to the front of the cached entry so the next openConnection
                     // resolves to it. With addresses [A,B,C] and i=2, the cache becomes [C,B,A].
                     // Every swap starts from the original order in arr.
                     swapChachedAdresses(host, arr, i);
                     // Prints the address now at the front of the cache, which shows whether the
                     // swap took effect.
                     System.out.print("Connecting to " + i + ": " + InetAddress.getAllByName(host)[0]);
                     URLConnection urlConnection = url.openConnection();
                     urlConnection.setUseCaches(false);
                     urlConnection.connect();
                     urlConnection.getInputStream();
                     return  urlConnection ;
                 }  catch(IOException ioe){
                     System.out.println(" ERROR");
                     ioe.printStackTrace();
                 }
             }
            return null;
        }
    }

    /** Трюк с подменой закэшированных адресов
     */
    private static void swapChachedAdresses(String host, InetAddress[] arr, int i) throws NoSuchMethodException,
       IllegalAccessException, NoSuchFieldException, InvocationTargetException { 
        // Swaps in a clone, so arr keeps the original order for later iterations.
        InetAddress[] oldArr = arr.clone();
        InetAddress swap = oldArr[i];
        oldArr[i] = oldArr[0];
        oldArr[0] = swap;
        setupCache(host, oldArr);
    }

    /** Подмена хранимых в кэш адресов.
     *  Доступ к internal-свойствам в обход синтаксиса языка программирования.
     */
    private static void setupCache(String host, Object addresses)
            throws NoSuchFieldException,IllegalAccessException,NoSuchMethodException,InvocationTargetException{
        // Reads InetAddress's private static addressCache, calls that cache's get(String) to find
        // the host's entry, and overwrites the entry's private "address" field. This works only on
        // a JVM whose classes have these members; otherwise the reflection exceptions reach
        // connect's caller.
        Field addressCacheField = InetAddress.class.getDeclaredField("addressCache");
        addressCacheField.setAccessible(true);

        Object addressCache = addressCacheField.get(null);
        final Method putAddresses = addressCache.getClass().getMethod("get", new Class[]{String.class});
        putAddresses.setAccessible(true);
        Object cacheEntry = putAddresses.invoke(addressCache, new Object[]{host});

        Field cacheAdressesField = cacheEntry.getClass().getDeclaredField("address");
        cacheAdressesField.setAccessible(true);
        cacheAdressesField.set(cacheEntry, addresses);            
    }
      
    /** Построение пути к ресурсу относительно базового адреса
     */
    private String makePath(String homePage, String name) {
        return homePage + (homePage.endsWith("/") ? name : "/" + name);
    }

    /** Загрузка initial-параметров из файла конфигурации
     */
    private void loadInitData(String homePage, String name) throws Exception {
        // The parameter homePage shadows the static field, so every file is resolved against the
        // base passed in, not against a homePage changed by this configuration.
        XMLElement xmlData = (XMLElement)loadItem(makePath(homePage, name), "xml");
        ThesaurusManager tc = ThesaurusManager.getInstance();
        Thesaurus t = new Thesaurus("init");
        tc.addThesaurus(t);

        // The raw attribute is stored even when it is null.
        addTopicItem(t, "homePage", "url", xmlData.getAttribute("homePage"), "text/plain");
        if (xmlData.getAttribute("homePage") != null) {
            try {
                // A malformed URL is ignored and the previous home page stays.
                this.homePage = new URL(xmlData.getStringAttribute("homePage"));
            } catch (Exception err) {
            }    
        }
        // If the configuration gives no locales, the list defaults to "ru_RU".
        addTopicItem(t, "locale", "list", xmlData.getAttribute("locales","ru_RU"), "text/plain");
        try {
            // From main, the applet has no stub, so getParameter throws NullPointerException and
            // the preferred-locale item is skipped.
            addTopicItem(t, "locale", "preferred",
                         getParameter("locale") != null ? getParameter("locale") : "ru_RU",
                         "text/plain");
        } catch (NullPointerException ex) {}
        addTopicItem(t, "helpPage", "url", xmlData.getAttribute("helpPage"), "text/plain");

        // Counts transport elements: the first is listed as item "0" of the init "transport" topic
        // under its root. Each element also gets its own thesaurus named "init-transport-" plus
        // that root.
        int n = -1;
        Enumeration children = xmlData.enumerateChildren();
        while (children.hasMoreElements()) {
            XMLElement child = (XMLElement)children.nextElement();
            if (child.getName().equals("transport")) {
                byte[] key = null;
                Thesaurus engineTC = new Thesaurus("init-transport-" + child.getStringAttribute("root"));
                tc.addThesaurus(engineTC);
                ++n;
                addTopicItem(t, "transport", "" + n, child.getStringAttribute("root"), "text/plain");
                addTopicItem(engineTC, "transport", "host", child.getStringAttribute("host"), "text/plain");
                addTopicItem(engineTC, "transport", "port", child.getStringAttribute("port"), "text/plain");
                addTopicItem(engineTC, "transport", "root", child.getStringAttribute("root"), "text/plain");
                // The key file is fetched as raw content relative to the base and stored with
                // content type "raw"; it is null if the fetch failed.
                addTopicItem(engineTC, "transport", "key",
                             loadItem(makePath(homePage, child.getStringAttribute("key")), "raw"), "raw");
            } else if (child.getName().equals("image")) {
                // The image is stored under its configured name and type. An optional background
                // string goes under the name plus "-background".
                Object img = loadItem(makePath(homePage, child.getStringAttribute("path")), "image");
                addTopicItem(t, "image", child.getStringAttribute("name"), img, child.getStringAttribute("type"));
                if (child.getStringAttribute("background") != null) {
                    addTopicItem(t, "image", child.getStringAttribute("name") + "-background", child.getStringAttribute("background"), "String");
                }
            } 
       }
    }

    /**
     * The topic is created on first use, so all items with the same topic name go into one Topic.
     */
    private void addTopicItem(Thesaurus t, String topicName, String itemName, Object content, String contentType) {
        Topic tp = t.getTopic(topicName);
        if (tp == null) {
            tp = new Topic(topicName, new ObjectContent());
            t.addTopic(tp);
        }
        tp.addItem(itemName, content, contentType);
    }

    /**
     *  Метод тестирования. USE WITH CAUTION !!! 
     *  Аналог метода работы аплета, применимый для запуска АРМа "Клиент" из командной строки
     */
    public static void main(String[] args) throws Throwable {
    	try {

            try {
                UIManager.setLookAndFeel("com.melrinia.plaf.MelriniaLookAndFeel");
            } catch (Exception ex) {}

            ClientApplet testApplet =  new ClientApplet();
            // Start: Сброс параметров
            System.getProperties().put("http.proxyHost","");
            System.getProperties().put("http.proxyPort","");
            // Finish: Сброс параметров 
            
            CryptoFactory.useInstance("std");   
            CryptoFactory.getInstance().getRndGenerator().nextBytes(new byte[32]); 

            DocumentBrowser documentBrowser = DocumentBrowser.getInstance();
            ContentTypeFactory.objectFromStream("lisp-module", DocumentBrowser.getResource("rc/firmware-base.lisp"));
            // args[0] is the base URL and args[1] an optional configuration name. Without
            // arguments the array access throws, which is printed and rethrown below.
            testApplet.loadInitData(args[0], (args.length > 1) ? args[1] : "client.xml");

            Module module = (Module)ContentTypeFactory.objectFromStream("lisp-module",
                                                                       DocumentBrowser.getResource("rc/init.lisp"));
            Vector args2 = new Vector();
            documentBrowser.getInterpreter().evalFunction("main", args2, module);
    	} catch(Throwable t) {
        	t.printStackTrace();
    		// The trace is printed first, and the same Throwable is then passed on to the caller.
    		throw t;
    	}
     }

}
