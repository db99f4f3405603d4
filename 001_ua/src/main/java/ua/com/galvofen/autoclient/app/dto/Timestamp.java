/*
 * Wraps a time string; Jackson maps the JSON property "time" onto the value field.
 */
package ua.com.galvofen.autoclient.app.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Timestamp {
    @JsonProperty("time")
    private String value;

    public String getValue() {
        return value;
    }
}
