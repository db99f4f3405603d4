/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.melrinia.swing;

public interface MelriniaFieldValid {
}
