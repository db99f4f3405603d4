/*
 * Builds one "key=value" log fragment per instance and joins fragments with comma separators
 * through concat and print, optionally ending with a "# " note.
 */
package com.melrinia.security.pkix.log;

public class LogParam {
    
    private final String text;
    
    public LogParam(final LogKey key, final Object value) {
        // A null value prints as the NULL token rather than "null".
        if (value == null) {
            this.text = key + "=" + LogValue.NULL;
            return;
        }
        this.text = key + "=" + value.toString();
    }
    
    public LogParam(final LogKey key, final LogValue value) {
        this.text = key + "=" + value;
    }
    
    @Override
    public String toString() {
        return text;
    }
    
    public static String concat(final String endPart, final LogParam... params) {
        StringBuilder sb = new StringBuilder();
        
        for (LogParam param : params) {
            // Null params are skipped and add no separator.
            if (param != null) {
                sb.append(param);
                sb.append(", ");
            }
        }
        
        // Removes only the comma of the last ", " pair: params a=1 and b=2 give "a=1, b=2 ", and
        // endPart "x" then yields "a=1, b=2 # x".
        sb.delete(sb.length() - 2, sb.length() - 1);
        
        if ((endPart != null) && (!endPart.isEmpty())) {
            sb.append(form(endPart));
        }
        
        return sb.toString();
    }
    
    public static String print(final LogParam... params) {
        return concat(null, params);
    }
    
    // Like a comment
    public static String form(final String value) {
        return "# " + value;
    }
    
    public static LogParam trueParam(final LogKey key) {
        return new LogParam(key, LogValue.TRUE);
    }
    
    public static LogParam falseParam(final LogKey key) {
        return new LogParam(key, LogValue.FALSE);
    }
    
    public static LogParam nullParam(final LogKey key) {
        return new LogParam(key, LogValue.NULL);
    }
    
    /**
     * The int is boxed, so this call uses the Object constructor.
     */
    public static LogParam index(final int value) {
        return new LogParam(LogKey.INDEX, value);
    }
}
