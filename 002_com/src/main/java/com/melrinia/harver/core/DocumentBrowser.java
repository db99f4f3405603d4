/*
 * Holds the single viewer-wide controller that owns the main window, tracks every registered
 * window and shuts the application down. A lazily created instance keeps per-session state:
 * filters and views parsed from the profile's settings, the current context and its change
 * listeners, client properties loaded and stored through ClientProperties, proxy settings, modal
 * window groups and a timer for repeating Lisp tasks. It listens to window events of every window
 * it registers, so closing, activation and modal enabling all pass through it. Static helpers run
 * Lisp functions, print through a two-pass layout-then-print flow, open URLs, and read or write
 * lines in CP866 or CP1125.
 */
package com.melrinia.harver.core;

import com.melrinia.awtx.event.AWTEventAdapter;
import com.melrinia.awtx.event.AWTEventDispatcher;
import com.melrinia.awtx.event.HotKeyContainer;
import com.melrinia.harver.ClientApplet;
import com.melrinia.harver.comps.PasswordAuthentication;
import com.melrinia.harver.comps.ProxyAuthenticator;
import com.melrinia.harver.core.io.CharsetCp1125;
import com.melrinia.harver.core.io.CharsetCp866;
import com.melrinia.harver.print.PreviewGraphicsEngine;
import com.melrinia.harver.print.PrintPreview;
import com.melrinia.harver.print.PrintUtil;
import com.melrinia.harver.print.RTFPrint;
import com.melrinia.lisp.GraphicsEngine;
import com.melrinia.lisp.Interpreter;
import com.melrinia.lisp.LispObject;
import com.melrinia.lisp.Module;
import com.melrinia.lisp.RunTimeException;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Digest;
import com.melrinia.service.Consumer;
import com.melrinia.service.TransportEngine;
import com.melrinia.swing.table.Table;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.thesaurus.Topic;
import com.melrinia.util.ArrayEnumerator;
import com.melrinia.util.ResourceManager;
import com.melrinia.util.Utils;
import com.melrinia.util.timer.Timer;
import com.melrinia.util.timer.TimerTask;
import com.melrinia.util.xml.XMLElement;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Frame;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Top level of the viewer. Controls viewer's lifecycle.
 */
public class DocumentBrowser extends WindowAdapter {

    /**
     * Singleton; dispose(boolean) sets it back to null so the next getInstance builds a new
     * browser.
     */
    private static DocumentBrowser browser = null;
    private DocumentBrowserFrame frame = null;
    private ClientInfo clientInfo = null;

    private Table list = null;
    private Hashtable filters = null;

    /**
     * View documents keyed by view name; replaced with an empty table when the locale changes, so
     * views must be added again for the new locale.
     */
    private Hashtable views = null;

    private Context context;
    private PropertyChangeSupport contextController;
    private String contextHandler;

    private com.melrinia.lisp.Interpreter interpreter;
    /**
     * Registered windows in three groups; all get this browser as window listener and are disposed
     * by disposeAll, but windowClosing treats each group differently.
     */
    private Set frames;
    private Set rootFrames;
    private Set userFrames;

    private Properties proxyCFG;

    private String currentLocale;
    private ProxyAuthenticator proxyDialog;
    private Timer timer;
    /**
     * Static although set through an instance method, so it is shared; null means standalone,
     * which makes dispose exit the JVM and showPage launch a desktop browser.
     */
    private static Applet root;
    /**
     * Group name to the set of windows that setModalMode keeps enabled.
     */
    private Hashtable modalGroups;
    private DocumentEditor activeEditor;
    private String loginTime;
    private ClientProperties clientProps;
    private String closingHandler;
    private static Properties sysProxyCFG;

    private DocumentBrowser() throws Exception {
	views = new Hashtable();
	interpreter = com.melrinia.lisp.Interpreter.getInstance();
	frames = new HashSet();
	rootFrames = new HashSet();
	userFrames = new HashSet();
	contextController = new PropertyChangeSupport(this);
	filters = new Hashtable();
	timer = new Timer();
	modalGroups = new Hashtable();

	// Здесь устанавливаем все ListenerResolvse для реакции на
	// нажатие горячих клавиш. Если бы их не установить к браузеру, то
	// ничто бы и не случилось
	PropertyChangeListener listener = HotKeyContainer.getInstance();
	// The hot-key container listens to the same change support that getContext passes to Context,
	// so it needs no further wiring.
	this.contextController.addPropertyChangeListener(listener);
    }

    /**
     * Prefills the proxy login dialog from client properties, showing missing values as empty, and
     * on a non-null result stores the credentials in proxyCFG and persists them; the password is
     * kept only when saving was ticked, otherwise an empty password and flag "0" are written.
     */
    public void showPasswordAuthInfo() {

	String proxyUser = getClientProperty("proxyUser");
	String proxyPasswordString = getClientProperty("proxyPass");
	boolean proxySavePassword = ("1".equals(getClientProperty("saveProxyPass")));

	if (proxyUser == null) {
	    proxyUser = "";
	}
	if (proxyPasswordString == null) {
	    proxyPasswordString = "";
	}

	PasswordAuthentication pf = new PasswordAuthentication(
		proxyUser, proxyPasswordString.toCharArray(), proxySavePassword);

	proxyDialog = new ProxyAuthenticator(new Frame(), pf);
	PasswordAuthentication result = proxyDialog.getPasswordAuthentication();
	if (result != null) {
	    if (proxyCFG == null) {
		proxyCFG = new Properties();
	    }
	    String username = result.getUsername();
	    String password = String.valueOf(result.getPassword());
	    boolean savePassword = result.isSavePassword();

	    proxyCFG.put("user", username);
	    proxyCFG.put("pass", new String(result.getPassword()));

	    setClientProperty("proxyUser", username, true);
	    if (savePassword) {
		setClientProperty("proxyPass", password, true);
		setClientProperty("saveProxyPass", "1", true);
	    } else {
		setClientProperty("proxyPass", "", true);
		setClientProperty("saveProxyPass", "0", true);
	    }
	    // Writes the values set above; without it they stay in memory only.
	    saveClientProperties();
	}
    }

    public static boolean check() {
	return browser != null;
    }

    /**
     * If the constructor throws, the trace is printed, null is returned, and the next call tries
     * again.
     */
    public static DocumentBrowser getInstance() {
	if (browser == null) {
	    try {
		browser = new DocumentBrowser();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return browser;
    }

    public void setApplet(Applet root) {
	this.root = root;
    }

    public Applet getApplet() {
	return this.root;
    }

    public Interpreter getInterpreter() {
	return this.interpreter;
    }

    public Frame getMainFrame() {
	return (Frame) frame;
    }

    /**
     * Builds the main frame on the first call only and registers it as a root frame, so closing it
     * later shuts the whole browser down; later calls ignore the profile. If construction fails
     * the result stays null.
     */
    public JFrame getMainFrame(XMLElement profile) {
	if (frame == null) {
	    try {
		AWTEventAdapter awtEventAdapter
			= new AWTEventAdapter("documentBrowser");
		frame = new DocumentBrowserFrame(profile, awtEventAdapter);
		registerRootFrame(frame);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return frame;
    }

    public void registerFrame(Window frame) {
	frames.add(frame);
	frame.addWindowListener(this);
    }

    public void registerUserFrame(Window frame) {
	userFrames.add(frame);
	frame.addWindowListener(this);
    }

    public void registerRootFrame(Window frame) {
	rootFrames.add(frame);
	frame.addWindowListener(this);
    }

    /**
     * Adds the window to the named group and, if it is in none of the registered sets, registers
     * it as a user frame so it gets window events and is covered by setModalMode. The put is
     * needed because getModalGroup returns an unstored new set for an unknown name.
     */
    public void addToModalGroup(String group, Window w) {
	Set gr = getModalGroup(group);
	if (!gr.contains(w)) {
	    gr.add(w);
	}

	if ((!rootFrames.contains(w)) && (!frames.contains(w)) && (!userFrames.contains(w))) {
	    registerUserFrame(w);
	}

	modalGroups.put(group, gr);
    }

    /**
     * Returns false when the group is unknown or the window was not in it.
     */
    public boolean removeFromModalGroup(String group, Window w) {

	Set gr = (Set) modalGroups.get(group);
	boolean result = true;
	if (gr != null) {
	    result = gr.remove(w);
	} else {
	    result = false;
	}

	return result;
    }

    /**
     * Never returns null; for an unknown group the new empty set is not stored, so adding to it
     * has no lasting effect unless the caller puts it back as addToModalGroup does.
     */
    public Set getModalGroup(String group) {
	Set gr = (Set) modalGroups.get(group);
	if (gr == null) {
	    gr = new HashSet();
	}
	return gr;
    }

    public void addContextListener(PropertyChangeListener listener) {
	contextController.addPropertyChangeListener(listener);
    }

    public void removeListener(PropertyChangeListener listener) {
	contextController.removePropertyChangeListener(listener);
    }

    /**
     * The handler gets the new context and this browser; a RunTimeException from it propagates
     * after the field is already updated.
     */
    public void setContext(Context context) throws RunTimeException {
	this.context = context;
	if (contextHandler != null) {
	    execLispFunc(contextHandler, new Object[]{context, getInstance()});
	}
    }

    public void setContextHandler(String function) {
	this.contextHandler = function;
    }

    /**
     * Lazily creates a context given the shared change support that addContextListener and the
     * hot-key container attach to.
     */
    public Context getContext() {
	if (context == null) {
	    context = new Context(contextController);
	}
	return context;
    }

    public void setClientInfo(ClientInfo clientInfo) {
	this.clientInfo = clientInfo;
    }

    public ClientInfo getClientInfo() {
	return clientInfo;
    }

    public Table getList() {
	return list;
    }

    public void setList(Table l) {
	this.list = l;
    }

    public void addConsumer(Consumer consumer) {

	TransportEngine.getInstance().addConsumer(consumer);
    }

    public Consumer getConsumer(String name) {

	return TransportEngine.getInstance().getConsumer(name);
    }

    public void setUserProfile(XMLElement profile) throws Exception {
	init(profile);
    }

    /**
     * Only children tagged settings are read; other profile sections are skipped here.
     */
    private void init(XMLElement profile) throws Exception {
	XMLElement section;
	for (Enumeration e = profile.enumerateChildren(); e.hasMoreElements();) {
	    section = (XMLElement) e.nextElement();

	    if (section.getTagName().equals("settings")) {
		parseUserSettings(section);
            }
	}
    }

    public String getCurrentLocale() {
        return this.currentLocale;
    }

    /**
     * Switching to a different locale drops all cached views; the first call, with no previous
     * locale, keeps them. The resource manager gets a new Locale only for two-part names: "en_US"
     * gives language en and country US, while "en" alone changes nothing there.
     */
    public void setCurrentLocale(String l) {

        if ((currentLocale != null) && (!currentLocale.equals(l))) {
		views = new Hashtable();
	}
	currentLocale = l;

	StringTokenizer st = new StringTokenizer(currentLocale, "_");
	if (st.countTokens() == 2) {
		ResourceManager.getManager().setLocale(new Locale(st.nextToken(), st.nextToken()));
	}
    }

    public Properties getFilter(String type) {
        return (Properties) filters.get(type);
    }

    public void addFilter(String detail, Properties props) {
	filters.put(detail, props);
    }

    public void addView(String viewName, XMLElement viewDoc) {
	views.put(viewName, viewDoc);
    }

    public XMLElement getView(String viewName) {

	return (XMLElement) views.get(viewName);
    }

    static Class documentBrowserClass;

	/**
	 * Resolves the name through Class.getResourceAsStream, so a relative name is looked up in this
	 * class's package and an absent resource yields null; the class object is cached in a static
	 * field.
	 */
	public static InputStream getResource(String rName)
			throws  java.io.IOException {
	 if (documentBrowserClass == null) {
	      documentBrowserClass = loadClass("com.melrinia.harver.core.DocumentBrowser");
	 }

	 return documentBrowserClass.getResourceAsStream(rName);
    }

    public static InputStream getFile(String fileName)
			throws  java.io.IOException {
	 return new FileInputStream(fileName);
    }

    /**
     * Each filter element becomes a Properties of its param name/value pairs stored under the
     * filter's name; each named view element stores its first child. A later entry with the same
     * name replaces an earlier one.
     */
    private void parseUserSettings(XMLElement settings) {

	for (Enumeration e = settings.enumerateChildren(); e.hasMoreElements();) {
	    XMLElement section = (XMLElement) e.nextElement();
	    if (section.getTagName().equals("filter")) {
	        Properties props = new Properties();
		for (Enumeration filterParams = section.enumerateChildren(); filterParams.hasMoreElements();) {
		    XMLElement pair = (XMLElement) filterParams.nextElement();
		    if (pair.getTagName().equals("param")) {
			props.put(pair.getProperty("name"), pair.getProperty("value"));
		    }
		}
		filters.put(section.getProperty("name"), props);
            } else
		if (section.getTagName().equals("view")
		    && section.getProperty("name") != null) {
		    views.put(section.getProperty("name"),
			      section.getChildren().elementAt(0));
		}
	}
    }

    /**
     * Loads on first use, so the getters and setters below work without an explicit load.
     */
    private ClientProperties getClientProperties() {
		if (clientProps == null) {
            loadClientProperties();
        }
		return clientProps;
	}

    public String getClientProperty(String key) {
		return getClientProperties().getProperty(key);
	}

    public void setClientProperty(String key, String value) {
		getClientProperties().setProperty(key, value);
    }

    public void setClientProperty(String key, String value, boolean flag) {
	getClientProperties().setProperty(key, value, flag);
    }

    /**
     * The host comes from the applet code base and stays null standalone; the second argument is
     * item "0" of topic "transport" in the "init" thesaurus, or null if either is missing. Calling
     * this again replaces the object, so unsaved changes are lost.
     */
    public void loadClientProperties() {

	String host = null;

	if (root != null) {
		URL codeBase = root.getCodeBase();
	    host = codeBase.getHost();
	}

        String oper = null;
        Thesaurus initThes = ThesaurusManager.getInstance().getThesaurus("init");
        if (initThes != null) {
            Topic t = initThes.getTopic("transport");
            if (t != null) {
                oper = (String) t.getItem("0");
            }
        }
	clientProps = new ClientProperties(host, oper);
	clientProps.load();
    }

    public void saveClientProperties() {
		getClientProperties().store();
    }

    /**
     * Stops the timer, releases the interpreter reference and event dispatcher, disposes every
     * registered window, then clears the cache and editor windows. With flag set inside an applet
     * the browser goes to the applet's home page; standalone the JVM exits. Clearing the singleton
     * last lets getInstance start afresh.
     */
    public void dispose(boolean flag) {
	timer.cancel();
	timer = null;
	interpreter = null;
	AWTEventDispatcher.getInstance().dispose();
	disposeAll();
	try {
	    Cache.getInstance().clear();
	    DocumentEditor editor = DocumentEditor.getInstance();
	    if (editor != null) {
		editor.disposeAll();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (flag) {
	    if (root != null) {
		AppletContext ac = root.getAppletContext();
		ac.showDocument( ((ClientApplet) root).getHomePage());
	    }
	}
	if (root == null) {
		System.exit(0);
	}
	browser = null;
    }

    private void dispose(Set w) {
	Window wnd;
	for (Iterator i = w.iterator(); i.hasNext();) {
	    wnd = (Window) i.next();
	    wnd.dispose();
	}
    }

    private void disposeAll() {
	dispose(frames);
	dispose(rootFrames);
	dispose(userFrames);
    }

    public URL getRootUrl() throws
			MalformedURLException {
	if (root != null) {
	    return root.getCodeBase();
	} else {
		return new URL("file:///" + System.getProperty("user.dir"));
	}

    }

    /**
     * The stream is closed even when conversion throws; the result type depends on
     * ContentTypeFactory for the content type.
     */
    public static Object getURLContent(URL url, String contentType)
			throws IOException {
	InputStream in = url.openStream();
	try {
	    return ContentTypeFactory.objectFromStream(contentType, in);
	}
	finally {
	    in.close();
	}
    }

    /**
     * Unlike dispose, keeps the timer, interpreter and singleton, and clears frame so
     * getMainFrame(profile) builds a new main frame; the window sets keep their disposed entries.
     */
    public void killAllWindows() {
	disposeAll();
	frame = null;
    }

    /** Gets the application root frame.
     * Works correctly when one root frame exists.
     *
     * @return root frame or null
     */
    public Window getRootFrame() {
	// With several root frames, HashSet iteration order decides which one is returned.
	if (rootFrames.isEmpty()) {
	    return null;
	} else {
	    return (Window) rootFrames.iterator().next();
	}
    }

    /**
     * Closes editor windows and stops the timer, but leaves registered windows and the singleton
     * in place; resetTimer installs a new timer afterwards.
     */
    public void softDispose() {
	try {
	    DocumentEditor.getInstance().disposeAll();
	    frame = null;
	    timer.cancel();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    static Class clientAppletClass;

    public String getVersion()
			throws IOException {
	Properties  appletInfo = new Properties();
	if (clientAppletClass == null) {
	    clientAppletClass = loadClass("com.melrinia.harver.ClientApplet");
	}
	InputStream is = clientAppletClass.getResourceAsStream("version.properties");
	appletInfo.load(is);
	return new StringBuffer()
		.append(appletInfo.getProperty("swing.major"))
		.append(".")
		.append(appletInfo.getProperty("swing.minor"))
		.append(".")
		.append(appletInfo.getProperty("swing.patchlevel"))
		.append(".")
		.append(appletInfo.getProperty("swing.build"))
		.toString();
    }

    public Properties getProxyCfg() {
	return proxyCFG;
    }

    /**
     * Built once from the detected proxy and cached in a static field, so later changes to system
     * properties are not seen; stays null while no proxy host is found.
     */
    public Properties getSystemProxyCfg() {
	if ( (sysProxyCFG == null) && (getProxyHost() != null)) {
	    sysProxyCFG = new Properties();
	    sysProxyCFG.put("host", getProxyHost());
	    sysProxyCFG.put("port", Integer.toString(getProxyPort()));
	}
	return sysProxyCFG;
    }


    /**
     * Tries http.proxyHost, then proxyHost, then the plugin settings string, and turns an empty
     * result into null.
     */
    public String getProxyHost() {
	String proxy = getSystemProperty("http.proxyHost");
	if (proxy == null) {
	    proxy = getSystemProperty("proxyHost");
	}
        // analyze "javaplugin.proxy.settings" or "javaplugin.proxy.config.list"
        if (proxy == null) {
            // The settings property is split on ';', the fallback config list on ','.
            String ps = getSystemProperty("javaplugin.proxy.settings");
            String delim = ";";
            if (ps == null) {
                ps = getSystemProperty("javaplugin.proxy.config.list");
                delim = ",";
            }
            if (ps != null) {
                // A list such as http=NAME:PORT;https=... is split on the delimiter and the http
                // entry's text between '=' and the first ':' is taken; with several http entries
                // the last wins. Without the delimiter the whole string is one entry, cut at ':'
                // and stripped of an optional http= prefix.
                if (ps.indexOf(delim.charAt(0)) != -1) {
                    StringTokenizer pst = new StringTokenizer(ps, delim);
                    while (pst.hasMoreTokens()) {
                        String defn = pst.nextToken();
                        if (defn.substring(0, 5).equals("http=")) {
                            int start = defn.indexOf('=');
                            int end = defn.indexOf(':');
                            if (end == -1) {
                                end = defn.length();
                            }
                            if (start != -1) {
                                proxy = defn.substring(start + 1, end);
                            }
                        }
                    }
                } else {
                    int end = ps.indexOf(':');
                    if (end == -1) {
                        end = ps.length();
                    }
                    proxy = ps.substring(0, end);
                    if (proxy.startsWith("http=")) {
                        proxy = proxy.substring(5);
                    }
                }
            }
        }
        if (proxy != null && proxy.length() == 0) {
	    proxy = null;
	}
	return proxy;
    }

    /**
     * Uses the same lookup order as getProxyHost, reading numbers through Integer.getInteger; -1
     * means no port was found. The port is the text after the first ':' of the http entry, so a
     * non-numeric value raises NumberFormatException.
     */
    public int getProxyPort() {
	int port = Integer.getInteger("http.proxyPort", -1).intValue();
	if (port == -1) {
	    port = Integer.getInteger("proxyPort", -1).intValue();
	    // analyze "javaplugin.proxy.settings" or "javaplugin.proxy.config.list"
	    if (port == -1) {
	        String ps = getSystemProperty("javaplugin.proxy.settings");
                String delim = ";";
                if (ps == null) {
                    ps = getSystemProperty("javaplugin.proxy.config.list");
                    delim = ",";
                }
	        if (ps != null) {
	            if (ps.indexOf(delim.charAt(0)) != -1) {
	                StringTokenizer pst = new StringTokenizer(ps, delim);
	                while (pst.hasMoreTokens()) {
	                    String defn = pst.nextToken();
	                    if (defn.substring(0, 5).equals("http=")) {
	                        int start = defn.indexOf(':');
	                        if (start != -1) {
	                            port = new Integer(defn.substring(start + 1)).intValue();
	                        }
	                    }
	                }
	            } else {
	                int start = ps.indexOf(':');
	                if (start != -1) {
	                    port = new Integer(ps.substring(start + 1)).intValue();
	                }
	            }
	        }
	    }
	}
	return port;
    }

    public String getSystemProperty(String name) {
	return System.getProperty(name);
    }

    public void setUserProxyCfg(Properties proxyConfig) {

	proxyCFG = proxyConfig;
    }

    public void showPage(String url, String target) throws Exception {
	if (root != null) {
	    url = url.replace('\\', '/');
	    url = url.trim();
	    if (!(url.indexOf("://") != -1)) {
		url = "http://" + url;
	    }
	    root.getAppletContext().showDocument(new URL(url), target);
	} else {
	    openURL(url);
	}
    }

    static Class stringClass;

    /**
     * Opens the URL in a desktop browser by platform: on Mac OS through a reflective
     * FileManager.openURL call, on Windows through rundll32 while waiting for it to finish,
     * elsewhere by running the first browser of a fixed list that which reports as present. Throws
     * when none is found.
     */
    public static void openURL(String url) throws Exception {

	String osName = System.getProperty("os.name");
	if (osName.startsWith("Mac OS")) {
		Class fileMgr = Class.forName("com.apple.eio.FileManager");
		Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] {stringClass == null ? (stringClass =  loadClass("java.lang.String")):stringClass});
		openURL.invoke(null, new Object[] {url});
	} else if (osName.startsWith("Windows")) {
		Process proc = Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
		proc.waitFor();
		proc.exitValue();
	} else { //assume Unix or Linux
	    String[] browsers = {
		"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"};
		String browser = null;
		// Stops at the first browser whose which command exits with 0.
		for (int count = 0; (count < browsers.length) && (browser == null); count++) {
		    if (Runtime.getRuntime().exec(new String[] {"which", browsers[count]}).
			waitFor() == 0) {
			browser = browsers[count];
			}
		}
		if (browser == null) {
		    throw new Exception("Could not find web browser");
		} else {
			Runtime.getRuntime().exec(new String[] {browser, url});
		}
	}
    }


    public static synchronized void print(String funcName, Object printdata, String errorHandler) throws RunTimeException {
       print(funcName, printdata, errorHandler, null);
    }

    public static synchronized void print(String funcName, Object printdata, String errorHandler, Properties params) throws RunTimeException {
       print(funcName, printdata, errorHandler, params, null);
    }

    /**
     * With preview or rtf set to "true" in params, printing goes to that path and returns.
     * Otherwise the Lisp function runs once against a preview engine to lay out pages, so the
     * dialog can offer the page count, then again on the print job's graphics; the page texts from
     * that second run are evaluated one by one.
     */
    public static synchronized void print(String funcName, Object printdata, String errorHandler, Properties params, Frame frame) throws RunTimeException {

        Frame mainFrame = DocumentBrowser.getInstance().getMainFrame();
        if (frame == null)
            frame = mainFrame;

	if (params != null) {
	    String showPreview = params.getProperty("preview", "false");
	    if (showPreview != null && "true".equals(showPreview)) {
                previewPrint(funcName, printdata, errorHandler, params, frame);
                return;
	    }

	    String createRTF = params.getProperty("rtf", "false");
	    if (createRTF != null && "true".equals(createRTF)) {
                rtfPrint(funcName, printdata, errorHandler, params);
                return;
               }
	}

        //print data with java.awt.PrintJob

        GraphicsEngine g = null;
        try {
          Interpreter lisp = Interpreter.getInstance();
		  // First pass: renders into the preview engine only to collect the page list for the
		  // dialog.
		  PreviewGraphicsEngine pge = PreviewGraphicsEngine.getPreviewInstance("preview-print-module");
		  PrintUtil.useGraphicsEngine(previewGraphicsEngineClass == null ? (previewGraphicsEngineClass = loadClass("com.melrinia.harver.print.PreviewGraphicsEngine")) : previewGraphicsEngineClass);
		  PrintUtil.execLispFunction(pge, printdata, funcName, errorHandler);
		  Vector pages = pge.getPages();


	  JobAttributes attr = new JobAttributes();
          PageAttributes pageAttr = null;

          if (params != null && "landscape".equals(
              params.getProperty("awt.print.orientation"))) {
            pageAttr = new PageAttributes();
		pageAttr.setOrientationRequested(PageAttributes.OrientationRequestedType.LANDSCAPE);
          }

	  // The dialog range defaults to all pages, for example 1 to 5 for five pages.
	  if (pages != null) {
	    attr.setMaxPage(pages.size());
            attr.setPageRanges(new int[][] {{1, pages.size()}});
	  }

	  // A null job means the dialog was cancelled, and nothing is printed.
	  PrintJob job = Toolkit.getDefaultToolkit().getPrintJob(frame, "", attr, pageAttr);

	  if ((job != null) && (pages != null)) {
            g = GraphicsEngine.getInstance(job);
            pge = PreviewGraphicsEngine.getPreviewInstance("preview-print-module", g.getGraphics());
            PrintUtil.useGraphicsEngine(previewGraphicsEngineClass == null ? (previewGraphicsEngineClass = loadClass("com.melrinia.harver.print.PreviewGraphicsEngine")) : previewGraphicsEngineClass);
            // Resets the print data so the second run starts from the beginning, now with the
            // job's graphics.
            PrintUtil.restartPrintData(printdata);
            PrintUtil.execLispFunction(pge, printdata, funcName, errorHandler);
            pages = pge.getPages();


            // Switches the engine class in PrintUtil before the stored page texts are replayed.
            PrintUtil.useGraphicsEngine(graphicsEngineClass == null ? (graphicsEngineClass = loadClass("com.melrinia.lisp.GraphicsEngine")) : graphicsEngineClass);

            JobAttributes.DefaultSelectionType pType = attr.getDefaultSelection();
            int firstPage = 1;
            int lastPage = pages.size();

            // Only the first span of a chosen range is printed; with five pages and range 2 to 4,
            // elements 1 to 3 are evaluated and newPage is called after the first two.
            if (pType == JobAttributes.DefaultSelectionType.RANGE) {
              int[][] ranges = attr.getPageRanges();
              firstPage = ranges[0][0];
              lastPage = ranges[0][1];
            }

            for(int i = firstPage; i <= lastPage; i++) {
              lisp.eval(((StringBuffer) pages.elementAt(i - 1)).toString(), null);
              if (i < lastPage) {
                g.newPage();
              }
            }


          }

        } catch (Throwable t) {
          // Any failure, including in the dialog, is printed and passed to the Lisp error handler;
          // the engine is still disposed in finally.
          t.printStackTrace();
          execLispFunc(errorHandler, new Object[]{t});
        } finally {
          if (g != null) {
            g.dispose();
          }
        }

        // Brings the main frame forward, then the caller's frame on top of it.
        if (frame != mainFrame) {
            mainFrame.toFront();
                frame.toFront();
            }
        }


    public static synchronized void previewPrint(String funcName, Object printdata, String errorHandler, Properties params, Frame frame) throws RunTimeException {
	PrintPreview printPreview = new PrintPreview(frame, funcName, printdata, errorHandler, params);
	printPreview.preview();
    }

    public static synchronized void rtfPrint(String funcName, Object printdata, String errorHandler, Properties params) throws RunTimeException {
	RTFPrint rtfPrint = new RTFPrint(funcName, printdata, errorHandler, params);
	rtfPrint.print();
    }


    /**
     * Copies the array into a Vector; null means no arguments.
     */
    public static Object execLispFunc(String funcName, Object[] args)
        throws RunTimeException {
        Vector params = new Vector();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                params.addElement(args[i]);
            }
        }
		return execLispFunc(funcName, params);
	}

	/**
	 * A dotted name selects a module by the part before the first dot, so "mod.fn" calls fn in
	 * module mod and "a.b.c" calls b.c in module a; without a dot the module is null. Runtime
	 * errors are printed and rethrown.
	 */
	public static Object execLispFunc(String funcName, Vector params)
            throws RunTimeException {
		Module module = null;
        Interpreter interpreter = Interpreter.getInstance();
		if (funcName.indexOf(".") != -1) {
			module = interpreter.getModule(funcName.substring(0, (funcName.indexOf("."))));
			funcName = funcName.substring(funcName.indexOf(".") + 1);
		}
	    if (params == null) {
		params = new Vector();
	    }
            try {
				return Interpreter.getInstance().evalFunction(funcName, params, module);
	    } catch (RunTimeException re) {
		re.printStackTrace();
		throw re;
	    }
    }

    /**
     * Creates a timer first when dispose left it null, then replaces it with a new one, so tasks
     * added afterwards run on the fresh instance.
     */
    public static void resetTimer() {
	if (browser.timer == null) {
	    browser.timer = new Timer();
	}
	browser.timer.cancel();
	browser.timer = new Timer();
    }

      /**
    *   Adding TimerTask.
    *
    *   @param functionName function name.
    *   @param delay period between runs
    */
    public static void addTimerTask(final String functionName, long delay) {
	// The task starts with no initial delay and repeats with the given delay; its errors are
	// printed rather than passed to the timer.
	TimerTask task = new TimerTask() {
		public void run() {
		    try {
			DocumentBrowser.execLispFunc(functionName, new Object[]{});

		    }
		    catch (Throwable t) {
			t.printStackTrace();
		    }
		}
	    };
	browser.timer.schedule(task, 0, delay);
    }

/**
    *   Sets the handler that catches windowclose.
    *   If handler return true then window must be closed.
    *
    *   @param funcName function valid name.
    */
    public void setClosingHandler(String funcName) {
	this.closingHandler = funcName;
    }

    /**
     * Asks the closing handler, passing whether the window is a root frame, and closes unless it
     * returns Boolean false; if the handler fails the window still closes. Closing a root browser
     * frame first saves its size in the client properties, then shuts down the whole browser.
     */
    public void windowClosing(WindowEvent e) {
	Window w = (Window)e.getSource();

	boolean closeIt = true;
	if (closingHandler != null) {
	    try {
		Object result = ((LispObject)DocumentBrowser.execLispFunc(
		    closingHandler, new Object[]{new Boolean(rootFrames.contains(w))})
		    ).getPrimitive(null, null);

		if (result != null && result instanceof Boolean)
		    closeIt = ((Boolean) result).booleanValue();
	    } catch (Throwable t) {
		System.out.println("err invoke " + closingHandler + "-->" + t.getMessage());
		t.printStackTrace();

	    }
	}

	if (closeIt) {
		if (rootFrames.contains(w)) {
			if (w instanceof com.melrinia.harver.core.DocumentBrowserFrame) {
			    DocumentBrowser.getInstance().setClientProperty("screenWidth", String.valueOf(w.getSize().width));
			    DocumentBrowser.getInstance().setClientProperty("screenHeight", String.valueOf(w.getSize().height));
			    DocumentBrowser.getInstance().saveClientProperties();
			}
			dispose(true);
		}
		else if (userFrames.contains(w)) {
			userFrames.remove(w);
		}
		else
			w.dispose();
	}

    }


    /**
     * Appends the platform separator unless the name already ends with a backslash, then returns
     * only regular files, skipping subdirectories.
     */
    public static Enumeration listFiles(String dirName) {

	if (!dirName.endsWith("\\")) {
	    dirName = dirName + File.separator;
	}
	String[] strings = new File(dirName).list();

	Vector result = new Vector();
	    for (int i = 0; i < strings.length; i++) {
	    File f = new File(dirName + strings[i]);
	    if (f.isFile()) result.addElement(f);
	}

	return new ArrayEnumerator(result);
    }

    /**
     * Skips leading CR and LF bytes, so blank lines are passed over, reads up to the next CR, LF
     * or end of stream, and returns null only at end of stream. The bytes are padded with spaces
     * before decoding.
     */
    public static String readLineCp866(InputStream stream) throws IOException {
	ByteArrayOutputStream bs = new ByteArrayOutputStream(67 * 12);
	int i = skipNewLineChars(stream);
	if (i == -1) return null;
	bs.write(i);
	while ((i = stream.read()) != -1 && i != '\n' && i != '\r') {
	    bs.write(i);
	}

	// Pads lines up to 726 bytes to exactly 726 and longer ones up to 804; a 100-byte line gets
	// 626 spaces, a 750-byte line gets 54, and a line over 804 bytes is left as is.
	int diff = (bs.size() <= 66 * 11) ? 66 * 11 - bs.size() : 67 * 12 - bs.size();
	if (diff > 0) {
	    for (int j = 0; j < diff; j++) {
		bs.write(' ');
	    }
	}
	return new String(CharsetCp866.fromBytes(bs.toByteArray()));

    }

    private static int skipNewLineChars(InputStream stream) throws IOException{
	int i = -1;
	while ((i = stream.read()) != -1 && (i == '\n' || i == '\r'));
	return i;
    }

    /**
     * Reads up to a CR or end of stream without skipping leading line breaks, then skips one byte
     * after CR, so CRLF endings are consumed while a bare LF stays in the text; returns null only
     * when the stream is already at its end.
     */
    public static String readLineCp1125(InputStream stream) throws IOException {
	ByteArrayOutputStream bs = new ByteArrayOutputStream();
	int i = stream.read();
	if (i == -1) return null;
	while ( i != -1 && i != '\r'){
	    bs.write(i);
	    bs.flush();
	    i = stream.read();
	}
	if (i == '\r') stream.skip(1);
		return new String(CharsetCp1125.fromBytes(bs.toByteArray()));
    }

    /**
     * Writes the encoded bytes with no line terminator added, then flushes.
     */
    public static void writeLineCp866(OutputStream out, String string)
			throws IOException {
	out.write(CharsetCp866.toBytes(string.toCharArray()));
	out.flush();
    }

    public static void writeLineCp1125(OutputStream out, String string)
			throws IOException {
	out.write(CharsetCp1125.toBytes(string.toCharArray()));
	out.flush();
    }

    /**
     * Digests the ASCII bytes of the source with the engine from CryptoFactory and returns the
     * result as hex text.
     */
    public String calcHash(String source) throws Exception {
		Digest digest = CryptoFactory.getInstance().getDigestEngine();
		digest.init(new byte[32]);
		digest.update(source.getBytes("ASCII"));
		return Utils.bytesToHex(digest.doFinal());
	}

    /**
     * Enables every window of the group, then disables all other registered windows; group members
     * that are also registered stay enabled because the later passes exclude them.
     */
    public void setModalMode(String group) {
	Set gr = getModalGroup(group);
	processModal(gr, null, true);
	processModal(rootFrames, gr, false);
	processModal(frames, gr, false);
	processModal(userFrames, gr, false);

    }

    /**
     * Re-enables all registered windows, group members included, and shows the main frame again.
     */
    public void resetModalMode() {
	processModal(rootFrames, null, true);
	processModal(frames, null, true);
	processModal(userFrames, null, true);
	if (frame != null) {
	    frame.show();
	}
    }

    private static void processModal(Set frames, Set without, boolean enabled) {
	Window w;
	for (Iterator i = frames.iterator(); i.hasNext();) {
	    w = (Window) i.next();
	    if (without != null && without.contains(w)) {
		continue;
	    }
	    w.setEnabled(enabled);
	}
    }

    public DocumentEditor getActiveEditor() {
	return this.activeEditor;
    }

    public void setActiveEditor(DocumentEditor value) {
	this.activeEditor = value;
	}


    /**
     * Tracks the focused editor window; deactivation clears it, so between windows the active
     * editor may be null.
     */
    public void windowActivated(WindowEvent e) {
	Object source = e.getSource();
	if (source instanceof DocumentEditor) {
	    setActiveEditor((DocumentEditor)source);
	}
    }

    public void windowDeactivated(WindowEvent e) {
	Object source = e.getSource();
	if (source instanceof DocumentEditor) {
	    setActiveEditor(null);
	}
    }

    public void setLoginTime(String dateTime) {
	this.loginTime = dateTime;
    }

    public String getLoginTime() {
	return this.loginTime;
    }
    static Class previewGraphicsEngineClass;
    static Class graphicsEngineClass;

	/**
	 * Wraps a missing class in NoClassDefFoundError with the original cause; callers cache the
	 * result in static Class fields.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}


}
