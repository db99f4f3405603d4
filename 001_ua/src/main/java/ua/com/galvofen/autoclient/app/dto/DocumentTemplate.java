package ua.com.galvofen.autoclient.app.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.LocalDate;

import ua.com.galvofen.autoclient.format.json.LocalDateDeserializer;

/**
 * Number and date that the server proposes for a new document.
 */
public class DocumentTemplate {

    private String number;

    /**
     * The date string from the server goes through LocalDateDeserializer rather than Jackson's
     * default date handling.
     */
    @JsonDeserialize(using = LocalDateDeserializer.class)
    private LocalDate date;

    public String getNumber() {
        return number;
    }

    public LocalDate getDate() {
        return date;
    }
}
