/*
 * Holds the name and string value of one system property, exposed through getters only.
 */
package ua.com.galvofen.autoclient.app.sys_prop;

public class SystemProperty {

    private String name;

    private String value;


    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
