package com.melrinia.security;

/**
 * Gets the character of an on-screen keyboard button, used as a random source.
 */
public interface KeyboardRandomCallback extends RandomCallback {

    /**
     * user pushed button at coordinates <code>x</code>, <code>y</code>
     * of keyboard number <code>kbd_id</code>
     * @return <code>id</code> of pushed button
     */
    public int getChar(int x,int y, int kbd_id);
}
