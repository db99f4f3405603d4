/*
 * Holds RSA key pairs, each stamped with a millisecond timestamp, in one Vector that
 * addKeyPairRecord keeps sorted newest first by binary insertion. read looks at the first five
 * bytes to choose between an XML keystore, with any number of keypair elements, and a properties
 * file holding a single pair. Both paths build keys from hex-encoded BigIntegers and insert them
 * through the same sorted add. write always emits XML with each timestamp in the id attribute, so
 * a written store read back keeps its timestamps.
 */
package com.melrinia.net.gsl;

import com.melrinia.security.rsa.RSAKeyParam;
import com.melrinia.security.rsa.RSAPrivate;
import com.melrinia.security.rsa.RSAPublic;
import com.melrinia.security.rsa.server.RSAPrivateKey;
import com.melrinia.security.rsa.server.RSAPublicKey;
import com.melrinia.util.Utils;
import com.melrinia.util.xml.XMLElement;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class represents storage of RSA private/public key pairs,
 * ordered from newest to oldest.
 */

public class GSLKeyStore {
	
    private static final String ELEMENT_KEYSTORE = "keystore";
	private static final String ELEMENT_KEYPAIR = "keypair";
	private static final String ELEMENT_PUBLICEXPONENT = "PublicExponent";
	private static final String ELEMENT_MODULUS = "Modulus";
	private static final String ELEMENT_RSAPARAMP = "RSAParamP";
	private static final String ELEMENT_RSAPARAMQ = "RSAParamQ";
	private static final String ELEMENT_PRIVATEEXPONENT = "PrivateExponent";
	private static final String ATTR_ID = "id";

    /**
     * Ordered by descending timestamp; getNewestKeyPair relies on index 0 holding the newest
     * record.
     */
    private Vector keyPairRecords = new Vector();

    /**
     * Class representing RSA key pair with its timestamp.
     */

    public static class KeyPairRecord {
		
		private long timestamp;
		private KeyPair keyPair;
		
		private KeyPairRecord(long timestamp, KeyPair keyPair) {
		    this.timestamp = timestamp;
		    this.keyPair = keyPair;
		}
		
		private KeyPairRecord(KeyPair keyPair) {
			this(new Date().getTime(), keyPair);
		}
		
		public long getTimestamp() {
			return timestamp;
		}
		
		public KeyPair getKeyPair() {
			return keyPair;
		}
	}

    /**
      * Adds the key pair to the storage, stamped with the current time.
      *
      * @param keyPair key pair
      */
	public void addKeyPair(KeyPair keyPair) {
	    addKeyPairRecord(new KeyPairRecord(keyPair));
	}
	
	public Enumeration getKeyPairRecords() {
		return keyPairRecords.elements();
	}
	
    public int getSize() {
		return keyPairRecords.size();
	}
	
    public KeyPair getNewestKeyPair() {
		if (keyPairRecords.size() > 0) {
		    KeyPairRecord rec = (KeyPairRecord) keyPairRecords.firstElement();
		    return rec.getKeyPair();
		} else {
		    return null;
		}
	}
	
    public void read(InputStream in) throws IOException {
	// The pushback capacity of 5 equals the header length, so every sniffed byte can be unread and
	// the chosen parser sees the stream from its start.
	PushbackInputStream pbin = new PushbackInputStream(in, 5);
	byte c[] = new byte[5];
	int count = pbin.read(c, 0, c.length);
	// A single read may return fewer than 5 bytes, so reading goes on until 5 arrive or the stream
	// ends.
	while (count < c.length) {
	    int len = pbin.read(c, count, c.length - count);
	    if (len < 0) {
		break;
	    }
	    count += len;
	}
	if (count < c.length) {
	    throw new EOFException("Premature end of stream while reading header");
	}
	pbin.unread(c);
	
	// The check ignores case, so "<?XML" also selects XML; any other first five bytes, including a
	// properties file that starts with a comment, go to the properties reader.
	if(new String(c).equalsIgnoreCase("<?xml"))
	    // Stream starts with '<?xml' so read as XML
	    readAsXML(pbin);
	else
	    // read as properties file
	    readAsProperties(pbin);
    }
	
    public void write(OutputStream out) throws IOException {
	OutputStreamWriter osr = new OutputStreamWriter(out, "UTF-8");
	osr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	osr.write("<"+ELEMENT_KEYSTORE+">\n");
	// Walks from the last index down to 0, so the file lists the oldest pair first; reading does
	// not depend on this order because each record is re-inserted by timestamp.
	for(int count = getSize(), i = count - 1; i >= 0; i--){
	    KeyPairRecord kpr = (KeyPairRecord) keyPairRecords.elementAt(i);
	    // These casts require every stored pair to use the server RSAPublicKey and RSAPrivateKey
	    // classes; any other key type fails with ClassCastException.
	    RSAPublic publickey = (RSAPublicKey)kpr.getKeyPair().getPublic();
	    RSAPrivate privatekey = (RSAPrivateKey)kpr.getKeyPair().getPrivate();
	    osr.write("    <"+ELEMENT_KEYPAIR+" "+ATTR_ID+"=\""+kpr.getTimestamp()+"\">\n");
	    writeAsBigInteger(osr, ELEMENT_PUBLICEXPONENT, publickey.getPublicExponent());
	    writeAsBigInteger(osr, ELEMENT_MODULUS, publickey.getModulus());
	    writeAsBigInteger(osr, ELEMENT_RSAPARAMP, privatekey.getParams().getP());
	    writeAsBigInteger(osr, ELEMENT_RSAPARAMQ, privatekey.getParams().getQ());
	    writeAsBigInteger(osr, ELEMENT_PRIVATEEXPONENT, privatekey.getPrivateExponent());
	    osr.write("    </"+ELEMENT_KEYPAIR+">\n");
	}
	osr.write("</"+ELEMENT_KEYSTORE+">\n");
	osr.flush();
    }

    private void writeAsBigInteger(OutputStreamWriter osr, String name, BigInteger value) throws IOException {
        osr.write("        <"+name+">");
        // toByteArray gives the big-endian two's-complement bytes that the BigInteger(byte[])
        // constructor in the readers turns back into the same value; 65537, for example, passes
        // the bytes 01 00 01 to bytesToHex.
        osr.write(Utils.bytesToHex(value.toByteArray()));
        osr.write("</"+name+">\n");
    }

    private void addKeyPairRecord(KeyPairRecord pair) {
	if(keyPairRecords.size() == 0) {
	    // fast track if list is empty
	        keyPairRecords.addElement(pair);
	} else {
	
	    // binary search for the insert position, newest first
	    int low = 0;
	    // Records before low are newer than pair and records from high on are older; for stored
	    // 30, 20, 10 and a new 15, middle 1 (20) moves low to 2, then middle 2 (10) moves high to
	    // 2, so 15 goes in at index 2.
	    int high = keyPairRecords.size();
	    while (low < high) {
		int middle = (low + high) / 2;
		long res =pair.getTimestamp() - ((KeyPairRecord) keyPairRecords.elementAt(middle)).getTimestamp();
		if (res == 0) {
		    // An equal timestamp ends the search at once and the new record goes in front of that
		    // one, so duplicates are kept, not replaced.
		    low = high = middle;
		} else if (res < 0) {
		    low = middle + 1;
		} else {
		    high = middle;
		}
	    }
	    keyPairRecords.insertElementAt(pair, low);
	}
    }
	
    private void readAsXML(InputStream bin) throws IOException {
	XMLElement root = XMLElement.read(new InputStreamReader(bin));
	if (!root.getName().equalsIgnoreCase(ELEMENT_KEYSTORE)) {
		throw new IOException("Not a keystore file");
	}
	
	for (Enumeration e = root.enumerateChildren(); e.hasMoreElements(); ) {
	    XMLElement el = (XMLElement) e.nextElement();
		
	    // Children with any other name are skipped without error.
	    if (el.getName().equalsIgnoreCase(ELEMENT_KEYPAIR)) {
		parseKeyPair(el);
	    }
	}
    }
	
    private void parseKeyPair(XMLElement el) throws IOException {
    	String id = el.getStringAttribute(ATTR_ID);
    	// A missing id leaves the record stamped with the current time; an id that is not a
    	// decimal long aborts the read with an IOException, while pairs parsed before it stay in
    	// the store.
    	long timestamp = 0;
    	if (id != null) {
    	    try {
    		timestamp = Long.parseLong(id);
    	    } catch (NumberFormatException e) {
    		throw new IOException(e.getLocalizedMessage());
    	    }
    	}

        BigInteger p = getAsBigInteger(el, ELEMENT_RSAPARAMP, id);
        BigInteger q = getAsBigInteger(el, ELEMENT_RSAPARAMQ, id);
        BigInteger d = getAsBigInteger(el, ELEMENT_PRIVATEEXPONENT, id);
        BigInteger m = getAsBigInteger(el, ELEMENT_MODULUS, id);
        BigInteger e = getAsBigInteger(el, ELEMENT_PUBLICEXPONENT, id);

        RSAKeyParam rsaPar = new RSAKeyParam(p, q);
        RSAPrivateKey privateKey = new RSAPrivateKey(d, rsaPar);        
        RSAPublicKey publicKey = new RSAPublicKey(m, e);
        if(id != null){
            addKeyPairRecord(new KeyPairRecord(timestamp,
			           new KeyPair(publicKey, privateKey)));
	}else{
            addKeyPairRecord(new KeyPairRecord(new KeyPair(publicKey, privateKey)));
    	}
    }
	
    private BigInteger getAsBigInteger(XMLElement kp, String name, String id) throws IOException {
        // The suffix, for example " for keypair 42", names the keypair in each error message and
        // is empty when there is no id.
        String info = id != null? " for keypair " + id : "";
        XMLElement node = kp.getSingleNode(name);
        if(node == null) {
            throw new IOException("Parameter " + name + " not found" + info);
	}
        String c = node.getContent();
        if(c == null || c.length() == 0) {
            throw new IOException("Parameter " + name + " is empty" + info);
        }
        try {
	    // The hex text becomes bytes read as a signed big-endian value; an
	    // IllegalArgumentException from the hex conversion is reported as an IOException naming
	    // the parameter.
	    return new BigInteger(Utils.hexToBytes(c));
	} catch (IllegalArgumentException e) {
	    throw new IOException("Parameter " + name + " is invalid" + info + " (" + e.getLocalizedMessage() + ")");
	}
    }
	
    private void readAsProperties(InputStream bin) throws IOException {
	Properties props = new Properties();
	// A properties file describes exactly one pair, with keys named like the XML elements, and
	// that pair is always stamped with the current time.
	props.load(bin);
        BigInteger p = getAsBigInteger(props, ELEMENT_RSAPARAMP);
        BigInteger q = getAsBigInteger(props, ELEMENT_RSAPARAMQ);
        BigInteger d = getAsBigInteger(props, ELEMENT_PRIVATEEXPONENT);
        BigInteger m = getAsBigInteger(props, ELEMENT_MODULUS);
        BigInteger e = getAsBigInteger(props, ELEMENT_PUBLICEXPONENT);

        RSAKeyParam rsaPar = new RSAKeyParam(p, q);
        RSAPrivateKey privateKey = new RSAPrivateKey(d, rsaPar);        
        RSAPublicKey publicKey = new RSAPublicKey(m, e);
        addKeyPairRecord(new KeyPairRecord(new KeyPair(publicKey, privateKey)));
    }

    private BigInteger getAsBigInteger(Properties props, String name) throws IOException {
        String v = props.getProperty(name);
        if(v == null) {
            throw new IOException("Parameter " + name + " not found");
	}
        if(v.length() == 0) {
            throw new IOException("Parameter " + name + " is empty");
        }
        try {
	    return new BigInteger(Utils.hexToBytes(v));
	} catch (IllegalArgumentException e) {
	    throw new IOException("Parameter " + name + " is invalid" + " (" + e.getLocalizedMessage() + ")");
	}
    }

}
