/*
 * Positional field access: set or read a field's value and type by index.
 */
package com.melrinia.document;

public interface ContentFieldIndexAccessor
{
 public void set (int idx, Object value, String eType);
 public Object getFieldValue (int idx);
 public String getFieldType (int idx);
}
