/*
 * Holds a tree node as an id plus a field map, and converts it to and from XML elements. fromXml
 * turns attributes into "String" fields and nests child elements inside a synthetic "children"
 * item stored with type "topic". toXml walks the fields back, expanding only a "children" field of
 * type "topic" into child elements and writing all other fields as attributes.
 */
package com.melrinia.xmldata;

import com.melrinia.document.ContentFieldAccessor;
import com.melrinia.document.ObjectContent;
import com.melrinia.util.xml.XMLElement;

import java.io.Serializable;
import java.util.Enumeration;

/**
 *  Represents a node of a tree with an id and a content field accessor,
 *  which can store arbitrary data.
 */
public class TreeItem implements Serializable {

    private static final String CHILDREN_TAG="children";
    private static final String TOPIC_TAG="topic";
    String id;
    ContentFieldAccessor content;

    public TreeItem(String id, ContentFieldAccessor content) {
        this.id = id;
        this.content = content;
    }


    public String getId() {
        return id;
    }

    public Object getValue(String key) {
        return content.getFieldValue(key);
    }

    public void setValue(String key, Object value, String type) {
        content.set(key, value, type);
    }

    public ContentFieldAccessor getContent() {
        return content;
    }

    /**
     * Tag used by toXml; items created by the constructor rather than by fromXml are written as
     * "item".
     */
    private String elementName = "item";

    public static TreeItem fromXml(XMLElement element) {
        // The id comes from the "id" attribute, else the "name" attribute, else the tag name.
        String id = element.getStringAttribute("id",element.getStringAttribute("name"));
        if (id==null)
            id=element.getName();

        TreeItem i = new TreeItem(id, new ObjectContent());
        i.elementName = element.getName();

        for (Enumeration e = element.enumerateAttributeNames(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            i.setValue(key, element.getAttribute(key), "String");
        }

        if (element.countChildren()>0) {
            TreeItem childTI = new TreeItem(CHILDREN_TAG,new ObjectContent());

            for (Enumeration e = element.enumerateChildren();e.hasMoreElements();) {
                TreeItem subItem = fromXml((XMLElement)e.nextElement());
                // Each child is keyed by its own id inside the children item.
                childTI.setValue(subItem.getId(), subItem, TOPIC_TAG);
            }
            i.setValue(CHILDREN_TAG, childTI, TOPIC_TAG);
        }
        return i;
    }

    XMLElement toXml() {
        XMLElement retVal = new XMLElement(elementName);
        ContentFieldAccessor selfContents = getContent();
        for (Enumeration e = selfContents.keys();e.hasMoreElements();) {
            String key = (String) e.nextElement();

            // Checking the type as well means an attribute literally named "children", stored as
            // "String", is written back as an attribute.
            if (CHILDREN_TAG.equals(key) && TOPIC_TAG.equals(selfContents.getFieldType(key))) {

                ContentFieldAccessor childContents = ((TreeItem)selfContents.getFieldValue(key)).getContent();

                for (Enumeration e2=childContents.keys();e2.hasMoreElements();) {
                    String key2 = (String) e2.nextElement();

                    // Only fields typed "topic" inside the children item become child elements,
                    // and a null child is skipped.
                    if (TOPIC_TAG.equals(childContents.getFieldType(key2))) {
                        TreeItem subElement = (TreeItem) childContents.getFieldValue(key2);
                        if (subElement !=null) {
                            retVal.addChild(subElement.toXml());
                        }
                    }
                }
            }
            else {
                retVal.setAttribute(key, selfContents.getFieldValue(key));
            }
        }
        return retVal;
    }

}
