/*
 * Reads a LocalDate from a JSON string in dd.MM.yyyy form, matching the date format FieldWriter
 * uses. Any other token is rejected with an exception.
 */
package ua.com.galvofen.autoclient.format.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class LocalDateDeserializer extends StdDeserializer<LocalDate> {

    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    public LocalDateDeserializer(){
        super(LocalDate.class);
    }

    @Override
    public LocalDate deserialize(JsonParser p, DeserializationContext c) throws IOException {
        if(p.currentToken() == JsonToken.VALUE_STRING){
            String dateValue = p.getText();
            // Text in any other layout, such as dash-separated ISO form, makes parse throw a
            // DateTimeParseException.
            return LocalDate.parse(dateValue, this.dateFormatter);
        } else {
            // Numbers, nulls and objects all end here. The token name is appended straight after
            // the closing quote.
            throw new RuntimeException("Дата має бути представлена рядком у форматі \"dd.MM.yyyy\"" + p.currentToken());
        }
    }


}
