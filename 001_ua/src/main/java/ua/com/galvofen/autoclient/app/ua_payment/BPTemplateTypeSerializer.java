/*
 * Jackson serializer that writes a BPTemplateType as its integer code rather than as the constant
 * name.
 */
package ua.com.galvofen.autoclient.app.ua_payment;

import java.io.IOException;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

public class BPTemplateTypeSerializer extends StdSerializer<BPTemplateType> {

    public BPTemplateTypeSerializer() {
        super(BPTemplateType.class);
    }


    @Override
    public void serialize(BPTemplateType value, JsonGenerator generator, SerializerProvider provider)
            throws IOException {
        // A null value becomes JSON null instead of failing at getCode.
        if (null == value) {
            generator.writeNull();
            return;
        }

        // For example, FOR_STATE_PROPERTY_LEASE is written as the bare number 2.
        generator.writeNumber(value.getCode());
    }

}
