package com.ibm.openpages.api.service.local.metadata;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * The custom Date serializer. It writes a Date as an ISO-8601 instant in UTC, for example
 * "2024-03-01T13:45:00Z", instead of Jackson's epoch milliseconds. The time is read through
 * getTime, so java.sql dates from a result row are written the same way.
 */
public class ISODateSerializer extends JsonSerializer<Date> {

    @Override
    public void serialize(Date date, JsonGenerator jsonGenerator,
                          SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
        jsonGenerator.writeString(DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(date.getTime())));
    }

}
