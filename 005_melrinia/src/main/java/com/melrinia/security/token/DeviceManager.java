/*
 * Discovers token provider classes on the class path and tracks smart card terminals through
 * javax.smartcardio. scanClassPath must run first: it loads each matching helper class from jars
 * and directories, creates it as a TokenProvider and sorts the providers by getOrder, and
 * listDevices throws until it has run. Each listDevices call first runs refreshTerminals, which
 * rebuilds the shared map of terminal names to connected cards when the set of cards changes and
 * flags a reset. The providers then report their connected devices in order. A caller keeps a
 * terminal's card from that reset by raising its reference count with incrementRefCount.
 */
package com.melrinia.security.token;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

public final class DeviceManager 
{
    /**
     * Registered TokenProvider instances, sorted ascending by getOrder after each scan;
     * listDevices and resetDevices walk them in that order.
     */
    private static ArrayList devices = new ArrayList();
    /**
     * Canonical names of classes already created, so a helper found in both a jar and a directory,
     * or found again on a second scan, is registered once.
     */
    private static ArrayList deviceClassNames =  new ArrayList();
    /**
     * Every regular file found under class path directories. It is never cleared, so each
     * directory scan checks files collected earlier again, and the duplicate check in
     * loadDeviceClass keeps those from being registered twice.
     */
    private static final List jarFiles    = new ArrayList();
    /**
     * Maps a terminal name to its TerminalEntry for terminals holding a card; refreshTerminals
     * swaps in a whole new map on a change, which sets every reference count back to zero.
     */
    private static HashMap terminalEntries = new HashMap();
    /**
     * Size of the card-holding terminal list from the previous refresh; it stays 0 while PC/SC is
     * unavailable.
     */
    private static int lastTerminalCount = 0;
    /**
     * Starts true, so needsRescan reports a change before the first refresh.
     */
    private static boolean terminalsChanged = true;
    /**
     * Set when the terminal map is rebuilt and cleared by listDevices, so unreferenced cards are
     * reset at most once per rebuild.
     */
    private static boolean needsReset = false;
    
    private static boolean pcscAvailable = true;
    /**
     * Set by scanClassPath; listDevices refuses to run while it is false.
     */
    private static boolean initialized = false;

    /**
     * Probes PC/SC once at class load. Only a failure carrying exactly that message marks it
     * unavailable; any other failure leaves pcscAvailable true.
     */
    static
    {
        try
        {
            // check if PCSC is installed
            TerminalFactory.getDefault().terminals().list();
        }
        catch (Throwable t)
        {
            if ( t.getMessage().equalsIgnoreCase( "No PC/SC library found on this system" ))
            {
                pcscAvailable = false;
            }
            t.getMessage();
        }
    }

/**
 * The name must be a key of the current terminal map, for example one from getTerminalNames. The
 * returned card may be null when connecting failed during the refresh.
 */
public static Card getCard(String terminalName)
{
	TerminalEntry te = (TerminalEntry)terminalEntries.get(terminalName);
	return te.card;
}

/**
 * Returns the new count. A count above zero keeps the terminal out of getTerminalNames(0), so
 * listDevices will not disconnect its card. The count lives in the map entry and is lost when
 * refreshTerminals replaces the map.
 */
public static int incrementRefCount(String terminalName)
{
	TerminalEntry te = (TerminalEntry)terminalEntries.get(terminalName);
	return ++te.refCount;
}

/**
 * A negative refs returns the live key set of the map; otherwise it builds a new set of the names
 * whose count is at most refs. Example: with counts A=0 and B=2, refs 1 gives {A} and refs -1
 * gives {A, B}.
 */
public static Set getTerminalNames(int refs)
{
    if (refs < 0)
    {
        return terminalEntries.keySet();
    }

    LinkedHashSet terminalNames = new LinkedHashSet();

    for (final Iterator iterator = terminalEntries.entrySet().iterator();
    iterator.hasNext();)
    {
        final Map.Entry entry = (Map.Entry)iterator.next();
        final TerminalEntry te = (TerminalEntry)entry.getValue();
        if (te.refCount <= refs)
            terminalNames.add(entry.getKey());
    }

    return terminalNames;
}

public static boolean hasTerminal(String terminalName)
{
    return terminalEntries.containsKey(terminalName);
}
/**
* Возвращает признак наличия изменений списка считывателей, присоединенных к устройству.
*
* @return - true - если устройство изменилось после последнего вызова или после
* первого старта, иначе - false.
*/
public static boolean needsRescan()
{
    // Without PC/SC there is no terminal state to compare, so a rescan is always requested.
    if ( !pcscAvailable )
    {
        return true;
    }
    
    return terminalsChanged;
}

/**
 * Возвращает признак наличия компоненты PC/SC
 *
 * @return true - если PC/SC установлена и доступна, false - если нет
 */
public static boolean isPcscAvailable()
{
    return pcscAvailable;
}

/**
 * Entries ending in .jar, and any other entry that is a regular file, are read as jars;
 * directories are walked for class files.
 */
public static void scanClassPath()
{
    initialized = true;
    String[] path = System.getProperty("java.class.path").split(System.getProperty("path.separator"));
    boolean isDir;
    for (int i = 0, pathLength = path.length; i < pathLength; ++i) {
        final String s = path[i];
        // isDir ends up true for entries to open as jars, not for directories.
        isDir = s.endsWith(".jar"); //is Jar ?
        if (!isDir) {
            try
            {
                File goal = new File(s); //is Jar or Directory ?
                if (goal.isFile()) {
                    isDir = true;
                }
                else if (goal.isDirectory()) {
                    collectFiles(goal);
                    for (Iterator iterator = jarFiles.iterator(); iterator.hasNext(); ) {
                        final File item = (File)iterator.next();
                        // A matching path becomes a class name by turning both kinds of separator
                        // into dots and dropping .class. Example:
                        // /x/com/melrinia/security/token/a/b/FooDeviceHelper.class becomes
                        // com.melrinia.security.token.a.b.FooDeviceHelper.
                        if (item.getAbsolutePath().matches(".*[a-zA-Z]+DeviceHelper.class")) {
                            String name = item.getAbsolutePath().replace('\\', '.')
                                .substring(0, item.getAbsolutePath().length() - ".class".length());
                            name = name.replace('/', '.');
                            // The class name must contain com.melrinia.security, or substring throws
                            // and the error is printed.
                            name = name.substring(name.indexOf("com.melrinia.security"));
                            loadDeviceClass(name,"(C)");
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                // A failure in one class path entry is printed, and the loop moves on to the next
                // entry.
                t.printStackTrace();
            }
        }
        if (isDir) {
            loadJar(new File(s));
        }
    }
    // Sorting after all entries are read puts providers from jars and directories into one order.
    sortDevices();
}

public static ArrayList getDeviceHelpers()
{
    // Returns a new list, so callers cannot reorder or change the registry; the provider objects
    // themselves are shared.
    return new ArrayList( devices );
}

public synchronized static TokenDevice[] listDevices()
{
    if ( !initialized )
    {
        throw new IllegalStateException( "deviceHelpers must be init before using listConnectedDevices" );
    }

    // Refreshing first makes needsReset reflect this call's view of the terminals.
    refreshTerminals();

    ArrayList deviceList = new ArrayList();

    // Providers are visited in ascending order, so those with an order below 30 list their devices
    // before any reset, and those at 30 or above list them after it.
    for ( Iterator iterator = devices.iterator(); iterator.hasNext();)
    {
        TokenProvider provider = (TokenProvider)iterator.next();

        if ( provider.isDriverInstalled() )
        {
            // Only terminals with a reference count of 0 are disconnected with a card reset; cards
            // whose count was raised stay connected. Example: with orders 10, 30 and 40 after a
            // rebuild, 10 lists first, the reset runs once before 30, and 40 finds needsReset
            // already false.
            if (pcscAvailable && needsReset && provider.getOrder()>=30){
                for ( Iterator it = DeviceManager.getTerminalNames(0).iterator(); it.hasNext();)
                {
                    String terminalName = (String) it.next();
                    Card card = getCard(terminalName);
                    try { if (card != null) card.disconnect (true); } catch (CardException ex){}
               }
               needsReset = false;
            }
            try
            {
                // A provider that throws adds nothing to the result and does not stop the others.
                TokenDevice[] d = provider.listConnectedDevices();
                deviceList.addAll( Arrays.asList(d) );
            }
            catch (Exception ex){}
        }
    }

    final TokenDevice[] array = (TokenDevice[])deviceList.toArray( new TokenDevice[ 0 ]);
    // Cleared even when no provider reached the threshold, so a pending reset never carries over
    // to the next call.
    needsReset = false;
    return array;
}

/**
 * Сбрасывает все устройства, для которых установлен драйвер.
 */
public static void resetDevices()
{
    // Providers without an installed driver are skipped; the others are reset in sorted order.
    for ( Iterator iterator = devices.iterator(); iterator.hasNext();)
    {
        TokenProvider provider = (TokenProvider)iterator.next();

        if ( provider.isDriverInstalled() )
        {
            provider.reset();
        }
    }
}

/**
 * Builds the list of terminals holding a card, decides whether anything changed since the last
 * call and, if so, reconnects and replaces the terminal map.
 */
private static void refreshTerminals()
{
    Vector cardTerminals = new Vector();

    if ( pcscAvailable )
    {
        try
        {
            TerminalFactory f;

            // If listing or probing throws CardException, the list keeps whatever was added before
            // the exception, possibly nothing.
            cardTerminals.addAll( (f=TerminalFactory.getDefault()).terminals().list() );

            
            for ( Iterator it = cardTerminals.iterator(); it.hasNext();)
            {
                CardTerminal cardTerminal = (CardTerminal) it.next();
                if (!isCardPresent2(cardTerminal))
                {
                    it.remove();
                }
            }
        }
        catch (CardException ex)
        {
        }

        int cardTerminalsSize = cardTerminals.size();

        // A different count is a change by itself, for example 2 cards last time and 1 now.
        terminalsChanged = lastTerminalCount != cardTerminalsSize;

        if ( !terminalsChanged )
        {
            for ( Iterator it = cardTerminals.iterator(); it.hasNext();)
            {
                CardTerminal cardTerminal = (CardTerminal) it.next();

                // With an unchanged count an entry is expected for each name; a new terminal
                // replacing an old one with the same count gives a null entry and counts as a
                // change.
                TerminalEntry e = (TerminalEntry)terminalEntries.get(cardTerminal.getName());
                if (e == null)
                {
                    terminalsChanged = true;
                    break;
                }

                // For an entry whose card reports OK, the terminal is connected again to detect a
                // card swapped out since the last refresh; if the stored card then reports
                // REMOVED, the map is rebuilt.
                String cardState = DeviceManager.getCardState(e.card);
                if (cardState.equals("OK"))
                {
                    try { cardTerminal.connect("*"); } catch (CardException ex){};
                    if (DeviceManager.getCardState(e.card).equals("REMOVED"))
                    {
                        terminalsChanged = true;
                    }
                }
            }
        }

        if ( terminalsChanged )
        {

            HashMap newTerminalEntries = new HashMap();
            for ( Iterator it = cardTerminals.iterator(); it.hasNext();)
            {
                CardTerminal cardTerminal = (CardTerminal) it.next();
                // Presence is checked again because the card may have gone since the first pass.
                // Each new entry starts with a count of 0 and holds a null card when connect
                // fails.
                if (isCardPresent2(cardTerminal))
                {
                	Card card=null;
                	try { card=cardTerminal.connect("*"); } catch (CardException ex){};
                    newTerminalEntries.put(cardTerminal.getName(), 
                    		new TerminalEntry(card, (byte) 0));
                }
            }
            terminalEntries = newTerminalEntries;
            // Lets listDevices reset the fresh connections that no caller has claimed.
            needsReset = true;
        }
    }

    // Updated on every call, even without PC/SC, where the list is empty.
    lastTerminalCount = cardTerminals.size();
}

private synchronized static void sortDevices()
{
    if ( devices != null )
    {
        Collections.sort( devices, new DeviceOrderComparator() );
    }
}

/**
 * Loads the class by name, creates it through its no-argument constructor and registers it unless
 * its canonical name is already recorded. Any failure, including a class that is not a
 * TokenProvider, is printed and that class is skipped. dev_status only tags the log line: (C) for
 * directories, (J) for jars.
 */
private synchronized static void loadDeviceClass(String cls_name, String dev_status)
{
    try {
    	final Class deviceClass = Class.forName(cls_name);
        if ( !deviceClassNames.contains( deviceClass.getCanonicalName() ))
        {
            final TokenProvider deviceHelper = (TokenProvider) deviceClass.newInstance();
            devices.add( deviceHelper );
            deviceClassNames.add( deviceClass.getCanonicalName() );
            
            System.out.println(
                    "Can use device" + dev_status + ": " + deviceHelper.getName()
                    + ", driver: " + (deviceHelper.isDriverInstalled() ? "present" : "absent"));
        }
    } catch ( Throwable t ) {
        t.printStackTrace();
    }
}

private static void loadJar(File jar)
{
    try
    {
		final JarInputStream zip = new JarInputStream(new FileInputStream(jar));
		for (JarEntry zipEntry=null;(zipEntry=zip.getNextJarEntry())!=null;) {
			final String zn=zipEntry.getName();
			// Matches entries two directory levels below a token directory. Example:
			// com/melrinia/security/token/a/b/FooDeviceHelper.class becomes the class name
			// com.melrinia.security.token.a.b.FooDeviceHelper.
			if (zn.matches(".*/token/[^/]*/[^/]*/[^/]*\\DeviceHelper.class")) {
			    final String cls_name =
			        zn.replace('/', '.').substring(0, zn.length()
			                                      - ".class".length());
			    loadDeviceClass(cls_name, "(J)");
			}
		}
		zip.close();
    } catch ( Throwable t ) {
        t.printStackTrace();
    }
}

/**
 * Counts a terminal as holding a card when isCardPresent says so or, failing that, when a connect
 * succeeds. The probe connection is disconnected with a reset in finally, and any other failure
 * counts as no card.
 */
private synchronized static boolean isCardPresent2(CardTerminal cardTerminal)
{
	String terminalName = cardTerminal.getName();
	
	boolean ret=false;
	
	Card card=null;
	
	try
	{
		try { ret=cardTerminal.isCardPresent(); } catch (Throwable t){}
		if (!ret) { card=cardTerminal.connect("*"); ret=true; }
	}
	catch (Throwable t){ ret=false; }
	finally
	{
		try { if (card!=null) card.disconnect(true); } catch (Throwable t){}
	}
	return ret;
}

/**
 * Depth-first walk that adds every non-directory file under dir to jarFiles, whatever its
 * extension.
 */
private static void collectFiles(File dir) {
    File[] fs=dir.listFiles();
    for (int i = 0; i < fs.length; i++)
    {
        if (fs[i].isDirectory()) {
            collectFiles(fs[i]);
        } else {
            jarFiles.add(fs[i]);
        }
    }
}

/**
 * Takes the state from the text after the last "state " in the card's toString. A null card, or
 * text without that marker, gives UNKNOWN; a string ending in "state OK" gives OK.
 */
private static String getCardState( Card card )
{
    if (card == null)
    {
        return "UNKNOWN";
    }
    String ret;

    String toString = card.toString();

    String sta = "state ";
    int index = toString.lastIndexOf( sta );
    if (index == -1)
    {
        ret = "UNKNOWN";
    }
    else
    {
        ret = toString.substring(index + sta.length());
    }

    return ret;
}

}
