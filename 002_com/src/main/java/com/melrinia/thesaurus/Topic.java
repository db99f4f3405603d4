/*
 * Represents one thesaurus entry as a name plus a field container, and converts between that form
 * and XML. fromXml copies every attribute as a "String" item and, when the element has children,
 * stores a nested topic under the key "children" whose items are the child topics typed "topic".
 * toXML walks the same structure back using the tag recorded in internalName, so a topic read by
 * fromXml keeps its tag, attributes and nesting.
 */
package com.melrinia.thesaurus;

import com.melrinia.document.ContentFieldAccessor;
import com.melrinia.document.ObjectContent;
import com.melrinia.util.xml.XMLElement;

import java.io.Serializable;
import java.util.Enumeration;

public class Topic implements Serializable {
    String name;
    ContentFieldAccessor content;

    /**
     * Tag used by toXML; topics not built by fromXml are written as "item".
     */
    private String internalName = "item";

    //Key and type used for nested topics in the XML form
    private static final String CHILDREN_TOPIC = "children";
    private static final String TOPIC = "topic";

    public Topic(String name, ContentFieldAccessor data) {
        this.name = name;
        this.content = data;
    }

    public String getName() {
        return name;
    }

    public Object getItem(String key) {
        return content.getFieldValue(key);
    }

    public void addItem(String key, Object item, String itemType) {
        content.add(key, item, itemType);
    }

    public ContentFieldAccessor getContent() {
        return content;
    }

    static Topic fromXml(XMLElement el) {
        // The id attribute wins, then name, then the element's tag; id and name attributes are
        // still copied below as ordinary items.
        String id = el.getStringAttribute("id", el.getStringAttribute("name"));
        if (id == null)
            id = el.getName();
        Topic ret = new Topic(id, new ObjectContent());
        ret.internalName = el.getName();
        for (Enumeration enum_attr = el.enumerateAttributeNames(); enum_attr.hasMoreElements();) {
            String attr = (String) enum_attr.nextElement();
            ret.addItem(attr, el.getAttribute(attr), "String");
        }
        if (el.countChildren() > 0) {
            Topic ch_el = new Topic(CHILDREN_TOPIC, new ObjectContent());
            for (Enumeration enum_ch = el.enumerateChildren(); enum_ch.hasMoreElements();) {
                Topic ch = fromXml((XMLElement) enum_ch.nextElement());
                ch_el.addItem(ch.getName(), ch, TOPIC);
            }
            ret.addItem(CHILDREN_TOPIC, ch_el, TOPIC);
        }
        return ret;
    }

    XMLElement toXML() {
        XMLElement el = new XMLElement(internalName);
        ContentFieldAccessor dc = getContent();
        for (Enumeration enum_it = dc.keys(); enum_it.hasMoreElements();) {
            String key = (String) enum_it.nextElement();
            // Only a "children" entry typed "topic" is expanded into child elements; any other
            // key, including a "children" entry of another type, becomes an attribute.
            if (CHILDREN_TOPIC.equals(key) && TOPIC.equals(dc.getFieldType(key))) {
                ContentFieldAccessor chCont = ((Topic) dc.getFieldValue(key)).getContent();
                for (Enumeration enum_ch = chCont.keys(); enum_ch.hasMoreElements();) {
                    String ch_key = (String) enum_ch.nextElement();
                    if (TOPIC.equals(chCont.getFieldType(ch_key))) {
                        Topic ch = (Topic) chCont.getFieldValue(ch_key);
                        if (ch != null) {
                            el.addChild(ch.toXML());
                        }
                    }
                }
            } else {
                el.setAttribute(key, dc.getFieldValue(key));
            }
        }
        return el;
    }
}
