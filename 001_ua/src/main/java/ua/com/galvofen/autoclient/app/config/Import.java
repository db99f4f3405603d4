/*
 * Holds import settings read from the enable_sign and confirm_sign attributes of the import
 * element; each flag stays false when its attribute is absent.
 */
package ua.com.galvofen.autoclient.app.config;

import javax.xml.bind.annotation.XmlAttribute;

public class Import
{
    private boolean enableSign;
    private boolean confirmSign;

    @XmlAttribute(name = "enable_sign")
    public boolean isEnableSign()
    {
        return enableSign;
    }

    public void setEnableSign(boolean enableSign)
    {
        this.enableSign = enableSign;
    }

    @XmlAttribute(name = "confirm_sign")
    public boolean isConfirmSign()
    {
        return confirmSign;
    }

    public void setConfirmSign(boolean confirmSign)
    {
        this.confirmSign = confirmSign;
    }
}
