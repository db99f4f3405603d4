/*
 * Holds HTTP header lines as parallel key and value arrays in arrival order. `parseFrom` fills
 * them from a stream, and both writers serialize them and end with a blank line. A line without a
 * leading `key:` part, such as a status line, is stored with a null key and the whole line as its
 * value. Such a line is reachable by index through `getValue` but is written only by `writeAllTo`.
 */
package com.melrinia.net.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 *  This class manages HTTP Header information 
 *  represented in key-value pairs.
 */
class HTTPHeader{

    public HTTPHeader(){
        realloc();
    }

    /**
     * `realloc` runs first, so slot `numKeys` is always free. Duplicate keys are kept as separate
     * entries.
     */
    public void add(String key, String value) {
        realloc();
        keys[numKeys] = key;
        values[numKeys]=value;
        numKeys++;
    }

    /**
     * Indexes follow insertion order; index 0 is the first line parsed, such as a proxy status
     * line.
     */
    public String getValue(int index) {
        if (index < 0 || index > numKeys) {
            return null;
        } else {
            return values[index];
        }
    }

    /**
     * Skips null-key entries, writes a null value as the bare key, and ends with CRLF before
     * flushing. Bytes use the platform default charset.
     */
    public void writeTo(OutputStream buf) throws IOException{
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<keys.length; i++){
            if (keys[i] == null) continue;
            sb.setLength(0);

            sb.append(keys[i]);
            sb.append((values[i] == null ? "" : ": " + values[i]));
            sb.append("\r\n");
            buf.write(sb.toString().getBytes());
        }
        buf.write('\r');
        buf.write('\n');
        buf.flush();
    }

    /**
     * Like `writeTo`, but also writes null-key entries as bare value lines.
     */
    public void writeAllTo(OutputStream buf) throws IOException{
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<keys.length; i++){
            sb.setLength(0);
            
            if (keys[i] == null) {
                if (values[i] == null) {
                    continue;
                } else {
                    sb.append(values[i]);
                }
            } else {
                sb.append(keys[i]);
                sb.append((values[i] == null ? "" : ": " + values[i]));
            }
            sb.append("\r\n");
            buf.write(sb.toString().getBytes());
        }
        buf.write('\r');
        buf.write('\n');
        buf.flush();
    }

    /**
     * Each pass of the outer loop reads one header line into `charAr`, ending at an empty line or
     * at end of stream. `valueLen` records the first colon only when it comes before any space or
     * tab. For example, "Host: x" gives key "Host" and value "x", while "HTTP/1.0 200 OK" has its
     * flag cleared by the space and gets no key.
     */
    public void parseFrom(InputStream buf) throws IOException {
        if (buf == null){
            return;
        }

        char[] charAr = new char[16];

        int ch = buf.read();
        while((ch !='\r') && (ch !='\n') && (ch >=0)){
            int keyLen   = 0;
            int valueLen = -1;
            // A line starting with a space or control character can never get a key.
            boolean hasKeyFlag = ch > ' ';
            charAr[keyLen++] = (char)ch;

            parseloop:
            while ((ch = buf.read())>=0){
                switch(ch){
                    case ':':
                        // `keyLen` is the colon's index here; clearing the flag makes later colons
                        // part of the value.
                        if (hasKeyFlag && (keyLen > 0))
                            valueLen = keyLen;
                        hasKeyFlag = false;
                        break;
                    case '\n':
                    case '\r': {
                        int next = buf.read();
                        // After CRLF, a following `\r` is the start of the blank terminating line,
                        // so the next read turns `ch` into `\n`, which ends the outer loop.
                        if ((ch=='\r') && (next=='\n')) {
                            next = buf.read();
                            if (next == '\r')
                                next = buf.read();
                        }
                        // a line starting with whitespace continues the header
                        if ((next != '\r') && (next != '\n') && (next <= ' ')) {
                            ch = ' ';
                            break;
                        }
                        // `next` is the first character of the following line and is examined by
                        // the outer loop condition.
                        ch = next;
                        break parseloop;
                    }
                    case '\t':
                        // A tab is stored as a space and falls through to clear the key flag.
                        ch = ' ';
                    case ' ':
                        hasKeyFlag = false;
                        break;
                    default:
                        break;
                }
                // Doubles the buffer, from 16 to 32 and so on, before it would overflow.
                if (keyLen >= charAr.length) {
                    System.arraycopy(charAr, 0, charAr = new char[charAr.length * 2], 0, keyLen);
                }
                charAr[keyLen++] = (char)ch;
            }

            // Trims trailing whitespace and control characters from the line.
            while (keyLen > 0 && charAr[keyLen-1] <= ' ')
                keyLen--;
            
            // key
            String key=null;
            // value
            String value="";
            
            if (valueLen <= 0){
                valueLen = 0;
            } else{
                // The key is everything before the colon; `valueLen++` steps past the colon, then
                // leading whitespace is skipped.
                key = String.copyValueOf(charAr, 0, valueLen++);
                while ((valueLen < keyLen) && (charAr[valueLen] <= ' '))
                    valueLen++;
            }
            
            // A colon with nothing after it yields an empty value.
            if (valueLen >= keyLen){
                value = "";
            } else {
                value = String.copyValueOf(charAr, valueLen, keyLen - valueLen);
            }
            add(key,value);
        }
    }
    
    
    private void realloc(){
        // Grows keys[] and values[] by 8 entries when they are full.

        if ( (keys == null) || (numKeys >= keys.length) ) {

            String[] ar1 = new String[numKeys + 8];
            String[] ar2 = new String[numKeys + 8];

            if (keys != null)
                System.arraycopy(keys, 0, ar1, 0, numKeys);
            if (values != null)
                System.arraycopy(values, 0, ar2, 0, numKeys);

            keys = ar1;
            values= ar2;
        }
    }

    //
    // PRIVATE DATA
    //
    private String[] keys;
    private String[] values;
    /**
     * Counts used slots; both writers walk the whole array and rely on unused slots being null.
     */
    private int numKeys = 0;
}
