/*
 * Keeps one shared registry from command names to the GenericEventHandler objects that serve them.
 * When a property change names a known command, it enables or disables those handlers. addElement
 * fills the lists, and propertyChange treats a new value of "enable" as enabled and any other
 * value, null included, as disabled.
 */
package com.melrinia.awtx.event;

import com.melrinia.awtx.CommandContainer;
import com.melrinia.lisp.GenericEventHandler;

import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HotKeyContainer implements CommandContainer {

    private static HotKeyContainer container;
    /**
     * Command name to a Vector of handlers; a handler added twice for one name appears twice.
     */
    private Hashtable commands= new Hashtable();

    public static HotKeyContainer getInstance() {
        if (container == null)
            container = new HotKeyContainer();

        return container;
    }

    public void addElement(GenericEventHandler handler, String[] commandNames) {
        Vector v;
        for (int i=0; i < commandNames.length; i++) {
            if (commands.containsKey(commandNames[i]))
                ((Vector)commands.get(commandNames[i])).addElement(handler);
            else {
                v = new Vector(1);
                v.addElement(handler);
                commands.put(commandNames[i], v);
            }
        }
    }

    /**
     * The command must already be registered: an unknown name gives a null Vector and a
     * NullPointerException, which propertyChange avoids by checking containsCommand first.
     */
    public void setCommandState(String commandName, boolean enable) {
        Vector callBackVector = (Vector) commands.get(commandName);
        for (Enumeration en = callBackVector.elements();en.hasMoreElements();) {
            GenericEventHandler eh = (GenericEventHandler)en.nextElement();
            eh.setEnabled(enable);
        }

    }

    public boolean containsCommand(String commandName) {
        return commands.containsKey(commandName);
    }

    public String getName() {
        return "HotKeyContainer";
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (containsCommand(event.getPropertyName())) {
            Object value = event.getNewValue();
            setCommandState(event.getPropertyName(), "enable".equals(value));
        }
    }
}
