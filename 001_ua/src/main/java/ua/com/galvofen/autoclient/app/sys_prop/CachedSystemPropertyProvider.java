/*
 * Answers boolean settings by name. It fetches the full property list once through RequestSender
 * on the first lookup and keeps it in a name-keyed map for the rest of the provider's life.
 */
package ua.com.galvofen.autoclient.app.sys_prop;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import ua.com.galvofen.autoclient.app.RequestSender;

public final class CachedSystemPropertyProvider implements SystemPropertyProvider {

    private final RequestSender requestSender;

    private Map<String, SystemProperty> propertiesByName;


    public CachedSystemPropertyProvider(RequestSender requestSender) {
        this.requestSender = requestSender;
    }


    @Override
    public final boolean getBooleanProperty(String name, boolean defaultValue) {
        if (null == propertiesByName) {
            // Loaded only while the map is still null, so later calls never fetch again. When two
            // properties share a name the first one wins, since toMap would otherwise throw on the
            // duplicate key.
            propertiesByName = requestSender.getSystemProperties().stream()
                    .collect(Collectors.toMap(SystemProperty::getName, Function.identity(), (p1, p2) -> p1));
        }

        SystemProperty property;
        if (null == (property = propertiesByName.get(name))) {
            return defaultValue;
        }

        // parseBoolean is true only for "true" in any letter case, so a present property with any
        // other value, null included, gives false rather than the default.
        return Boolean.parseBoolean(property.getValue());
    }

}
