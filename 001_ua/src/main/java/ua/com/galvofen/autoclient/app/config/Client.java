/*
 * Serves as a JAXB root element listing key store configurations, one for each keystore child
 * element.
 */
package ua.com.galvofen.autoclient.app.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Client
{
    /**
     * Starts as an empty list, so a document without keystore elements gives an empty list rather
     * than null.
     */
    private List<KeyConfiguration> keyConfigurations = new ArrayList<>();

    @XmlElement(name = "keystore", type = KeyConfiguration.class)
    public List<KeyConfiguration> getKeyConfigurations()
    {
        return keyConfigurations;
    }

    public void setKeyStorages(List<KeyConfiguration> storages)
    {
        this.keyConfigurations = storages;
    }
}
