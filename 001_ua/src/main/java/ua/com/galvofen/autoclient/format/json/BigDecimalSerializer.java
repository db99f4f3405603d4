/*
 * Serializes BigDecimal as a JSON string rather than a number, so the digits pass through
 * unchanged. Null becomes JSON null.
 */
package ua.com.galvofen.autoclient.format.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalSerializer extends StdSerializer<BigDecimal> {
    public BigDecimalSerializer(){
        super(BigDecimal.class);
    }

    @Override
    public void serialize(BigDecimal value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        if(value == null){
            gen.writeNull();
        } else {
            // toString can use exponent notation, so new BigDecimal("1E+3") is written as "1E+3",
            // not "1000".
            gen.writeString(value.toString());
        }
    }

}
