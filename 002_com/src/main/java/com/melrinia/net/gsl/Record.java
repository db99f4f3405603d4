package com.melrinia.net.gsl;

/**
 * In GSL all data must be broken into chunks called records. Each record has 
 * the following format: a 2-byte length field, the encrypted data content 
 * of that length and a 4-byte Message Authentication Code (MAC).
 */
interface Record{
    /** MAC data size.*/
    public static final int MAC_SIZE = 4;
    
    /** Size of the record length field. */
    public static final int LENGTH_SIZE = 2;
    
    /** Maximum length of the data content of a record. */
    public static final int DATA_SIZE   = 32764;
    
    /** Buffer length: length field, maximum data content and MAC. */
    public static final int BUFFER_SIZE = 32770;
}
