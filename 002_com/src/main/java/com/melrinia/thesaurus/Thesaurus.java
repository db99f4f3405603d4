/*
 * Holds a named set of topics keyed by topic name, plus a separate table of string headers. Topics
 * come either from the constructor taking an XMLElement, which turns every child element into a
 * topic whose content is its attributes, or from fromXML, which reads only "item" nodes through
 * Topic.fromXml. Query methods flatten topics into rows via _getList, optionally sort them with an
 * exchange sort, and wrap the result in an ArrayEnumerator. toXML emits one element per topic with
 * its content keys as attributes, while toXMLElement delegates to Topic.toXML and so reproduces
 * nested children. Unsorted row order follows Hashtable enumeration order, which is unspecified.
 */
package com.melrinia.thesaurus;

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
 * Class constructs thesaurus tree from XML elements. Element tag is a name of a Topic, sub tags are sub topics, element attributes is compound of topic
 */
public class Thesaurus implements Serializable {
    private Hashtable topics;
    private String name;
    private Hashtable header = new Hashtable();

    public Thesaurus(String name) {
        this.name = name;
        topics = new Hashtable();
    }

    public Thesaurus(XMLElement root) {
        this.name = root.getName();
        this.topics = new Hashtable();
        oldFromXML(root);
    }

    public String getName() {
        return name;
    }

    public Topic getTopic(String name) {
        Object topic = topics.get(name);
        return (Topic) topic;
    }

    public void addTopic(Topic topic) {
        // A topic with the same name replaces the earlier one.
        topics.put(topic.getName(), topic);
    }

    public void removeTopic(String name) {
        topics.remove(name);
    }

    public void removeAllTopics() {
        topics.clear();
    }

    public Object findTopicItem(String reportField, String searchField, String searchFieldValue) {
        String ret = "";
        Topic t = null;
        ContentFieldAccessor contFldAccess = null;
        // Returns the reportField value of the first topic, in Hashtable order, whose searchField
        // value equals searchFieldValue; if several match, which one wins is unspecified, and no
        // match yields an empty string.
        for (Enumeration fields = topics.elements(); fields.hasMoreElements();) {
            t = (Topic) fields.nextElement();
            contFldAccess = t.getContent();
            if ((contFldAccess.getFieldValue(searchField) != null && contFldAccess.getFieldValue(searchField).equals(searchFieldValue))) {
                return contFldAccess.getFieldValue(reportField);
            }
        }
        return ret;
    }


    private Vector _getList(String items) {
        //fields split
        StringTokenizer st = new StringTokenizer(items, ";");
        Vector fieldNames = new Vector();
        while (st.hasMoreTokens()) {
            fieldNames.addElement(st.nextToken());
        }
        //topics
        Vector rows = new Vector();
        Topic t = null;
        ContentFieldAccessor cont;
        for (Enumeration topicEnum = topics.elements(); topicEnum.hasMoreElements();) {
            // One row per topic: "ID" holds the topic name, each requested field its value as a
            // string, and a missing value becomes an empty string.
            DefaultContent cnt = new DefaultContent("Cp1251");
            t = (Topic) topicEnum.nextElement();
            cont = t.getContent();
            cnt.set("ID", t.getName());
            for (int i = 0; i < fieldNames.size(); i++) {
                String fldName = (String) fieldNames.elementAt(i);
                Object fldVal = cont.getFieldValue(fldName);
                if (fldVal == null) {
                    cnt.set(fldName, "");
                } else {
                    cnt.set(fldName, fldVal.toString());
                }
            }
            rows.addElement(cnt);
        }
        return rows;
    }

    /**
     * получение отсортированного списка значений поля thesaurus'а
     *
     * @param fieldName имя поля
     * @return значения поля по всем топикам
     */
    public ArrayEnumerator getFieldList(String fieldName) {
        Vector vet_str = new Vector();
        Topic topic = null;
        for (Enumeration topicEnum = topics.elements(); topicEnum.hasMoreElements();) {
            topic = (Topic) topicEnum.nextElement();
            ContentFieldAccessor cFieldAccessor = topic.getContent();
            // Values go to _sort, which casts them to String and calls compareTo, so every topic
            // needs a non-null String in this field.
            vet_str.addElement(cFieldAccessor.getFieldValue(fieldName));
        }
        vet_str = _sort(vet_str);
        return new ArrayEnumerator(vet_str);
    }

    public Enumeration getList(String items) {
        Vector v2 = _getList(items);
        return new ArrayEnumerator(v2);
    }

    public Enumeration getSortedList(String items, String criteria) {
        Vector v2 = _getList(items);
        sort(v2, criteria);
        return new ArrayEnumerator(v2);
    }

    public Enumeration getSortedList(String items, String criteria, String comparisonType) {
        Vector v = _getList(items);
        sort(v, criteria, comparisonType);
        return new ArrayEnumerator(v);
    }

    public Enumeration getSortedFieldList(String items, String criteria) {
        Vector rows = _getList(items);
        sort(rows, criteria);
        //пробегаем по полученному списку
        Vector sortedValues = new Vector();
        Object row = null;
        ContentFieldAccessor cont;
        // Each row is looked up under the whole items string, not under the individual tokens.
        for (Enumeration rowEnum = rows.elements(); rowEnum.hasMoreElements();) {
            row = rowEnum.nextElement();
            cont = (ContentFieldAccessor) row;
            sortedValues.addElement(cont.getFieldValue(items));
        }
        return new ArrayEnumerator(sortedValues);
    }

    //алгоритм сортирировки пузырьком
    private Vector _sort(Vector v) {
        int n = v.size();
        Object tmp = null;
        // For each i, any later smaller element is swapped into position i, so after pass i slot i
        // holds the minimum of the rest; e.g. ["c","a","b"] becomes ["a","c","b"] after pass 0 and
        // ["a","b","c"] after pass 1. Equal elements may change order.
        for (int i = 0; i < n - 1; i++) {
            for (int j = i; j < n; j++) {
                if (((String) v.elementAt(i)).compareTo((String) v.elementAt(j)) > 0) {
                    tmp = v.elementAt(i);
                    v.setElementAt(v.elementAt(j), i);
                    v.setElementAt(tmp, j);
                }
            }
        }
        return v;
    }

    //алгоритм сортирировки пузырьком
    private void sort(Vector v, String crit) {
        sort(v, crit, null);
    }

    private void sort(Vector v, String crit, String comparisonType) {
        int n = v.size();
        Object tmp;
        for (int i = 0; i < n - 1; i++) {
            for (int j = i; j < n; j++) {
                // Same exchange sort as _sort, comparing rows by their crit value through
                // compareTo so the comparison type applies.
                if (compareTo(((DefaultContent) v.elementAt(i)).getValue(crit),
                        ((DefaultContent) v.elementAt(j)).getValue(crit), comparisonType) > 0) {
                    tmp = v.elementAt(i);
                    v.setElementAt(v.elementAt(j), i);
                    v.setElementAt(tmp, j);
                }
            }
        }
    }

    private int compareTo(String str1, String str2, String comparisonType) {
//По умолчанию - как строки
        if (comparisonType == null) {
            return str1.compareTo(str2);
        }
//Для данного типа - как бигдецималы
        if ("number".equals(comparisonType)) {
            try {
                // With "number", "9" sorts before "10", whereas plain string comparison puts "10"
                // first; any value BigDecimal rejects aborts the whole sort with a
                // RuntimeException.
                return new BigDecimal(str1).compareTo(new BigDecimal(str2));
            } catch (NumberFormatException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
//Для остальных пока - ошибка
        throw new RuntimeException(new StringBuffer().append("unsupported type").append(comparisonType).toString());
    }

    public static Thesaurus fromXML(XMLElement root) {
        Thesaurus t = new Thesaurus(root.getName());
        for (Enumeration enum_el = root.getNodes("item"); enum_el.hasMoreElements();) {
            XMLElement el = (XMLElement) enum_el.nextElement();
            Topic top = Topic.fromXml(el);
            t.addTopic(top);
        }
        return t;
    }

    private void oldFromXML(XMLElement root) {
        // Every child element becomes a topic named by its tag, so two children with the same tag
        // leave only the last one.
        for (Enumeration enum_el = root.enumerateChildren(); enum_el.hasMoreElements();) {
            DefaultContent dc = new DefaultContent("Cp1251");
            XMLElement el = (XMLElement) enum_el.nextElement();
            for (Enumeration enum_attr = el.enumerateAttributeNames(); enum_attr.hasMoreElements();) {
                String attr = (String) enum_attr.nextElement();
                dc.set(attr, (String) el.getAttribute(attr));
            }
            addTopic(new Topic(el.getName(), dc));
        }
    }

    public XMLElement toXML() {
        XMLElement el = new XMLElement();
        el.setName(name);

        for (Enumeration enum_top = topics.keys(); enum_top.hasMoreElements();) {
            Topic top = (Topic) topics.get(enum_top.nextElement());
            XMLElement topXE = new XMLElement(top.getName());
            final ObjectContent content = (ObjectContent) top.getContent();
            final int numKeys = content.getNumKeys();
            // Starts at index 1, so the key at index 0 is never written; the cast requires every
            // topic's content to be an ObjectContent.
            for (int i = 1; i < numKeys; i++) {
                topXE.setAttribute(content.getKey(i), content.getFieldValue(i));
            }
            el.addChild(topXE);
        }

        return el;
    }

    public XMLElement toXMLElement() {
        XMLElement el = new XMLElement(name);
        for (Enumeration enum_top = topics.keys(); enum_top.hasMoreElements();) {
            // Topic.toXML restores each topic's original tag and nested children, making this the
            // counterpart of fromXML.
            el.addChild(((Topic) topics.get(enum_top.nextElement())).toXML());
        }
        return el;
    }

    public String getHeader(String field) {
        Object retVal = header.get(field);
        return (String) retVal;
    }

    public void setHeader(String field, String headerValue) {
        // A null value removes the header instead, since Hashtable rejects null values.
        if (headerValue == null) {
            header.remove(field);
        } else {
            header.put(field, headerValue);
        }
    }

    public void removeHeader(String field) {
        header.remove(field);
    }
}
