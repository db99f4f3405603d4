package com.melrinia.security.token;

import com.melrinia.j14pcsc.Card;
import com.melrinia.j14pcsc.CardException;
import com.melrinia.j14pcsc.CardTerminal;
import com.melrinia.j14pcsc.TerminalFactory;
import com.melrinia.xmldata.ItemCollection;
import com.melrinia.xmldata.ItemRegistry;
import com.melrinia.xmldata.TreeItem;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * This class is entry point to Token API. It represents single security device. API and DeviceContext are encapsulated within this class. 
 * This class provides static methods to find already supported devices, and devices which have HelperClass for them.</br>
 * When security device is enumerated it is represented by instance of this class. Application uses this instance to manipulate with security device.</p>
 * <p>
 * Example of usage:<br>
 * <code>    
 *  Device everyDeviceConnected[] = Device.listConnectedDevices();<br>
 *  Device myToken = everyDeviceConnected[i] // or choose by yourself <br>
 *  LoginContext myLoginContext = myToken.getLoginContext();<br>
 *  myLoginContext.openSession("myPassword");<br>
 *  SessionContext mySessionContext = myLoginContext.getSessionContext();<br>
 * </code><br>
 * Now application can use global functions, or get access to the private keyStore.
 * </p>
 * @see DeviceAPI
 * @see Signer
 * @see KeypairGenerator
 * @see TokenKeypair
 */
public class Device {

    public static final boolean DEBUG = false;

    private DeviceContext deviceContext;

    private DeviceAPI api;

    protected LoginContext loginContext = new LoginContext(this);


    private static ArrayList foundedHelpers = null;
    private static ArrayList helperClassNames = null;

    /**
     * Maps terminal name to the Card connected during the last scan. An entry may map to null when
     * connecting failed, so containsKey and get can disagree.
     */
    private static HashMap terminalCards = new HashMap();
    private static int lastTerminalCount = 0;
    private static boolean needRefresh = true;
    private static boolean cardsCached = false;
    private static Device[] connectedDevices;

    /**
     * Cleared only when the PC/SC layer reports that no library exists. Any other failure while
     * probing leaves terminal scanning enabled.
     */
    private static boolean terminalFactoryAvailable = true;
    static {
        try {
            TerminalFactory.getDefault().terminals().list();
        } catch (Throwable ce) {
            // This compares the exact message text, so a different wording from the PC/SC layer
            // keeps the factory marked as available.
            if ("No PC/SC library found on this system".equalsIgnoreCase(ce.getMessage()))
                terminalFactoryAvailable = false;
        }
    }

    private static void log (String str) {
        if (DEBUG) {
            System.out.println(str);
            System.out.flush();
        }
    }

    
    
    /**
     * Creates Device corresponding to APIs implementation and device context provided by it. 
     * @param api Reference to used implementation of DeviceAPI
     * @param deviceContext Context of the connected device
     */

    public Device (DeviceAPI api, DeviceContext deviceContext){
        this.api = api;
        this.deviceContext = deviceContext;
    }

    /** Get device context
     *  @return context of the device
     */
    public DeviceContext getDeviceContext() {
        return deviceContext;
    }

    /**
     * Get API used by this Device
     * @return API used by this device
     */    
    public DeviceAPI getAPI(){
        return api;
    }

    /** Gets and removes Card from cache by CardTerminal name.
     * After getting Card it is removed from cache. 
     * @param name Name provided by CardTerminal
     * @return Card corresponding to provided name or null if there is no such card
     */
    public static Card removeCard (String name) {
        return (Card)terminalCards.remove(name);
    }
    /** Gets Card from cache by CardTerminal name
     * @param name Name provided by CardTerminal
     * @return Card corresponding to provided name or null if there is no such card
     */
    public static Card getCard (String name) {
        return (Card)terminalCards.get(name);
    }
    
    /**
     * Loads a helper class by name and registers one instance per canonical name, so listing the
     * same class twice has no effect. Any failure, including a missing class or a class that does
     * not implement DeviceHelper, is printed and skipped.
     */
    private static void parseClass (String name){
        try {
            log("Device.parseClass: "+name);
            Class newClass = Class.forName(name);
            if (!helperClassNames.contains(newClass.getCanonicalName())) {
                DeviceHelper dh = (DeviceHelper)newClass.newInstance();
                foundedHelpers.add (dh);
                helperClassNames.add(newClass.getCanonicalName());
                System.out.println("Can use device: "+dh.getName()+", driver: "+(dh.isDriverInstalled()?"present":"absent"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
 
    /**
     * Scans one jar for entries matching a class name ending in DeviceHelper, three package levels
     * below a "token" directory. The matching path is converted to a class name by swapping
     * slashes for dots and dropping ".class".
     */
    private static void parseJar (File jarFile) {
        try {
            log("Device.parseJar: "+jarFile.getCanonicalPath());
            JarInputStream ji = new JarInputStream (new FileInputStream(jarFile));
            JarEntry je;
            while ((je = ji.getNextJarEntry())!= null){
                String entryName = je.getName();
                // The "\\D" in the pattern is a regex non-digit class rather than a literal "D".
                // It matches one non-digit character in front of "eviceHelper.class".
                if (entryName. matches(".*/token/[^/]*/[^/]*/[^/]*\\DeviceHelper.class")) {
                    parseClass(entryName.replace('/','.').substring(0,entryName.length()-".class".length()));
                }
            }
            // On an exception the stream is not closed here, because the catch only prints the
            // stack trace.
            ji.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /** Gets names of terminals which are currently connected to system
     * @return Names of terminals which are currently connected to system
     */
    public static Set getTerminalNames () {
        return terminalCards.keySet();
    }
    /** Checks if there is connected a terminal with provoded name
     * @param name Name of terminal
     * @return true if there is connected a terminal with provoded name, otherwise false
     */
    public static boolean containsTerminal(String name) {
        return terminalCards.containsKey(name);
    }
    /** Checks if cache of Cards and terminal names is outdated
     * @return true if cache of Cards and terminal names is outdated, otherwise false
     */
    public static boolean isNeedRefresh() {
        // Without PC/SC the card cache can never be filled, so a refresh is always reported as
        // needed.
        if (!terminalFactoryAvailable)
            return true;
        return needRefresh;
    }
    
    public static boolean isTerminalFactoryAvaliable() {
	return terminalFactoryAvailable;
    }
    
    /**
     * Runs discovery only once per JVM, while foundedHelpers is still null. Later calls return
     * immediately, so helpers added afterwards are not picked up.
     */
    private static synchronized void actualizeInstalledDevices (){
        if (foundedHelpers == null) {
            foundedHelpers = new ArrayList();
            helperClassNames = new ArrayList();
            
            ItemCollection ic = ItemRegistry.getInstance().find("init");
            
            TreeItem helpers = null;
            if (ic!=null)
                helpers = ic.getItem("deviceHelpers");
            
            if (helpers != null) {
                log("Device.actualizeInstalledDevices: using Thesaurus");
                // A "list" value in the "init" registry's deviceHelpers item takes priority over
                // classpath scanning. Class names are separated by semicolons and trimmed, for
                // example "a.B ; c.D" yields "a.B" and "c.D".
                String[] classNames = helpers.getValue("list").toString().split(";");
                for (int i=0; i<classNames.length; i++)
                    parseClass(classNames[i].trim());
            }else{
                log("Device.actualizeInstalledDevices: using java.class.path");
                String[] classpath = (System.getProperty("java.class.path")).split(System.getProperty("path.separator"));
                for (int i=0; i<classpath.length; i++) {
                    boolean isFile = false;
                    String classpathEntry = classpath[i];
                    log("Device.actualizeInstalledDevices: classpathEntry: "+classpathEntry);
                    // Entries ending in ".jar" are treated as files without checking the file
                    // system. Any other entry counts as a jar only if it is an existing regular
                    // file, so directories are never scanned.
                    if (classpathEntry.endsWith(".jar")) {
                        isFile = true;
                    }else{
                        try {
                            isFile = (new File(classpathEntry)).isFile();
                        } catch (Throwable t) {
                            
                        }
                    }
                    if (isFile)
                        parseJar(new File(classpathEntry));
                }
            }
            // Sorts helpers in ascending getOrder(). The subtraction comparator assumes order
            // values are small enough not to overflow an int.
            Collections.sort(foundedHelpers, new Comparator<DeviceHelper>() {
                @Override
                public int compare(DeviceHelper d1, DeviceHelper d2) {
                    return d1.getOrder()-d2.getOrder();
                }
            });
        }
    }
    
    /** Get list of installed device helpers
     * @return ArrayList containing installed device helpers
     */
    public static ArrayList getFoundedHelpers (){
        actualizeInstalledDevices();
        return foundedHelpers;
    }
    
    /** Tests if some device drivers are installed
     * @return true if some device drivers are installed, otherwise false
     */
    public static boolean isDriverInstalled () {
        boolean res = false;
        actualizeInstalledDevices();
        Iterator it = foundedHelpers.iterator();
        while (it.hasNext()){
            DeviceHelper dh = (DeviceHelper)it.next();
            res = res || dh.isDriverInstalled();
        }
        return res;
    }
    /** Gets list of currently connected devices, which are supported with this API
     * (devices are recognized each time that method is called)
     * @return array of connected devices
     */
    public static synchronized Device[] listConnectedDevices() {
        // Devices are re-enumerated only while the card cache is empty. The cache is cleared at
        // the end of every pass, so in practice each call rescans.
        if (terminalCards.isEmpty()) {
            actualizeInstalledDevices();
            List terminals = Collections.emptyList();
            
            if (terminalFactoryAvailable) {
                try{
                    terminals = TerminalFactory.getDefault().terminals().list();
                    Iterator jit = terminals.iterator();
                    while (jit.hasNext()){
                        CardTerminal ct = (CardTerminal)jit.next();
                        // Terminals without a card are removed, so the later count compares only
                        // terminals that hold cards.
                        if (!ct.isCardPresent())
                            jit.remove();
                    }
                }catch (CardException ce) {};
                // The cache is rebuilt only when the number of card-holding terminals has changed
                // since the last call. Swapping one card for another keeps the same count and
                // skips the rebuild.
                if (lastTerminalCount != terminals.size()) {
                    HashMap newCardCntainer = new HashMap();
                    Iterator it = terminals.iterator();
                    while (it.hasNext()){
                        CardTerminal ct = (CardTerminal)it.next();
                        Card card;
                        try{
                            if (ct.isCardPresent()) {
                                card = null;
                                try{
                                    card = ct.connect("*");
                                } catch (CardException ce) {};
                                // The terminal is recorded even when connect failed, in which case
                                // the value stored is null.
                                newCardCntainer.put(ct.getName(), card);
                            }
                        }catch (CardException ce){}
                    }
                    
                    terminalCards = newCardCntainer;
                    cardsCached = true;
                    needRefresh = true;
                }
                else{
                    needRefresh = false;
                }
            }
            lastTerminalCount = terminals.size();
            
            ArrayList arr = new ArrayList();
            Iterator dhit = foundedHelpers.iterator();
            while (dhit.hasNext()){
                DeviceHelper dh = (DeviceHelper)dhit.next();
                if (dh.isDriverInstalled()) {
                
                
                    // Before the first helper with order 30 or higher runs, every cached card is
                    // disconnected with a reset. The cardsCached flag ensures this happens at most
                    // once per pass, so lower-order helpers still see the connected cards.
                    if (terminalFactoryAvailable && cardsCached && (dh.getOrder()>=30)) {
                        Iterator tc = terminalCards.keySet().iterator();
                        while (tc.hasNext()){
                            String terminalName = (String)tc.next();
                            Card c;
                            if ((c=(Card)terminalCards.get(terminalName))!=null) {
                                try {
                                c.disconnect(true);
                                }catch(CardException ce) {}
                            }
                        }
                        cardsCached = false;
                    }
                    arr.addAll(Arrays.asList(dh.listConnectedDevices()));
                }
            }
            // The result is kept in connectedDevices. Both the cache and the flag are cleared so
            // the next call rescans.
            connectedDevices = (Device[])arr.toArray(new Device[0]);
            terminalCards.clear();
            cardsCached = false;
        }
        return connectedDevices;
    }

    /** Gets vector containing list of currently connected devices (devices are recognized each time that method is called)
     * @return vector containing list of connected devices
     */
    public static synchronized Vector getConnectedDeviceVector() {
        Vector v = new Vector();
        Device[] devices = listConnectedDevices();
        for (int i=0; i<devices.length; ++i)
            v.add(devices[i]);
        return v;
    } 

    /** Gets LoginContext from this device
     * @return LoginContext from this Device
     * @throws DeviceException if there was some error with device driver
     */
    public LoginContext getLoginContext() throws DeviceException {
        return loginContext;
    }


    /**Is there no password on the device (check via DeviceAPI.getState())
     * @return true if there is no PIN-code
     * @throws DeviceException if there was some error with device driver
     */
    public boolean hasFactoryPIN() throws DeviceException {
        // A device in the STATE_NOT_INIT state is reported as still carrying its factory PIN.
        return (getAPI().getState(deviceContext) == DeviceAPI.STATE_NOT_INIT);
    }

    /**Is PIN-code blocked (check via DeviceAPI.getState()).
     * </p><p>
     * Note, that if PUK-code is blocked, PIN-code is also treated as blocked.
     * @return true if PIN-code is blocked (or both PIN- and PUK-codes are blocked)
     * @throws DeviceException if there was some error with device driver
     */
    public boolean hasBlockedPIN() throws DeviceException {
        // A blocked PUK also counts as a blocked PIN. This may call getState twice.
        return (getAPI().getState(deviceContext) == DeviceAPI.STATE_LOCKED_PIN) || hasBlockedPUK();
    }


    /**Does device use PUK-code.
     * @return true if current device uses PUK-code.
     * @see DeviceAPI#hasPUKCode()
     */
    public boolean hasPUKCode(){
        return getAPI().hasPUKCode();
    }

    /**Is PUK-code blocked (check via DeviceAPI.getState()). Implies that hasBlockedPIN() is true.
     * </p>
     * @return true if PUK-code is blocked (PIN-code is treated as blocked in this case).
     * @throws DeviceException if there was some error with device driver
     */
    public boolean hasBlockedPUK() throws DeviceException {
        return (getAPI().getState(deviceContext) == DeviceAPI.STATE_LOCKED_PUK);
    }

    /** Gets serial number of the device
     * @return serial number of the device
     * @throws DeviceException if there was some error with device driver or device is not connected
     */
    public String getSerialNumber() throws DeviceException {
        return getAPI().getSerialNumber(deviceContext);
    }

    /** Gets version of the firmware of the device
     * @return version of the firmware of the device
     * @throws DeviceException if there was some error with device driver or device is not connected
     */
    public String getFirmwareVersion() throws DeviceException {
        return getAPI().getFirmwareVersion(deviceContext);
    }

    /** Gets version of the DeviceAPI's implementation
     * @return version of the DeviceAPI's implementation
     * @throws DeviceException if there was some error with device driver or device is not connected
     */
    public String getDriverVersion() throws DeviceException {
        return getAPI().getDriverVersion(deviceContext);
    }

    /** Gets name of the device
     * @return name of the device
     * @throws DeviceException if there was some error with device driver or device is not connected
     */
    public String getName() throws DeviceException {
        return getAPI().getName(deviceContext);
    }

    /** Determines if the device can contain more then one keypair simultaneously
     * @return true if the device can contain more then one keypair simultaneously, otherwise false
     */
    public boolean canContainManyKeys() {
        // A capacity of 0 or below is also treated as "not many".
        if (maxKeypairsCount() <=1)
            return false;
        else
            return true;
    }

    /** How many keypairs the device can contain simultaneously [1..N].
     * @return number of keypairs
     */
    public int maxKeypairsCount() {
        return getAPI().maxKeypairsCount();
    }

    /** Which is the required key length (modulus bitlength of the key pair)
     * @return key length
     */
    public int getKeyLength() {
        return getAPI().getKeyLength();
    }

    /** Which Thesaurus xml-file to use with the device. Thesaurus xml-file (containing translations and parameters) is specified when generating keypair
     * @return id of thesaurus to use for the device
     */
    public String getiBankParamsId(){
        return getAPI().getiBankParamsId();
    }

    /** Gets name of the API vendor
     * @return vendor name
     */
    public String getVendor() {
        return getAPI().getVendorName();
    }

    /** Returns type of the device, it's make and/or model
     * @return type of the device
     */
    public String getType() {
        return getAPI().getType(deviceContext);
    }

    /** Tests if there is no any keypairs stored on device
     * @throws DeviceException with APP_ERROR_NO_KEYS_STORED code if there is no keypairs stored on device
     */
    public void checkAnyKeyStored() throws DeviceException {
        getAPI().checkAnyKeyStored(deviceContext);
    }

    /**
     *<p>Reset device and start with a clean slate.</p>
     * <p>
     *<b>Warning: after calling this method all data stored on the device gets erased!</b>
     *</p><p>
     *Conditions: existing PIN-code or PUK-code can be blocked
     *</p>
     */
    public void format() {
        getAPI().format(deviceContext);
    }


    
    /** Tests whether LoginContext session is opened
     * @return true if session started, false otherwise
     */
    protected boolean isLoginSessionOpened() {
        if (loginContext.isSessionOpened()){
            return true;
        }
        return false;
    }

    /** Resets all helpers whose drivers are installed */
    public static void reset(){
        actualizeInstalledDevices();
        Iterator dhit = foundedHelpers.iterator();
        while (dhit.hasNext()){
            DeviceHelper dh = (DeviceHelper)dhit.next();
            if (dh.isDriverInstalled()) {
                dh.reset();
            }
        }
    }
    
    /** Signals that application has finished working with security devices */
    public static void cleanUp(){
        actualizeInstalledDevices();
        Iterator dhit = foundedHelpers.iterator();
        while (dhit.hasNext()){
            DeviceHelper dh = (DeviceHelper)dhit.next();
            if (dh.isDriverInstalled()) {
                dh.cleanUp();
            }
        }
    }

}
