/*
 * Card-specific file system that SmartCardFile delegates to. check rejects a bad path by throwing
 * IllegalArgumentException, and list may throw SmartCardException.
 */
package com.melrinia.security.scmodel;

public interface SmartCardFileSystem {

    public SmartCardFile getRoot();

    public void check(String pathname) throws IllegalArgumentException;

    public String[] list(SmartCardFile dir) throws SmartCardException;

    public boolean isDirectory(SmartCardFile file);

    public boolean hasChild(SmartCardFile file);

    public boolean delete(SmartCardFile smartCardFile);

}
