/*
 * Contract for objects on which ActionListener instances can be registered and later unregistered.
 */
package com.melrinia.awtx.event;

import java.awt.event.ActionListener;

  public interface ActionSource {
    public void addActionListener(ActionListener listener);

    public void removeActionListener(ActionListener listener);
  }
