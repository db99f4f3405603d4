/*
 * Describes one keystore element of the client configuration: the key store file, the alias of the
 * client key and that key's password, all as XML attributes. Attribute names follow the property
 * names, so they are file, clientKeyAlias and clientKeyPassword.
 */
package ua.com.galvofen.autoclient.app.config;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "keystore")
public class KeyConfiguration
{
    private String file;
    private String clientKeyAlias;
    private String clientKeyPassword;

    @XmlAttribute
    public String getFile()
    {
        return file;
    }

    public void setFile(String file)
    {
        this.file = file;
    }

    @XmlAttribute
    public String getClientKeyAlias()
    {
        return clientKeyAlias;
    }

    public void setClientKeyAlias(String clientKeyAlias)
    {
        this.clientKeyAlias = clientKeyAlias;
    }

    @XmlAttribute
    public String getClientKeyPassword()
    {
        return clientKeyPassword;
    }

    public void setClientKeyPassword(String clientKeyPassword)
    {
        this.clientKeyPassword = clientKeyPassword;
    }
}
