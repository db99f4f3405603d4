/*
 * Reads one record at a time from the raw stream into the inherited `ByteArrayInputStream` buffer.
 * It decrypts the data in place, checks the MAC, and then exposes the clear data through the
 * inherited read methods by setting `pos` and `count`. `setDecryptKey` and `setHashKey` must be
 * called before `readMessage`.
 */
package com.melrinia.net.gsl;

import com.melrinia.security.gost.Cipher;
import com.melrinia.security.gost.CryptoFactory;
import com.melrinia.security.gost.Mac;
import com.melrinia.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <code>InputRecord</code> reads and decrypts a single GSL record. 
 * <p>Each record has the following format: a 2-byte big-endian length 
 * field, the encrypted data content of that length and a 4-byte 
 * Message Authentication Code (MAC) computed over the length field 
 * and the clear data.
 */
class InputRecord extends ByteArrayInputStream implements Record {
    protected InputStream is;
    private Cipher cipher;
    private Mac mac;
    
    protected InputRecord() {
        // `BUFFER_SIZE` holds the length field, the largest data content and the MAC, and `count`
        // 0 makes nothing readable until a record arrives.
        super(new byte[BUFFER_SIZE]);
        count = 0;
        CryptoFactory factory = CryptoFactory.getInstance();
        cipher = factory.getCipherOFB();
        mac = factory.getMacEngine();
    }

    protected InputRecord(InputStream source) {
        this();
        this.is = source;
    }

    public void setInputStream(InputStream source) {
        this.is = source;
    }

    /**
     * Reports raw bytes waiting on the source, not decrypted data still held in the buffer.
     */
    public boolean isMessageAvailable() throws IOException {
        return is.available() > 0;
    }
    
    public void setDecryptKey(byte[] decryptKey) {
        cipher.init(1, decryptKey, Handshaker.CIPHER_SYNC);
    }

    public void setHashKey(byte[] hashKey) {
        mac.init(hashKey);
    }
    
    void readMessage() throws IOException {
        int remain = 0,
            res,
            dataLen;
            try{
                remain = is.read(buf, 0, LENGTH_SIZE); 
            }catch (IOException ioe) {
                throw new GSLException("Try to receive data length: GSL host closed connection.",ioe);
            }

            // End of stream before a new record returns quietly and leaves `pos` and `count` as
            // they were.
            if (remain == -1) return;
            res = 0;
            
            while (remain < LENGTH_SIZE) {
                if ((res = is.read(buf, remain, LENGTH_SIZE-remain))<0)
                    throw new GSLException("Can't receive data length:"+remain);
                remain += res;
            }
            
            // Big-endian length: bytes 0x01 0x00 give 256.
            count = buf[0]&0xFF;
            count = (count<<8) | (buf[1]&0xFF);
            dataLen = count;

            // Two unsigned bytes allow up to 65535, so the `DATA_SIZE` check keeps 2 + 32764 + 4 =
            // 32770 within the buffer.
            if ((count < 0) || (dataLen > DATA_SIZE))
                throw new GSLException("Error in message length.");
            
            remain = (dataLen+MAC_SIZE);
        
            res = 0;
            int off = LENGTH_SIZE;
            // Keeps reading until the data and the 4-byte MAC are in, or until end of stream.
            while ((res != -1) && (remain > 0)){
                res = is.read(buf, off, remain);
                off += res;
                remain -= res;
            }
            if (res < 0) {
                is.close();
                throw new EOFException("GSL host closed connection.");
            }
            
            // Decrypts in place, starting after the length field, which is sent in clear.
            cipher.crypt(buf, LENGTH_SIZE, buf, LENGTH_SIZE, dataLen);

            //MAC
            mac.update(buf, 0, LENGTH_SIZE+dataLen);
            byte[] macValue = mac.doFinal();
            // The MAC covers the length field plus the decrypted data and is compared with the
            // trailing 4 bytes.
            if (!Utils.equalsBlock(macValue, 0, buf, LENGTH_SIZE+dataLen, MAC_SIZE))
                throw new GSLException("Received data is altered.");
            
            // `pos` 2 skips the length field, and adding `LENGTH_SIZE` to `count` makes the
            // readable range `buf[2..2+dataLen)`; for 10 data bytes, `pos` is 2 and `count` is 12.
            pos = 2;
        
        //set length for reading
        count += LENGTH_SIZE;
        
    }

    /**
     * Drops only the cipher and MAC and does not close the source stream.
     */
    public void close() throws IOException{
        cipher   = null;
        mac      = null;
    }
}
