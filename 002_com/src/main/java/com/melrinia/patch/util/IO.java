package com.melrinia.patch.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class IO {

    private IO() {
    }

    /**
     * Closes the stream, if any, ignoring errors.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
