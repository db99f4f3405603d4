/*
 * Collator that orders mixed table values and can reverse its order. compare(Object, Object)
 * branches on the first value's type. AlphaNumeric values, numbers, Booleans and Dates compare by
 * value, while Strings and string-versus-number pairs are compared by their text through a locale
 * Collator. Every result passes through applyOrder, which negates it when descending is set, and
 * the remaining Collator methods forward to the delegate.
 */
package com.melrinia.grid;

import com.melrinia.util.AlphaNumeric;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Date;
import java.util.Locale;

public class ValueComparator extends Collator implements Serializable
{

    private static final long serialVersionUID = 2304462860210479845L;
    
    /**
     * This locale-aware collator does the text comparisons; it is transient, so it is not part of
     * the serialized form.
     */
    protected transient Collator delegate;
    
    protected boolean descending;

    public ValueComparator()
    {
        descending = false;
        delegate = Collator.getInstance();
    }

    public ValueComparator(Locale locale)
    {
        descending = false;
        delegate = Collator.getInstance(locale);
    }
    
    public boolean isDescending()
    {
        return descending;
    }
    
    public void setDescending(boolean descending)
    {
        this.descending = descending;
    }
    
    protected int applyOrder(int result)
    {
        // Negation flips the order: a result of -3 becomes 3 when descending.
        return !descending ? result : -result;
    }
    
    public int compare(String source, String target)
    {
        return applyOrder(delegate.compare(source, target));
    }

    public int compare(Object objA, Object objB)
    {
       
        if(objA instanceof AlphaNumeric)
        {
        	if(objB instanceof AlphaNumeric) {
        		return applyOrder(((AlphaNumeric)objA).compareTo(((AlphaNumeric)objB)));
        	}
        }
        else if (objA instanceof String)
        {
            if (objB instanceof String)
                return applyOrder(delegate.compare((String) objA, (String) objB));
            // A String paired with a number is compared by text: "9" versus 10 collates "9"
            // against "10".
            if (objB instanceof Number)
                return applyOrder(delegate.compare((String) objA, objB.toString()));
        } 
        else if (objA instanceof Integer)
        {
            // For Integer, Byte and Short the result is the difference of the values, so only its
            // sign matters: 7 versus 3 gives 4, and 7 versus 3.9 also gives 4 because intValue
            // drops the fraction.
            if (objB instanceof Number)
                return applyOrder(((Number) objA).intValue() - ((Number) objB).intValue());
            if (objB instanceof String)
                return applyOrder(delegate.compare(objA.toString(), (String) objB));
        } 
        else if (objA instanceof BigDecimal)
        {
            if (objB instanceof BigDecimal)
                return applyOrder(-1 * ((BigDecimal) objB).compareTo((BigDecimal) objA));
            if (objB instanceof String)
                return applyOrder(delegate.compare(objA.toString(), (String) objB));
        } 
        else if (objA instanceof Long)
        {
            if (objB instanceof Number)
                return applyOrder(Long.compare(((Long) objA).longValue(), ((Number) objB).longValue()));
            if (objB instanceof String)
                return applyOrder(delegate.compare(objA.toString(), (String) objB));
        } 
        else if (objA instanceof Float)
        {
            if (objB instanceof Number)
                return applyOrder(Float.compare(((Float) objA).floatValue(), ((Number) objB).floatValue()));
            if (objB instanceof String)
                return applyOrder(delegate.compare(objA.toString(), (String) objB));
        } 
        else if (objA instanceof Byte)
        {
            if (objB instanceof Number)
                return applyOrder(((Byte) objA).byteValue() - ((Number) objB).byteValue());
            if (objB instanceof String)
                return applyOrder(delegate.compare(objA.toString(), (String) objB));
        } 
        else if (objA instanceof Short)
        {
            if (objB instanceof Number)
                return applyOrder(((Short) objA).shortValue() - ((Number) objB).shortValue());
            if (objB instanceof String)
                return applyOrder(delegate.compare(objA.toString(), (String) objB));
        } 
        else if (objA instanceof Boolean)
        {
            if (objB instanceof Boolean)
            {
                boolean valueA = ((Boolean) objA).booleanValue();
                boolean valueB = ((Boolean) objB).booleanValue();
                // false sorts before true; equal Booleans fall through to 0.
                if (!valueA && valueB)
                    return applyOrder(-1);
                if (valueA && !valueB)
                    return applyOrder(1);
            }
        }
        else if(objA instanceof Date && objB instanceof Date)
        {
            Date dA = (Date)objA;
            Date dB = (Date)objB;
            // Dates compare by instant; equal dates fall through to 0.
            if(dA.before(dB)) return applyOrder(-1);
            if(dA.after(dB)) return applyOrder(1);
        }
        // Any pair not handled above counts as equal, including a null first value and mismatched
        // types such as Boolean versus Date.
        return 0;
    }

    /**
     * Collation keys come straight from the delegate and ignore descending.
     */
    public CollationKey getCollationKey(String source)
    {
        return delegate.getCollationKey(source);
    }

    public boolean equals(String source, String target)
    {
        return delegate.equals(source, target);
    }

    public int getStrength()
    {
        return delegate.getStrength();
    }

    /**
     * Changing strength or decomposition changes how the String comparisons above collate.
     */
    public void setStrength(int strength)
    {
        delegate.setStrength(strength);
    }

    public int getDecomposition()
    {
        return delegate.getDecomposition();
    }

    public void setDecomposition(int decomposition)
    {
        delegate.setDecomposition(decomposition);
    }

    /**
     * Equality and hash use only the delegate, so two comparators that differ only in descending
     * are equal.
     */
    public int hashCode()
    {
        return delegate.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof ValueComparator)
        {
            ValueComparator other = (ValueComparator) obj;
            return delegate.equals(other.delegate);
        } else
        {
            return false;
        }
    }

}
