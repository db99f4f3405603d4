/*
 * Parse failure carrying the line number and the offending token.
 */
package com.melrinia.lisp;

public class ParseException extends Exception  {
  int _lineno;
  String _token;

	public ParseException(String s, int lineno, String token) {
		super(s);
		_lineno = lineno;
		_token = token;
	}
	
	public int lineNumber() {
	  return _lineno;
	}

	public String token() {
	  return _token;
	}

}
