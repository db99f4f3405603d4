package com.melrinia.xmldata;

import com.melrinia.document.ContentFieldAccessor;
import com.melrinia.document.DefaultContent;
import com.melrinia.document.ObjectContent;
import com.melrinia.util.ArrayEnumerator;
import com.melrinia.util.xml.XMLElement;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Collection of tree items keyed by their ids, with an additional
 *  key-value map of string properties of the collection itself.
 */
public class ItemCollection implements Serializable {
    private String name;
    /**
     * Keyed by item id, so adding an item whose id is already present replaces the earlier one.
     */
    private Hashtable items;

    private Hashtable properties = new Hashtable();  // key-value map to store collection properties


    /**
     *  Constructor
     * @param a_name name of the collection
     */
    public ItemCollection(String a_name) {
        name = a_name;
        items = new Hashtable();
    }

    /**
     *  Creates an ItemCollection from the XMLElement structure,
     *  every child element becomes an item.
     */

    public ItemCollection(XMLElement element) {
        name = element.getName();
        items = new Hashtable();
        readChildren(element);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns item with the specified id.
     */
    public TreeItem getItem(String id) {
        return (TreeItem) items.get(id);
    }

    /**
     * Adds specified item to this ItemCollection
     */
    public void addItem(TreeItem item) {
        items.put(item.getId(), item);
    }

    /**
     * Removes item with specified id from item collection.
     * @param id id of item.
     */
    public void removeItem(String id) {
        items.remove(id);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Returns the value of an attribute of the first item whose
     * identity attribute equals the given value.
     *
     * @param attr the name of the wanted attribute.<b>
     * @return the value of the attribute or the empty string, if no item matched<b>
     */
    public Object findValue(String attr, String identity_attr, String identity_value) {
        // Returned when no item matches; on a match the field value itself is returned, and that
        // may be null.
        Object result = "";
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            ContentFieldAccessor cfa = ((TreeItem) e.nextElement()).getContent();
            // Items lacking the identity field are skipped rather than compared.
            if (cfa.getFieldValue(identity_attr) != null)
                if (cfa.getFieldValue(identity_attr).equals(identity_value))
                    return cfa.getFieldValue(attr);
        }
        return result;
    }

    /**
     *  Collects all the contents that match
     *  specific criteria
     * @param keys - the keys that identify the fields
     * to be collected for every values, separated with `;`,
     * for example ID;NAME;PERSONID - note - without spaces!
     * @param cmp_key - the key for identifying the value which we test to match cmp_value
     *
     * @return vector of matching contents filtered from unrelated fields. In every result
     * only the fields identified with keys are collected.
     */
    public Vector filterContents(String keys, String cmp_key, String cmp_value) {
        Vector resultContents = new Vector();
        Vector keyVector = new Vector();
        // Tokens are not trimmed, so "ID; NAME" would look up a key " NAME".
        StringTokenizer k = new StringTokenizer(keys, ";");
        while (k.hasMoreTokens())
            keyVector.addElement(k.nextToken());
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            ContentFieldAccessor cfa = ((TreeItem) e.nextElement()).getContent();
            // Items lacking the cmp_key field are skipped, as in findValue.
            if (cfa.getFieldValue(cmp_key) != null && cfa.getFieldValue(cmp_key).equals(cmp_value)) {
                DefaultContent c = new DefaultContent("Cp1251");
                for (int i = 0; i < keyVector.size(); i++) {
                    String key = (String) keyVector.get(i);
                    c.add(key, cfa.getFieldValue(key), cfa.getFieldType(key));
                }
                resultContents.add(c);
            }
        }
        return resultContents;
    }

    /**
     *  Collects all the contents, identified by key as DefaultContent
     */
    private Vector collectContents(String keys) {
        StringTokenizer tok = new StringTokenizer(keys, ";");
        Vector keyVector = new Vector();
        while (tok.hasMoreTokens())
            keyVector.addElement(tok.nextToken());

        Vector contents = new Vector();

        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            DefaultContent cont = new DefaultContent("Cp1251");
            TreeItem it = (TreeItem) e.nextElement();

            ContentFieldAccessor cfa = it.getContent();
            // ID and PERMS are always set, even if not listed in keys; a listed "ID" key
            // overwrites the item id with the field value.
            cont.set("ID", it.getId());
            for (int i = 0; i < keyVector.size(); i++) {
                String nextKey = (String) keyVector.elementAt(i);
                Object ob = cfa.getFieldValue(nextKey);
                if (ob == null) {
                    // Missing fields become empty strings, so later string sorts never meet null.
                    cont.set(nextKey, "");
                }
                else
                    cont.set(nextKey, ob.toString());
            }
            // Cast to String, so an item whose PERMS value is not a String throws
            // ClassCastException.
            cont.set("PERMS", (String) it.getValue("PERMS"));

            contents.addElement(cont);
        }
        return contents;
    }

    /**
     *  Delivers the values of the given field of all items
     *  in sorted order
     *
     * @param key1 - the name of the fields used for field values
     * to extract from children
     */
    public ArrayEnumerator getSortedFieldValues(String key1) {

        Vector v = new Vector();

        for (Enumeration e = items.elements(); e.hasMoreElements();) {
            TreeItem i = (TreeItem) e.nextElement();
            Object s1 = i.getContent().getFieldValue(key1);
            if (s1 != null)
                v.addElement(s1);
        }

        // Items missing key1 are skipped; sorting casts every value to String, so items holding
        // non-string values make this throw.
        return new ArrayEnumerator(sortValues(v));
    }

    /**
     *  Collects data to contents objects and returns them
     *  with contents as enumeration
      * @param keys -- the keys of the fields to collect, separated with `;`
     */
    public Enumeration getContents(String keys) {
        Vector v = collectContents(keys);

        return new ArrayEnumerator(v);
    }

    public Enumeration getContentsSortedBy(String keys, String cmp_key) {
        Vector v = collectContents(keys);
        sortContentsBy(v, cmp_key);
        return new ArrayEnumerator(v);
    }

    /**
     * Despite the name nothing is removed; the contents are only reordered by cmp_key.
     */
    public Enumeration getFilteredContents(String keys, String cmp_key, String type) {
        Vector v = collectContents(keys);
        sortContentsByType(v, cmp_key, type);
        return new ArrayEnumerator(v);
    }

    public Enumeration getFieldValuesSortedBy(String keys, String cmp_key) {
        return getFilteredFieldValues(keys, cmp_key, null);
    }

    public Enumeration getFilteredFieldValues(String keys, String cmp_key, String type) {

        Vector v = collectContents(keys);
        sortContentsByType(v, cmp_key, type);
        Vector v1 = new Vector();

        for (Enumeration e = v.elements(); e.hasMoreElements();) {
            ContentFieldAccessor it = (ContentFieldAccessor) e.nextElement();
            // keys is used as one field name here, so only a single key (no ';') yields values;
            // otherwise each entry is null.
            v1.addElement(it.getFieldValue(keys));
        }
        return new ArrayEnumerator(v1);
    }

    /**
     * Very dump sort used for sorting values ( not Objects! ),
     *
     */
    private Vector sortValues(Vector v) {
        int size = v.size();
        // Exchange sort, O(n^2) and not stable: the element at i is swapped with every later
        // smaller one, leaving the minimum at i after each pass.
        for (int i = 0; i < size - 1; i++)
            for (int j = i; j < size; j++)
                if (((String) v.elementAt(i)).compareTo((String) v.elementAt(j)) > 0) {
                    Object o = v.elementAt(i);
                    v.setElementAt(v.elementAt(j), i);
                    v.setElementAt(o, j);
                }
        return v;
    }
    /**
     * Sort value with string comparison
     */
    private void sortContentsBy(Vector v, String cmp_key) {
        sortContentsByType(v, cmp_key, null);
    }
    /**
     * Sort values with specified type ("number" or string comparison)
     */
    private void sortContentsByType(Vector v, String cmp_key, String type) {
        int size = v.size();
        for (int i = 0; i < size - 1; i++)
            for (int j = i; j < size; j++)
                if (compareValues(
                            ((DefaultContent) v.elementAt(i)).getValue(cmp_key),
                            ((DefaultContent) v.elementAt(j)).getValue(cmp_key), type) > 0) {
                    Object o = v.elementAt(i);
                    v.setElementAt(v.elementAt(j), i);
                    v.setElementAt(o, j);
                }
    }

    /**
     * A null type compares as strings, so "10" sorts before "9"; "number" compares numerically,
     * e.g. 9 < 10.
     */
    private int compareValues(String value1, String value2, String type) {
        if (type == null)
            return value1.compareTo(value2);
        else {
            if ("number".equals(type)) {
                try {
                    BigDecimal num1 = new BigDecimal(value1);
                    BigDecimal num2 = new BigDecimal(value2);
                    return num1.compareTo(num2);
                }
                catch (NumberFormatException ex) {
                    // Any non-numeric value aborts the whole sort, keeping only the parse message.
                    throw new RuntimeException(ex.getMessage());
                }
            } else {
                throw new RuntimeException("unsupported type"+type);
            }
        }

    }

    /**
     *  Creates an ItemCollection from the "item" nodes
     *  of the given XMLElement
     */
    public static ItemCollection fromXml(XMLElement element) {
        ItemCollection ic = new ItemCollection(element.getName());

        // Only child nodes named "item" are read; other children are ignored.
        Enumeration nodes = element.getNodes("item");

        while (nodes.hasMoreElements()) {
            XMLElement el = (XMLElement) nodes.nextElement();
            ic.addItem(TreeItem.fromXml(el));
        }

        return ic;
    }

    /**
     *  add children of an XMLElement to the ItemCollection,
     *  every TreeItem has the node name as id and the
     *  node attributes as content
     */
    private void readChildren(XMLElement element) {
        Enumeration e = element.enumerateChildren();
        while (e.hasMoreElements()) {
            DefaultContent dc = new DefaultContent("Cp1251");
            XMLElement el = (XMLElement) e.nextElement();

            Enumeration attribs = el.enumerateAttributeNames();
            while (attribs.hasMoreElements()) {
                // Shadows the collection name field; only the local attribute name is used here.
                String name = (String) attribs.nextElement();
                dc.set(name, (String) el.getAttribute(name));
            }
            // Items are keyed by tag name, so sibling elements with the same tag overwrite each
            // other.
            this.addItem(new TreeItem(el.getName(), dc));
        }

    }

    /**
     *  Converts an ItemCollection to XML.
     *  with direct correspondance of items keys and subsequently their ids
     *   with tag names of the output XML
     */

    public XMLElement toXml() {
        XMLElement xml = new XMLElement();
        xml.setName(name);
        // Hashtable key order is unspecified, so the child order in the output is not stable.
        Enumeration e = items.keys();
        while (e.hasMoreElements()) {
            TreeItem item = (TreeItem) items.get(e.nextElement());
            XMLElement itemEl = new XMLElement(item.getId());
            ObjectContent cont = (ObjectContent) item.getContent();
            int fields = cont.getNumKeys();
            // Starts at 1, so the content's first field is never written as an attribute.
            for (int i = 1; i < fields; i++) {
                itemEl.setAttribute(cont.getKey(i), cont.getFieldValue(i));
            }
            xml.addChild(itemEl);
        }
        return xml;
    }

    public XMLElement toXmlWithItems()
    {
        XMLElement xml = new XMLElement(this.name);

        Enumeration e = items.keys();
        while (e.hasMoreElements())
        {
            TreeItem item = (TreeItem) items.get(e.nextElement());
            xml.addChild(item.toXml());
        }

        return xml;
    }

    public String getProperty(String name) {
        return (String)properties.get(name);
    }

    public void setProperty(String name, String s) {
        // A null value removes the entry, so getProperty returns null both for unset and cleared
        // keys.
        if (s == null )    // remove map-entry if value is null
            properties.remove(name);
        else
            properties.put(name, s);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }

    /**
     * returns enumeration of all item ids
     */
    public Enumeration getGroupNames() {
        return items.keys();
    }

}
