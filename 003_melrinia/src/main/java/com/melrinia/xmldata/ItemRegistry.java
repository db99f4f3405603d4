/*
 * Keeps one lazily created, process-wide map from collection name to ItemCollection; registering a
 * name again replaces the earlier collection.
 */
package com.melrinia.xmldata;

import java.util.Hashtable;

/**
 * Class represents global registry of item collections by their names.
 */
public final class ItemRegistry {

    private static ItemRegistry instance;

    private Hashtable items;

    private ItemRegistry()
    {
        items = new Hashtable();
    }

    public static ItemRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new ItemRegistry();
        }
        return instance;
    }

    public void register(ItemCollection itemCollection)
    {
        items.put(itemCollection.getName(), itemCollection);
    }

    public ItemCollection find(String name)
    {
        if (items.containsKey(name))
        {
            return (ItemCollection)items.get(name);
        }
        else
        {
            return null;
        }
    }

    public void unregister(ItemCollection ic)
    {
        // Removes whatever collection currently holds that name, even if it is not ic.
        items.remove(ic.getName());
    }

    public void reset()
    {
        items.clear();
        items = null;

        // After reset, the next getInstance builds a new empty registry; a reference kept to the
        // old one has a null map and fails when used.
        setInstance(null);
    }


    private static void setInstance(ItemRegistry p_instance) {
        instance = p_instance;
    }
}
