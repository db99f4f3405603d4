package com.melrinia.awtx;

import java.beans.PropertyChangeListener;

/**
 * Слушатель изменений свойств.
 *
 * @see java.beans.PropertyChangeEvent
 */
public interface PropertyListener extends PropertyChangeListener
{
}
