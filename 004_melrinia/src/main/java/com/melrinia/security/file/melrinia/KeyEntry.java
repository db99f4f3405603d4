/*
 * Holds one stored key entry and converts it to and from an XmlNode tree. The entry carries the
 * key metadata, the encoded key bytes, the signature parameters, optional GOST 28147-89 S-box
 * parameters and raw certificate bytes. toElement writes an "Entry" element with System,
 * Cipherparams, Key/algorithm and Certificate children, hex-encoding all binary data through
 * TickerUtils. fromElement reads such an element back, using parseGostParams or parseDstuParams to
 * rebuild the parameter spec. wipeKey zeroes the key bytes in place.
 */
package com.melrinia.security.file.melrinia;

import com.melrinia.security.core.GOST28147CipherParams;
import com.melrinia.security.gost.CurveParamSpec;
import com.melrinia.security.gost.GostParams;
import com.melrinia.security.gost.ParamSpec;
import com.melrinia.ticker.support.TickerUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public final class KeyEntry
{
	private KeyMetadata keyInfo;
	/**
	 * The key bytes exactly as stored; getEncodedKey returns this same array, and wipeKey
	 * overwrites it.
	 */
	private byte[] encodedKey;
	private ParamSpec algSpec;
	/**
	 * Each element is a byte[] holding one certificate; stays null when there are none.
	 */
	private Vector certificates = null;
	private GOST28147CipherParams cipherParams;
	private java.util.Date created;
	/**
	 * Package-private so KeyStore can assign it directly; new entries get 206, while fromElement
	 * replaces it with the stored attribute or 201 when that attribute is absent.
	 */
	int version = 206;

	/**
	 * Only fromElement uses this constructor, and it fills the fields directly.
	 */
	private KeyEntry()
	{
	}

	/**
	 * Stamps the creation time with the current moment; the arrays and the vector are kept by
	 * reference.
	 */
	public KeyEntry(KeyMetadata keyInfo, byte[] encodedKey, ParamSpec algSpec, Vector certificates)
	{
		this.keyInfo = keyInfo;
		this.encodedKey = encodedKey;
		this.algSpec = algSpec;
		created = new Date();
		this.certificates = certificates;
	}

	public KeyEntry(KeyMetadata keyInfo, byte[] encodedKey, ParamSpec algSpec,
	                GOST28147CipherParams cipherParams, Vector certificates)
	{
		// Without this constructor cipherParams stays null, and toElement then emits no
		// Cipherparams child.
		this(keyInfo, encodedKey, algSpec, certificates);
		this.cipherParams = cipherParams;
	}

	public final void setCreated(java.util.Date created)
	{
		this.created = created;
	}

	public final KeyMetadata getKeyInfo()
	{
		return keyInfo;
	}

	public final byte[] getEncodedKey()
	{
		return encodedKey;
	}

	public final ParamSpec getAlgSpec()
	{
		return algSpec;
	}

	public final GOST28147CipherParams getCipherParams()
	{
		return cipherParams;
	}

	public final int getVersion()
	{
		return version;
	}

	public final Vector getCertificates()
	{
		return certificates;
	}

	/**
	 * The creation time is written as "dd.MM.yyyy HH:mm", so seconds are lost on a round trip: a
	 * time of 14:05:37 is read back as 14:05:00.
	 */
	public final XmlNode toElement()
	{
		XmlNode entry = new XmlNode(true);
		entry.setName("Entry");
		entry.setIntAttribute("version", version);
		entry.setAttribute("alias", keyInfo.name);
		entry.setAttribute("created", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(created));

		XmlNode system = new XmlNode(true);
		system.setName("System");
		system.setIntAttribute("id", keyInfo.systemId);
		system.setAttribute("name", keyInfo.systemName);
		entry.addChild(system);

		XmlNode key = new XmlNode(true);
		key.setName("Key");
		key.setAttribute("id", keyInfo.keypairId);
		key.setAttribute("encoded", TickerUtils.toHex(encodedKey));
		// Cipherparams goes directly under Entry, not under Key, which is where fromElement looks
		// for it.
		if (cipherParams != null) {
			XmlNode cipher_params = new XmlNode(true);
			cipher_params.setName("Cipherparams");
			cipher_params.setAttribute("name", "GOST 28147-89");
			cipher_params.setAttribute("value", TickerUtils.toHex2D(cipherParams.getSBox()));
			entry.addChild(cipher_params);
		}

		XmlNode alg = new XmlNode(true);
		alg.setName("algorithm");
		// Only GostParams and CurveParamSpec can be written; any other spec throws before the Key
		// child is attached.
		if (algSpec instanceof GostParams) {
			alg.setAttribute("name", "GOST R 34.10-94");
			GostParams params = (GostParams) algSpec;
			alg.addChild(makeParam("P", TickerUtils.toHex(params.getPBytes())));
			alg.addChild(makeParam("Q", TickerUtils.toHex(params.getQBytes())));
			alg.addChild(makeParam("A", TickerUtils.toHex(params.getABytes())));
		} else if (algSpec instanceof CurveParamSpec) {
			alg.setAttribute("name", "DSTU 4145-2002");
			CurveParamSpec params = (CurveParamSpec) algSpec;
			// The isONB parameter is always written so that parseDstuParams can choose a branch:
			// an ONB curve stores its field degree as "m", and a polynomial-basis curve stores its
			// reduction terms as "f".
			if (params.isOnb()) {
				alg.addChild(makeParam("isONB", "true"));
				alg.addChild(makeParam("m", TickerUtils.intsToHex(new int[] {
				    params.getFieldDegree()})));
			} else {
				alg.addChild(makeParam("isONB", "false"));
				alg.addChild(makeParam("f", TickerUtils.intsToHex(params.getReductionTerms())));
			}
			// Coefficient a is narrowed to a single byte; parseDstuParams reads back only the
			// first byte.
			alg.addChild(makeParam("a", TickerUtils.toHex(new byte[] {(byte) params.getCoefA()})));
			alg.addChild(makeParam("b", TickerUtils.toHex(params.getCoefB())));
			alg.addChild(makeParam("n", TickerUtils.toHex(params.getOrder())));
			alg.addChild(makeParam("Px", TickerUtils.toHex(params.getPointX())));
			alg.addChild(makeParam("Py", TickerUtils.toHex(params.getPointY())));
		} else {
			throw new RuntimeException("unknown alg spec");
		}
		key.addChild(alg);
		entry.addChild(key);

		if (certificates != null) {
			Iterator iterator = certificates.iterator();
			while (iterator.hasNext()) {
				XmlNode cert = new XmlNode(true);
				cert.setName("Certificate");
				// Any element that is not a byte[] fails here with a ClassCastException.
				byte[] element = (byte[]) iterator.next();
				cert.setAttribute("value", TickerUtils.toHex(element));
				entry.addChild(cert);
			}
		}
		return entry;
	}

	/**
	 * Children are matched by name and names not listed here are skipped. A Key child must contain
	 * an algorithm child, because the result of findChild is used without a null check.
	 */
	public static KeyEntry fromElement(XmlNode element)
	    throws ParseException
	{
		KeyEntry entry = new KeyEntry();

		entry.version = element.getIntAttribute("version", 201);

		KeyMetadata keyInfo = new KeyMetadata();
		entry.keyInfo = keyInfo;

		keyInfo.name = element.getAttribute("alias");

		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		// The creation time is parsed twice, so the entry and its metadata hold separate Date
		// objects.
		entry.created = formatter.parse(element.getAttribute("created"));
		keyInfo.date = formatter.parse(element.getAttribute("created"));

		Enumeration children = element.enumerateChildren();
		while (children.hasMoreElements()) {
			XmlNode node = (XmlNode) children.nextElement();
			String type = node.getName();
			if ("System".equals(type))
			{
				// An id that is missing or not a number both leave systemId at -1.
				String systemId = node.getAttributeOrDefault("id", "-1");
				try {
					keyInfo.systemId = Integer.parseInt(systemId);
				} catch (NumberFormatException e) {
					keyInfo.systemId = -1;
				}

				keyInfo.systemName = node.getAttributeOrDefault("name", "");
			} else {
				if ("Cipherparams".equals(type)) {
					// Only the name "GOST 28147-89" is read; any other name leaves cipherParams
					// null.
					if (node.getAttribute("name").equals("GOST 28147-89")) {
						String value = node.getAttribute("value");
						entry.cipherParams =
						    GOST28147CipherParams.getParams(TickerUtils.hexToBlocks(value));
					}
				} else {
					if ("Key".equals(type))
					{
						keyInfo.keypairId = Long.parseLong(node.getAttribute("id"));
						entry.encodedKey =
						    TickerUtils.hexToBytes(node.getAttribute("encoded"));

						XmlNode algorithm = findChild(node, "algorithm");
						String algName = algorithm.getAttribute("name");
						// "GOST" and "GOST R 34.10-94" both parse as GOST parameters; any other
						// name throws with the name as the message.
						if ("GOST".equals(algName))
						{
							entry.algSpec = parseGostParams(algorithm);
						} else {
							if ("GOST R 34.10-94".equals(algName)) {
								entry.algSpec = parseGostParams(algorithm);
							} else {
								if ("DSTU 4145-2002".equals(algName)) {
									entry.algSpec = parseDstuParams(algorithm);
								} else {
									throw new RuntimeException(algName);
								}
							}
						}
					} else {
						if ("Certificate".equals(type)) {
							String value;
							value = node.getAttribute("value");

							// The vector is created on the first certificate, so an entry without
							// certificates keeps null, as toElement allows.
							if (entry.certificates == null)
								entry.certificates = new Vector();
							entry.certificates.add(TickerUtils.hexToBytes(value));
						}
					}
				}
			}
		}

		return entry;
	}

	/**
	 * Gathers the param children by name, where a later duplicate overwrites an earlier one. If P,
	 * Q or A is missing, the default parameters are returned instead.
	 */
	private static GostParams parseGostParams(XmlNode algorithm)
	{
		Properties props = new Properties();
		Enumeration children = algorithm.enumerateChildren();
		while (children.hasMoreElements()) {
			XmlNode node = (XmlNode) children.nextElement();
			if ("param".equals(node.getName()))
			{
				props.put(node.getAttribute("name"), node.getAttribute("value"));
			}
		}

		String P = props.getProperty("P");
		String Q = props.getProperty("Q");
		String A = props.getProperty("A");
		if ((P != null) && (Q != null) && (A != null)) {
			GostParams algSpec;

			byte[] p = TickerUtils.hexToBytes(P);
			byte[] q = TickerUtils.hexToBytes(Q);
			byte[] a = TickerUtils.hexToBytes(A);

			// reuse a predefined parameter set when the values match one
			if (GostParams.PARAM_SET_A.matches(p, q, a)) {
				algSpec = GostParams.PARAM_SET_A;
			} else {
				if (GostParams.PARAM_SET_B.matches(p, q, a)) {
					algSpec = GostParams.PARAM_SET_B;
				} else {
					if (GostParams.PARAM_SET_C.matches(p, q, a)) {
						algSpec = GostParams.PARAM_SET_C;
					} else {
						// Only values matching none of the three predefined sets get a new object,
						// so KeyStore.decrypt can still find PARAM_SET_B through equals.
						algSpec = new GostParams(p, q, a);
					}
				}
			}

			return algSpec;
		}

		return GostParams.defaultParams();
	}

	/**
	 * Parameters a, b, n, Px and Py are all required. When isONB is missing or anything other than
	 * "true", the curve is built from the reduction terms in "f".
	 */
	private static CurveParamSpec parseDstuParams(XmlNode algorithm)
	{
		Properties props = new Properties();
		Enumeration children = algorithm.enumerateChildren();
		while (children.hasMoreElements()) {
			XmlNode node = (XmlNode) children.nextElement();
			if ("param".equals(node.getName()))
			{
				props.put(node.getAttribute("name"), node.getAttribute("value"));
			}
		}

		byte a = TickerUtils.hexToBytes(props.getProperty("a"))[0];
		byte[] b = TickerUtils.hexToBytes(props.getProperty("b"));
		byte[] n = TickerUtils.hexToBytes(props.getProperty("n"));
		byte[] px = TickerUtils.hexToBytes(props.getProperty("Px"));
		byte[] py = TickerUtils.hexToBytes(props.getProperty("Py"));

		String isONB = props.getProperty("isONB");
		boolean onb = (isONB != null) && isONB.equals("true");

		CurveParamSpec algSpec;
		if (onb) {
			// Only the first integer decoded from "m" is used as the field degree.
			int degree = TickerUtils.hexToInts(props.getProperty("m"))[0];
			algSpec = new CurveParamSpec(degree, a, b, n, px, py);
		} else {
			int[] terms = TickerUtils.hexToInts(props.getProperty("f"));
			algSpec = new CurveParamSpec(terms, a, b, n, px, py);
		}

		return algSpec;
	}

	/**
	 * Returns the first direct child with the given name, or null when there is none.
	 */
	private static XmlNode findChild(XmlNode parent, String type)
	{
		Enumeration children = parent.enumerateChildren();
		while (children.hasMoreElements()) {
			XmlNode child = (XmlNode) children.nextElement();
			if (type.equals(child.getName()))
				return child;
		}

		return null;
	}

	private static XmlNode makeParam(String name, String value)
	{
		XmlNode param = new XmlNode(true);
		param.setName("param");
		param.setAttribute("name", name);
		param.setAttribute("value", value);
		return param;
	}

	/**
	 * Zeroes the array in place, so every reference to it obtained earlier through getEncodedKey
	 * sees zeros too; KeyStore.wipe calls this method before clearing its table.
	 */
	final void wipeKey()
	{
		if (encodedKey != null)
			for (int i = 0; i < encodedKey.length; i++)
				encodedKey[i] = 0;
	}
}
