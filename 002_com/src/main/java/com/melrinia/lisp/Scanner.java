/*
 * Tokenizes Lisp source decoded as Cp1251, with ';' line comments, numbers, double-quoted strings
 * and a standalone quote character. CountedReader counts characters read so getOffset can report
 * where the current token starts. nextToken and pushBack must go through Scanner to keep both
 * counters in step.
 */
package com.melrinia.lisp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;

public class Scanner extends StreamTokenizer {
    private CountedReader reader = null;

    private Scanner(CountedReader cr) {
        super(cr);

        commentChar(';');
        parseNumbers();
        quoteChar('"');
        ordinaryChar('\'');
        wordChars('_', '_');
        reader = cr;
    }

    public Scanner(InputStream is) throws UnsupportedEncodingException {
        this(new CountedReader(new InputStreamReader(is, "Cp1251")));
    }

    public int nextToken() throws IOException{
        // Snapshots the read count before the tokenizer consumes the token's characters.
        reader.nextToken();
        return super.nextToken();
    }

    public void pushBack(){
        reader.pushBack();
        super.pushBack();
    }

    public int getOffset() {
        return reader.getTokenStartPosition();
    }

    public static class CountedReader extends BufferedReader {
        public CountedReader(Reader r){
            super(r);
        }

        public int read() throws IOException{
            positionAfterRead++;
            return super.read();
        }

        public int getTokenStartPosition(){
            return positionBeforeToken;
        }

        /**
         * After a push back the saved start is kept, since the repeated token is the same one.
         */
        public void nextToken(){
            if ( pushedBack )
                pushedBack = false;
            else
                positionBeforeToken = positionAfterRead;
        }

        public void pushBack(){
            pushedBack = true;
        }

        /**
         * Both counters start at 1, so offsets are 1-based.
         */
        private int positionBeforeToken = 1;
        private int positionAfterRead = 1;
        private boolean pushedBack = false;
    };
}
