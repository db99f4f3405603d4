/*
 * Walks either an object array or a Vector through one shared cursor. access picks the source by
 * isVector, so hasMoreElements, nextElement and elementAt behave the same for both. The length is
 * fixed when the enumerator is built.
 */
package com.melrinia.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class ArrayEnumerator implements Enumeration
{
    Object source;
    int idx;
    /**
     * Captured at construction, so elements added to the Vector later are never reached by
     * hasMoreElements or nextElement.
     */
    int length;
    boolean isVector;

    public ArrayEnumerator(Object src[])
    {
        source = src;
        idx = 0;
        isVector = false;
        length = src.length;
    }

    public ArrayEnumerator(Vector v)
    {
        source = v;
        idx = 0;
        isVector = true;
        length = v.size();
    }

    public boolean hasMoreElements()
    {
        return idx < length;
    }

    public void restart()
    {
        idx = 0;
    }

    /**
     * Moves the cursor back by one, so the next nextElement returns the element just read again.
     */
    public void step_left()
    {
        idx--;
    }

    public int size()
    {
        return length;
    }

    /**
     * Reads by the given index and leaves the cursor unchanged; out-of-range indexes fail in the
     * array or Vector itself.
     */
    public Object access(int idx)
    {
        Object obj = null;
        if(isVector)
            obj = ((Vector)source).elementAt(idx);
        else
            obj = ((Object [])source)[idx];
        return obj;
    }

    public Object elementAt(int idx)
    {
        return access(idx);
    }

    public Object nextElement()
    {
        if(idx < length)
                return access(idx++);
        throw new NoSuchElementException();
    }
}
