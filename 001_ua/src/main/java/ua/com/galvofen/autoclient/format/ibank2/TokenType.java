/*
 * Kinds of token that the iBank 2 bean reader splits its input into.
 */
package ua.com.galvofen.autoclient.format.ibank2;

enum TokenType {
    EOF, EOLN, STRING, EQUALS_SIGN
}
