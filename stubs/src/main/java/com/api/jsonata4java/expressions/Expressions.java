// Stand-in for the JSONata expression class the AI plugins use: parses and evaluates with com.dashjoin:jsonata.
package com.api.jsonata4java.expressions;

import com.dashjoin.jsonata.Jsonata;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Expressions {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Jsonata expression;

    private Expressions(Jsonata expression) {
        this.expression = expression;
    }

    /** Parses the expression; a syntax error is thrown as the parser reports it. */
    public static Expressions parse(String text) throws Exception {
        if (text == null) {
            throw new NullPointerException("expression");
        }
        return new Expressions(Jsonata.jsonata(text));
    }

    /** Evaluates the expression on the JSON tree; no match gives null. */
    public JsonNode evaluate(JsonNode input) throws Exception {
        Object data = input == null ? null : MAPPER.convertValue(input, Object.class);
        Object result = expression.evaluate(data);
        return result == null ? null : MAPPER.valueToTree(result);
    }
}
