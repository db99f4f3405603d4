/*
 * Holds a country entry read from JSON, keeping only its numeric_3_code value for lookups.
 */
package ua.com.galvofen.autoclient.app.country;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Country
{
    @JsonProperty("numeric_3_code")
    private String numeric3Code;

    public String getNumeric3Code()
    {
        return numeric3Code;
    }
}
