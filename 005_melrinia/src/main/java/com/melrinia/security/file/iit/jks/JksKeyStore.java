package com.melrinia.security.file.iit.jks;


import com.melrinia.security.asn1.ASN1OctetString;
import com.melrinia.security.asn1.ASN1Sequence;
import com.melrinia.security.asn1.InvalidBERException;
import com.melrinia.security.CryptoException;
import com.melrinia.security.asn1.Asn1Util;
import com.melrinia.security.certificate.AlgorithmIdentifier;
import com.melrinia.security.cipher.Digest2;
import com.melrinia.security.file.KeystoreException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Класс реализует работу с данными формата JKS - Java KeyStore.
 */
public final class JksKeyStore {

    private Hashtable entries;

    private int entryCount = 0;

    /**
     * Создает экземпляр класса и вызывает парсинг данных JKS.
     *
     * @param in Поток для чтения данных формата JKS.
     * @throws IOException     В случае неудачи чтения данных из потока.
     * @throws CryptoException При возникновении криптографической ошибки.
     */
    public JksKeyStore(InputStream in) throws IOException, InvalidBERException, CryptoException {
        // читаем данные файла
        byte[] bytes = in.readAllBytes();

        // ByteBuffer reads big-endian by default. A file shorter than a field makes a get call
        // throw BufferUnderflowException rather than KeystoreException.
        ByteBuffer buf = ByteBuffer.wrap(bytes);
        // считываем магическое число
        int magic = buf.getInt();
        // считываем версию
        int version = buf.getInt();

        // Only magic 0xFEEDFEED with version 1 or 2 is accepted; anything else fails with code
        // 301.
        if (magic != 0xFEEDFEED ||
                (version != 1 && version != 2))
            throw new KeystoreException(301);
        // инициализируем таблицу с результатами разбора
        entries = new Hashtable();
        // считываем хранимые ключи/сертификаты
        entryCount = buf.getInt();
        // Every entry takes more than one byte, so a count above the remaining byte count cannot
        // fit and is rejected early.
        if (entryCount < 0 || entryCount > buf.remaining())
            throw new KeystoreException(301);
        for (int i = 0; i < entryCount; i++) {
            int tag = buf.getInt();
            // длина названия
            short nameLen = buf.getShort();
            // nameLen is a signed short, so a stored length above 32767 reads as negative and is
            // rejected.
            if (nameLen < 0 || nameLen > buf.remaining())
                throw new KeystoreException(301);
            // само название
            byte[] nm = new byte[nameLen];
            buf.get(nm);
            String alias = new String(nm, 0, nameLen, "utf-8");
            // время создания элемента
            long timestamp = buf.getLong();

            // Only tag 1 has a 4-byte length before its data. Certificate entries are read by
            // CertificateEntry straight from buf.
            int dataLen = tag == 1 ? buf.getInt() : 0;

            StoreEntry entry = null;
            switch (tag) {
                case 1:
                    if (dataLen < 0 || dataLen > buf.remaining())
                        throw new KeystoreException(301);
                    entry = new PrivateKeyEntry(version, alias, timestamp, buf, dataLen);
                    break;
                case 2:
                    entry = new CertificateEntry(version, buf);
                    break;
                case 0:
                case 3:
                    // записи этих типов не поддерживаются
                    throw new KeystoreException(303);
            }
            // A repeated alias replaces the earlier entry in the table.
            entries.put(alias, entry);
        }
    }

    /**
     * Возвращает таблицу, содержащую разобранные данные JKS.
     *
     * @return Таблица со значениями.
     */
    public final Hashtable getEntries() {
        return entries;
    }

    /**
     * Возвращает список хранимых псевдонимов.
     *
     * @return Список псевдонимов.
     */
    public final Vector listAliases() {
        // The order follows Hashtable enumeration, not the order of entries in the file.
        Vector aliases = new Vector();
        Enumeration keys = entries.keys();
        while (keys.hasMoreElements())
            aliases.add(keys.nextElement());
        return aliases;
    }

    /**
     * Возвращает приватный ключ из хранилища.
     *
     * @param name     Псевдоним сертификата, с которым хранится ключ.
     * @param password Пароль на доступ к ключу.
     * @return Объект приватного ключа.
     * @throws InvalidBERException Если произошла ошибка разбора структуры ASN.1.
     */
    public final PrivateKeyContainer getPrivateKey2(String name, char[] password) throws InvalidBERException {
        new StringBuilder("getPrivateKey(): name=").append(name).toString();

        // A missing alias and a certificate-only alias both end in code 211.
        StoreEntry entry = (StoreEntry) entries.get(name);
        if (entry instanceof PrivateKeyEntry) {
            // декодировать и расшифровать данные ключа
            byte[] key = decryptKeyData(((PrivateKeyEntry) entry).getEncodedKey(), password);

            PrivateKeyContainer keyContainer = PrivateKeyContainer.parse(key);
            // установка информации о цепочке сертификатов, если она есть
            keyContainer.setCertificateChain(((PrivateKeyEntry) entry).getCertificateChain());

            return keyContainer;
        } else
            throw new KeystoreException(211);
    }

    /**
     * Дешифрует данные ключа по паролю.
     *
     * @param data     Зашифрованные данные.
     * @param password Пароль для разшифрования данных ключа.
     * @return Дешифрованный ключ.
     * @throws InvalidBERException Если произошла ошибка разбора структуры ASN.1.
     */
    private byte[] decryptKeyData(byte[] data, char[] password) throws InvalidBERException {
        ASN1Sequence.Template encoder = new ASN1Sequence.Template();
        encoder.addElement(AlgorithmIdentifier.TEMPLATE);
        encoder.addElement(ASN1OctetString.TEMPLATE);

        // декодируем содержимое
        ASN1Sequence env = (ASN1Sequence) Asn1Util.decodeBytes(encoder, data);
        // получаем данные ключа
        ASN1OctetString block = (ASN1OctetString) env.elementAt(1);
        byte[] encKey = block.getOctets();
        // encKey holds a 20-byte salt, then the encrypted key, then a 20-byte check digest. Under
        // 40 bytes there is no room for salt and check, so code 300 is thrown.
        if (encKey == null || encKey.length < 40)
            throw new KeystoreException(300);

        byte[] salt = Arrays.copyOfRange(encKey, 0, 20);
        byte[] sk = Arrays.copyOfRange(encKey, 20, encKey.length);
        // будем дешифровать это
        int total = sk.length - 20;
        int numRounds = total / 20;
        if (total % 20 != 0)
            ++numRounds;

        byte[] keyStream = new byte[total];
        byte[] xtr = new byte[20];
        System.arraycopy(salt, 0, xtr, 0, 20);
        int offset = 0;
        // Each round hashes the password bytes and then the previous digest, starting from the
        // salt. The copies below assume each digest is at least 20 bytes.
        for (int i = 0; i < numRounds; i++) {
            Digest2 digest = new Digest2();
            digest.reset();
            byte[] pwd = toBytes(password);
            digest.update(pwd, 0, pwd.length);
            digest.update(xtr, 0, xtr.length);

            xtr = digest.digest();
            // Only the last round copies the remainder, so keyStream is never written past total.
            if (i < numRounds - 1)
                System.arraycopy(xtr, 0, keyStream, offset, 20);
            else
                System.arraycopy(xtr, 0, keyStream, offset, total - offset);

            offset += 20;
        }

        // наложение ключевого потока на зашифрованные данные
        for (int i = 0; i < total; ++i) {
            // keyStream is overwritten in place and holds the decrypted key after this loop.
            keyStream[i] ^= sk[i];
        }
        // проверка целостности данных
        Digest2 digest = new Digest2();
        digest.reset();
        byte[] pwd = toBytes(password);
        digest.update(pwd, 0, pwd.length);
        digest.update(keyStream, 0, keyStream.length);
        byte[] check = digest.digest();
        byte[] ends = Arrays.copyOfRange(sk, total, sk.length);
        if (!Arrays.equals(ends, check))
            throw new KeystoreException(300);

        return keyStream;
    }

    /**
     * Преобразует пароль в байты.
     *
     * @param password Массив символов пароля.
     * @return Массив байтов пароля.
     */
    private static byte[] toBytes(char[] password) {
        // Each char becomes two bytes, high byte first. For example, "ab" gives 00 61 00 62.
        byte[] ret = new byte[password.length << 1];
        int i = 0;
        for (int k = 0; k < password.length; k++) {
            ret[i++] = (byte) (password[k] >> 8);
            ret[i++] = (byte) password[k];
        }
        return ret;
    }
}
