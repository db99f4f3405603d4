/*
 * Holds a client's details read from JSON: names and codes, address parts, passport data and
 * client type. There are no setters, so the object is read-only once built. Keys are taken from
 * the snake_case names in the annotations where given, and from the field names for name, code and
 * postcode.
 */
package ua.com.galvofen.autoclient.app.client;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

public class Client
{
    private String name;
    /**
     * The cln_* keys supply the office and house numbers, and the country location and district
     * are read from cln_country_location and cln_district.
     */
    @JsonProperty("cln_office_number")
    private String clnOfficeNumber;
    @JsonProperty("cln_house_number")
    private String clnHouseNumber;
    private String code;
    @JsonProperty("cln_country_location")
    private String clientCountryLocation;
    @JsonProperty("cln_district")
    private String clientDistrict;
    private String postcode;
    @JsonProperty("pki_address")
    private String pkiAddress;
    @JsonProperty("pki_city")
    private String pkiCity;
    @JsonProperty("pki_state")
    private String pkiState;
    @JsonProperty("country_code")
    private String countryCode;
    @JsonProperty("passp_ser")
    private String passportSerial;
    @JsonProperty("passp_num")
    private String passportNumber;
    /**
     * Kept as a boxed Integer so that an absent key stays null until the getter unboxes it.
     */
    @JsonProperty("passp_type")
    private Integer passportTypeId;
    /**
     * Decoded by ClientTypeDeserializer, so a type value that is not an integer, or is an integer
     * other than 0, 1 or 2, makes the whole client read fail with an exception.
     */
    @JsonDeserialize(using = ClientTypeDeserializer.class)
    private ClientType type;

    public String getClientCountryLocation()
    {
        return clientCountryLocation;
    }

    public String getClientDistrict()
    {
        return clientDistrict;
    }

    public String getClnHouseNumber()
    {
        return clnHouseNumber;
    }

    public String getClnOfficeNumber()
    {
        return clnOfficeNumber;
    }

    public String getCode()
    {
        return code;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getName()
    {
        return name;
    }

    public String getPassportNumber()
    {
        return passportNumber;
    }

    public String getPassportSerial()
    {
        return passportSerial;
    }

    /**
     * 0 (no document type) when the JSON had no passp_type or a null one.
     */
    public int getPassportTypeId()
    {
        return passportTypeId == null ? 0 : passportTypeId;
    }

    public String getPkiAddress()
    {
        return pkiAddress;
    }

    public String getPkiCity()
    {
        return pkiCity;
    }

    public String getPkiState()
    {
        return pkiState;
    }

    public String getPostcode()
    {
        return postcode;
    }

    public ClientType getType()
    {
        return type;
    }
}
