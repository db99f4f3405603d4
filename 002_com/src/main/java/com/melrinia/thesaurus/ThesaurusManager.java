/*
 * Lazily created single registry of thesauri keyed by name, where adding a thesaurus replaces any
 * with the same name. shutdown empties and drops the registry and clears instance, so the next
 * getInstance builds a new manager.
 */
package com.melrinia.thesaurus;

import java.util.Hashtable;

public class ThesaurusManager {
    private Hashtable thesauri = new Hashtable();
    private static ThesaurusManager instance = null;

    private ThesaurusManager() {
    }

    public static ThesaurusManager getInstance() {
        if (instance == null) {
            instance = new ThesaurusManager();
        }
        return instance;
    }

    public void addThesaurus(Thesaurus t) {
        thesauri.put(t.getName(), t);
    }

    public Thesaurus getThesaurus(String name) {
        if (!thesauri.containsKey(name)) {
            return null;
        }
        return (Thesaurus) thesauri.get(name);
    }

    public void removeThesaurus(Thesaurus t) {
        thesauri.remove(t.getName());
    }

    public void shutdown() {
        thesauri.clear();
        thesauri = null;
        instance = null;
    }
}
