/*
 * Keyed field access: add or set a value with a type label, read either back, enumerate keys.
 */
package com.melrinia.document;

import java.util.Enumeration;

public interface ContentFieldAccessor
{
 public void add (String key, Object value, String eType);
 public void set (String key, Object value, String eType);
 public Object getFieldValue (String key);
 public String getFieldType (String key);
 public Enumeration keys ();
}
