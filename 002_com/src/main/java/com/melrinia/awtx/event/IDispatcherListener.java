/*
 * Declares one callback that receives a boolean telling whether the state is now active.
 */
package com.melrinia.awtx.event;

public interface IDispatcherListener {

    public void stateChanged(boolean isActive);
}
