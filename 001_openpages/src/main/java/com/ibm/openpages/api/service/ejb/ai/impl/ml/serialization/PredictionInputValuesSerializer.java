/*
 * Writes prediction input values to JSON as either one flat array or an array of row arrays,
 * choosing the shape by looking only at the first element. Each element is written with the JSON
 * type that matches its Java type.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.ml.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This class serializes the values for prediction input request parameters
 */
public class PredictionInputValuesSerializer extends StdSerializer<List<Object>> {

    /**
     * Only its runtime class, ArrayList, is used: the no-argument constructor passes it as the
     * handled type.
     */
    private static List<Object> values = new ArrayList<>();

    protected PredictionInputValuesSerializer( Class<List<Object>> t ) {
        super( t );
    }

    public PredictionInputValuesSerializer() {
        this( (Class<List<Object>>) values.getClass() );
    }

    @Override
    public void serialize( List<Object> value, JsonGenerator gen, SerializerProvider provider ) throws IOException {
        // handle both value types (primitive type/multi dimensional array)
        if ( value != null ) {
            // A first element that is a List marks the value as rows, e.g. [[1,2],[3,4]] is
            // written as [[1,2],[3,4]]; [1,"a"] or an empty list goes to the flat branch and gives
            // [1,"a"] or [].
            if ( !value.isEmpty() && value.get( 0 ) instanceof List ) {
                List<List<Object>> valuesList = value.stream()
                    .map( v -> (List<Object>) v )
                    .collect( Collectors.toList() );

                gen.writeStartArray();
                for ( List<Object> row : valuesList ) {
                    writeValueByType( gen, row );
                }
                gen.writeEndArray();
            }
            else {
                writeValueByType( gen, value );
            }
        }
    }

    private void writeValueByType( JsonGenerator gen, List<Object> valuesList ) throws IOException {
        gen.writeStartArray();
        for ( Object value : valuesList ) {
            if ( value instanceof Double ) {
                gen.writeNumber( (Double) value );
            }
            else if ( value instanceof Float ) {
                gen.writeNumber( (Float) value );
            }
            else if ( value instanceof Integer ) {
                gen.writeNumber( (Integer) value );
            }
            else if ( value instanceof Long ) {
                gen.writeNumber( (Long) value );
            }
            else if ( value instanceof Number ) {
                gen.writeNumber( value.toString() );
            }
            else if ( value instanceof Boolean ) {
                gen.writeBoolean( (Boolean) value );
            }
            else {
                gen.writeString( (String) value );
            }
        }
        gen.writeEndArray();
    }

}
