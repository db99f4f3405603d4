/*
 * Static helpers for the ticker: a single-instance file lock freed at shutdown, ASN.1 encode and
 * decode over in-memory streams, and proxy host, port and credential lookup. They also cover
 * amount formatting and conversions between hex strings, bytes, ints and chars. An instance wraps
 * a SignatureAdapter and passes each signature through PKIXUtils.swap. The hex parsers share
 * hexCharToNibble, so they accept only digits and A to F after upper-casing. The ASN.1 wrappers
 * turn an unexpected IOException into AssertionException through fail.
 */
package com.melrinia.ticker.support;

import com.melrinia.security.GostCryptoFactory;
import com.melrinia.security.SigningException;
import com.melrinia.security.asn1.ASN1Template;
import com.melrinia.security.asn1.ASN1Value;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.asn1.ASN1Tag;
import com.melrinia.security.util.AssertionException;
import com.melrinia.security.pkix.crypto.SignatureAdapter;
import com.melrinia.security.pkix.exception.CryptoException;
import com.melrinia.security.pkix.utils.PKIXUtils;
import com.melrinia.ticker.TickerLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLConnection;
import java.nio.channels.FileLock;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import sun.net.www.protocol.http.HttpURLConnection;

public class TickerUtils
{
    // Creates and locks the given file; the lock is released and
    // the file deleted on shutdown.
    public static boolean tryLockFile(String filename)
    {
        File file = new File(filename);
        RandomAccessFile randomAccessFile = null;
        FileLock fileLock = null;

        try
        {
            randomAccessFile = new RandomAccessFile(file, "rw");
            // tryLock returns null when another program holds a lock on the file, which gives
            // false. A lock already held within this JVM throws instead, and the catch also
            // returns false.
            fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock == null)
                return(false);
            
            // The hook keeps the lock and the open file alive until the JVM exits, so the lock
            // lasts for the whole run.
            Runtime.getRuntime().
                addShutdownHook(
                    new LockReleaseHook(fileLock, randomAccessFile, file));
            return(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            TickerLog.logWithException("Unable to create and/or lock file: " + filename, e);
                        
            // Cleanup closes the file first and releases the lock second. Each step has its own
            // try, so one failure does not skip the other.
            if (randomAccessFile != null)
            try { randomAccessFile.close(); } 
            catch (IOException e1) 
            {
              e.printStackTrace();
              TickerLog.logWithException("Error close random access ", e);
            }
            if (fileLock != null)
            try { fileLock.release(); } 
            catch (IOException e1) 
            {
              e.printStackTrace();
              TickerLog.logWithException("Error close fileLock ", e);
            }
              
            return(false);
        }
    }

	private final SignatureAdapter adapter;

	public TickerUtils(SignatureAdapter adapter) {
		GostCryptoFactory.createDefaultDigest();
		this.adapter = adapter;
	}
	
	/**
	 * Signs with the adapter and passes the result through PKIXUtils.swap. A CryptoException is
	 * rethrown wrapped in SigningException.
	 */
	public byte[] sign(byte[] input) throws SigningException {
		try {
			byte[] si=adapter.sign(input);
			//Переставляем байты в цифровой подписи
			return(PKIXUtils.swap(si));
		} catch (CryptoException e) {
			throw new SigningException(e);
		}
	}
	
	
	
    public static byte[] encodeDefault(ASN1Value object)
    {
        // Uses the value's own tag; call encodeToBytes to encode under a different tag.
        return(encodeToBytes(object.getTag(), object));
    }

    
    public static byte[] encodeToBytes(ASN1Tag tag, ASN1Value object)
    {
        try
        {
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
        	// Writing to a ByteArrayOutputStream does not fail, so an IOException can only come
        	// from the encoder. The return after fail is never reached, because fail always
        	// throws.
        	object.encode(tag, os);
        	
            return(os.toByteArray());
        }
        catch (IOException e)
        {
            fail("Encoding to byte array gave IOException");
            return(null);
        }
    }

    
    /**
     * The decoder reads from an in-memory stream; only InvalidBERException is expected to reach
     * callers.
     */
    public static ASN1Value decodeObject(ASN1Template decoder, byte[] input)
                                throws InvalidBERException
    {
        try
        {
        	ByteArrayInputStream is = new ByteArrayInputStream(input);
			return(decoder.decode(is));
        }
        catch (IOException e)
        {
            // As with encoding, fail throws AssertionException here, so callers see either a
            // value, an InvalidBERException or that assertion.
            fail("Decoding from byte array gave IOException");
            return(null);
        }
    }


    public static void readFully(byte[] buf, InputStream in) throws IOException
    {
    	int offset = 0;
    	// Loops because read may return fewer bytes than asked; for example, a 10-byte buffer
    	// filled by reads of 6 and 4 ends at offset 10. End of stream first throws EOFException,
    	// leaving the buffer partly filled. A zero-length buffer reads nothing.
    	while (offset < buf.length) {
			int read = in.read(buf, offset, buf.length - offset);
			if (read == -1) throw new EOFException();
			offset += read;
		}
    }

    public static byte[] copyBytes(byte[] data)
    {
        byte[]  array = new byte[data.length];
        
        // The copy is a new array of the same length, so changing it leaves the input untouched.
        // Null input throws NullPointerException.
        System.arraycopy(data, 0, array, 0, array.length);
        
        return(array);
    }
    
    public static void assertTrue(boolean assertion)
    {
        if (!assertion)
        {
            throw(new AssertionException("assertion failure!"));
        }
    }
    
    public static void fail(String message)
    {
        // Always throws, which lets callers put a placeholder return after it to meet Java's rule
        // that every path returns.
        throw(new AssertionException("should not be reached: " + message));
    }

    
    public static String getProxyHost()
    {
        // Lookup order: http.proxyHost, then proxyHost, then javaplugin.proxy.settings split on
        // semicolons, then javaplugin.proxy.config.list split on commas.
        String proxyHost = System.getProperty("http.proxyHost");
        
        if (proxyHost == null)
            proxyHost = System.getProperty("proxyHost");
            
        if (proxyHost == null)
        {
            String config = System.getProperty("javaplugin.proxy.settings");
            String separator = ";";
            
            if (config == null)
            {
                config = System.getProperty("javaplugin.proxy.config.list");
                separator = ",";
            }
            
            if (config != null)
            {
                // With a separator present, every entry starting with http= is parsed and the last
                // one wins; for example, "http=px:8080;https=sx:443" gives px.
                if (config.indexOf(separator.charAt(0)) != -1)
                {
                    StringTokenizer stok = new StringTokenizer(config, separator);
                    while (stok.hasMoreTokens())
                    {
                        String entry = stok.nextToken();
                        if (entry.substring(0, 5).equals("http="))
                        {
                            int i1 = entry.indexOf('=');
                            int i2 = entry.indexOf(':');
                            if (i2 == -1)
                                i2 = entry.length();
                            
                            if (i1 != -1)
                                proxyHost = entry.substring(i1+1, i2);
                        }
                    }
                }
                else
                {
                    // A single entry is a host with an optional :port, and the http= prefix is
                    // removed after the cut; for example, "http=px:8080" becomes "http=px", then
                    // px.
                    int i2 = config.indexOf(':');
                    if (i2 == -1)
                        i2 = config.length();
                       
                    proxyHost = config.substring(0, i2);
                    
                    if (proxyHost.startsWith("http="))
                    {
                        proxyHost = proxyHost.substring("http=".length());
                    }
                }
            }
        }
            
        // An empty host, such as from "http=:8080", is returned as null, the same as when no
        // setting exists.
        if (proxyHost != null && proxyHost.length() == 0)
            proxyHost = null;
            
        return(proxyHost);
    }

    public static int getProxyPort()
    {
        // Integer.getInteger yields -1 when the property is absent or not a valid integer.
        int proxyPort = Integer.getInteger("http.proxyPort", -1).intValue();
        
        if (proxyPort == -1)
            proxyPort = Integer.getInteger("proxyPort", -1).intValue();
            
        // Falls back to the same plugin settings that getProxyHost reads when neither property
        // gives a port.
        if (proxyPort == -1)
        {
            String config = System.getProperty("javaplugin.proxy.settings");
            String separator = ";";
            
            if (config == null)
            {
                config = System.getProperty("javaplugin.proxy.config.list");
                separator = ",";
            }
            
            if (config != null)
            {
                if (config.indexOf(separator.charAt(0)) != -1)
                {
                    StringTokenizer stok = new StringTokenizer(config, separator);
                    while (stok.hasMoreTokens())
                    {
                        String entry = stok.nextToken();
                        // For each http= entry, the text after the first colon is parsed, and the
                        // last entry wins; for example, "http=px:8080;https=sx:443" gives 8080.
                        // Non-numeric text throws NumberFormatException out of the method.
                        if (entry.substring(0, 5).equals("http="))
                        {
                            int i2 = entry.indexOf(':');
                            
                            if (i2 != -1)
                                proxyPort = new Integer(entry.substring(i2+1));
                        }
                    }
                }
                else
                {
                    // A single entry without a colon leaves -1, meaning no port was found.
                    int i2 = config.indexOf(':');
                    
                    if (i2 != -1)
                        proxyPort = new Integer(config.substring(i2+1));
                }
            }
        }
            
        return(proxyPort);
    }

    
    public static String getProxyAuthorization(URLConnection uConn)
    {
        try
        {
            // For HTTPS, the delegate field is read by reflection to reach the underlying HTTP
            // connection. If the field is missing or access is denied, the catch returns null.
            if (uConn instanceof HttpsURLConnection)
            {
            	Class httpsConnClass = uConn.getClass();
            	Field sslDelegate = httpsConnClass.getDeclaredField("delegate");
            	sslDelegate.setAccessible(true);
                uConn = (URLConnection) sslDelegate.get(uConn);
            }
            
            if (!(uConn instanceof HttpURLConnection))
            {
                return(null);
            }

            // Reads the recorded request headers through the internal requests field and searches
            // their string form for the Basic proxy authorization entry.
            Class httpConnClass = Class.forName("sun.net.www.protocol.http.HttpURLConnection");
            Field requestsField = httpConnClass.getDeclaredField("requests");
            requestsField.setAccessible(true);
            Object requests = requestsField.get(uConn);

            String requestString = requests.toString();
            String searchFor = "{Proxy-authorization: Basic ";
            int start = requestString.indexOf(searchFor);
            if (start == -1)
            {
                return(null);
            }
            
            requestString = requestString.substring(start);
            // The value runs up to the next closing brace and is Base64-decoded with the platform
            // charset, giving the user:password text of Basic authentication.
            int end = requestString.indexOf("}");
            requestString = requestString.substring(0, end);
            
            String base64 = requestString.substring(searchFor.length());
            
            byte[] rawBytes = java.util.Base64.getDecoder().decode(base64);
            
            return(new String(rawBytes));
        }
        catch (Exception e)
        {
            // Any failure on the way, such as reflection errors or missing fields, gives null.
            return(null);
        }
    }
    
    public static String formatAmount(BigDecimal d)
    {
    	// Always two decimals, with a dot as the decimal separator and the locale's grouping
    	// character; for example, 1234567.891 gives 1,234,567.89 in an English locale. Rounding is
    	// half-even, so 2.345 gives 2.34.
    	DecimalFormat format = new DecimalFormat("###,##0.00");
    	DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();;
    	symbols.setDecimalSeparator('.');
    	format.setDecimalFormatSymbols(symbols);
    	return format.format(d);
    }
    
    /**
     * Преобразование двумерного массива байт в HEX-строку
     * 
     * @param b
     *            двумерный массив байт
     * 
     * @return HEX-строка
     */
    public static String toHex2D(byte[][] b) {
        // Capacity assumes every row is as long as b[0]. Rows are joined without separators; for
        // example, {{0x0A},{0xFF}} gives 0AFF.
        StringBuffer sb = new StringBuffer((b[0].length) * (b.length << 1));

        for (int i = 0; i < b.length; ++i)
            sb.append(toHex(b[i]));

        return sb.toString().toUpperCase();
    }
	
    /**
     * Преобразование одномерного масcива байт в HEX-строку
     * 
     * @param b
     *            одномерный массив байт
     * 
     * @return HEX-строка
     */
    public static String toHex(byte[] b) 
    {
        if (b == null) return null;
    	StringBuffer sb = new StringBuffer(b.length << 1);

        for (int i = 0; i < b.length; ++i) {
            // Masking with 0xff maps negative bytes to 128..255 instead of sign-extending them, so
            // -1 becomes ff. Single-digit results get a leading zero, so 0x0A gives 0A.
            int pos = b[i] & 0xff;
            String nibble = Integer.toHexString(pos);
            
            if (nibble.length() == 1)
                sb.append('0');

            sb.append(nibble);
        }

        return sb.toString().toUpperCase();
    }

    /**
     * Преобразование HEX-строки в двумерный массив байт
     * 
     * @param in
     *            HEX-cтрока
     * 
     * @return двумерный массив байт
     */
    public static byte[][] hexToBlocks(String in)
    {
        byte b[] = hexToBytes(in);
        
        // Always 8 rows of 16 bytes, where row i, column j takes byte i*16+j. Input must decode to
        // at least 128 bytes, or indexing fails; bytes past 128 are ignored. Null or empty input
        // throws NullPointerException.
        byte[][] res = new byte[8][16];
        
        for (int i = 0; i < res.length; ++i)
            for (int j = 0; j < res[i].length; ++j)
                res[i][j] = b[(i << 4) + j];

        return res;
    }

    /**
     * Преобразование HEX-строки в массив байт
     * 
     * @param in
     *            HEX-строка
     * 
     * @return массив байт
     */
    public static byte[] hexToBytes(String in) {
        if ((in == null) || (in.length() == 0))
            return null;

        // An odd-length string gets a leading zero; for example, ABC becomes 0ABC and decodes to
        // 0x0A, 0xBC.
        if (in.length() % 2 != 0)
            in = "0" + in;

        in = in.toUpperCase();

        // Each character becomes its nibble value in place. Anything other than a hex digit throws
        // IllegalArgumentException from hexCharToNibble.
        byte[] hexChars = in.getBytes();

        for (int i = 0; i < hexChars.length; i++)
            hexChars[i] = hexCharToNibble(hexChars[i]);

        byte[] out = new byte[hexChars.length / 2];

        for (int k = 0; k < hexChars.length / 2; k++)
            out[k] = (byte) ((hexChars[k << 1] << 4) | hexChars[(k << 1) + 1]);

        return out;
    }

    public static String intsToHex(int[] in) {
        if (in == null)
            return null;

        StringBuffer sb = new StringBuffer(in.length << 3);

        for (int i = 0; i < in.length; i++) {
            // toHexString treats the int as unsigned, so -1 gives ffffffff. Shorter results are
            // left-padded to 8 digits, so 255 gives 000000FF.
            String ts = Integer.toHexString(in[i]);
            for (int j = 8 - ts.length(); j > 0; j--)
                sb.append('0');

            sb.append(ts);
        }

        return sb.toString().toUpperCase();
    }

    public static int[] hexToInts(String in) {
        if ((in == null) || (in.length() == 0))
            return null;

        // Left-pads with zeros to a multiple of 8 digits; for example, FF becomes 000000FF and
        // yields {255}.
        while ((in.length() & 0x7) != 0)
            in = "0" + in;

        in = in.toUpperCase();
        byte[] hexChars = in.getBytes();
        
        for (int i = 0; i < hexChars.length; i++)
            hexChars[i] = hexCharToNibble(hexChars[i]);

        int[] out = new int[hexChars.length >>> 3];
        // k walks through all digits while each int collects 8 of them, most significant first.
        for (int j = 0, k = 0; j < out.length; j++)
            for (int l = 0; l < 8; l++) {
                out[j] = out[j] << 4;
                out[j] = out[j] | (0xf & hexChars[k++]);
            }

        return out;
    }

    /**
     * Accepts only 0-9 and upper-case A-F, which is why every caller upper-cases its input first.
     */
    private static byte hexCharToNibble(byte c)
    {
        if (c >= '0' && c <= '9')
            return((byte)(c - '0'));
        if (c >= 'A' && c <= 'F')
            return((byte)(c - 'A' + 10));

        throw new IllegalArgumentException("Invalid character " + (char)c);
    }

    public static byte[] charsToBytes(char[] in)
    {
        // Two bytes per char, high byte first; for example, 'A' gives 0x00 0x41. Null input throws
        // NullPointerException.
        byte[] out = new byte[in.length << 1];
        for (int i = 0; i < in.length; i++) {
            out[i << 1]     = (byte)((in[i] >>> 8) & 0xff);
            out[(i << 1) + 1]   = (byte)(in[i] & 0xff);
        }

        return out;
    }

}
