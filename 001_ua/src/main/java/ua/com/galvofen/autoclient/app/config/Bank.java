/*
 * Holds the bank section of the JAXB configuration: the transport connection settings and the
 * client root, which is bound from the clientroot element.
 */
package ua.com.galvofen.autoclient.app.config;

import javax.xml.bind.annotation.XmlElement;

public class Bank
{
    private Transport transport;
    private ClientRoot clientRoot;

    public Transport getTransport()
    {
        return transport;
    }

    public void setTransport(Transport transport)
    {
        this.transport = transport;
    }

    @XmlElement(name = "clientroot")
    public ClientRoot getClientRoot()
    {
        return clientRoot;
    }

    public void setClientRoot(ClientRoot clientRoot)
    {
        this.clientRoot = clientRoot;
    }
}
