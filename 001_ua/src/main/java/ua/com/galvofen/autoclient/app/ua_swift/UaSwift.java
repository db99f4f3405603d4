/*
 * Pairs a bank code with a name, both read-only through getters.
 */
package ua.com.galvofen.autoclient.app.ua_swift;

public class UaSwift {

    private String code;

    private String name;


    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
