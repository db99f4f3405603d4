/*
 * Holds a username, a password as a char array and a save-password flag. The constructor stores a
 * copy of the caller's password array, while getPassword hands out that stored array directly.
 */
package com.melrinia.harver.comps;

public final class PasswordAuthentication {
    private String username;
    private char[] password;
    private boolean savePassword;

    public PasswordAuthentication(String username, char[] password, boolean savePassword) {
        this.username = username;
        // Cloning means later changes to the caller's array leave this copy untouched; a null
        // password throws here.
        this.password = password.clone();
        this.savePassword = savePassword;
    }

    public String getUsername() {
        return username;
    }

    public char[] getPassword() {
        return password;
    }

    public boolean isSavePassword() {
        return savePassword;
    }
}
