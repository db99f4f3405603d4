/*
 * Evaluates parsed Lisp scripts held as LispObject trees and converts values between Lisp and
 * Java. One shared instance, created by getInstance, owns the static module table with the default
 * $USER$ module, while a static table maps builtin names to Function objects. interpret and eval
 * pass each top-level form to evaluateSExp. That method returns literals as they are, resolves
 * names through getValue, and sends lists to evaluateCall, which picks a builtin or a module
 * function and records a trace frame when a RunTimeException passes through it. The conversion
 * helpers turn Java values into NUMBER, STRING, boolean or USER objects and turn Lisp values back
 * into Java primitives.
 */
package com.melrinia.lisp;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

public class Interpreter
{

	/**
	 * USER and MODULES are static but are set only by the private constructor, so module lookups
	 * depend on getInstance having run once.
	 */
	private static Module USER = null;
	private static Hashtable MODULES = null;
	private static Interpreter interpreter = null;
	/**
	 * Builtins are looked up by the bare call name before any module lookup. They receive their
	 * arguments unevaluated, and they shadow a user function of the same name even when the call
	 * gives a module prefix.
	 */
	static Hashtable BUILTINS = null;
	static {
		BUILTINS = new Hashtable();
		BUILTINS.put("add", new Badd());
		BUILTINS.put("and", new Band());
		BUILTINS.put("catch", new Bcatch());
		BUILTINS.put("cond", new Bcond());
		BUILTINS.put("consume", new Bconsume());
		BUILTINS.put("defstruct", new Bdefstruct());
		BUILTINS.put("defun", new Bdefun());
		BUILTINS.put("div", new Bdiv());
		BUILTINS.put("do", new Bdo());
		BUILTINS.put("eq", new Beq());
		BUILTINS.put("gt", new Bgt());
		BUILTINS.put("gte", new Bgte());
		BUILTINS.put("add-event-listener", new BhandleEvent());
		BUILTINS.put("add-hot-key", new BhandleHotKey());
		BUILTINS.put("if", new Bif());
		BUILTINS.put("lt", new Blt());
		BUILTINS.put("lte", new Blte());
		BUILTINS.put("map", new Bmap());
		BUILTINS.put("module", new Bmodule());
		BUILTINS.put("mul", new Bmul());
		BUILTINS.put("not", new Bnot());
		BUILTINS.put("noteq", new Bnoteq());
		BUILTINS.put("or", new Bor());
		BUILTINS.put("print", new Bprint());
		BUILTINS.put("println", new Bprintln());
		BUILTINS.put("progn", new Bprogn());
		BUILTINS.put("return", new Breturn());
		BUILTINS.put("setf", new Bsetf());
		BUILTINS.put("setvar", new Bsetvar());
		BUILTINS.put("sub", new Bsub());
		BUILTINS.put("throw", new Bthrow());
		BUILTINS.put("typeof", new Btypeof());

		BUILTINS.put("make-hash-table", new Bhash());
		BUILTINS.put("gethash", new Bgethash());
		BUILTINS.put("remhash", new Bremhash());
		BUILTINS.put("clrhash", new Bclrhash());

		BUILTINS.put("list", new Blist());
		BUILTINS.put("eval", new Beval());
		BUILTINS.put("dolist", new Bdolist());
		BUILTINS.put("sort-list", new Bsort());
	}

	// отладочная информация по имени исходного файла
	private Hashtable sourceDebugMap = new Hashtable();

	private LispLogger logger;

	/**
	 * BYTE through CHAR are indexes into primitiveClasses and must keep the same order;
	 * isJavaPrimitiveCastable relies on BYTE..FLOAT being the numeric range 0 to 5.
	 */
	public static final int BYTE = 0;

	public static final int SHORT = 1;

	public static final int INT = 2;

	public static final int LONG = 3;

	public static final int DOUBLE = 4;

	public static final int FLOAT = 5;

	public static final int BOOLEAN = 6;

	public static final int CHAR = 7;
	public static Class[] primitiveClasses;

	static {
		primitiveClasses =
			new Class[] {
				byte.class,
				short.class,
				int.class,
				long.class,
				double.class,
				float.class,
				boolean.class,
				char.class };
	}

	private Interpreter()
	{
		// Each construction replaces the static module table, so it happens only through
		// getInstance.
		USER = new Module("$USER$");
		MODULES = new Hashtable();
		MODULES.put("$USER$", USER);
	}

	public static Interpreter getInstance()
	{
		if (interpreter == null)
			interpreter = new Interpreter();
		return interpreter;
	}

	public void setLogger(LispLogger logger)
	{
		this.logger = logger;
	}
	public LispLogger getLogger()
	{
		// Falls back to a ConsoleLogger on first use when none was set, so callers never receive
		// null.
		if (this.logger == null) {
			logger = new ConsoleLogger();
		}
		return logger;
	}
		/**
	 * Метод исполнения скрипта. Если context == null, то
	 * скрипт исполняется в контексте модуля $USER$.
	 * 
	 * @param script Скрипт
	 * @param context Контекст исполнения
	 * @return Результат исполнения
	 * @throws RunTimeException Ошибки в скрипте
	 */
	public Object interpret(LispObject script, EvalContext context)
		throws RunTimeException
	{

		if (context == null)
			context = USER;
		// A top-level LIST is taken as a sequence of forms: each one is evaluated in order and
		// only the last value is returned, which is null for an empty list.
		if (script.getType().equals("LIST")) {
			// скрипт
			Vector commands = (Vector) script.getValue(null, context);
			Object result = null;
			Enumeration en = commands.elements();
			while (en.hasMoreElements()) {
				result =
					evaluateSExp((LispObject) en.nextElement(), context);
			}
			return result;
		}
		return evaluateSExp(script, context);
	}

	/** Вычисление выражения
	 * @param scr
	 * @param context
	 * @return результат вычисления
	 * @throws Exception
	 */
	public Object eval(String scr, EvalContext context)
		throws Exception
	{
		// The parsed text goes through interpret, so a null context means the $USER$ module.
		ByteArrayInputStream bis = new ByteArrayInputStream(
				scr.getBytes("Cp1251"));
		Parser p = new Parser(bis);
		return interpret(p.parse(), context);
	}

	/**
	 * Выполнение функции function(args)
	 *
	 * @param function function name
	 * @param args Вектор вида {arg1, arg2, ...}
	 * @param context
	 * @return
	 * @throws RunTimeException
	 */
	public Object evalFunction(
		String function,
		Vector args,
		EvalContext context)
		throws RunTimeException
	{

		// Builds the call form (name arg...) by hand: the name is a NAME token, each Java argument
		// is wrapped as USER, and null becomes NIL. evaluateSExp returns USER objects unchanged,
		// so the arguments reach the function as given; for example, evalFunction("f", {5}, ctx)
		// looks up "f@1".
		Vector template = new Vector();
		template.addElement(new BuiltIn("@", function, BuiltIn.NAME));
		if (args != null) {
			for (int i = 0; i < args.size(); i++) {
				if (args.elementAt(i) == null)
					template.addElement(BuiltIn.NIL_VALUE);
				else
					template.addElement(
						BuiltIn.USER(args.elementAt(i)));
			}
		}
		return
			evaluateCall(
				BuiltIn.VECTOR(template),
				context);
	}

	public EvalContext loadLibrary(String fileName, InputStream is)
		throws Exception
	{
		Parser p = new Parser(is, fileName);
		// The library runs in the $USER$ context because null is passed.
		Object res =
			interpret(
				p.parse(),
				null);
		// The library's last form must yield a LispObject whose value is a Module, otherwise these
		// casts throw ClassCastException.
		return (Module) ((LispObject) res).getValue(null, null);
	}

	public void addDebugInfo(String sourceName, DebugInfo debugInfo)
	{
		if (debugInfo == null || sourceName == null) {
			return;
		}
		this.sourceDebugMap.put(sourceName, debugInfo);
	}

	/** Вычисляет выражение.
	 * @param sexp
	 * @param context
	 * @return
	 * @throws RunTimeException
	 */
	Object evaluateSExp(Object sexp, EvalContext context)
		throws RunTimeException
	{

		// Plain Java objects that reach evaluation are wrapped, so the result is always
		// Lisp-typed.
		if (!(sexp instanceof LispObject))
			return wrapJavaToLisp(sexp);

		LispObject t = (LispObject) sexp;
		String type = t.getType();
		// NIL, NUMBER, STRING and VECTOR evaluate to themselves.
		if ("NIL".equals(type)
			|| "NUMBER".equals(type)
			|| "STRING".equals(type)
			|| "VECTOR".equals(type)) {
			return t;
		}
		else if ("NAME".equals(type)) {
			// For a NAME the token value is the identifier, which getValue then resolves.
			Object name = t.getValue(null, context);

			return getValue(name, context);
		}
		else if ("LIST".equals(type)) {
			Object res = evaluateCall(t, context);
			// A call that yields null becomes NIL, so callers always receive an object.
			return res == null ? BuiltIn.NIL_VALUE : res;
		}
		else {
			// Other types, such as USER, pass through unchanged.
			return sexp;
		}
	}

	/** Получение значения переменной
	 * @param name Имя переменной
	 * @param context Контекст исполнения
	 * @return Значение переменной в виде BuiltIn
	 * @throws RunTimeException
	 */
	Object getValue(Object name, EvalContext context)
		throws RunTimeException
	{
		//Проверка на переменную модуля
		Object r = getModule(context.getName()).getVar(name.toString());
		// A module variable is used only when it exists and its primitive is non-null. Otherwise
		// the context's own binding is tried, and then NIL. The result is wrapped as a NAME that
		// carries both the identifier and the value.
		if (r == null
			|| ((LispObject) r).getPrimitive(null, context) == null) {
			r = context.getValue(name.toString());
			if (r == null)
				r = BuiltIn.NIL_VALUE;
		}
		return BuiltIn.NAME(name.toString(), r);
	}

	/**
	 * Экранирование двойных кавычек
	 * @param s
	 * @return
	 */
	public static String escapeQuota(String s)
	{
		int l = s.length();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < l; i++) {
			// Only double quotes get a backslash, e.g. a"b becomes a\"b.
			if (s.charAt(i) == '"') {
				b.append('\\');
			}
			b.append(s.charAt(i));
		}
		return b.toString();
	}

	/**
	 * Получение модуля
	 * @param s
	 * @return
	 */
	public Module getModule(String s)
	{
		// Unknown modules raise an unchecked RuntimeException, not RunTimeException, so
		// evaluateCall reports them through its Throwable branch.
		Module m = (Module) MODULES.get(s);
		if (m == null)
			throw new RuntimeException("Module " + s + " not found!");
		return m;
	}
	public void importModule(String name, Module parent)
	{
		Module m = (Module) MODULES.get(name);
		if (m == null)
			throw new RuntimeException("Module " + name + " not found!");
		// Only the name is stored in the parent; findImportedFunction resolves it again through
		// MODULES on each call.
		parent.importModule(m.getName());
	}

	/**
	 * Добавление модуля
	 * @param m
	 */
	public void addModule(EvalContext m)
	{
		MODULES.put(m.getName(), m);
	}

	/**
	 * Вызывает функцию исходя из ее имени.
	 * @param s Вызов функции в виде списка (имя аргументы...)
	 * @param context Контекст исполнения
	 * @throws RunTimeException
	 */
	public Object evaluateCall(LispObject s, EvalContext context)
		throws RunTimeException
	{
		Vector sexp = (Vector) s.getValue(null, context);

		Function fn = null;
		try {
			LispObject fId = (LispObject) sexp.firstElement();

			String fName = (String) fId.getValue(null, context); // возможно имя
			String fModule = fId.getModule();
			EvalContext fContext = context;
			// A builtin gets the raw cdr and the caller's context and decides for itself which
			// arguments to evaluate.
			fn = (Function) BUILTINS.get(fName);
			if (fn != null) {
				Vector cdr = cdr(sexp);
				fn.verifyArguments(cdr);
				return (LispObject) fn.getValue(cdr, fContext);
			}
			// имя функции вида имя@<число аргументов>
			String fullName =
				fName
					+ "@"
					+ (sexp.size() - 1);
			// Определим в каком модуле находится функция

			if (fModule != null) {
				// модуль функции указан явно
				Module m = getModule(fModule);
				fn = (Function) m.getLispObject(fullName);
				if (fn == null)
					throw new RunTimeException(
						"Reference to undefined function: "
							+ fModule
							+ "::"
							+ fullName,
						sexp);
				// The body runs in a fresh context over the module where the function was found,
				// not in the caller's context.
				fContext = new EvalContext(m);
			}
			else {
				// поиск в текущем модуле
				fn = (Function) context.getLispObject(fullName);
				if (fn != null) {
					fContext =
						new EvalContext(getModule(context.getName()));
				}
				else {
					// поиск в импортируемых модулях.
					Object[] r =
						findImportedFunction(
							fullName,
							getModule(context.getName()));
					if (r == null)
						throw new RunTimeException(
							"Reference to undefined function: "
								+ fullName,
							sexp);
					fn = (Function) r[0];
					fContext = new EvalContext((Module) r[1]);
				}
			}
			// Arguments are evaluated left to right in the caller's context before the function is
			// entered.
			Vector v2 = new Vector(sexp.size() - 1);
			for (int j=1; j < sexp.size(); j++) {
				v2.addElement(evaluateSExp(sexp.elementAt(j), context));
			}

			fn.verifyArguments(v2);
			return (LispObject) fn.getValue(v2, fContext);

		}
		catch (NoSuchElementException exc) {
			// firstElement on an empty list throws NoSuchElementException, which is reported as an
			// empty sexp.
			throw new RunTimeException("Evaluation of empty sexp.",sexp);
		}
		catch (ClassCastException exc) {
			Interpreter.getInstance().getLogger().error(exc);
			throw new RunTimeException(exc.toString(),sexp);
		}
		catch (RunTimeException exc) {
			LispObject fId = (LispObject) sexp.firstElement();

			String fName = (String) fId.getValue(null, context); // возможно имя
			// Only frames whose function was resolved add a trace entry. As the exception climbs
			// through nested evaluateCall frames, each frame appends one entry, which builds the
			// Lisp call stack. The line comes from debug info by offset and falls back to the
			// token's own line.
			if (fn != null) {
				int lineno = getLineFromDebugInfo(fId);
				if (lineno == -1) {
					lineno = fId.getLineno();
				}
				exc.addTrace(
					context.getName(),
					fName,
					sexp.size() - 1,
					lineno,
					fId.getSourceName());
			}
			throw exc;
		}
		catch (Throwable ex) {
			// Any other failure is wrapped together with the call list for context.
			throw new RunTimeException(ex.getMessage(), sexp, ex);
		}
	}

	// поиск функции в импортированных модулях
	private Object[] findImportedFunction(
		String name,
		Module context)
	{

		// Returns a pair {function, module} so the caller can run the body in the defining module;
		// the result is null when no import defines the name.
		Enumeration importedModules = context.modules.keys();
		for (; importedModules.hasMoreElements();) {
			EvalContext iM =
				getModule((String) importedModules.nextElement());
			Function fn = (Function) iM.getLispObject(name);
			if (fn != null) {
				return new Object[] { fn, iM };
			}
		}
		return null;
	}

	/**
	 * Вычисление параметров и преобразование их
	 * в примитивные значения
	 * @param prms Вектор параметров
	 * @param context
	 * @return
	 * @throws RunTimeException
	 */
	public Vector castParamsToPrimitive(Vector prms, EvalContext context)
		throws RunTimeException
	{
		Vector v = new Vector();
		for (int i = 0; i < prms.size(); i++) {
			// Each parameter is evaluated first and then reduced to its primitive value.
			LispObject obj =
				(LispObject) evaluateSExp(prms.elementAt(i), context);
			v.addElement(obj.getPrimitive(null, context));
		}
		return v;
	}

	public Object castToPrimitive(LispObject prm, EvalContext context)
		throws RunTimeException
	{
		LispObject obj = (LispObject) evaluateSExp(prm, context);
		return obj.getPrimitive(null, context);
	}

	/**
	 * Возвращает cdr списка
	 * @param b
	 * @return
	 */
	public static Vector cdr(Vector b)
	{
		// cdr copies from index 1 and ccdr from index 2; a shorter vector yields an empty one.
		return sublist(b, 1);
	}

	public static Vector ccdr(Vector b)
	{
		return sublist(b, 2);
	}

	public static Vector sublist(Vector b, int arg)
	{
		Vector r = new Vector();
		for (int i = arg; i < b.size(); i++)
			r.addElement(b.elementAt(i));
		return r;
	}

	/**
	 * Преобразование объекта Java в объект Lisp
	 *
	 * @param obj Преобразуемый объект
	 * @return
	 * @throws RunTimeException
	 */
	public static LispObject wrapJavaToLisp(Object obj)
		throws RunTimeException
	{
		if (obj == null)
			return BuiltIn.NIL_VALUE;
		if (obj instanceof LispObject)
			return (LispObject) obj;

		// Integral boxes go through BigDecimal.valueOf with scale 0, e.g. Integer 7 becomes NUMBER
		// 7.
		if (obj instanceof Byte)
			return BuiltIn.NUMBER(BigDecimal.valueOf(((Byte) obj).intValue()));
		if (obj instanceof Short)
			return BuiltIn.NUMBER(BigDecimal.valueOf(((Short) obj).intValue()));
		if (obj instanceof Integer)
			return BuiltIn.NUMBER(BigDecimal.valueOf(((Integer) obj).intValue()));
		if (obj instanceof Long)
			return BuiltIn.NUMBER(BigDecimal.valueOf(((Long) obj).longValue()));
		// Doubles and floats are converted through their shortest decimal string form, so 0.1
		// stays 0.1.
		if (obj instanceof Double)
			return BuiltIn.NUMBER(new BigDecimal(Double.toString(((Double) obj).doubleValue())));
		if (obj instanceof Float)
			return BuiltIn.NUMBER(new BigDecimal(Float.toString(((Float) obj).floatValue())));
		// A BigInteger becomes a BigDecimal of scale 0 with the same digits.
		if (obj instanceof BigInteger)
			return BuiltIn.NUMBER(new BigDecimal((BigInteger) obj));
		if (obj instanceof BigDecimal)
			return BuiltIn.NUMBER((BigDecimal) obj);

		if (obj instanceof Boolean)
			return ((Boolean) obj).booleanValue() ? BuiltIn.BOOL_TRUE : BuiltIn.BOOL_FALSE;

		if (obj instanceof String)
			return BuiltIn.STRING((String) obj);

		// Any other Java object is carried as USER.
		return BuiltIn.USER(obj);
	}

	public static Object[] wrapLispToJava(Vector args)
		throws RunTimeException
	{

		Vector v = convertVector(args);
		// The array length equals args.size(); LispObjects are replaced by their primitives and
		// other elements are kept as they are.
		Object[] r = new Object[args.size()];
		v.copyInto(r);
		return r;
	}

	private static Vector convertVector(Vector v)
		throws RunTimeException
	{

		Vector r = new Vector(v.size());
		for (int j = 0; j < v.size(); j++) {
			Object o = v.elementAt(j);
			if (o instanceof LispObject) {
				o = ((LispObject) o).getPrimitive(null, null);
			}
			r.addElement(o);
		}
		return r;
	}

	private int getPrimitiveClass(Class c)
	{
		// Returns the position in primitiveClasses, e.g. int.class gives 2 (INT). Wrapper classes
		// such as Integer.class give -1.
		for (int i = 0; i < primitiveClasses.length; i++) {
			if (c.equals(primitiveClasses[i]))
				return i;
		}
		return -1;
	}

	public boolean isJavaPrimitive(Class c)
	{
		return getPrimitiveClass(c) != -1;
	}

	public Class getJavaPrimitiveClass(Class c)
	{
		return primitiveClasses[getPrimitiveClass(c)];
	}

	public boolean isJavaPrimitiveCastable(Object obj, Class c)
	{
		int i = getPrimitiveClass(c);
		// Numeric targets accept BigDecimal, boolean needs Boolean, and char needs String.
		if (i >= BYTE && i <= FLOAT && obj instanceof BigDecimal)
			return true;
		else if (i == BOOLEAN && obj instanceof Boolean)
			return true;
		else if (i == CHAR && obj instanceof String)
			return true;
		return false;
	}

	/**
	 * Преобразование значения к примитивному типу Java
	 * @param obj
	 * @param c
	 * @return
	 */
	public final Object castToJavaPrimitive(Object obj, Class c)
	{
		// при несовпадении типа значения проверка переходит к следующим случаям
		switch (getPrimitiveClass(c)) {
		// Cases fall through, so when obj does not match the target kind, later cases are tried. A
		// Boolean with target byte comes back as the Boolean, and a String with a numeric target
		// becomes its first char. BigDecimal narrowing truncates and wraps, e.g. 300 as byte gives
		// 44 and 3.7 as int gives 3.
		case BYTE :
			if (obj instanceof BigDecimal) {
				return new Byte(((BigDecimal) obj).byteValue());
			}
		case SHORT :
			if (obj instanceof BigDecimal) {
				return new Short(((BigDecimal) obj).shortValue());
			}
		case INT :
			if (obj instanceof BigDecimal) {
				return new Integer(((BigDecimal) obj).intValue());
			}
		case LONG :
			if (obj instanceof BigDecimal) {
				return new Long(((BigDecimal) obj).longValue());
			}
		case DOUBLE :
			if (obj instanceof BigDecimal) {
				return new Double(((BigDecimal) obj).doubleValue());
			}
		case FLOAT :
			if (obj instanceof BigDecimal) {
				return new Float(((BigDecimal) obj).floatValue());
			}
		case BOOLEAN :
			if (obj instanceof Boolean) {
				return obj;
			}
		case CHAR :
			if (obj instanceof String) {
				return new Character(((String) obj).charAt(0));
			}
			break;
		// A non-primitive class reaches here and yields null.
		default :
			break;
		}
		return null;
	}

	/**
	 *
	 * @param lvect LispObject
	 * @param firstElementNumber индекс первого преобразуемого элемента
	 * @return
	 */
	public final Vector toJavaPrimitiveVector(
		Vector lvect,
		int firstElementNumber)
		throws RunTimeException
	{
		int s = lvect.size();
		// An empty vector is returned as the same object.
		if (lvect.size() == 0)
			return lvect;
		Vector r = new Vector();
		// Elements before firstElementNumber are dropped; nested vectors are converted recursively
		// from index 0.
		for (int j = firstElementNumber; j < s; j++) {
			Object o = lvect.elementAt(j);
			if (o instanceof LispObject) {
				o = toJavaPrimitive((LispObject) o);
				if (o instanceof Vector) {
					o = toJavaPrimitiveVector((Vector) o, 0);
				}
			}
			else if (o instanceof Vector) {
				o = toJavaPrimitiveVector((Vector) o, 0);
			}
			else {
				// An element that is neither a LispObject nor a Vector aborts the conversion and
				// returns the input unchanged.
				return lvect;
			}
			r.addElement(o);
		}
		return r;
	}

	public final Object toJavaPrimitive(LispObject o)
		throws RunTimeException
	{
		return o.getPrimitive(null, null);
	}

	private final int getLineFromDebugInfo(LispObject o)
	{
		String sourceName = o.getSourceName();
		if (sourceName == null) {
			return -1;
		}
		DebugInfo info =
			(DebugInfo) this.sourceDebugMap.get(sourceName);
		if (info == null) {
			return -1;
		}
		// The token's offset is mapped to a source line through the DebugInfo registered under its
		// source name; -1 means no such info.
		return info.getLineNumber(o.offset);
	}

	/**
	 * Основной метод.
	 * @param args первый параметр - путь к файлу со скриптом,
	 * второй - путь к файлу отладочной информации
	 */
	
	public static void main(String[] args)
	{
		// Silently ignores calls with more than two arguments; the first is the script path and
		// the optional second is the debug-info path.
		if (args.length > 2)
			return;
		try {

			FileInputStream fis = new FileInputStream(args[0]);
			Parser p = new Parser(fis, args[0]);

			LispObject lispObject = p.parse();
			DebugInfo info = null;
			if (args.length > 1 && args[1] != null) {
				FileInputStream debugInfo =
					new FileInputStream(args[1]);
				info = DebugInfo.readFromStream(debugInfo);
			}

			Interpreter intr = Interpreter.getInstance();
			// Debug info is registered under the same path passed to the Parser; a null info is
			// ignored by addDebugInfo.
			intr.addDebugInfo(args[0], info);
			intr.interpret(lispObject, null);
		}
		catch (RunTimeException se) {
			// Script errors print the exception's stack trace; parse errors report their line and
			// token.
			se.printStackTrace();

		}
		catch (ParseException e) {
			System.err.println(e); 
			System.err.println("  Line: "+e.lineNumber()+" Token: "+ e.token());
		}
		catch (IOException e) {
			System.err.println("Error: " + e);
		}
	}

}
