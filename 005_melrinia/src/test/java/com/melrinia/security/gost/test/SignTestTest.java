package com.melrinia.security.gost.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SignTestTest {

    @Test
    void signsAndVerifiesThroughTheBuiltFactory() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(buf, true));
        try {
            SignTest.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        // the std engine paired with itself: four signatures, each verified twice
        assertEquals(8, out.split("Signature OK!", -1).length - 1, out);
        assertTrue(out.trim().endsWith("=== End of signature test. SUCCESS! ==="), out);
    }
}
