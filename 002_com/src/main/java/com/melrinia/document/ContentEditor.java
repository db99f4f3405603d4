/*
 * Contract for an object that accepts and returns one Content.
 */
package com.melrinia.document;

public interface ContentEditor
{
 public void setContent(Content c);
 public Content getContent();
}
