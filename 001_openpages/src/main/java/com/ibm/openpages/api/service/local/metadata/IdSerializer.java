/*
 * Jackson serializer that writes an Id as a JSON string holding its toString form, which
 * IdDeSerializer turns back into an Id through the string constructor.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ibm.openpages.api.metadata.Id;

import java.io.IOException;

/**
 * The custom Id serializer. It writes an Id in its string form.
 */
public class IdSerializer  extends JsonSerializer<Id>{

    @Override
    public void serialize(Id id, JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException, 	JsonProcessingException {
        // Handing writeObject a String makes Jackson emit a plain JSON string value rather than an
        // object.
        jsonGenerator.writeObject(id.toString());			
    }

}
