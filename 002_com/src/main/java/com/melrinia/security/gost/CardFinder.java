package com.melrinia.security.gost;

import java.net.URL;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * <code>CardFinder</code> allows to search for a token that was recently
 * inserted.
 *
 * <p>This class supports multiple reader in OS Windows with 
 * java 6 version and OS Linux with JPC/SC library; otherwise
 * no reader is found.
 *
 */
public abstract class CardFinder {

    /**
     * Reader names are matched by prefix; any name containing "Reader" is also accepted.
     */
    protected static final String RUTOKEN = "Rutoken Magistra";
    protected static final String[] SUPPORTED_TOKENS =
    {
        "FT SCR2000",
        RUTOKEN,
        "CASTLES EZ100PU"
    };
    
    private static final int UNKNOWN_MODE = 0;
    private static final int JAVA_6_MODE = 1; 
    private static final int JPCSC_MODE = 2;

    /**
     * Set once in the static block below; it decides which finder getInstance returns.
     */
    private static int workMode = UNKNOWN_MODE;

    static {
        String OS_NAME = System.getProperty("os.name");
        if (OS_NAME != null && OS_NAME.startsWith("Windows")) {
            // OS Windows
            try {
                // try to get clazz in java 6 library
                Class.forName("javax.smartcardio.TerminalFactory");
                // On Windows, javax.smartcardio is used only if some reader is supported; any
                // failure leaves UNKNOWN_MODE.
                if ((new SmartCardFinder()).hasSupported()) {
                    workMode = JAVA_6_MODE;
                }
            } catch(ClassNotFoundException ex) {
            } catch(SmartCardException ex) {
            } 
        } else {
            try {
                // try to get clazz in JPC/SC library
                Class.forName("com.solretro.jpcsc.Context");
                // On other systems, JPC/SC mode is chosen as soon as the class is present, without
                // checking for readers.
                workMode = JPCSC_MODE;
            } catch (ClassNotFoundException ex) {
            }
        }
    }

    /**
     * A finder with no results, used when no PC/SC backend is available.
     */
    private static final CardFinder DEFAULT_CARD_FINDER = new CardFinder(){
        public boolean hasNext() throws SmartCardException {
            return false;
        }
        public CardChannel next() {
            throw new NoSuchElementException();
        }
    };

    /**
     * Returns an instance of <code>CardFinder</code> class.
     * @return a <code>CardFinder</code> instance, or a finder that
     * finds nothing if PC/SC is not supported. 
     */
    public static CardFinder getInstance() {
        switch (workMode) {
            case JAVA_6_MODE:
                return new SmartCardFinder();
            case JPCSC_MODE:
                return new JPCSCCardFinder();
            default:
                return DEFAULT_CARD_FINDER;
        }
    }
    
    /**
     * Returns <code>true</code> if PC/SC is supported.
     * @return <code>true</code> if PC/SC is supported
     *         <code>false</code> otherwise
     */
    public static boolean isPCSCSuppored() {
        return workMode != UNKNOWN_MODE;
    }

    /**
     * Returns list of token names of inserted cards.
     * @return list of token names of inserted cards
     */
    public Vector listTokens() throws SmartCardException {
        Vector tokens = new Vector();
        for(CardChannel next; hasNext(); ) {
            next = next();
            if (isSupportedReader(next.getName())) {
                try {
                    // Each card is opened only long enough to read its name and is always closed
                    // afterwards; an error is printed and that card is skipped.
                    next.open(); 
                    tokens.add(MultiSoftToolkit.getTokenName(next));
                } catch (SmartCardException ex) {
                    System.out.println(
                        "PC/SC terminal " + 
                        next.getName() + 
                        " - error: " + 
                        ex.getMessage()
                    );
                } finally {
                    next.close();
                }
            }
        }
        return tokens;
    }
    
    /**
     * Returns a <code>CardChannel</code> for inserted card
     * with token name in url path.
     * @param ksURL
     *        url that contians token name
     * @return a <code>CardChannel</code> for inserted card
     * @throws SmartCardException if there is no such token
     */
    public CardChannel getChannel(URL ksURL) throws SmartCardException {
        for(CardChannel next; hasNext(); ) {
            next = next();
            if (isSupportedReader(next.getName())) {
                try {
                    next.open(); 
                    String tokenName = MultiSoftToolkit.getTokenName(next);
                    // The expected name is the URL path without its leading '/'; for example
                    // "/ABC" gives "ABC".
                    char[] expectedName = ksURL.getFile().substring(1).toCharArray();
                    char[] tcn = tokenName.toCharArray();
                    if (Arrays.equals(expectedName, tcn)) {
                        // The matching channel is returned still open; the caller owns it and must
                        // close it.
                        return next;
                    }
                    next.close();
                } catch (Exception ex) {
                    try{next.close();}catch(SmartCardException ignore){}
                    System.out.println(
                        "PC/SC terminal " + 
                        next.getName() + 
                        " - error: " + 
                        ex.getMessage()
                    );
                }
            }
        }
        // No matching card was found, so "0002" is thrown with the requested token name.
        throw new SmartCardException("0002",
                new Object[] {ksURL.getFile().substring(1)});
    }

    public abstract boolean hasNext() throws SmartCardException;

    public abstract CardChannel next();

    boolean isSupportedReader(String readerName) {
        for (int i = 0; i < SUPPORTED_TOKENS.length; i++) {
            if (readerName.startsWith(SUPPORTED_TOKENS[i])) {
                return true;
            }
        }
        return readerName.indexOf("Reader") != -1;
    }
}
