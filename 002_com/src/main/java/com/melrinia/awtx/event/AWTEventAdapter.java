/*
 * Adapter subclass adding no behavior; its constructor just passes the string argument to Adapter.
 */
package com.melrinia.awtx.event;

  public class AWTEventAdapter extends Adapter {
    public AWTEventAdapter(String Arg) {
      super(Arg);
    }
  }
