/*
 * Serves as the JAXB root of the emulator configuration, joining the bank, import and export
 * sections. The import section's property is named importConfig, so its explicit element name is
 * what makes it bind to the import element.
 */
package ua.com.galvofen.autoclient.app.config;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Emulator
{
    private Bank bank;
    private Import importConfig;
    private Export export;

    public Bank getBank()
    {
        return bank;
    }

    public void setBank(Bank bank)
    {
        this.bank = bank;
    }

    @XmlElement(name = "import")
    public Import getImportConfig()
    {
        return importConfig;
    }

    public void setImportConfig(Import importConfig)
    {
        this.importConfig = importConfig;
    }

    public Export getExport()
    {
        return export;
    }

    public void setExport(Export export)
    {
        this.export = export;
    }
}
