/*
 * Builds the log text once in the constructor as the key's string form, "=", then the value's
 * toString, or NULL when the value is null; comment prefixes "# ".
 */
package com.melrinia.security.core.logging;

/**
 * Пара «ключ=значение» для записи в журнал.
 */
public final class KeyValue {
    private final String text;

    public KeyValue(ParamKey key, Object value) {
    	
    	if( value == null)
            text = key + "=" + Command.NULL;
        else
            text = key + "=" + value.toString();
    }

    @Override
    public final String toString() {
        return text;
    }

    public static String comment(String s) {
        return "# " + s;
    }
}
