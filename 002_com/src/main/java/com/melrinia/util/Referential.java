/*
 * Declares a getter and setter pair for one attached reference object.
 */
package com.melrinia.util;

public interface Referential
{
  public Object getReference();
  public void setReference(Object reference);
}
