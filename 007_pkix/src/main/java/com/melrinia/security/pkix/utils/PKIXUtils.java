package com.melrinia.security.pkix.utils;

import com.melrinia.security.pkix.crypto.VerifyAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class PKIXUtils {

	private final DocumentBuilderFactory factory = DocumentBuilderFactory
			.newInstance();

	/**
	 * Синглтон объект для экземпляра PKIXUtils
	 * */
	private static final PKIXUtils INSTANCE = new PKIXUtils();
	/**
	 * Синглтон объект для экземпляра объектов XPATH
	 * */
	private static final XPath XPATH = XPathFactory.newInstance().newXPath();

	private PKIXUtils() {
		// Validation and external DTD or entity loading are turned off, so parsing a template
		// never fetches outside resources.
		factory.setValidating(false);
		// templates must not pull in external entities or DTDs
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
	}

	/**
	 * <p>
	 * Получает документ из файла xml
	 * </p>
	 * 
	 * @param file
	 *            файл xml шаблона, представляющий собой {@linkplain java.io.File}
	 *            объект
	 * @throws IOException
	 *             ошибка при строении DOM дерева
	 * */
	public static Document getTemplate(File file) throws IOException {
		try {
			// A new DocumentBuilder is made on each call, so callers never share a builder. The
			// shared factory is configured only once, in the constructor.
			return getInstance().factory.newDocumentBuilder().parse(file);
		} catch (SAXException e) {
			throw new IOException("Error reading template from file", e);
		} catch (ParserConfigurationException e) {
			throw new IOException("Error reading template from file", e);
		}
	}

	public static String arrayToString(byte[] b) {
		if (b == null) {
			// Null gives the marker " null" with a leading space, unlike a hex dump. An empty
			// array gives "".
			return " null";
		}
		StringBuffer sb = new StringBuffer();
		for (byte x : b) {
			// Each byte becomes two lower-case hex digits, so {0x0A, (byte)0xFF} gives "0aff".
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/**
	 * Создаёт новый массив с обратным по порядку расположением элементов
	 * */
	public static byte[] swap(byte[] b) {
		// Returns a reversed copy, e.g. {1,2,3} gives {3,2,1}. The input is left unchanged and
		// null throws NullPointerException.
		byte[] result = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			result[result.length - i - 1] = b[i];
		}
		return result;
	}

	/**
	 * Проверить, что все переданные объекты являются ненулевыми.
	 */
	public static void verifyNotNull(Object... objs) {
		for (Object obj : objs) {
			if (obj == null) {
				throw new NullPointerException();
			}
		}
	}

	/**
	 * Задана ли строка (не null и не пустая)
	 * */
	public static boolean isSpecified(String str) {
		return (str != null) && (!str.isEmpty());
	}

	/**
	 * Проверить, что все переданные объекты VerifyAdapter содержат сертификаты
	 * */
	public static boolean hasCerts(VerifyAdapter... verifs) {
		// Returns true for no arguments; a null element throws NullPointerException.
		for (int i = 0; i < verifs.length; i++) {
			if (!verifs[i].hasCertificate()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Создает временный массив байт для считывания файла
	 * 
	 * @see #readFile(File)
	 * 
	 * @param fileName
	 *            путь к искомому файлу
	 * @return поток байт
	 * */
	public static byte[] readFile(String fileName) throws IOException {
		return readFile(new File(fileName));
	}

	/**
	 * Создает временный массив байт для считывания файла
	 * 
	 * @param file
	 *            искомый файл представляющий собой {@linkplain java.io.File} объект
	 * @return поток байт
	 * */
	public static byte[] readFile(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		// The buffer size comes from available(), and the result of a single read() is ignored, so
		// the whole file is expected to arrive in one call.
		byte[] b = new byte[fis.available()];
		fis.read(b);
		fis.close();
		return b;
	}

	public static void writeFile(byte[] b, File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(b);
		fos.close();
	}

	public static XPath getXPath() {
		return XPATH;
	}

	public static PKIXUtils getInstance() {
		return INSTANCE;
	}

	public static void compareVersion(int tmpl, int input) throws IOException {
        if (tmpl != input)
            throw new IOException("Unsupported syntax version " + input);
	}

    private static final char[] BASE64_CHARS = new char[64];
    private static final byte[] BASE64_DECODE = new byte[0x80];

    static {
        for (int i = 0; i < 26; i++)
            BASE64_CHARS[i] = (char) ('A' + i);

        for (int i = 26, j = 0; i < 52; i++, j++)
            BASE64_CHARS[i] = (char) ('a' + j);

        for (int i = 52, j = 0; i < 62; i++, j++)
            BASE64_CHARS[i] = (char) ('0' + j);

        BASE64_CHARS[62] = '+';
        BASE64_CHARS[63] = '/';

        // 0xff marks characters outside the alphabet; as a byte it reads back as -1, which the
        // decoder checks for.
        for (int i = 0; i < 0x80; i++)
            BASE64_DECODE[i] = (byte) 0xff;

        for (int i = 'A'; i <= 'Z'; i++)
            BASE64_DECODE[i] = (byte) (i - 'A');

        for (int i = 'a'; i <= 'z'; i++)
            BASE64_DECODE[i] = (byte) (i - 'a' + 26);

        for (int i = '0'; i <= '9'; i++)
            BASE64_DECODE[i] = (byte) (i - '0' + 52);

        BASE64_DECODE['+'] = 62;
        BASE64_DECODE['/'] = 63;

        // 127 marks the '=' padding, apart from the valid sextets 0 to 63.
        BASE64_DECODE['='] = 127;
    }

    /**
     * <p>
     * Decodes a string into an octet sequence.
     * <p>
     * Characters outside the base64 alphabet are simply ignored.
     * 
     * @param text
     *            string containing the base64Binary data
     * @return decoded octet sequence
     */
    public static byte[] parseBase64Binary(String text) {
        final int len = text.length();
        int buflen;

        // skip trailing padding characters
        int j = len - 1;
        // Indexing the table with a char of 0x80 or above throws ArrayIndexOutOfBoundsException,
        // so input must be ASCII.
        while (j >= 0 && BASE64_DECODE[text.charAt(j)] == 127) {
            j--;
        }

        if (j >= 0 && BASE64_DECODE[text.charAt(j)] == -1) {
            // ends with a non-alphabet character; assume no padding
            buflen = len / 4 * 3;
        } else {
            int padSize = len - (j + 1);
            // Estimates the output length from the raw length, e.g. "TWE=" gives 4/4*3 - 1 = 2
            // bytes. More than two padding characters disables the subtraction.
            buflen = padSize > 2 ? len / 4 * 3 : len / 4 * 3 - padSize;
        }

        byte[] out = new byte[buflen];
        int i = 0, bpos = 0;
        int l = text.length();
        byte[] sixBits = new byte[4];

        for (int ip = 0; ip < l; ip++) {
            char ch = text.charAt(ip);
            byte six = BASE64_DECODE[ch];

            // Characters outside the alphabet are skipped, but '=' (127) is still stored, so
            // padding fills the last group.
            if (six != -1)
                sixBits[i++] = six;

            if (i == 4) { // 4 * 6 bits = 3 * 8 bit bytes
                out[bpos++] = (byte) ((sixBits[0] << 2) | (sixBits[1] >> 4));

                // Padding in position 2 or 3 suppresses that output byte, e.g. "TQ==" yields one
                // byte.
                if (sixBits[2] != 127)
                    out[bpos++] = (byte) ((sixBits[1] << 4) | (sixBits[2] >> 2));

                if (sixBits[3] != 127)
                    out[bpos++] = (byte) ((sixBits[2] << 6) | (sixBits[3]));

                i = 0;
            }
        }

        // trim the buffer if the guessed length was too large
        if (buflen != bpos) {
            byte[] b = new byte[bpos];

            System.arraycopy(out, 0, b, 0, bpos);

            return b;
        } else
            return out;
    }

    /**
     * <p>
     * Encodes an octet sequence into a string.
     * 
     * @param binaryData
     *            input octet sequence to be encoded
     * @return string containing the base64Binary data
     */
    public static String printBase64Binary(byte[] binaryData) {
        int remaining = binaryData.length;
        // Output is always a multiple of 4 characters, e.g. 4 bytes give (4+2)/3*4 = 8 characters.
        final char encodedData[] = new char[(remaining + 2) / 3 * 4];

        int encodedIndex = 0;
        int dataIndex = 0;

        // every 3 bytes become 4 characters
        while (remaining >= 3) {
            encodedData[encodedIndex++] = encodeSextet(binaryData[dataIndex] >> 2);
            // Masking with 0x0f and 0x03 removes sign-extension bits left by shifting negative
            // bytes.
            encodedData[encodedIndex++] = encodeSextet((binaryData[dataIndex] & 0x03) << 4
                    | binaryData[dataIndex + 1] >> 4 & 0x0f);
            encodedData[encodedIndex++] = encodeSextet((binaryData[dataIndex + 1] & 0x0f) << 2
                    | binaryData[dataIndex + 2] >> 6 & 0x03);
            encodedData[encodedIndex++] = encodeSextet(binaryData[dataIndex + 2] & 0x3f);
            remaining -= 3;
            dataIndex += 3;
        }

        // One leftover byte gives two characters plus "=="; two leftover bytes give three
        // characters plus "=".
        if (remaining == 1) {
            encodedData[encodedIndex++] = encodeSextet(binaryData[dataIndex] >> 2);
            encodedData[encodedIndex++] = encodeSextet((binaryData[dataIndex] & 0x03) << 4);
            encodedData[encodedIndex++] = '=';
            encodedData[encodedIndex++] = '=';
        }

        if (remaining == 2) {
            encodedData[encodedIndex++] = encodeSextet(binaryData[dataIndex] >> 2);
            encodedData[encodedIndex++] = encodeSextet((binaryData[dataIndex] & 0x03) << 4
                    | binaryData[dataIndex + 1] >> 4 & 0x0f);
            encodedData[encodedIndex++] = encodeSextet((binaryData[dataIndex + 1] & 0x0f) << 2);
            encodedData[encodedIndex++] = '=';
        }

        assert encodedIndex == encodedData.length;
        return new String(encodedData);
    }

    private static char encodeSextet(int sextet) {
        // The mask keeps the index within 0 to 63, even for sign-extended input.
        return (BASE64_CHARS[sextet & 0x3f]);
    }

    public static byte[] copy(byte[] from) {
        byte[] buf = new byte[from.length];
        System.arraycopy(from, 0, buf, 0, buf.length);
        return buf;
    }
}
