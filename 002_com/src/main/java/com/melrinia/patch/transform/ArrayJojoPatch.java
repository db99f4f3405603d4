package com.melrinia.patch.transform;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Applies a binary diff to a byte array. The diff is a sequence of commands, each one byte
 * followed by big-endian ints:
 * <ul>
 * <li>'C' offset length: copy length bytes of the original from offset;
 * <li>'A' length bytes...: add the length bytes that follow.
 * </ul>
 * The diff ends at the end of its stream.
 */
public class ArrayJojoPatch {

    private ArrayJojoPatch() {
    }

    public static void patch(byte[] origin, InputStream diff, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(diff);
        int command;
        // -1 comes only at a clean end between commands. A stream that ends inside a command
        // throws EOFException from readInt or readFully.
        while ((command = in.read()) >= 0) {
            switch (command) {
                case 'C': {
                    int offset = in.readInt();
                    int length = in.readInt();
                    // Checked before writing, so a bad copy writes nothing. C 10 5 on a 12-byte
                    // original needs 15 > 12 and fails.
                    if (offset < 0 || length < 0 || offset + length > origin.length) {
                        throw new IOException("Copy out of the original: " + offset + "+" + length);
                    }
                    out.write(origin, offset, length);
                    break;
                }
                case 'A': {
                    int length = in.readInt();
                    if (length < 0) {
                        throw new IOException("Bad add length: " + length);
                    }
                    // The buffer is sized from the length in the diff before any data is read.
                    byte[] data = new byte[length];
                    in.readFully(data);
                    out.write(data);
                    break;
                }
                default:
                    throw new IOException("Bad diff command: " + command);
            }
        }
        // out is flushed but not closed; it stays the caller's. An empty diff writes nothing.
        out.flush();
    }
}
