package com.melrinia.swing;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * This version of NumberFormatter doesn't treat the empty string as an invalid value.
 */
class EmptyAsNullFormatter extends NumberFormatter 
{

    /**
     * Instantiates a new empty as null formatter.
     * 
     * @param factory the formatter factory
     * @param format the number format
     */
    public EmptyAsNullFormatter(FormatterFactory factory, 
            NumberFormat format)
    {
        super(format);
        // Edits that would not parse are rejected as they are typed.
        setAllowsInvalid(false);
    }

    /* (non-Javadoc)
     * @see javax.swing.text.NumberFormatter#stringToValue(java.lang.String)
     */
    @Override
    public Object stringToValue(String text) 
            throws ParseException 
    {
        // Empty text maps to null instead of a ParseException, so the field can be cleared.
        if (text.length() == 0) 
        {
            return null;
        }
        return super.stringToValue(text);
    }
}
