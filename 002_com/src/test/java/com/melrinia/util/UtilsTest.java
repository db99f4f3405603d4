package com.melrinia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void replaceAllTakesManyMatchesAndLeavesTextForAnEmptySearch() {
        assertEquals("a;".repeat(100000), Utils.replaceAll("a,".repeat(100000), ",", ";"));
        assertEquals("abc", Utils.replaceAll("abc", "", "x"));
    }
}
