/*
 * Converts bytes to chars and back with the JDK's IBM866 charset; unmappable characters become the
 * charset's replacement byte.
 */
package com.melrinia.harver.core.io;

import java.nio.charset.Charset;

/**
 * DOS code page 866 (Russian).
 */
public class CharsetCp866 {
    /**
     * Looked up once, when the class is loaded.
     */
    private static final Charset CP866 = Charset.forName("IBM866");

    private CharsetCp866() {
    }

    public static char[] fromBytes(byte[] bytes) {
        return new String(bytes, CP866).toCharArray();
    }

    public static byte[] toBytes(char[] chars) {
        return new String(chars).getBytes(CP866);
    }
}
