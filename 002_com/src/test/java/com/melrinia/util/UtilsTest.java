/*
 * Checks two string helpers on edge cases: a very large number of matches and an empty search
 * string for replaceAll, and CRLF lines with a blank one in the middle for readWinLine.
 */
package com.melrinia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void replaceAllTakesManyMatchesAndLeavesTextForAnEmptySearch() {
        // 100000 matches, each replaced in the result.
        assertEquals("a;".repeat(100000), Utils.replaceAll("a,".repeat(100000), ",", ";"));
        // An empty search string returns the text unchanged.
        assertEquals("abc", Utils.replaceAll("abc", "", "x"));
    }

    @Test
    void readWinLineReadsPastABlankLine() throws Exception {
        BufferedReader r = new BufferedReader(new StringReader("first\r\n\r\nthird\r\n"));
        assertEquals("first", Utils.readWinLine(r));
        // The blank CRLF line is read as "", not as end of input; null comes only at the real end.
        assertEquals("", Utils.readWinLine(r));
        assertEquals("third", Utils.readWinLine(r));
        assertNull(Utils.readWinLine(r));
    }
}
