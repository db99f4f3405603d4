package com.melrinia.security.sctools.utils.converter;

/**
 * Abstract source of a value.
 */
abstract class ValueSource {
    /**
     * method to obtain stored value
     *
     * @return the value
     */
    abstract protected Object getValue();
}
