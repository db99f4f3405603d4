/*
 * Reads a Long only from a JSON string, so long digit sequences reach parseLong exactly as
 * written.
 */
package ua.com.galvofen.autoclient.format.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

public class LongDeserializer extends StdDeserializer<Long> {

    public LongDeserializer(){
        super(Long.class);
    }

    @Override
    public Long deserialize(JsonParser p, DeserializationContext c) throws IOException {
        if(p.currentToken() == JsonToken.VALUE_STRING){
            String numberText = p.getText();
            // parseLong throws NumberFormatException for fractional, blank or out-of-range text,
            // for example "12.5".
            return Long.parseLong(numberText);
        } else {
            // Any numeric token is rejected, even a small one such as 42.
            throw new RuntimeException("Числа із великою кількістю знаків (> 15) мають бути представлені у вигляді рядку");
        }
    }


}
