/*
 * Holds connection settings that JAXB reads from XML attributes named after each property: a host,
 * port and root, a proxy host and port with user and password, and one boolean flag. Nothing here
 * is checked or defaulted beyond Java field defaults.
 */
package ua.com.galvofen.autoclient.app.config;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Этот класс отвечает за параметры подключения
 */

public class Transport
{
    private String host;
    /**
     * Absent int attributes such as port and proxyPort stay 0 and absent strings stay null, so a
     * missing value cannot be told apart from an explicit zero.
     */
    private int port;
    private String root;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    /**
     * The field is trustAllSsl, but the attribute name comes from the isTrustAllSSL and
     * setTrustAllSSL pair, so the XML attribute to set is trustAllSSL; when it is absent the flag
     * is false.
     */
    private boolean trustAllSsl;

    @XmlAttribute
    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    @XmlAttribute
    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    @XmlAttribute
    public String getRoot()
    {
        return root;
    }

    public void setRoot(String root)
    {
        this.root = root;
    }

    @XmlAttribute
    public String getProxyHost()
    {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }

    @XmlAttribute
    public int getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort)
    {
        this.proxyPort = proxyPort;
    }

    @XmlAttribute
    public String getProxyUser()
    {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser)
    {
        this.proxyUser = proxyUser;
    }

    @XmlAttribute
    public String getProxyPassword()
    {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword)
    {
        this.proxyPassword = proxyPassword;
    }

    @XmlAttribute
    public boolean isTrustAllSSL()
    {
        return trustAllSsl;
    }

    public void setTrustAllSSL(boolean trustAllSsl)
    {
        this.trustAllSsl = trustAllSsl;
    }
}
