/*
 * Builds text around a pivot in a fixed 1024-char array. reset(e) sets both cursors to e, appends
 * write upward from front, and prepends write downward from back. The text built so far is
 * buffer[back..front). Going past either end of the array throws ArrayIndexOutOfBoundsException.
 */
package com.melrinia.format;

/**
 * Character buffer filled forwards from the front and backwards from the back
 */
final class CharBuffer {
    char[] buffer = new char[1024];
    int front = 0;
    int back = 0;

    CharBuffer(DecimalPattern pattern, int e) {
        front = 0;
    }

    /**
     * Call reset before any prepend. Otherwise back is still 0 and the first prepend indexes -1.
     */
    final void reset(int e) {
        back = e;
        front = e;
    }

    final void appendChar(char ch) {
        buffer[front++] = ch;
    }

    final int appendRepeated(char ch, int count) {
        while (count-- > 0) {
            buffer[front++] = ch;
        }
        return front;
    }

    final int appendString(String str) {
        int n = str.length();
        for (int i = 0; i < n; ++i) {
            buffer[front++] = str.charAt(i);
        }
        return front;
    }

    final void prependChar(char ch) {
        buffer[--back] = ch;
    }

    final int prependRepeated(char ch, int count) {
        while (count-- > 0) {
            buffer[--back] = ch;
        }
        return back;
    }

    final int prependString(String str) {
        int i = str.length()-1;
        while (i >= 0) {
            buffer[--back] = str.charAt(i);
            --i;
        }
        return back;
    }
}
