/*
 * Describes one ID card type: a numeric id, a format, a proprietary string and a Ukrainian name.
 * Jackson fills the name from the JSON property name_ua rather than nameUa.
 */
package ua.com.galvofen.autoclient.app.id_card_type;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IdCardType {
    private int id;
    private String format;

    @JsonProperty("name_ua")
    private String nameUa;
    private String proprietary;

    public int getId() {
        return id;
    }

    public String getFormat() {
        return format;
    }

    public String getNameUa() {
        return nameUa;
    }

    public String getProprietary() {
        return proprietary;
    }
}
