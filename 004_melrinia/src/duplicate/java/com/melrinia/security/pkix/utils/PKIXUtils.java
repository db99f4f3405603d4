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

/**
 * Класс, предоставляющий полезные методы утилит.
 *
 */
public final class PKIXUtils {
    /**
     * Фабрика для генерации парсеров XML-документов
     */
    private final DocumentBuilderFactory documentBuilderFactory;

    /**
     * Экземпляр класса
     */
    private final static PKIXUtils instance;

    static {
        // The instance is created in the first static block, so the factory exists before any
        // static method is used.
        instance = new PKIXUtils();
    }

    /**
     * X-Path для составления путей
     */
    private static final XPath xPath;

    static {
        XPathFactory factory = XPathFactory.newInstance();
        xPath = factory.newXPath();
    }

    /**
     * The factory is shared by all getTemplate calls through the single instance.
     */
    private PKIXUtils() {
        this.documentBuilderFactory = DocumentBuilderFactory.newInstance();
        this.documentBuilderFactory.setValidating(false);
        // Запрет подстановки внешних сущностей
        try {
            // Turning off external entities keeps parsed templates from pulling in files or URLs;
            // a parser that lacks the features is used without them.
            this.documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            this.documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // парсер не поддерживает эти свойства
        }
    }

    /**
     * Создать DOM дерево на основе XML хранящемуся в файле
     *
     * @param input Файл XML-шаблона
     * @return DOM дерево
     * @throws IOException Ошибка
     */
    public static Document getTemplate(File input) throws IOException {
        try {
            // A new DocumentBuilder is made on each call, because a builder is not meant to be
            // shared between threads.
            return getInstance().documentBuilderFactory
                    .newDocumentBuilder()
                    .parse(input);
        } catch (SAXException role) {
            throw new IOException("Error reading template from file", role);
        } catch (ParserConfigurationException role) {
            throw new IOException("Error reading template from file", role);
        }
    }

    /**
     * Массив байт в шестнадцатеричную строку
     *
     * @param array Массив
     * @return Строка
     */
    public static String arrayToString(byte[] array) {
        // Null gives " null" with a leading space, while an empty array gives an empty string.
        if (array == null)
            return " null";
        StringBuffer arrayStringBuffer = new StringBuffer();
        for (byte x : array) {
            // Each byte gives two lowercase hex digits; for example the bytes 0x0A and 0xFF give
            // "0aff".
            arrayStringBuffer.append(String.format("%02x", x));
        }
        return arrayStringBuffer.toString();
    }

    /**
     * Развернуть порядок байт в массиве.
     *
     * @param inputArray Исходный массив
     * @return Массив с байтами в обратном порядке
     */
    public static byte[] swap(byte[] inputArray) {
        // A new array is returned and the input is left unchanged; a null input throws
        // NullPointerException.
        byte[] outputArray = new byte[inputArray.length];

        for (int i = 0; i < inputArray.length; i++)
            outputArray[outputArray.length - i - 1] = inputArray[i];

        return outputArray;
    }

    /**
     * Проверяет что все переданные параметры заданы (не null).
     *
     * @param args Набор аргументов
     */
    public static void verifyNotNull(Object... args) {
        for (Object obj : args)
            if (obj == null)
                throw new NullPointerException();
    }

    /**
     * Проверить что строка указана.
     *
     * @param str String
     * @return boolean
     */
    public static boolean isSpecified(String str) {
        // Null and "" count as unspecified, but whitespace-only strings count as specified.
        if (str != null && !str.isEmpty())
            return true;
        return false;
    }

    /**
     * Возвращает true, если все адаптеры имеют инициализированный сертификат
     *
     * @param adapters Массив адаптеров
     * @return Булево значение
     */
    public static boolean hasCerts(VerifyAdapter... adapters) {
        // With no adapters the method returns true; a null element throws NullPointerException.
        for (int i = 0; i < adapters.length; i++) {
            if (!adapters[i].hasCertificate())
                return false;
        }
        return true;
    }

    /**
     * Возвращает последовательность байт в файле
     *
     * @param filepath String
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readFile(String filepath) throws IOException {
        return readFile(new File(filepath));
    }

    /**
     * Возвращает последовательность байт в файле
     *
     * @param file File
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readFile(File file) throws IOException {
        FileInputStream filein = new FileInputStream(file);

        // available() is taken as the file length, and a single read fills the buffer.
        int size = filein.available();
        byte[] result = new byte[size];

        filein.read(result);
        filein.close();

        return result;
    }

    /**
     * Записывает последовательность байт в файл
     *
     * @param array bytes
     * @param file  File
     * @throws IOException
     */
    public static void writeFile(byte[] array, File file)
            throws IOException {
        FileOutputStream fileOut = new FileOutputStream(file);
        fileOut.write(array);
        fileOut.close();
    }

    /**
     * Возвращает объект, обеспечивающий работу с X-Path
     *
     * @return Объект для работы с X-Path
     */
    public static XPath getXPath() {
        return xPath;
    }

    /**
     * Получить экземпляр.
     *
     * @return экземпляр
     */
    public static PKIXUtils getInstance() {
        return instance;
    }

    /**
     * Проверить версию.
     *
     * @param reqVersion Требуемая версия
     * @param curVersion Версия разбираемой структуры
     * @throws IOException находимая версия не совпадает
     */
    public static void compareVersion(int reqVersion, int curVersion)
            throws IOException {
        // Any mismatch is reported with the version found in the structure.
        if (reqVersion != curVersion)
            throw new IOException("Unsupported syntax version " + curVersion);
    }

    //Кодирование Base64
    private static final char[] ENCODE_TABLE = new char[64];

    //Декодирование Base64
    private static final byte[] DECODE_TABLE = new byte[128];

    //Fill our tables.
    static {
        int i;
        for (i = 0; i < 26; i++)
            ENCODE_TABLE[i] = (char) ('A' + i);
        for (i = 26; i < 52; i++)
            ENCODE_TABLE[i] = (char) ('a' + (i - 26));
        for (i = 52; i < 62; i++)
            ENCODE_TABLE[i] = (char) ('0' + (i - 52));
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';

        for (i = 0; i < 128; i++)
            DECODE_TABLE[i] = -1;
        for (i = 'A'; i <= 'Z'; i++)
            DECODE_TABLE[i] = (byte) (i - 'A');
        for (i = 'a'; i <= 'z'; i++)
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        for (i = '0'; i <= '9'; i++)
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
        // 0x7f marks the '=' padding so the decoder can tell it apart from the -1 value for an
        // invalid character.
        DECODE_TABLE['='] = 0x7f;
    }

    /**
     * Конвертация строки Base64 в байты.
     *
     * @param lexicalXSDBase64Binary Строка
     * @return массив байт
     */
    public static byte[] parseBase64Binary(String lexicalXSDBase64Binary) {
        // The output size is estimated first and the array is trimmed at the end if fewer bytes
        // were produced.
        int lengthDecode;

        int rawDataLen;
        int length = lexicalXSDBase64Binary.length();
        // Skip trailing '=' padding characters
        int ctr = length - 1;
        // Characters at 128 or above index outside DECODE_TABLE and throw
        // ArrayIndexOutOfBoundsException.
        while (ctr >= 0 && DECODE_TABLE[lexicalXSDBase64Binary.charAt(ctr)] == 0x7f)
            ctr--;

        if (ctr >= 0 && DECODE_TABLE[lexicalXSDBase64Binary.charAt(ctr)] == -1) {
            // Text contains non-base64 characters: use the upper bound
            rawDataLen = lexicalXSDBase64Binary.length() / 4 * 3;
        } else {
            ctr++;
            int padSize = length - ctr;
            // Each four characters give three bytes minus the padding; for example "QUI=" has
            // length 4 and pad 1, giving 4/4*3-1 = 2 bytes.
            rawDataLen = (padSize > 2 ? lexicalXSDBase64Binary.length() / 4 * 3 : lexicalXSDBase64Binary.length() / 4 * 3 - padSize);
        }

        lengthDecode = rawDataLen;

        byte[] decodedData = new byte[rawDataLen];
        int encoded = 0;
        byte[] base64Data = new byte[4];
        int nBytesInBuffer = 0;

        int len = lexicalXSDBase64Binary.length();
        for (int i = 0; i < len; i++) {
            char character = lexicalXSDBase64Binary.charAt(i);

            byte sixBit = DECODE_TABLE[character];
            // Characters outside the alphabet, such as line breaks, are skipped rather than
            // rejected.
            if (sixBit != -1)
                base64Data[nBytesInBuffer++] = sixBit;
            if (nBytesInBuffer != 4)
                continue;
            // Full buffer of base64 data -> add three raw bytes to output.
            decodedData[encoded++] = (byte) ((base64Data[0] << 2) | (base64Data[1] >> 4));

            // A padding sextet ends the group early, so "=" in position 2 or 3 suppresses the
            // second or third output byte.
            if (base64Data[2] != 0x7f) {
                // Two bytes fit in the current raw block
                decodedData[encoded++] = (byte) ((base64Data[1] << 4) | (base64Data[2] >> 2));
            }
            if (base64Data[3] != 0x7f)
                decodedData[encoded++] = (byte) ((base64Data[2] << 6) | (base64Data[3]));

            nBytesInBuffer = 0;
        }

        if (lengthDecode == encoded) {
            return decodedData;
        }

        // The array is trimmed when skipped characters or an incomplete final group produced fewer
        // bytes than estimated.
        byte[] temp = new byte[encoded];
        System.arraycopy(decodedData, 0, temp, 0, encoded);

        return temp;
    }

    /**
     * Конвертация байт в строку Base64
     *
     * @param binaryData массив байт
     * @return Строка
     */
    public static String printBase64Binary(byte[] binaryData) {
        int lengthDataBits = binaryData.length * 8;
        // The leftover bits are 0, 8 or 16; for example 5 bytes give 40 bits, one triplet and 16
        // leftover, which encodes to 8 characters.
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        char[] encodedData = null;
        int encodedDataLength = 0;
        int i;

        if (fewerThan24bits != 0) {
            encodedDataLength = (numberTriplets + 1) * 4;
        } else {
            encodedDataLength = numberTriplets * 4;
        }

        encodedData = new char[encodedDataLength];

        byte k, l, b1, b2, b3;

        int encodedIndex = 0;
        int dataIndex = 0;

        for (i = 0; i < numberTriplets; i++) {
            b1 = binaryData[dataIndex++];
            b2 = binaryData[dataIndex++];
            b3 = binaryData[dataIndex++];

            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            // Java byte shifts are sign-extending, so the XOR clears the high bits copied in from
            // the sign of a negative byte.
            byte val1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
            byte val3 = ((b3 & 0x80) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);

            encodedData[encodedIndex++] = encodeSextet(val1);
            // The low 2 bits of b1 become the top of the second sextet; k << 4 puts them at bits 4
            // and 5.
            encodedData[encodedIndex++] = encodeSextet((byte) (val2 + (k << 4)));
            encodedData[encodedIndex++] = encodeSextet((byte) (val3 + (l << 2)));
            encodedData[encodedIndex++] = encodeSextet((byte) (b3 & 0x3f));
        }

        // One byte left: two characters and two '=' padding characters
        if (fewerThan24bits == 8) {
            b1 = binaryData[dataIndex];
            k = (byte) (b1 & 0x03);
            byte val1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            encodedData[encodedIndex++] = encodeSextet(val1);

            encodedData[encodedIndex++] = encodeSextet((byte) (k << 4));
            encodedData[encodedIndex++] = '=';
            encodedData[encodedIndex++] = '=';
        }

        // Two bytes left: three characters and one '=' padding character
        if (fewerThan24bits == 16) {
            b1 = binaryData[dataIndex];
            b2 = binaryData[dataIndex + 1];
            l = (byte) (b2 & 0x0f);
            k = (byte) (b1 & 0x03);

            byte val1 = ((b1 & 0x80) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & 0x80) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);

            encodedData[encodedIndex++] = encodeSextet(val1);
            encodedData[encodedIndex++] = encodeSextet((byte) (val2 + (k << 4)));
            encodedData[encodedIndex++] = encodeSextet((byte) (l << 2));
            encodedData[encodedIndex++] = '=';
        }


        assert encodedIndex == encodedData.length;

        return new String(encodedData);
    }

    /**
     * Encode a Sextet.  (Sextet is a 6-bit quantity.)
     */
    private static char encodeSextet(int sextet) {
        // Masking keeps the index in the range 0..63 even when a sextet was built from a
        // sign-extended byte.
        return ENCODE_TABLE[sextet & 0x3f];
    }

    /**
     * Копировать массив.
     *
     * @param src массив байт
     * @return массив байт
     */
    public static byte[] copy(byte[] src) {
        // A null src throws NullPointerException; the result is an independent copy of the bytes.
        byte[] dst = new byte[src.length];
        System.arraycopy(src, 0, dst, 0, dst.length);
        return dst;
    }
}
