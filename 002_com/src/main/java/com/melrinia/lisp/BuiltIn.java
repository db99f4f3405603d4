/*
 * Wraps a Lisp value together with a numeric type code, a name and an optional module. The
 * constructor checks the code, records its text from TYPES, then normalises the value by type:
 * numbers become BigDecimal, strings String, bools Boolean and structs a copied ObjectContent,
 * while other types keep the value as given. Static factories create anonymous instances named
 * "@". Shared NIL, true and false instances are built once when the class loads.
 */
package com.melrinia.lisp;

import com.melrinia.document.ObjectContent;

import java.math.BigDecimal;
import java.util.Vector;

public class BuiltIn extends LispObject {
	/*************************************************************************
	 * Implementation of built in lisp objects
	 *************************************************************************/
	public static final int NIL = 0;
	/**
	 * The codes double as indexes into TYPES, so each constant must match its position there.
	 */
	public static final int STRING = 1;
	public static final int NUMBER = 2;
	public static final int BOOL = 3;
	public static final int VECTOR = 4;
	public static final int LIST = 5;
	public static final int NAME = 6;
	public static final int USER = 7;
	public static final int STRUCT = 8;
	public static final int JAVA_OBJECT = 9;
	public static final int MODULE = 10;
	public static final int FUNCTION = 11;
	public static final int RETURN = 12;

	public static final String TYPES[] = {	"NIL",			/* 0	*/
														"STRING",		/* 1	*/
														"NUMBER",		/* 2	*/
														"BOOL",			/* 3	*/
														"VECTOR",		/* 4	*/
														"LIST",			/* 5	*/
														"NAME",			/* 6	*/
														"USER",			/* 7	*/
														"STRUCT",		/* 8	*/
														"JAVA_OBJECT",	/* 9	*/
														"MODULE",		/* 10	*/
														"FUNCTION",		/* 11	*/
														"RETURN"		/* 12	*/
													};
	/**
	 * Built in the static block below; a failure there is logged and turned into an Error, so the
	 * class cannot load without them.
	 */
	final public static BuiltIn NIL_VALUE;
	final public static BuiltIn BOOL_TRUE;
	final public static BuiltIn BOOL_FALSE;
	static
	{
		try
		{
			NIL_VALUE = new BuiltIn("@", null, NIL);
			BOOL_TRUE = new BuiltIn("@", Boolean.TRUE, BOOL);
			BOOL_FALSE = new BuiltIn("@", Boolean.FALSE, BOOL);
		}
		catch (RunTimeException e)
		{
			Interpreter.getInstance().getLogger().error(e);
			throw new Error(e.getMessage());
		}
	}

	/**
	 * The numeric code; the inherited type field holds the matching text from TYPES.
	 */
	public int _type;

	public BuiltIn(String name, Object value, int type) throws RunTimeException
	{
		this(null, name, value, type);
	}

	public BuiltIn(String module, String name, Object value, int type) throws RunTimeException
	{
		this.module = module;
		this._type = type;
		// Checked before TYPES is indexed, so a bad code such as 13 fails with
		// IllegalArgumentException.
		if ( type < 0 || type >= TYPES.length)
		{
			throw new IllegalArgumentException("Type index out of range");
		}
		this.name = name;
		this.type = TYPES[type];
		construct(value, type);
	}

	private void construct(Object value, int builtInType) throws RunTimeException
	{
		switch (builtInType)
		{
			case NIL :
				this.value = null;
				break;
			case NUMBER :
				constructNumber(value);
				break;
			case BOOL :
				constructBool(value);
				break;
			case STRING :
				constructString(value);
				break;
			case STRUCT :
				constructStruct(value);
				break;
			// VECTOR, LIST, NAME, USER, JAVA_OBJECT, MODULE, FUNCTION and RETURN store the value
			// unchanged.
			default :
				this.value = value;
				break;
		}
	}

	public static BuiltIn NUMBER(Object num) throws RunTimeException
	{
		return new BuiltIn("@", num, NUMBER);
	}
	
	public static BuiltIn STRING(Object str) throws RunTimeException
	{
		return new BuiltIn("@", str, STRING);
	}
	
	public static BuiltIn LIST(Object str) throws RunTimeException
	{
		return new BuiltIn("@", str, LIST);
	}
	
	public static BuiltIn NAME(Object value) throws RunTimeException
	{
		return new BuiltIn("@", value, NAME);
	}
	
	public static BuiltIn NAME(String name, Object value) throws RunTimeException
	{
		return new BuiltIn(name, value, NAME);
	}
	
	public static BuiltIn NAME(String module, String name, Object value) throws RunTimeException
	{
		return new BuiltIn(module, name, value, NAME);
	}
	
	public static BuiltIn VECTOR(Object value) throws RunTimeException
	{
		return new BuiltIn("@", value, VECTOR);
	}
	
	public static BuiltIn USER(Object value) throws RunTimeException {
		return new BuiltIn("@", value, USER);
	}
	
	public static BuiltIn JAVA_OBJECT(Object value) throws RunTimeException {
		return new BuiltIn("@", value, JAVA_OBJECT);
	}

	public static BuiltIn RETURN(Object value) throws RunTimeException
	{
		return new BuiltIn("@", value, RETURN);
	}

	/**
	 * The struct name becomes the object's name, unlike the anonymous "@" factories.
	 */
	public static BuiltIn STRUCT(String structName, LispStruct staticStruct) throws RunTimeException {
		return new BuiltIn(structName, staticStruct, STRUCT);
	}
	
	public static BuiltIn MODULE(String moduleName, Module module) throws RunTimeException {
		return new BuiltIn(moduleName, module, MODULE);
	}
	
	public static BuiltIn FUNCTION(String moduleName, EvalContext context) throws RunTimeException {
		return new BuiltIn(moduleName, context, FUNCTION);

	}
	private void constructString(Object str)
	{
		if (str instanceof String) {
			this.value = str;
		} else {
			this.value = str.toString();
		}
	}

	private void constructStruct(Object struct) {
		// Copies each key with its value and field type into a fresh ObjectContent, so keys added
		// to the caller's container later do not change this one.
		ObjectContent content = (ObjectContent) struct;
		ObjectContent obj = new ObjectContent();
		for (int i = 0; i < content.getNumKeys(); i++) {
			obj.add(content.getKey(i), content.getFieldValue(i), content.getFieldType(i));
		}
		this.value = obj;
	}
	
	private void constructNumber(Object num) throws RunTimeException
	{
		// Other inputs go through toString, e.g. Integer 42 becomes BigDecimal 42 and "1.50" keeps
		// scale 2; text like "abc", or null through its NullPointerException, ends in
		// RunTimeException.
		if (num instanceof BigDecimal) {
			this.value = num;
		} else {
			try {
				this.value = new BigDecimal(num.toString());
			} catch (Exception e) {
				throw new RunTimeException(
						"Cann't create number from : " + num,
						null);
			}
		}
	}
	
	private void constructBool(Object str) throws RunTimeException
	{
		if (str instanceof Boolean) {
			this.value = str;
		} else {
			String boolValue = str.toString();
			// Only the exact tokens #t, #true, #f and #false are accepted; "true" or "T" are
			// rejected.
			if (boolValue.equals("#t") || boolValue.equals("#true")) {
				this.value = new Boolean(true);
			} else if (boolValue.equals("#f") || boolValue.equals("#false")) {
				this.value = new Boolean(false);
			} else {
				throw new RunTimeException(
					"Cann't create bool from : " + boolValue,
					null);
			}
		}
	}

	public void setValue(Vector value, EvalContext context) throws RunTimeException
	{
		// Only RETURN, FUNCTION and NAME objects can be assigned. They take the first element of
		// the vector, which must not be empty; any other type raises an unchecked
		// RuntimeException.
		switch (_type)
		{
			case RETURN :
			case FUNCTION :
			case NAME :
				this.value = value.firstElement();
				break;
			default :
				throw new RuntimeException("Assert: Can't assign value to " + TYPES[_type]);
		}
	}

	public Object getValue(Vector args, EvalContext context) throws RunTimeException {
		return this.value;
	}

	public String toString()
	{
		// Renders as name,type=[value], e.g. an anonymous number 5 prints "@,NUMBER=[5]"; null
		// parts print "?".
		return (name == null ? "?" : orQuestion(value2String(name))) + ","
				+ (type == null ? "?" : orQuestion(value2String(type))) + "=["
				+ (this.value == null ? "?" : orQuestion(value2String(this.value))) + "]";
	}

	private final String orQuestion(String text)
	{
		if (text == null)
			return "?";
		return text;
	}

	private final String value2String(Object value)
	{
		Object elem;
		// Non-vector values use their own toString; vectors are listed with null elements shown as
		// "?", e.g. "[a, ?, 3]".
		if (!(value instanceof Vector))
			return value.toString();
		Vector vector = (Vector) value;
		// An empty vector gives last = -1, so the loop is skipped and "[]" results.
		final int last = vector.size() - 1;
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i <= last; i++)
		{
			elem = vector.elementAt(i);
			if (elem == null)
				elem = "?";
			buffer.append(elem.toString());
			if (i < last)
				buffer.append(", ");
		}
		buffer.append("]");
		return buffer.toString();
	}
}
