/*
 * Holds validator factories by name and closes them together. Registering a name again replaces
 * the earlier factory without closing it, and looking up an unknown name returns null with a debug
 * log.
 */
package ua.com.galvofen.autoclient.app;

import jakarta.validation.ValidatorFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatorFactoryRegistry implements AutoCloseable {
    private final Logger logger = LoggerFactory.getLogger(ValidatorFactoryRegistry.class);
    private final Map<String, ValidatorFactory> factories = new HashMap<>();

    public final ValidatorFactory getFactory(String name) {
        ValidatorFactory factory = this.factories.get(name);
        if (factory == null) {
            this.logger.debug("Factory '{}' not found", name);
        } else {
            this.logger.debug("Factory '{}' found", name);
        }
        return factory;
    }

    public final void registerFactory(String name, ValidatorFactory factory) {
        this.factories.put(name, factory);
        this.logger.debug("Factory {} registered as '{}'", factory, name);
    }

    @Override
    public void close() {
        // Closes every factory currently registered, in map iteration order; the map is not
        // cleared afterwards.
        for (var f : this.factories.values())
            f.close();
    }
}
