/*
 * Pulls tokens from a Scanner with one token of lookahead through pushBack and builds BuiltIn
 * objects by recursive descent. parse loops over the top-level forms, parseExpression dispatches
 * on a single token, and parseList collects forms up to the closing parenthesis. Every error
 * becomes a ParseException that carries the current line and the offending token.
 */
package com.melrinia.lisp;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.math.BigDecimal;
import java.util.Vector;

/**
 * Reads Lisp source (Cp1251) into interpreter objects. parse() returns a LIST of the top-level
 * forms. A form (...) becomes a LIST, '(...) a VECTOR (a literal list, not evaluated), 'word a STRING,
 * "text" a STRING, a number a NUMBER, #t / #f a BOOL and any other word a NAME; module::name
 * names a function of another module. Each object keeps its line, offset and source name.
 */
public class Parser {
	private Scanner scanner;
	private String sourceName;

	public Parser(InputStream is) throws IOException {
		this(is, null);
	}

	public Parser(InputStream is, String sourceName) throws IOException {
		this.scanner = new Scanner(is);
		this.sourceName = sourceName;
	}

	public LispObject parse() throws ParseException, IOException {
		Vector forms = new Vector();
		// The token is read only to test for end of source; pushBack returns it so parseExpression
		// sees it again.
		while (scanner.nextToken() != StreamTokenizer.TT_EOF) {
			scanner.pushBack();
			forms.addElement(parseExpression());
		}
		return create(null, forms, BuiltIn.LIST, 1, 1);
	}

	private LispObject parseExpression() throws ParseException, IOException {
		int token = scanner.nextToken();
		// Line and offset are taken right after the first token, so a list is located at its
		// opening parenthesis.
		int line = scanner.lineno();
		int offset = scanner.getOffset();
		switch (token) {
			case StreamTokenizer.TT_EOF :
				throw error("Unexpected end of source");
			case '(' :
				return create(null, parseList(), BuiltIn.LIST, line, offset);
			case ')' :
				throw error("Unexpected ')'");
			case '\'' :
				token = scanner.nextToken();
				if (token == '(') {
					return create(null, parseList(), BuiltIn.VECTOR, line, offset);
				}
				if (token == StreamTokenizer.TT_WORD) {
					return create(null, scanner.sval, BuiltIn.STRING, line, offset);
				}
				// A quote before anything other than a list or a word is dropped: the next token
				// is put back and parsed as a plain expression.
				scanner.pushBack();
				return parseExpression();
			case '"' :
				return create(null, scanner.sval, BuiltIn.STRING, line, offset);
			case StreamTokenizer.TT_NUMBER :
				double d = scanner.nval;
				// Whole values below 1e15 in magnitude become exact integers, so 3.0 from the
				// tokenizer gives BigDecimal 3 rather than 3.0; other values keep the double's
				// decimal form.
				BigDecimal number = (d == Math.rint(d) && Math.abs(d) < 1e15)
					? BigDecimal.valueOf((long) d) : BigDecimal.valueOf(d);
				return create(null, number, BuiltIn.NUMBER, line, offset);
			case '#' :
				if (scanner.nextToken() != StreamTokenizer.TT_WORD) {
					throw error("Bad boolean constant");
				}
				return create(null, "#" + scanner.sval, BuiltIn.BOOL, line, offset);
			case StreamTokenizer.TT_WORD :
				String word = scanner.sval;
				// module::name
				if (scanner.nextToken() == ':') {
					if (scanner.nextToken() == ':' && scanner.nextToken() == StreamTokenizer.TT_WORD) {
						return create(word, scanner.sval, BuiltIn.NAME, line, offset);
					}
					throw error("Bad module reference");
				}
				// A word not followed by ':' puts the lookahead token back so the next parse
				// starts from it.
				scanner.pushBack();
				return create(null, word, BuiltIn.NAME, line, offset);
			default :
				throw error("Unexpected character '" + (char) token + "'");
		}
	}

	private Vector parseList() throws ParseException, IOException {
		Vector list = new Vector();
		while (true) {
			int token = scanner.nextToken();
			if (token == ')') {
				return list;
			}
			if (token == StreamTokenizer.TT_EOF) {
				throw error("Missing ')'");
			}
			scanner.pushBack();
			list.addElement(parseExpression());
		}
	}

	private LispObject create(String module, Object value, int type, int line, int offset)
		throws ParseException {
		try {
			// Every parsed object gets the name "@"; a RunTimeException from the constructor
			// becomes a ParseException at the current token.
			BuiltIn bi = new BuiltIn(module, "@", value, type);
			bi.setLineno(line);
			bi.setOffset(offset);
			bi.setSourceName(sourceName);
			return bi;
		} catch (RunTimeException e) {
			throw error(e.getMessage());
		}
	}

	private ParseException error(String message) {
		String token;
		// Reports the token the scanner last read: sval for words and quoted strings, the number,
		// EOF, or the single character.
		switch (scanner.ttype) {
			case StreamTokenizer.TT_EOF :
				token = "EOF";
				break;
			case StreamTokenizer.TT_WORD :
			case '"' :
				token = scanner.sval;
				break;
			case StreamTokenizer.TT_NUMBER :
				token = String.valueOf(scanner.nval);
				break;
			default :
				token = String.valueOf((char) scanner.ttype);
				break;
		}
		return new ParseException(message, scanner.lineno(), token);
	}
}
