/*
 * Reads records of name=value lines into new instances of a bean class, one record per read call.
 * Each name is matched to a @Column-annotated method, and the value is written through that
 * column's setter. The constructor indexes columns and resolves setters once. read then drives
 * nextToken and readText, which tokenize with one character of pushback, and setFieldValue
 * converts each value by the setter's parameter type. A blank line or end of input ends a record.
 * After an error the input is skipped to the next blank line, so the caller can go on with the
 * next record.
 */
package ua.com.galvofen.autoclient.format.ibank2;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ua.com.galvofen.autoclient.format.BeanReadingException;

public class IBank2BeanReader<T> {

    private final Map<String, FieldDescriptor> fieldsByName;

    private final Class<T> beanClass;

    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * Text of the last STRING token, written by readText and read by read right after nextToken
     * returns STRING.
     */
    private String pendingText;

    /**
     * Set once -1 is seen, because end of input cannot be pushed back. nextToken then keeps
     * returning EOF until read resets the flag.
     */
    private boolean endOfInput;

    /**
     * Keeps counting across read calls: each record line adds one, and the blank line after a
     * record adds one more.
     */
    private int lineNumber;

    /**
     * Reset to 1 at the start of each line, then moved forward by setFieldValue past the field
     * name and '='.
     */
    private int columnNumber;


    public IBank2BeanReader(Class<T> beanClass) {
        this.beanClass = beanClass;

        fieldsByName = Stream.of(beanClass.getMethods())
                .filter(m -> m.isAnnotationPresent(Column.class))
                .map(FieldDescriptor::new)
                .collect(Collectors.toMap(FieldDescriptor::getColumnName, Function.identity()));

        // Setters are grouped by name because overloads share a name; each descriptor picks its
        // own from these groups.
        Map<String, List<Method>> setters = Stream.of(beanClass.getMethods())
                .filter(m -> {
                    if (!m.getName().startsWith("set") || (m.getParameterCount() != 1)) {
                        return false;
                    }

                    return true;
                })
                .collect(Collectors.groupingBy(Method::getName));

        fieldsByName.values().forEach(d -> d.resolveSetter(setters));
    }


    public T read(Reader reader) throws IOException, BeanReadingException {
        endOfInput = false;

        // A buffer of one is enough, since the tokenizer never unreads a second character before
        // reading again.
        PushbackReader pushbackReader = new PushbackReader(reader, 1);
        TokenType token = nextToken(pushbackReader, false);
        // Nothing is left to read, so null tells the caller no more records exist. A leading line
        // end instead skips the loop and yields a bean with no fields set.
        if (TokenType.EOF.equals(token)) {
            return null;
        }

        T result = createBean();

        try {
            // Each pass handles one line. The loop stops on EOLN, which at this point means an
            // empty line, or on EOF.
            while (TokenType.STRING.equals(token) || TokenType.EQUALS_SIGN.equals(token)) {
                lineNumber++;
                columnNumber = 1;

                // A line that starts with '=' has no field name.
                if (TokenType.EQUALS_SIGN.equals(token)) {
                    throw new BeanReadingException("Не вказана назва поля");
                }

                String name = pendingText;
                token = nextToken(pushbackReader, false);

                // Only a name followed by '=' sets a field; a line holding text but no '=' is
                // passed over.
                if (TokenType.EQUALS_SIGN.equals(token)) {
                    FieldDescriptor descriptor;
                    if (null == (descriptor = fieldsByName.get(name))) {
                        throw new BeanReadingException(String.format("Невідоме поле: %s", name));
                    }

                    // inValue is true so that any '=' inside the value stays part of the text.
                    token = nextToken(pushbackReader, true);

                    if (TokenType.STRING.equals(token)) {
                        setFieldValue(result, descriptor, pendingText);
                        token = nextToken(pushbackReader, false);
                    } else {
                        // The value is empty because EOLN or EOF came right after '='. That token
                        // is kept for the line-end check below.
                        setFieldValue(result, descriptor, "");
                    }
                }

                // Consumes this line's end so the next token begins the following line; a second
                // EOLN in a row ends the record.
                if (TokenType.EOLN.equals(token)) {
                    token = nextToken(pushbackReader, false);
                }
            }
        } catch (BeanReadingException e) {
            // Skipping to the next blank line lets a later read call start at the following
            // record. The rethrown message gains the line and column.
            skipHeaderLines(pushbackReader);
            throw new BeanReadingException(String.format("%s. (Рядок %s, стовпець %s)", e.getLocalizedMessage(), lineNumber, columnNumber), e);
        } catch (InvocationTargetException | IllegalAccessException e) {
            skipHeaderLines(pushbackReader);
            throw new BeanReadingException(
                    String.format("Помилка зчитування об'єкта у форматі iBank 2. (Рядок %s, стовпець %s)", lineNumber, columnNumber),
                    e);
        }

        // Counts the blank line that closed the record.
        ++lineNumber;
        return result;
    }

    public IBank2BeanReader<T> setLineNumber(int value) {
        lineNumber = value;
        return this;
    }


    private T createBean() {
        try {
            // Needs a public no-argument constructor. A failure becomes IllegalStateException,
            // raised before read's try block, so no input is skipped.
            return beanClass.getConstructor().newInstance();
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Помилка при створенні об'єкта классу " + beanClass.getName(), e);
        }
    }

    /**
     * Returns the next token and leaves the text of a STRING token in pendingText.
     */
    private TokenType nextToken(PushbackReader reader, boolean inValue) throws IOException {
        if (endOfInput) {
            return TokenType.EOF;
        }

        int i = reader.read();
        switch (i) {
            case -1:
                return TokenType.EOF;

            case '\r':
                // CRLF and a lone CR each count as one line end; the character after a lone CR
                // goes back to the stream.
                if ((i = reader.read()) != '\n') {
                    pushBack(reader, i);
                }
                return TokenType.EOLN;

            case '\n':
                return TokenType.EOLN;

            case '=':
                if (!inValue) {
                    return TokenType.EQUALS_SIGN;
                }
                // inside a value '=' is ordinary text

            default:
                pushBack(reader, i);
                readText(reader, inValue);
                return TokenType.STRING;
        }
    }

    /**
     * Reads up to, but not including, a line end, end of input, or an '=' outside a value.
     * Backslash-n becomes a line feed, a doubled backslash becomes one, and a backslash before
     * anything else is kept. For example, value text a=b backslash-n c yields a, =, b, line feed,
     * c.
     */
    private void readText(PushbackReader reader, boolean inValue) throws IOException {
        StringBuilder result = new StringBuilder();

        int i;
        // The stop test runs on the raw character, so an escaped line feed does not end the text.
        while ((i = reader.read()) >= 0 && i != '\r' && i != '\n' && (inValue || i != '=')) {
            if (i == '\\') {
                int next;
                switch (next = reader.read()) {
                    case 'n':
                        i = '\n';
                        break;

                    case '\\':
                        break;

                    default:
                        pushBack(reader, next);
                        break;
                }
            }

            result.append((char) i);
        }

        // Hands the stop character back so nextToken sees it; for -1, endOfInput is set instead.
        pushBack(reader, i);
        pendingText = result.toString();
    }

    private void pushBack(PushbackReader reader, int i) throws IOException {
        if (i == -1) {
            endOfInput = true;
        } else {
            reader.unread(i);
        }
    }

    private void setFieldValue(T bean, FieldDescriptor descriptor, String value)
            throws IllegalAccessException, InvocationTargetException, BeanReadingException {
        Method setter = findSetter(descriptor);
        Class<?> type = setter.getParameterTypes()[0];
        // Set just before parsing, so an invalid-number message names the kind of number expected.
        String typeLabel = null;

        try {
            // From column 1 with the name DATE, this gives 1 + 1 + 4 = 6, the first character of
            // the value.
            columnNumber += 1 + descriptor.getColumnName().length();
            // isAssignableFrom also matches supertypes, so an Object or CharSequence parameter
            // takes the raw String. The branch order decides which conversion runs.
            if (type.isAssignableFrom(String.class)) {
                setter.invoke(bean, value.isEmpty() ? null : value);
            } else if (type.isAssignableFrom(LocalDate.class)) {
                setter.invoke(bean, value.isEmpty() ? null : LocalDate.parse(value, dateFormatter));
            } else if (type.isAssignableFrom(int.class)) {
                typeLabel = "ціле число";
                // A primitive int cannot hold null, so an empty value fails parsing and is
                // reported as an invalid integer.
                setter.invoke(bean, Integer.parseInt(value));
            } else if (type.isAssignableFrom(Integer.class)) {
                typeLabel = "ціле число";
                setter.invoke(bean, value.isEmpty() ? null : Integer.parseInt(value));
            } else if (type.isAssignableFrom(BigDecimal.class)) {
                typeLabel = "число із плаваючою точкою";
                setter.invoke(bean, value.isEmpty() ? null : new BigDecimal(value));
            } else {
                throwUnsupportedType(descriptor, type);
            }
        } catch (DateTimeParseException e) {
            throw new BeanReadingException(
                    String.format("Некоректне значення поля %s: \"%s\". Очікувалась дата у форматі dd.MM.yyyy", descriptor.getColumnName(), value), e);
        } catch (NumberFormatException e) {
            // The BigDecimal constructor also throws NumberFormatException, which ends up here.
            throwInvalidNumber(descriptor, value, typeLabel, e);
        }
    }

    private Method findSetter(FieldDescriptor descriptor) throws BeanReadingException {
        Method setter;
        if (null == (setter = descriptor.getWriteMethod())) {
            // A column whose descriptor has no setter is reported by bean class and column name.
            throw new BeanReadingException(String.format("Не визначений метод класу %s для запису значення поля %s", beanClass, descriptor.getColumnName()));
        }

        return setter;
    }

    private void throwUnsupportedType(FieldDescriptor descriptor, Class<?> type) throws BeanReadingException {
        // Undoes the column advance so the reported column is where the field name starts.
        columnNumber -= 1 + descriptor.getColumnName().length();
        throw new BeanReadingException(
                String.format("Непідтримуваний тип параметру метода для запису значення поля %s: %s", descriptor.getColumnName(), type.getName()));
    }

    private static void throwInvalidNumber(FieldDescriptor descriptor, String value, String type, NumberFormatException cause)
            throws BeanReadingException {
        throw new BeanReadingException(
                String.format("Некоректне значення поля %s: \"%s\". Очікувалось %s", descriptor.getColumnName(), value, type), cause);
    }

    // Skips input until two consecutive line feeds have been read; carriage returns are ignored.
    private static void skipHeaderLines(Reader reader) throws IOException {
        int count = 0;
        int i;
        while (count < 2 && (i = reader.read()) >= 0) {
            if (i == '\n') {
                ++count;
            } else if (i != '\r') {
                // Any other character resets the count, so only an empty line ends the skip.
                count = 0;
            }
        }
    }

}
