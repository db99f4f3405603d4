/*
 * Contract for reading a boolean setting by name, falling back to a caller-supplied default.
 */
package ua.com.galvofen.autoclient.app.sys_prop;

public interface SystemPropertyProvider {

    boolean getBooleanProperty(String name, boolean defaultValue);

}
