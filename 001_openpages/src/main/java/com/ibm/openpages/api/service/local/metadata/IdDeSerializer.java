/*
 * Jackson deserializer that reads the current JSON value as a tree and builds an Id from its text,
 * the reverse of IdSerializer.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.openpages.api.metadata.Id;

import java.io.IOException;

/**
 * The custom Id de-serializer. It reads an Id from its
 * string form.
 */
public class IdDeSerializer extends JsonDeserializer<Id> {

    @Override
    public Id deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        
        ObjectCodec oc = jsonParser.getCodec();
        JsonNode node = oc.readTree(jsonParser);
        // Jackson's textValue returns null for nodes that are not JSON strings, such as numbers or
        // objects, so those reach the Id constructor as null.
        Id id = new Id(node.textValue());
        return id;
    } 

}
