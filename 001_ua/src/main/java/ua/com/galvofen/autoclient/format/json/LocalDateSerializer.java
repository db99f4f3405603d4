/*
 * Jackson serializer for LocalDate values that formats them with one fixed day-month-year pattern.
 */
package ua.com.galvofen.autoclient.format.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Writes dates as JSON strings in dd.MM.yyyy form, e.g. "05.03.2024".
 */
public class LocalDateSerializer extends StdSerializer<LocalDate> {

    /**
     * DateTimeFormatter is immutable and thread-safe, so a single instance serves concurrent
     * serialize calls.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    public LocalDateSerializer(){
        super(LocalDate.class);
    }

    @Override
    public void serialize(LocalDate value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // A null date is written as JSON null instead of being passed to format, which would
        // throw.
        if(value == null){
            gen.writeNull();
        } else {
            gen.writeString(dateFormatter.format(value));
        }
    }
}
