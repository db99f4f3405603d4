/*
 * Keeps a registry of DeviceHelper instances sorted by getOrder, plus a cache of cards found in
 * PC/SC terminals through javax.smartcardio. One of the three initDeviceHelpers overloads must run
 * first, because isDriverInstalled and listConnectedDevices throw IllegalStateException until
 * isInited is set. Helpers come from a given list, from a semicolon-separated class list, or from
 * a class path scan. listConnectedDevices refreshes the card map through actualizeCardMap, may
 * release unused cached cards, and then collects the devices of each helper whose driver is
 * installed. All state is static and shared by every caller.
 */
package com.melrinia.security.token;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;

/**
 * Registry of device helpers and cache of cards present in smart card terminals.
 */
public class DeviceStorageHelper {

	public static final boolean DEBUG = false;
	/**
	 * Sorted ascending by getOrder after each successful init; listConnectedDevices, reset and
	 * cleanUp walk it in that order.
	 */
	protected static ArrayList deviceHelpers = new ArrayList();
	/**
	 * Canonical class names already instantiated by parseClass, so a class found twice, for
	 * example in a directory and in a jar, yields one helper.
	 */
	protected static ArrayList deviceHelperNames = new ArrayList();
	/**
	 * Every regular file found under class path directories by fileList; it is only appended to,
	 * so later directories are scanned together with the files of earlier ones.
	 */
	private static final List allFiles = new ArrayList();
	/**
	 * Maps a terminal name to a CardEntry for terminals holding a card; actualizeCardMap replaces
	 * it as a whole when it rebuilds.
	 */
	private static HashMap cardMap = new HashMap();
	/**
	 * Number of terminals with a card seen by the last actualizeCardMap; zero forces a rebuild on
	 * the next refresh whenever any card is present.
	 */
	private static int terminalCount = 0;
	private static boolean isTerminalCountChanged = true;
	/**
	 * Set when the card map has just been rebuilt with fresh connections; listConnectedDevices
	 * clears it.
	 */
	private static boolean isDevicesConnected = false;
	/**
	 * Cleared only when the static probe fails with the exact no-PC/SC-library message; any other
	 * failure leaves support assumed.
	 */
	private static boolean isJSCIOSupport = true;
	private static boolean isInited = false;
	
	static {
		// Listing terminals once at class load tells whether a PC/SC layer is available at all.
		try {
			debugPrint("check isJSCIOSupport");
			CardTerminals cardTerminals = TerminalFactory.getDefault().terminals();
			cardTerminals.list();
			debugPrint("isJSCIOSupport = true");
		} catch (Throwable e) {
			if ("No PC/SC library found on this system".equalsIgnoreCase(e.getMessage())) {
				isJSCIOSupport = false;
				debugPrint("isJSCIOSupport = false");
			}
			debugPrint("isJSCIOSupport = true, exception message");
			debugPrint(e.getMessage());
		}
	}

	/**
	 * The key must be a terminal name present in the map; otherwise the lookup gives null and the
	 * field access throws NullPointerException. The returned card can itself be null if connecting
	 * failed when the map was built.
	 */
	public static Card getCard(String key) {
		CardEntry cardEntry = (CardEntry)(cardMap.get(key));
		return cardEntry.card;		
	}

	/**
	 * Counts one more user of the named terminal's cached card and returns the new count; counts
	 * restart at zero whenever the map is rebuilt.
	 */
	public static int increaseCardUsing(String key) {
		CardEntry cardEntry = (CardEntry)(cardMap.get(key));
		return ++cardEntry.usingCount;
	}

	public static Set getTerminalNames() {
		return getTerminalNames(0);
	}

	/**
	 * A negative limit returns the map's live key set. Otherwise the result is a new
	 * insertion-ordered set of terminals whose card is used at most maxUsing times, so the
	 * no-argument form, with limit 0, yields only terminals with untaken cards.
	 */
	public static Set getTerminalNames(int maxUsing) {

		if (maxUsing < 0) {
			return cardMap.keySet();
		}

		Set ret = new LinkedHashSet();
		Set<Map.Entry> ss = cardMap.entrySet();		
		for (Map.Entry e : ss) {
			CardEntry ce = (CardEntry)e.getValue();
			if (ce.usingCount <= maxUsing) {
				ret.add(e.getKey());
			}
		}
		return ret;
	}

	public static boolean containsTerminal(String key) {
		return cardMap.containsKey(key);
	}

	/**
	 * Without PC/SC support this always asks for a refresh, since terminal changes cannot be
	 * tracked.
	 */
	public static boolean isNeedRefresh() {
		if (!isJSCIOSupport) {
			return true;
		}
		return isTerminalCountChanged;
	}

	/**
	 * Zeroing the count makes the next actualizeCardMap see a difference and rebuild the map; for
	 * example, 0 against 2 present cards.
	 */
	public static void needRefresh() {
		isTerminalCountChanged = true;
		terminalCount = 0;
	}

	public static boolean isTerminalFactoryAvaliable() {
		return isJSCIOSupport;
	}

    /**
     * A null or empty list falls back to the class path scan. An empty list first replaces the
     * registry with an empty copy, so the scan starts from nothing. The given helpers are not
     * recorded in deviceHelperNames.
     */
    public static void initDeviceHelpers(ArrayList p_deviceHelpers) {

	    isInited = true;
	    if (p_deviceHelpers == null) {
		initDeviceHelpers();
		return;
	    }

	    deviceHelpers = new ArrayList(p_deviceHelpers);

	    if (p_deviceHelpers.size() == 0) {
		initDeviceHelpers();
		return;
	    }
	    sortDeviceHelpers();
    }


    /**
     * Each semicolon-separated, trimmed class name is loaded by parseClass and appended to the
     * existing registry; if the registry is still empty afterwards, the class path scan is used
     * instead. For example, "a.XDeviceHelper; b.YDeviceHelper" gives two parseClass calls.
     */
    public static void initDeviceHelpers(String deviceHelperClasses) {

	    isInited = true;
	    String functionName = "initDeviceHelpers() using DeviceHelpers array";
	    if (deviceHelperClasses == null) {
		    initDeviceHelpers();
		    return;
	    }

	    // Init from array
	    String deviceHelperClassesArray[] = deviceHelperClasses.split(";");
	    int i;
	    int l = deviceHelperClassesArray.length;

	    for (i = 0;  i < l;  i++) {
		    parseClass(deviceHelperClassesArray[i].trim(), "(A)");
	    }  // for

	    if (deviceHelpers.size() == 0) {
		    initDeviceHelpers();
		    return;
	    }

	    sortDeviceHelpers();

    }  // initDeviceHelpers()


    /**
     * Adds device helpers found in the class path.
     */
    public static void initDeviceHelpers() {

	    isInited = true;
		String functionName = "initDeviceHelpers() using java.class.path";

		// Each class path entry is handled on its own: names ending in .jar and other regular
		// files are read as jars, while directories are walked for helper class files.
		String path = System.getProperty("java.class.path");
		String entries[] = path.split(System.getProperty("path.separator"));
		for(String entry : entries){
			boolean isJar = entry.endsWith(".jar");
			if (!isJar) {
		    try {
		        File file = new File(entry);
		        if (file.isFile()){
		            isJar = true;
		        } else if (file.isDirectory()) {
		            fileList(file);
					for (Iterator it = allFiles.iterator(); it.hasNext();) {
		                File fileEntry = (File) it.next();
		                // Needs at least one letter right before DeviceHelper, so a file named
		                // just DeviceHelper.class is skipped, while SmartDeviceHelper.class
		                // matches.
		                if (fileEntry.getAbsolutePath().matches(".*[a-zA-Z]+DeviceHelper.class")) {
					        // Drops the six-character ".class" suffix and turns both kinds of path
					        // separator into dots to form a class name.
					        String fileName = fileEntry.getAbsolutePath().replace('\\', '.').substring(0,
					                fileEntry.getAbsolutePath().length() - 6);
					        String className = fileName.replace('/', '.');
					        // Keeps only the part from com.melrinia.security on, stripping the class
					        // path directory prefix.
					        className = className.substring(className.indexOf("com.melrinia.security"));
					        parseClass(className, "(C)");
		                	}
		              }
		        }
		    } catch (Throwable t) {
		        // A failure while handling one directory entry is printed, and the loop goes on
		        // with the next class path entry.
		        t.printStackTrace();
		    }
			}
		    if (isJar){
		        parseJar(new File(entry));
		    }
		}

	    sortDeviceHelpers();
    }

	/**
	 * Returns list of registered device helpers.
	 *
	 * @return Array of <code>DeviceHelper</code>
	 */
	public static ArrayList getDeviceHelpers() {
		// Returns a copy, so callers cannot reorder or change the registry.
		return new ArrayList(deviceHelpers);
	}

	/**
	 * Check, if appropriate driver for some
	 * device is installed.
	 *
	 * @return <code>true</code> if appropriate driver is installed, else <code>false</code>
	 */
	public static boolean isDriverInstalled() {

		if (!isInited) {
			throw new IllegalStateException("deviceHelpers must be init before using isDriverInstalled");
		}

		if (deviceHelpers == null) {
			return false;
		}

		boolean driverInstalled = false;
		for(Iterator iterator = deviceHelpers.iterator(); iterator.hasNext();) {
			DeviceHelper deviceHelper = (DeviceHelper)iterator.next();
			// Once one helper reports true, short-circuit evaluation stops calling
			// isDriverInstalled on the rest.
			driverInstalled = driverInstalled || deviceHelper.isDriverInstalled();
		}
		return driverInstalled;
	}

	/**
	 * Searches for connected devices of all helpers with installed drivers.
	 *
	 * @return <code>Device[]</code> array of connected devices
	 */
	public static synchronized Device[] listConnectedDevices() {

		String functionName = "listConnectedDevices()";

		if (!isInited) {
			throw new IllegalStateException("deviceHelpers must be init before using listConnectedDevices");
		}

		// Brings the card map up to date with the terminals present right now, before any helper
		// is queried.
		actualizeCardMap();

		ArrayList devices = new ArrayList();

		for (Iterator iterator = deviceHelpers.iterator(); iterator.hasNext();) {
			DeviceHelper deviceHelper = (DeviceHelper) iterator.next();
			if (deviceHelper.isDriverInstalled()) {

				// release cards held by the card map before helpers of order 30 and above
				if (isJSCIOSupport && isDevicesConnected &&
						deviceHelper.getOrder() >= 30) {
					// Only terminals whose cached card was not taken through increaseCardUsing are
					// disconnected, with a card reset. Clearing isDevicesConnected makes this
					// happen at most once per call, and zeroing terminalCount makes the next
					// refresh rebuild the map when any card is present.
					Set<String> ts = getTerminalNames(0);
					for (String t : ts) {
						Card c = getCard(t);
						try {
							if (c != null) {
								c.disconnect(true);
							}
						} catch (CardException ce) {
							// Do nothing
						}
					}
					isDevicesConnected = false;
					terminalCount = 0;
				}

				try {
					// A helper that throws is skipped, so the other helpers still contribute their
					// devices.
					devices.addAll(Arrays.asList(deviceHelper.listConnectedDevices()));
				} catch (Exception de) {
					debugPrint(de);
				}
			}
		}

		Device[] ret = (Device[]) devices.toArray(new Device[0]);
		// Cleared on every return, so the release step above runs only in a call whose own refresh
		// rebuilt the map.
		isDevicesConnected = false;
		return ret;
	}

	/**
	 * Searches for connected devices of all helpers with installed drivers.
	 *
	 * @return <code>Vector</code> of connected devices
	 */
	public static synchronized Vector getConnectedDeviceVector() {
		String functionName = "getConnectedDeviceVector()";
		Device[] arr = listConnectedDevices();
		Vector connectedDeviceVector = new Vector();
		for (int i = 0; i < arr.length; i++) {
			connectedDeviceVector.add(arr[i]);
		}
		return connectedDeviceVector;
	}

	/**
	 * Resets all helpers with installed drivers.
	 */
	public static void reset() {
		String functionName = "reset()";

		// Only helpers with an installed driver are reset, in ascending getOrder order.
		for (Iterator iterator = deviceHelpers.iterator(); iterator.hasNext();) {
			DeviceHelper deviceHelper = (DeviceHelper) iterator.next();
			if (deviceHelper.isDriverInstalled()) {
				deviceHelper.reset();
			}
		}
	}

	/**
	 * Cleans up all helpers with installed drivers.
	 */
	public static void cleanUp() {
		String functionName = "cleanUp()";

		for (Iterator iterator = deviceHelpers.iterator(); iterator.hasNext();) {
			DeviceHelper deviceHelper = (DeviceHelper) iterator.next();
			if (deviceHelper.isDriverInstalled()) {
				deviceHelper.cleanUp();
			}
		}
	}

	static void actualizeCardMap() {

		String functionName = "actualizeCardMap()";

		Vector cardTerminalsVec = new Vector();

		// Without PC/SC support the map is left untouched and terminalCount becomes zero.
		if (isJSCIOSupport) {

			debugPrint("actualizeCardMap() check terminals for card present");
			try {
				CardTerminals cardTerminals = TerminalFactory.getDefault().terminals();
				// A CardException from listing leaves the vector empty, which counts as zero
				// terminals with a card.
				cardTerminalsVec.addAll(cardTerminals.list());

				// remove terminals without a card
				for (Iterator iter = cardTerminalsVec.iterator(); iter.hasNext();) {
					CardTerminal ct = (CardTerminal) iter.next();
					if (!isCardPresent(ct)) {
						iter.remove();
					}
				}
			} catch (javax.smartcardio.CardException ce) {
				debugPrint(ce);
			}

			int cardTerminalsSize = cardTerminalsVec.size();
			debugPrint("cardTerminalsSize = " + cardTerminalsSize);

			// A change in the number of terminals with cards forces a rebuild; with an equal
			// count, each terminal is still checked below.
			isTerminalCountChanged = terminalCount != cardTerminalsSize;
			if (!isTerminalCountChanged) {
				// Check for removed cards in the card map
				for (Iterator it = cardTerminalsVec.iterator(); it.hasNext(); ) {
					CardTerminal cardTerminal = (CardTerminal)it.next();
					// A terminal without an entry in the map means a card moved, so the map is
					// rebuilt.
					if (!cardMap.containsKey(cardTerminal.getName())) {
						isTerminalCountChanged = true;
						break;
					}
					// When the cached card's state reads OK, a fresh connect is attempted and the
					// state is read again; REMOVED then marks the cached card stale and forces a
					// rebuild.
					String cardAtr = getCardState(((CardEntry)(cardMap.get(cardTerminal.getName()))).card);
					if (cardAtr.equals("OK")) {
						try {
							cardTerminal.connect("*");
						} catch (CardException caught){
							// do nothing
						}
						cardAtr = getCardState(((CardEntry)(cardMap.get(cardTerminal.getName()))).card);
						if (cardAtr.equals("REMOVED")) {
							isTerminalCountChanged = true;
						}
					}
				}
			}

			if (isTerminalCountChanged) {
				// Each present terminal gets a new connection with the "*" protocol, meaning any
				// available one, and every usage count in the new map starts at zero.
				HashMap newCardMap = new HashMap();
				for (Iterator it = cardTerminalsVec.iterator(); it.hasNext(); ) {
					CardTerminal cardTerminal = (CardTerminal)it.next();

					// Presence is checked again because a card may have been pulled since the
					// first pass.
					if (!isCardPresent(cardTerminal)) {
						continue;
					}

					Card currCard = null;
					try {
						debugPrint("actualizeCardMap() terminal connect");
						currCard = cardTerminal.connect("*");
					} catch (CardException caught) {
						debugPrint("actualizeCardMap() exception");
						debugPrint(caught);
					}
					// A failed connect still stores an entry, but with a null card.
					newCardMap.put(cardTerminal.getName(), new CardEntry(currCard));
				}
				cardMap = newCardMap;
				isDevicesConnected = true;
			}
		}

		// Recorded in every case, so the next call compares against this pass.
		terminalCount = cardTerminalsVec.size();
	}

	/**
	 * Empties the map in place; terminalCount is left unchanged.
	 */
	static void clearCardMap() {
		cardMap.clear();
	}

	/**
	 * Sorts helper list, regarding it's order.
	 */
	private synchronized static void sortDeviceHelpers() {
		if (deviceHelpers != null) {
			// Lower order values come first, for example 10 before 30; Collections.sort is stable,
			// so helpers with equal order keep their registration order.
			Collections.sort(deviceHelpers, new Comparator<DeviceHelper>() {
				public final int compare(DeviceHelper o1, DeviceHelper o2) {
					return o1.getOrder() - o2.getOrder();
				}
			});
		}
	}

	private synchronized static void parseClass(String className, String trace) {

		try {
			debugPrint("parseClass(): " + className);
			// Any failure is printed and the class is skipped; this includes a missing class, a
			// missing no-argument constructor, or a class that is neither a TokenProvider nor a
			// DeviceHelper.
			Class clazz = Class.forName(className);

			if (!deviceHelperNames.contains(clazz.getCanonicalName())) {
				Object helper = clazz.newInstance();
				// A TokenProvider is wrapped in TokenProviderHelper, so the registry holds only
				// DeviceHelper objects.
				DeviceHelper instance = helper instanceof TokenProvider
						? new TokenProviderHelper((TokenProvider) helper) : (DeviceHelper) helper;
				deviceHelpers.add(instance);
				deviceHelperNames.add(clazz.getCanonicalName());

				// The trace tag shows the source: (A) explicit class list, (C) class directory,
				// (J) jar.
				System.out.println("Can use device" + trace + ": " + instance.getName() + ", driver: " 
							+ (instance.isDriverInstalled() ? "present" : "absent") );
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	private static void parseJar(File file) {
		JarInputStream is;
		try {
			debugPrint("parseJar: " + file.getCanonicalPath());
			is = new JarInputStream(new FileInputStream(file));
			JarEntry entry;
			while ((entry = is.getNextJarEntry()) != null) {
				String entryName = entry.getName();
				// In this regex \D matches any non-digit. An entry qualifies when it sits two
				// directories below a token directory and its name ends with a non-digit followed
				// by eviceHelper.class; for example, .../token/x/y/SmartDeviceHelper.class.
				if(!entryName.matches(".*/token/[^/]*/[^/]*/[^/]*\\DeviceHelper.class")){
					continue;
				}
			    // Turns the entry path into a class name by replacing slashes with dots and
			    // dropping ".class".
			    entryName = entryName.replace('/', '.').substring(0, entryName.length() - 6);
			    parseClass(entryName, "(J)");
			}
			is.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

		/**
		 * Presence is judged by isCardPresent first; if that is false or throws, a test connection
		 * decides. That connection is released with a reset in the finally block, so no card stays
		 * held.
		 */
		private synchronized static boolean isCardPresent(CardTerminal cardTerminal) {

		String functionName = "isCardPresent()";
		String terminalName = cardTerminal.getName();
		debugPrint("isCardPresent() terminalName = " + terminalName);
		boolean ret = false;
		Card tmpCard = null;
		try {
			ret = cardTerminal.isCardPresent();
		} catch (Throwable t) {
			// do nothing
		}

		try {

			// fall back to a test connection
			if (!ret) {
				tmpCard = cardTerminal.connect("*");
				ret = true;
			}
		} catch (Throwable t) {
			ret = false;
		  } finally {
			try {
				if (tmpCard != null) {
					tmpCard.disconnect(true);
				}
			} catch (Throwable t) {
				debugPrint(t);
			}
		}


		debugPrint("ret = " + ret);
		return ret;

	}
		
	/**
	 * Recursively appends each regular file below dir to allFiles, descending into every
	 * subdirectory.
	 */
	private static void fileList(File dir) {
		File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
		      if (files[i].isDirectory()) {
		        fileList(files[i]);
		      } else {
					allFiles.add(files[i]);
		      }		      
		}
	}	

	private static void debugPrint(String s) {
		if (DEBUG) {
			System.out.println(s);
		}
	}

	private static void debugPrint(Throwable e) {
		if (DEBUG) {
			e.printStackTrace();
		}
	}

	/**
	 * @param card
	 * @return state part of the card description, or UNKNOWN.
	 */
	private static String getCardState(Card card) {
		if (card == null) {
			return "UNKNOWN";
		}
		// Returns the text after the last "state " in the card's toString, or UNKNOWN for a null
		// card or for text without that marker.
		String cardInfo = card.toString();
		int ind = cardInfo.lastIndexOf("state ");
		if (ind == -1) {
			return "UNKNOWN";
		}
		return cardInfo.substring(ind+6);
	}

	/**
	 * Provides a wrapper for entry of card cache.
	 */
	static class CardEntry {

		/** smartcard instance*/
		final Card card;

		/** used count */
		int usingCount = 0;

		/**
		 * The card may be null when connecting failed; usingCount grows only through
		 * increaseCardUsing.
		 */
		CardEntry(Card card) {
			this.card = card;
		}
	}
}
