package com.ibm.openpages.api.service.ejb.ai.impl.ml.serialization;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class deserializes the values for prediction input request parameters
 */
public class PredictionInputValuesDeserializer extends StdDeserializer<List<Object>> {

    public PredictionInputValuesDeserializer() {
        this( null );
    }

    public PredictionInputValuesDeserializer( Class<?> vc ) {
        super( vc );
    }

    /**
     * A flat JSON array yields a flat list, e.g. [1,"a"] gives [1,"a"]. Each nested array becomes
     * its own nested list. For example, [[1,2],[3,4]] gives [[1,2],[3,4]].
     */
    @Override
    public List<Object> deserialize( JsonParser jp, DeserializationContext ctxt ) throws IOException, JacksonException {
        ObjectCodec oc = jp.getCodec();
        JsonNode node = oc.readTree( jp );

        List<Object> inputValues = new ArrayList<>( node.size() );
        if ( node != null ) {
            for ( JsonNode objNode : node ) {
                // handle both value types (primitive type/multi dimensional array)
                if ( objNode.isArray() ) {
                    List<Object> inputValuesList = new ArrayList<>( objNode.size() );
                    // Each nested array is collected as its own row.
                    for ( JsonNode valueNode : objNode ) {
                        addValueByType( inputValuesList, valueNode );
                    }
                    inputValues.add( inputValuesList );
                    continue;
                }
                addValueByType( inputValues, objNode );
            }
        }
        return inputValues;
    }

    /**
     * Numbers keep Jackson's numeric type. textValue gives null for booleans, nulls and objects.
     */
    private void addValueByType( List<Object> inputValues, JsonNode valueNode ) {
        if ( valueNode.isNumber() ) {
            inputValues.add( valueNode.numberValue() );
        }
        else {
            inputValues.add( valueNode.textValue() );
        }

    }

}
