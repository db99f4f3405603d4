/*
 * Sends service requests to one configured server over the ibtp-gsl protocol, turns the replies
 * into Response objects and keeps a response cache in step with document changes. init reads the
 * host, port, root and an RSA public key from thesaurus topics, fills the service id tables from
 * Service children and registers a GSL context for the host, so it must run before any request.
 * doRequest, the override of the Transport request hook, builds a connection in createChannel,
 * connects (falling back over every resolved address), streams the payload through writeData and
 * decodes the reply code. Successful replies go through handleCaching, which rewrites cached
 * LOAD_DOC entries after saves, signings, comment edits and attachment edits. One connection field
 * is shared by all calls, and doRequest is synchronized around it.
 */
package com.melrinia.harver.core;

import com.melrinia.document.DefaultContent;
import com.melrinia.document.DocumentContent;
import com.melrinia.document.ObjectContent;
import com.melrinia.harver.comps.ExtendedAuthentication;
import com.melrinia.harver.comps.ExtendedAuthenticator;
import com.melrinia.net.gsl.GSLContext;
import com.melrinia.net.protocol.IBTPConnection;
import com.melrinia.net.protocol.IBTPResponseHeader;
import com.melrinia.security.CryptoHelper;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.rsa.RSAPublic;
import com.melrinia.service.Consumer;
import com.melrinia.service.Request;
import com.melrinia.service.Response;
import com.melrinia.service.Transport;
import com.melrinia.thesaurus.Thesaurus;
import com.melrinia.thesaurus.ThesaurusManager;
import com.melrinia.util.ResourceManager;
import com.melrinia.util.Utils;
import com.melrinia.util.transaction.Command;
import com.melrinia.util.transaction.CommandWriter;
import com.melrinia.util.xml.XMLElement;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * hostName, port and root are set by init and read by every later request; hostName can be
 * replaced by a numeric address after a fallback connect in doRequest.
 */
public class IBTPTransport extends Transport {

    /**
     * getProtocols hands out this array itself, so a caller that changes an element changes it for
     * every instance.
     */
    public static final String[] PROTOCOLS = {"ibtp-gsl"};

    protected String hostName;
    protected int port;
    /**
     * Prefixes each service path as /root/ and selects the CryptoHelper instance and engine used
     * for signing and session passwords.
     */
    protected String root; // service root directory
    protected String protocol;

    /**
     * Maps service id to its path under root; constructServicePath and isSupportedService read it,
     * init and the add methods fill it.
     */
    protected Properties SAT; // services access table
    /**
     * Maps service id to a content type; the add methods set an entry to raw, and
     * addServicesContentsTypes can replace it.
     */
    protected Properties CAT = new Properties(); // content types access table

    // services descriptions
    protected Properties DAT;

    /**
     * Services included to this list will be excluded from cache process
     */
    protected Properties excludedFromCache = new Properties();

    /**
     * Stays null for the handler with id 0, so getIntName then falls back to the class name; other
     * ids get the class name plus a colon and the root.
     */
    private String intName;

    // resource manager
    private ResourceManager rm;

    /**
     * When true, createChannel sends LOGIN and PASS on every request, plus SIG and possibly TOKID
     * whenever it has to create a session password.
     */
    protected boolean useAuth = true;

    // active connection
    protected IBTPConnection connection;

    // exceptions
    public static final int ACCESS_EXCEPTION = 1; // user not authorized to perform operation
    public static final int CERTIFICATE_EXPIRED_EXCEPTION = 2;
    public static final int APPLICATION_EXCEPTION = 4; // application error

    // decimal formater
    protected DecimalFormat nf;

    public IBTPTransport() {
        SAT = new Properties();
        DAT = new Properties();
        // A fixed dot separator keeps the elapsed-time text independent of the default locale; no
        // grouping and one to three fraction digits shape the seconds shown after each reply.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        nf = new DecimalFormat();
        nf.setDecimalFormatSymbols(dfs);
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(3);
        nf.setMinimumIntegerDigits(1);
        rm = ResourceManager.getManager();

        // Field initializers run before this body, so deviceLocalIp already holds its initial
        // value here; if the local host can't be resolved the exception is swallowed and that
        // value is sent as the IP header.
        try {
            deviceLocalIp = Utils.bytesToHex(java.net.InetAddress
                    .getLocalHost().getAddress());
        } catch (UnknownHostException e) {
        }
    }

    // local ip address as hex
    private String deviceLocalIp = "";

    /**
     * Method sets an internal name of the transport.
     *
     * @param intName
     */
    protected void setIntName(String intName) {
        this.intName = intName;
    }

    @Override
    public String getIntName() {
        // Returns the class name unless init set a name, which happens only for Handler elements
        // whose id is not 0.
        return intName != null ? intName : getClass().getName();
    }

    public void setUseAuth(boolean b) {
        useAuth = b;
    }

    @Override
    public void init(XMLElement element, Hashtable cfg) throws Exception {
        Properties cp = new Properties();

        // This thesaurus maps handler ids to transport group ids; when the element is not a
        // Handler, it stays in use and the key at the end of init is read from it.
        Thesaurus ts = ThesaurusManager.getInstance().getThesaurus("init");

        if (element.getTagName().equals("Handler")) {
            String n = element.getProperty("name", "");
            // The name must equal the runtime class name, so a subclass has to be named as itself
            // in the element.
            if (!n.equals(this.getClass().getName()))
                throw new IllegalArgumentException("Invalid handler class");

            // A missing id means 0, which makes this handler the default crypto instance below.
            String id = element.getProperty("id", "0");

            String gId = (String) ts.getTopic("transport").getItem(id);
            // Host, port, root and key come from the group-specific thesaurus, not from the
            // element; only protocol and useAuth are read from the element itself.
            ts = ThesaurusManager.getInstance().getThesaurus("init-transport-" + gId);

            hostName = (String) ts.getTopic("transport").getItem("host");
            if (hostName == null)
                throw new IllegalArgumentException("Couldn't find [host] property");

            protocol = element.getProperty("protocol");
            if (protocol == null)
                throw new IllegalArgumentException("Couldn't find [protocol] property");

            // A missing or non-numeric port ends in IllegalArgumentException, because parseInt
            // also throws on null and that exception is caught here.
            String p = (String) ts.getTopic("transport").getItem("port");
            try {
                port = Integer.parseInt(p);
            } catch (Exception e) {
                throw new IllegalArgumentException("Couldn't parse [port] property");
            }
            root = (String) ts.getTopic("transport").getItem("root");
            // Every handler registers its root before the default choice, so
            // CryptoHelper.getInstance(root) and getEngine(root) can be used in createChannel.
            CryptoHelper.register(root);

            // Id 0 makes this root the default CryptoHelper instance; other ids leave the default
            // alone and instead get an internal name such as the class name followed by :sub for
            // root sub.
            if (id.equals("0")) {
                CryptoHelper.setDefaultInstance(root);
            } else {
                setIntName(getClass().getName() + ":" + root);
            }

            // Only the exact string true turns authentication on; an absent attribute counts as
            // true, while values like TRUE or yes turn it off.
            useAuth = "true".equals(element.getProperty("useAuth", "true"));
        }

        Enumeration chs = element.enumerateChildren();
        while (chs.hasMoreElements()) {
            XMLElement child = (XMLElement) chs.nextElement();

            // Each Service child maps its id to its path in SAT and its description in DAT, and a
            // later child with the same id replaces the earlier one; Properties.put throws on
            // null, so id and name must be present.
            if (child.getTagName().equals("Service")) {
                SAT.put(child.getProperty("id"), child.getProperty("name"));
                DAT.put(child.getProperty("id"), child.getProperty("desc", ""));
            }
        }

        // The key item is a byte array in Properties text form holding RSAModulus and
        // RSAPublicExponent as hex strings.
        byte[] pk = (byte[]) ts.getTopic("transport").getItem("key");
        ByteArrayInputStream bais = new ByteArrayInputStream(pk);
        Properties pr = new Properties();
        pr.load(bais);
        bais.close();

        GSLContext context = GSLContext.createContext(new RSAPublic(Utils
                .hexToBytes(pr.getProperty("RSAModulus")), Utils
                .hexToBytes(pr.getProperty("RSAPublicExponent"))));
        // The context is stored under the configured host name and port; doRequest copies it to
        // each resolved address when it has to connect by IP.
        GSLContext.putContext(hostName, port, context);

        // ready
        initialize = true;
    }

    /**
     * Joins root and the SAT entry, dropping one leading slash: with root svc, the entries
     * /doc/list and doc/list both give /svc/doc/list; an unknown id throws
     * IllegalArgumentException.
     */
    protected String constructServicePath(String id) {
        String s = SAT.getProperty(id);
        if (s == null)
            throw new IllegalArgumentException("Service with id=" + id
                    + " not found!");
        return "/" + root + "/"
                + (s.startsWith("/") ? s.substring(1) : s);
    }

    @Override
    public Enumeration getServices() {
        // Enumerates service ids, not their paths.
        return SAT.keys();
    }

    @Override
    public boolean isSupportedService(String serviceName, Properties info) {
        // An explicit URL decides alone: with root svc, /svc/a is supported and /other/a is not,
        // even when serviceName is in SAT.
        if (info != null) {
            String u = info.getProperty("URL");
            if (u != null) {
                return u.startsWith("/" + root + "/");
            }
        }
        return SAT.containsKey(serviceName);
    }

    @Override
    public synchronized void destroyEngine() {
        stop();
    }

    @Override
    public synchronized void startEngine() {
        start();
    }

    /**
     * Method creates connection to the server and set all parameters concerned
     * to connection
     *
     * @throws Exception
     */
    protected void createChannel(String serviceName, Properties param)
            throws Exception {
        // A new connection replaces the field on each call; with a proxy configuration the proxy
        // port must parse as an int or NumberFormatException reaches the caller.
        Properties proxyCfg = DocumentBrowser.getInstance().getProxyCfg();
        if (proxyCfg == null) {
            connection = new IBTPConnection(hostName, port);
        } else {
            connection = new IBTPConnection(hostName, port,
                    proxyCfg.getProperty("host"),
                    Integer.parseInt(proxyCfg.getProperty("port")),
                    proxyCfg.getProperty("user"),
                    (proxyCfg.getProperty("pass") != null) ? proxyCfg.getProperty(
                    "pass").toCharArray() : null);
        }

        String url = null;
        if (param != null && param.getProperty("URL") != null) {
            url = param.getProperty("URL");
        }
        // An explicit URL parameter bypasses SAT, so such a request needs no registered service
        // id.
        connection.setServiceName(url != null ? url : constructServicePath(serviceName));
        connection.setRequestEncoding("Cp1251");

        // The session password is created and signed only when none exists; later requests reuse
        // it until doRequest calls resetSessionPassword on reply code 3.
        if (useAuth) {
            CryptoHelper crh = CryptoHelper.getInstance(root);
            if (crh.getSessionPassword() == null) {
                crh.nextSessionPassword();
                // SIG holds the engine's signature over the session password, hex encoded; TOKID
                // is added only when the engine reports a hardware device serial.
                connection.setRequestProperty("SIG", Utils.bytesToHex(CryptoHelper.getEngine(root).sign(crh.getSessionPassword())));
                byte tokDevSerial[] = CryptoHelper.getEngine(root).getHwDeviceSerial();

                if (tokDevSerial != null) {
                    connection.setRequestProperty("TOKID", Utils.bytesToHex(tokDevSerial));
                }
            }
            // LOGIN and PASS are set after the signing step, so PASS always carries the password
            // that was just created or the one already in use.
            connection.setRequestProperty("LOGIN", CryptoHelper.getEngine(root).getKeySN());
            connection.setRequestProperty("PASS", Utils.bytesToHex(crh.getSessionPassword()));
        }

        connection.setRequestProperty("ENCODING", "Cp1251");
        connection.setRequestProperty("LOC", DocumentBrowser.getInstance().getCurrentLocale());
        connection.setRequestProperty("IP", deviceLocalIp);
        // PASS2 comes through a static accessor and is filled from an earlier successful reply in
        // doRequest, so it is sent on every later channel once received.
        if (IBTPConnection.getPass2() != null)
            connection.setRequestProperty("PASS2", IBTPConnection.getPass2());

        // Caller parameters are applied after the fixed headers, and they include keys doRequest
        // adds itself, such as retry-count, OTP, OTPT, ESID and CRYPTO_TYPE.
        if (param != null) {
            Enumeration keys = param.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                connection.setRequestProperty(key, param.getProperty(key));
            }
        }
    }

    /**
     * Performs one request and returns a Response: cache hits return early, codes 3 and 9 and a
     * first proxy 407 resend by calling itself, and anything thrown inside the try becomes an
     * error Response. Being synchronized it serializes use of the shared connection field, and the
     * recursive calls re-enter the same monitor.
     */
    @Override
    protected synchronized Response doRequest(Request request) throws Exception {
        // resource
        String currentLocale = DocumentBrowser.getInstance().getCurrentLocale();
        // The tr bundle is loaded again on each call for the current locale, so status messages
        // follow a locale change without restarting.
        if (currentLocale != null) {
            // open bundle with current locale
            rm.addBundle("tr", IBTPTransport.class.getResourceAsStream(
                    "rc/transport_" + currentLocale.toString() + ".properties"));
        } else {
            // open default bundle
            rm.addBundle("tr", IBTPTransport.class.getResourceAsStream(
                    "rc/transport_en_US.properties"));
        }
        // These four ids get client environment details added; the values stay in request.param,
        // so a resend or a caller reusing the Request sends them again.
        if ("CLIENT_INFO".equals(request.uid)
                || "SYNCHRONIZER".equals(request.uid)
                || "PSYNCHRONIZER".equals(request.uid)
                || "MSYNCHRONIZER".equals(request.uid)) {
            if (request.param == null) {
                request.param = new Properties();
            }
            request.param.put("CRYPTO_TYPE", CryptoFactory.getInstance().getType());
            request.param.put("JAVA_VERSION", System.getProperty("java.version"));
            request.param.put("JAVA_VENDOR", System.getProperty("java.vendor"));
        }
        Object responseData = null;

        // Status messages show the DAT description, falling back to the raw uid.
        String indicator = DAT.getProperty(request.uid, request.uid);
        try {
            Cache cache = Cache.getInstance();
            // Cache lookup is skipped when caching is off, uid is null, the id is in the fixed
            // list below, or addService marked it with cache=off; the reply may still be stored by
            // handleCaching afterwards.
            if (useCache
                    && request.uid != null
                    && !request.uid.equals("SIGN_DOC")
                    && !request.uid.equals("SAVE_DOC")
                    && !request.uid.equals("DEL_DOC")
                    && !request.uid.equals("CREATE_DOCUMENT")
                    && !request.uid.equals("GET_DOC_RCPT")
                    && !request.uid.equals("GET_DOC_HIST")
                    && !request.uid.equals("DOC_LIST")
                    && !request.uid.equals("FDOC_LIST")
                    && !request.uid.equals("GET_RATES")
                    && !request.uid.equals("GET_BANK_RATES")
                    && !request.uid.equals("CHECK_DOC_SIGN")
                    && !request.uid.equals("CREATE_VIP")
                    && !request.uid.equals("GET_MULTI_OVERTURNS")
                    && !request.uid.equals("CREATE_CARDS_VIP")
                    && !request.uid.equals("BANK_LETTERS_LIST")
                    && !request.uid.equals("CHANGE_DOC_STATE")
                    && !request.uid.equals("GET_TOPIC")
                    && !request.uid.equals("SAVE_ATTACH")
                    && !request.uid.equals("GET_ATTACH")
                    && !request.uid.equals("GET_TIME")
                    && !request.uid.equals("GET_NPROFILE")
                    && !request.uid.equals("STORE_NPROFILE")
                    && !request.uid.equals("DEL_ATTACH")
                    && !request.uid.equals("SYNCHRONIZER")
                    && !request.uid.equals("SAVE_TOPIC")
                    && !request.uid.equals("STATE_MONITOR")
                    && !request.uid.equals("CREATE_CONSOLIDATE_OBR")
                    && !request.uid.equals("CREATE_OBR")
                    && !request.uid.equals("CREATE_CA_VIP")
                    && !request.uid.equals("GET_PROPERTIES")
                    && !request.uid.equals("REG_KEY")
                    && !request.uid.equals("TEST_KEY")
                    && !request.uid.equals("GET_REGISTRY")
                    && !request.uid.equals("GET_SERVICES")
                    && !request.uid.equals("GET_CURRENT_BALANCE")
                    && !request.uid.equals("CREATE_MMBANK_CARDS_VIP")
                    && !request.uid.equals("GET_THESAURUS")
                    && !request.uid.equals("GET_NEW_REGISTRY")
                    && !request.uid.equals("GET_CURRENCY_LIST")
                    && !request.uid.equals("UGET_TIME")
                    && !request.uid.equals("PGET_TIME")
                    && !request.uid.equals("MGET_TIME")
                    && !excludedFromCache.containsKey(request.uid)) {
                // A hit returns the cached Response as it is, with no status event and no
                // connection.
                if (cache.get(request) != null) {
                    return cache.get(request);
                }
            }

            // Elapsed time starts here, so it covers channel setup, any address fallback, writing
            // and decoding.
            long startTime = System.currentTimeMillis();

            changes.firePropertyChange("engine-state", "", indicator + ": "
                    + rm.getString("connect_to_server"));

            // 1. Create channel
            createChannel(request.uid, request.param);

            // 2. Setup connection
            try {
                // If the first connect fails, each address resolved for the host (or the proxy
                // host) is tried in turn until one connects.
                connection.connect();
            } catch (IOException e) {
                String connHost = hostName;
                int connPort = port;
                Properties proxyCfg = DocumentBrowser.getInstance().getProxyCfg();
                boolean useProxy = proxyCfg != null;
                if (useProxy) {
                    connHost = proxyCfg.getProperty("host");
                    connPort = Integer.parseInt(proxyCfg.getProperty("port"));
                }
                InetAddress[] connHosts = InetAddress.getAllByName(connHost);
                String address = connHost;
                for (int k = 0; k < connHosts.length; k++) {
                    try {
                        address = connHosts[k].getHostAddress();
                        System.out.print("Connect to " + (k + 1) + " of "
                                + connHosts.length + " (" + address + ")...");
                        // The GSL context was registered under the name, so it is copied to the
                        // numeric address before connecting to it.
                        GSLContext.putContext(address, connPort, GSLContext
                                .getContext(connHost, connPort));
                        connection.setConnectingHost(address);
                        connection.connect();
                        System.out.println("OK");
                        if (connection.isConnected()) {
                            break;
                        }
                    } catch (IOException e1) {
                        System.out.println("ERROR: " + e1.getMessage());
                    }
                }
                // The working address is remembered: without a proxy hostName becomes the IP so
                // later channels go straight to it; with a proxy the host entry in the Properties
                // returned by getProxyCfg is changed.
                if (connection.isConnected()) {
                    if (useProxy) {
                        proxyCfg.put("host", address);
                    } else {
                        hostName = address;
                    }
                } else {
                    // Rethrowing the first IOException lets the outer catch wrap it with the
                    // server_connection_error text.
                    throw e; // force to call outer catch block
                }
            }

            changes.firePropertyChange("engine-state", "", indicator + ": "
                    + rm.getString("send_request"));

            // 3. Check connection
            if (!connection.isConnected()) {
                // A 407 reply asks for proxy credentials once; the retry-count marker stops a
                // second prompt, after which the proxy error is thrown.
                IBTPResponseHeader connResp = connection.getResponseHeader();
                if (connResp != null && connResp.getResponseCode() == 407
                        && !(request.param != null && request.param.getProperty("retry-count") != null)) {
                    requestProxyParamsFromUser();
                    if (request.param == null) {
                        request.param = new Properties();
                    }
                    request.param.put("retry-count", "1");
                    return doRequest(request);
                }

                throw new Exception(rm.getString("proxy_connection_error"));
            }

            // 4. Write request data
            Object data = request.data;
            if (data != null) {
                OutputStream out = connection.getOutputStream();
                // With Format=gzip the body is compressed; closing the wrapper writes the gzip
                // trailer and closes the connection stream before the reply is read.
                if (request.param != null && "gzip".equals(request.param.getProperty("Format"))) {
                    out = new GZIPOutputStream(out);
                }
                writeData(data, out);
                out.close();
            }
            changes.firePropertyChange("engine-state", "", indicator + ": "
                    + rm.getString("get_response"));

            // 5. Read response
            Response resp = null;
            // Handled codes are 0 for success, 3 for a session password reset, 9 for extra
            // one-time-password authentication; any other code, 5 included, becomes an exception
            // carrying the server message.
            int rc = connection.getResponseCode();
            switch (rc) {
                case 0: {
                    String contentType = connection.getContentType();
                    // Format tells ContentTypeFactory how to decode the body; null becomes an
                    // empty string.
                    String format = connection.getResponseProperty("Format");
                    String warning = connection.getResponseProperty("WARN");
                    String version = connection.getResponseProperty("VERSION");
                    String pass2 = connection.getResponseProperty("PASS2");
                    // A PASS2 value from the server is stored statically and sent by createChannel
                    // on all later requests.
                    if (pass2 != null) {
                        IBTPConnection.setPass2(pass2);
                    }
                    IBTPResponseHeader header = connection.getResponseHeader();
                    Enumeration keys = header.keys();
                    Properties headers = null;
                    // The Properties object is created lazily, so headers stays null when the
                    // reply header has no keys.
                    while (keys.hasMoreElements()) {
                        if (headers == null) {
                            headers = new Properties();
                        }
                        String key = (String) keys.nextElement();
                        headers.put(key, header.get(key));
                    }
                    if (format == null) {
                        format = "";
                    }
                    responseData = ContentTypeFactory.objectFromConnection(contentType, connection, format);
                    // headers are passed on only when they carry update info
                    if (headers != null && !headers.containsKey("UPDATELENGTH")
                            && !headers.containsKey("CRYPTOUPDATE")) {
                        headers = null;
                    }
                    // Response processed. Setting up result and saving in cache
                    resp = new Response(request.uid, responseData,
                            contentType != null ? contentType : "",
                            warning, version, headers);
                    // Caching runs after decoding so cached LOAD_DOC entries can be patched with
                    // reply data; it also runs for uids excluded from lookup, which is how saves
                    // and signings update cached documents.
                    if (useCache) {
                        handleCaching(request, resp, cache);
                    }
                    long execTime = System.currentTimeMillis() - startTime;
                    // Milliseconds become seconds by moving the point: 1234 ms gives 1.234, and
                    // 500 ms gives 0.500, which nf prints as 0.5 with one to three fraction digits
                    // and a dot.
                    BigDecimal bg = new BigDecimal(
                            Long.toString(execTime)).movePointLeft(3);
                    changes.firePropertyChange("engine-state", "", indicator
                            + ": " + rm.getString("done") + " ( "
                            + nf.format(bg) + " " + rm.getString("seconds")
                            + ". )");
                }
                break;
                // Code 3 resets the session password of this root and sends the same request again
                // through a new channel.
                case 3:
                    // Reset session password and retry.
                    CryptoHelper.getInstance(root).resetSessionPassword();
                    return doRequest(request);
                case 9: {
                    String otpt = connection.getResponseProperty("OTPT");
                    String esid = connection.getResponseProperty("ESID");
                    // Code 9 opens a dialog on a new Frame with the OTP type and ESID from the
                    // reply; entered values are added as OTP, OTPT and ESID parameters and the
                    // request is resent, while a null result becomes a server connection error.
                    ExtendedAuthenticator ea = new ExtendedAuthenticator(new Frame(), otpt, esid);
                    ExtendedAuthentication estr = ea.getExtendedAuthentication();
                    if (estr != null) {
                        if (request.param == null) {
                            request.param = new Properties();
                        }
                        request.param.put("OTP", new String(estr.getPassword()));
                        request.param.put("OTPT", estr.getOtpType());
                        request.param.put("ESID", esid);
                        return doRequest(request);
                    } else {
                        throw new Exception(rm.getString("server_connection_error"));
                    }
                }
                default: {
                    String rm1 = connection.getResponseMessage();
                    // Code 5 loses an optional eight-character SERVER: prefix and gains
                    // INVALID_CLIENT_TYPE, so SERVER: old becomes INVALID_CLIENT_TYPE old.
                    if (rc == 5) {
                        if (rm1.startsWith("SERVER: ")) {
                            rm1 = rm1.substring(8);
                        }
                        rm1 = "INVALID_CLIENT_TYPE " + rm1;
                    }
                    throw new Exception(rm1);
                }
            }
            return resp;
        } catch (Throwable ex) {
            // Every Throwable, errors included, ends as a Response typed error holding the
            // exception; an IOException is replaced by a new one prefixed with the localized
            // server_connection_error text, without the original as cause.
            ex.printStackTrace();
            Response r = null;
            if (ex instanceof IOException) {
                ex = new IOException(rm.getString("server_connection_error")
                        + " : " + ex.getMessage());
            }
            r = new Response(request.uid, ex, "error");
            changes.firePropertyChange("engine-state", "", indicator + ": "
                    + rm.getString("error"));
            return r;
        }
    }

    /**
     * Writes request data of any supported type to the stream.
     */
    protected void writeData(Object data, OutputStream out) throws IOException,
            FileNotFoundException {
        // The first matching type wins; Vectors recurse element by element, a File is opened and
        // streamed through the InputStream branch, which closes that stream, and data of any other
        // type writes nothing.
        if (data instanceof DocumentContent) {
            ((DocumentContent) data).writeTo(out);
            out.flush();
        } else if (data instanceof DefaultContent) {
            ((DefaultContent) data).writeTo(out);
            out.flush();
        } else if (data instanceof String) {
            // Strings and XML text are encoded as Cp1251, matching the ENCODING header set in
            // createChannel.
            out.write(((String) data).getBytes("Cp1251"));
            out.flush();
        } else if (data instanceof XMLElement) {
            out.write(((XMLElement) data).toString().getBytes("Cp1251"));
            out.flush();
        } else if (data instanceof Vector) {
            Vector dat = (Vector) data;
            Enumeration e = dat.elements();
            while (e.hasMoreElements()) {
                Object ee = e.nextElement();
                writeData(ee, out);
            }
            out.flush();
        } else if (data instanceof File) {
            writeData(new FileInputStream((File) data), out);
        } else if (data instanceof byte[]) {
            out.write((byte[]) data);
            out.flush();
        } else if (data instanceof InputStream) {
            int c;
            // Copies in 8196-byte chunks, flushing after each, until read returns -1.
            byte[] ar = new byte[8196];
            InputStream issc = new BufferedInputStream((InputStream) data);
            while ((c = issc.read(ar)) >= 0) {
                out.write(ar, 0, c);
                out.flush();
            }
            issc.close();
        } else if (data instanceof Command) {
            // Commands are serialized by CommandWriter with the same Cp1251 encoding; no flush
            // follows here, so closing the stream in doRequest pushes out what remains.
            new CommandWriter(out, "Cp1251").writeCommand((Command) data);
        }
    }

    /**
     * Tries to request authentication info from user
     */
    protected void requestProxyParamsFromUser() throws Exception {
        // Shows the browser's proxy credential prompt; doRequest then resends once with
        // retry-count set.
        DocumentBrowser.getInstance().showPasswordAuthInfo();
    }

    /**
     * Keeps cached LOAD_DOC entries in step with a mutating request by rebuilding the same key
     * (consumer, LOAD_DOC, Content-Type and IDL) and replacing the entry; the final else caches
     * the reply itself. Most branches change only entries already cached; LOAD_CH_DOC adds one,
     * and a SAVE_DOC of a new document removes one.
     */
    private void handleCaching(Request request, Response resp, Cache cache) {
        // LOAD_CH_DOC with an IDL stores its reply data as the LOAD_DOC result for the same type
        // and id, replacing any earlier entry.
        if (request.uid.equals("LOAD_CH_DOC")
                && request.param.get("IDL") != null) {
            Properties props = new Properties();
            props.put("Content-Type", request.param.get("Content-Type"));
            props.put("IDL", request.param.get("IDL"));

            Request req1 = new Request(request.cons, "LOAD_DOC", props, null);

            Response resp1 = new Response("LOAD_DOC", resp.data, "document");
            cache.removeFromCache(req1);
            cache.add(req1, resp1);
        } else if (request.uid.equals("STORE_PROFILE")
                && request.param.get("PID") != null) {
            Properties props = new Properties();
            props.put("PID", request.param.get("PID"));

            Request req1 = new Request(request.cons, "LOAD_PROFILE", props,
                    null);
            // A stored profile replaces a cached LOAD_PROFILE result with the profile that was
            // sent, typed xml, only if such a result was cached.
            if (cache.get(req1) != null) {
                Response resp1 = new Response("LOAD_PROFILE", request.data,
                        "xml");
                cache.removeFromCache(req1);
                cache.add(req1, resp1, true);
            }
        } else if (request.uid.equals("SAVE_ATTACH")) {
            // SAVE_ATTACH names its document by DOC_TYPE and DOC_ID; the reply data is the new
            // attachment ID, appended with NAME and SIZE to the cached ATTS list.
            Properties props = new Properties();
            props.put("Content-Type", request.param.get("DOC_TYPE"));
            props.put("IDL", request.param.get("DOC_ID"));

            Request req1 = new Request(request.cons, "LOAD_DOC", props, null);
            Response resp1 = cache.get(req1);

            if (resp1 != null) {
                DefaultContent doc = (DefaultContent) resp1.data;
                DefaultContent attach = new DefaultContent("doc/attach");
                attach.set("ID", (String) resp.data);
                attach.set("NAME", (String) request.param.get("NAME"));
                attach.set("SIZE", (String) request.param.get("SIZE"));

                Vector attaches = (Vector) doc.getFieldValue("ATTS");
                if (attaches == null)
                    attaches = new Vector();
                attaches.addElement(attach);
                doc.set("ATTS", attaches, "doc/attach");

                Response resp2 = new Response("LOAD_DOC", doc, "document");
                cache.removeFromCache(req1);
                cache.add(req1, resp2);
            }
        } else if (request.uid.equals("STORE_DOC_COMMENT")) {
            // STORE_DOC_COMMENT writes C on the cached document; DEL_DOC_COMMENT clears it to an
            // empty string, and the client comment pair below does the same with CC.
            Properties props = new Properties();
            props.put("Content-Type", request.param.get("Content-Type"));
            props.put("IDL", request.param.get("ID"));

            Request req1 = new Request(request.cons, "LOAD_DOC", props, null);
            Response resp1 = cache.get(req1);
            if (resp1 != null) {
                DefaultContent doc = (DefaultContent) resp1.data;
                doc.set("C", (String) request.param.get("C"));

                Response resp2 = new Response("LOAD_DOC", doc, "document");
                cache.removeFromCache(req1);
                cache.add(req1, resp2);
            }
        } else if (request.uid.equals("DEL_DOC_COMMENT")) {
            Properties props = new Properties();
            props.put("Content-Type", request.param.get("Content-Type"));
            props.put("IDL", request.param.get("ID"));

            Request req1 = new Request(request.cons, "LOAD_DOC", props, null);
            Response resp1 = cache.get(req1);
            if (resp1 != null) {
                DefaultContent doc = (DefaultContent) resp1.data;

                doc.set("C", "");

                Response resp2 = new Response("LOAD_DOC", doc, "document");
                cache.removeFromCache(req1);
                cache.add(req1, resp2);
            }
        } else if (request.uid.equals("STORE_CLIENT_COMMENT")) {
            Properties props = new Properties();
            props.put("Content-Type", request.param.get("Content-Type"));
            props.put("IDL", request.param.get("ID"));

            Request req1 = new Request(request.cons, "LOAD_DOC", props, null);
            Response resp1 = cache.get(req1);
            if (resp1 != null) {
                DefaultContent doc = (DefaultContent) resp1.data;

                doc.set("CC", (String) request.param.get("C"));

                Response resp2 = new Response("LOAD_DOC", doc, "document");
                cache.removeFromCache(req1);
                cache.add(req1, resp2);
            }
        } else if (request.uid.equals("DEL_CLIENT_COMMENT")) {
            Properties props = new Properties();
            props.put("Content-Type", request.param.get("Content-Type"));
            props.put("IDL", request.param.get("ID"));

            Request req1 = new Request(request.cons, "LOAD_DOC", props, null);
            Response resp1 = cache.get(req1);
            if (resp1 != null) {
                DefaultContent doc = (DefaultContent) resp1.data;

                doc.set("CC", "");

                Response resp2 = new Response("LOAD_DOC", doc, "document");
                cache.removeFromCache(req1);
                cache.add(req1, resp2);
            }
        } else if (request.uid.equals("DEL_ATTACH")) {
            // Only the first attachment whose ID equals the request ID is removed; when none
            // matches, the document is cached again unchanged.
            Properties props = new Properties();
            props.put("Content-Type", request.param.get("DOC_TYPE"));
            props.put("IDL", request.param.get("DOC_ID"));

            Request req1 = new Request(request.cons, "LOAD_DOC", props, null);
            Response resp1 = cache.get(req1);
            if (resp1 == null)
                return;
            DefaultContent doc = (DefaultContent) resp1.data;
            Vector attaches = (Vector) doc.getFieldValue("ATTS");
            if (attaches == null)
                attaches = new Vector();
            for (int i = 0; i < attaches.size(); i++) {
                DefaultContent attach = (DefaultContent) attaches.elementAt(i);
                if (attach.getValue("ID").equals(request.param.get("ID"))) {
                    attaches.removeElementAt(i);
                    break;
                }
            }

            doc.set("ATTS", attaches, "doc/attach");

            Response resp2 = new Response("LOAD_DOC", doc, "document");
            cache.removeFromCache(req1);
            cache.add(req1, resp2);
        } else if (request.uid.equals("SAVE_DOC")) {
            // SAVE_DOC data is a Vector of [document, attributes] pairs; the reply holds a status
            // per document, followed by a result element only when code is 0, so ctr moves by two
            // or one. With two documents, the first saved and the second rejected, the reply is
            // [ok, result, error] and ctr goes 0, 2, 3.
            if (request.data instanceof Vector) {
                Vector req = (Vector) request.data;
                Vector resp1 = (Vector) resp.data;

                int ctr = 0;
                for (int i = 0; i < req.size(); i++) {
                    Vector reqElem = (Vector) req.elementAt(i);
                    DefaultContent doc = (DefaultContent) reqElem.elementAt(0);
                    DefaultContent attr = (DefaultContent) reqElem.elementAt(1);
                    DefaultContent respDoc = (DefaultContent) resp1.elementAt(ctr++);
                    // Only documents whose status code is 0 update the cache.
                    if (respDoc.getFieldValue("code").equals("0")) {
                        respDoc = (DefaultContent) resp1.elementAt(ctr++);
                        cacheSaveDoc(request.cons, doc, attr, respDoc, cache);
                    }
                }
            }
        } else if (request.uid.equals("SIGN_DOC")
                && (resp.data instanceof ObjectContent)) {
            // CT and IDD come from the request parameters, with the signature reply as fallback.
            cacheSignDoc(request.param, request.cons,
                    (ObjectContent) resp.data, cache);
        } else if (request.uid.equals("CHANGE_DOC_STATE")
                && (resp.data instanceof ObjectContent)) {
            Properties props = new Properties();

            props.put("Content-Type", request.param.get("Content-Type"));
            props.put("IDL", request.param.get("IDD"));

            Request req = new Request(request.cons, "LOAD_DOC", props, null);
            if (cache.get(req) == null)
                return;

            DefaultContent doc = (DefaultContent) cache.get(req).data;
            ObjectContent sign = (ObjectContent) resp.data;
            // The reply's ST, SIGNS, H and V overwrite the cached document; M is copied only when
            // non-empty, so an empty M keeps the cached value.
            doc.set("CT", (String) request.param.get("Content-Type"));
            doc.set("ID", doc.getValue("ID"));
            doc.set("ST", (String) sign.getFieldValue("ST"));
            doc.set("SGS", (String) sign.getFieldValue("SIGNS"));
            doc.set("H", (String) sign.getFieldValue("H"));
            doc.set("V", (String) sign.getFieldValue("V"));
            String m = (String) sign.getFieldValue("M");
            if (m != null && m.length() != 0) {
                doc.set("M", m);
            }
            Response r = new Response("LOAD_DOC", doc, "document");
            cache.removeFromCache(req);
            cache.add(req, r);
        } else if (request.uid.equals("TRANSACTION")) {
            // Request and reply commands are paired by index and used only when their _COMMAND_ID_
            // values match; for SIGN_DOC the reply content serves as both request info and
            // signature, and SAVE_DOC uses the command properties as the request document.
            if (resp.data instanceof Vector) {
                Vector req = (Vector) request.data;
                Vector cres = (Vector) resp.data;
                for (int j = 0; j < req.size(); j++) {
                    Command cr = (Command) req.elementAt(j);
                    Command cs = (Command) cres.elementAt(j);
                    if (cr.getProperty("_COMMAND_ID_").equals(cs.getProperty("_COMMAND_ID_"))) {
                        if ("SIGN_DOC".equals(cr.getName())) {
                            cacheSignDoc(firstContent(cs), request.cons,
                                    (ObjectContent) firstContent(cs), cache);
                        } else if ("SAVE_DOC".equals(cr.getName())) {
                            cacheSaveDoc(request.cons,
                                    cr.getProperties(),
                                    (DefaultContent) firstContent(cr),
                                    firstContent(cs), cache);
                        }
                    }
                }
            }
        } else {
            // Any other uid stores its own reply under its own request, including uids that the
            // lookup in doRequest always skips.
            cache.add(request, resp, true);
        }
    }

    /**
     * Returns the first content of the command; an empty contents Vector makes elementAt throw.
     */
    private Object firstContent(Command cr) {
        return cr.getContents().elementAt(0);
    }

    /**
     * A document with an ID gets a fresh cached copy built from attr, then the cached fields whose
     * key doesn't start with a digit, then the reply's CT, ID, ST, V and OA, with SGS set to null.
     */
    private void cacheSaveDoc(Consumer cons, Object reqdoc,
            DefaultContent attr, Object respdoc, Cache cache) {
        if (get(reqdoc, "ID") != null) {
            Properties props = new Properties();
            props.put("IDL", get(reqdoc, "ID"));
            props.put("Content-Type", get(reqdoc, "CT"));

            Request req = new Request(cons, "LOAD_DOC", props, null);
            Response resp = cache.get(req);
            if (resp != null) {
                DefaultContent doc = (DefaultContent) resp.data;
                DefaultContent d = attr.copy();
                for (int i = 0; i < doc.getNumKeys(); i++) {
                    String k = doc.getKey(i);
                    if (k != null && k.length() != 0) {
                        char c1 = k.charAt(0);
                        // Keys such as 1 or 2X are skipped while CT or ATTS are copied; empty and
                        // null keys are skipped as well.
                        if (c1 < '0' || c1 > '9') {
                            d.set(k, doc.getFieldValue(k), doc.getFieldType(k));
                        }
                    }
                }
                d.set("CT", (String) get(respdoc, "CT"));
                d.set("ID", (String) get(respdoc, "ID"));
                d.set("ST", (String) get(respdoc, "ST"));
                d.set("SGS", null);
                d.set("V", (String) get(respdoc, "V"));
                d.set("OA", (String) get(respdoc, "OA"));
                Response resp1 = new Response("LOAD_DOC", d, "document");
                cache.removeFromCache(req);
                cache.add(req, resp1);
            }
        } else {
            // A document without an ID has no cached entry to patch, so any LOAD_DOC entry under
            // the server-assigned ID is dropped instead.
            Properties props = new Properties();
            props.put("Content-Type", get(reqdoc, "CT"));
            props.put("IDL", get(respdoc, "ID"));
            cache.removeFromCache(new Request(cons, "LOAD_DOC", props, null));
        }
    }

    /**
     * Reads a field from a content object or a Hashtable (Properties included) and returns null
     * for any other value, null data included.
     */
    private Object get(Object data, String fn) {
        if (data instanceof ObjectContent) {
            return ((ObjectContent) data).getFieldValue(fn);
        } else if (data instanceof Hashtable) {
            return ((Hashtable) data).get(fn);
        }
        return null;
    }

    /**
     * Request info wins over the signature reply for type and id; the id is read as IDD from the
     * request info and as ID from the reply.
     */
    private void cacheSignDoc(Object reqInfo,
            Consumer cons, ObjectContent sign, Cache cache) {
        Properties props = new Properties();

        String ded = (String) get(reqInfo, "CT");
        if (ded == null)
            ded = (String) get(sign, "CT");

        String idd = (String) get(reqInfo, "IDD");
        if (idd == null)
            idd = (String) get(sign, "ID");

        props.put("Content-Type", ded);
        props.put("IDL", idd);

        Request req = new Request(cons, "LOAD_DOC", props, null);
        Response resp = cache.get(req);
        // Documents that are not cached are left alone.
        if (resp != null) {
            DefaultContent doc = (DefaultContent) resp.data;
            doc.set("CT", ded);
            doc.set("ID", idd);
            doc.set("ST", (String) sign.getFieldValue("ST"));
            doc.set("SGS", (String) sign.getFieldValue("SIGNS"));
            doc.set("H", (String) sign.getFieldValue("H"));
            doc.set("V", (String) sign.getFieldValue("V"));

            Response r = new Response("LOAD_DOC", doc, "document");
            cache.removeFromCache(req);
            cache.add(req, r);
        }
    }

    @Override
    public String[] getProtocols() {
        return PROTOCOLS;
    }

    @Override
    public void addServices(Properties path) {
        // Each id maps to its path in SAT and gets content type raw in CAT; DAT is not touched, so
        // status messages for these ids show the raw uid.
        Enumeration e = path.keys();

        while (e.hasMoreElements()) {
            String s = (String) e.nextElement();
            SAT.put(s, path.getProperty(s));
            CAT.put(s, "raw");
        }
    }

    public void addService(String id, String path, String desc) {
        SAT.put(id, path);
        CAT.put(id, "raw");
        DAT.put(id, desc);
    }

    /**
     * cache=off puts the id in excludedFromCache, so doRequest never answers it from the cache,
     * though handleCaching still stores its replies.
     */
    public void addService(XMLElement service) {
        super.addService(service);
        String id = service.getProperty("id");
        if ("off".equals(service.getProperty("cache"))) {
            excludedFromCache.put(id, id);
        }
    }

    /**
     * Sets content types per id, replacing the raw default from the add methods; the ids need not
     * be present in SAT.
     */
    public void addServicesContentsTypes(Properties path) {
        Enumeration e = path.keys();

        while (e.hasMoreElements()) {
            String s = (String) e.nextElement();
            CAT.put(s, path.getProperty(s));
        }
    }

}
