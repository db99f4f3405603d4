/*
 * Holds the OTP type and password that ExtendedAuthDialog collects; getPassword returns the stored
 * array itself, and toString prints the type but masks the password.
 */
package com.melrinia.harver.comps;

public class ExtendedAuthentication {
    private String otpType = null;
    private char password[] = null;

    public ExtendedAuthentication(String otpType, char[] password) {
        this.otpType = otpType;
        this.password = password;
    }

    public char[] getPassword() {
        return password;
    }

    public String getOtpType() {
        return otpType;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("otpType=").append(otpType).append('\n');
        // the password itself is never exposed
        sb.append("password=").append("****").append('\n');
        return sb.toString();
    }
}
