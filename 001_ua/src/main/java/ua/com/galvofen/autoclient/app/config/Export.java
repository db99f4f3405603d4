/*
 * Holds export settings with one package_size attribute; a missing attribute leaves the value at
 * 0.
 */
package ua.com.galvofen.autoclient.app.config;

import javax.xml.bind.annotation.XmlAttribute;

public class Export
{
    private int packageSize;

    @XmlAttribute(name = "package_size")
    public int getPackageSize()
    {
        return packageSize;
    }

    public void setPackageSize(int packageSize)
    {
        this.packageSize = packageSize;
    }
}
