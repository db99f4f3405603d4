/*
 * Holds the path and mapping XML attributes read by JAXB. A missing mapping attribute leaves the
 * primitive false, and a missing path leaves null.
 */
package ua.com.galvofen.autoclient.app.config;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Этот класс отвечает за корневой путь файлов клиента
 */

public class ClientRoot
{
    private String path;
    private boolean mapping;

    @XmlAttribute
    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    @XmlAttribute
    public boolean isMapping()
    {
        return mapping;
    }

    public void setMapping(boolean mapping)
    {
        this.mapping = mapping;
    }
}
