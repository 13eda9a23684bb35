/*
 * Joins two already built clause strings with AND or OR into one parenthesised clause; the
 * accepted operators are handed to the base constructor.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.db.TypeManager;

import java.util.HashSet;
import java.util.Set;

public class LogicOperator extends BaseOperator
{
    private final String rightOperand;

    private final String leftOperand;

    private final static Set<String> validLogicOperators = new HashSet<String>();

    static
    {
        validLogicOperators.add("AND");
        validLogicOperators.add("OR");
    }

    /**
     * The right operand comes before the left in the parameter list, so swapped arguments only
     * reverse their order in the output text.
     */
    public LogicOperator( String operator, String rightOperand,
            String leftOperand, QueryObject queryObject,
            TypeManager typeManager, SqlEncoder sqlEncoder )
    {
        super(operator, queryObject, typeManager, sqlEncoder,
                validLogicOperators);
        this.rightOperand = rightOperand;
        this.leftOperand = leftOperand;
    }

    @Override
    public String build()
    {
        // Operands are inserted as given, without encoding: left (a = 1), right (b = 2) and OR
        // give ((a = 1) OR (b = 2)).
        String returnClause = (new StringBuilder("(")
                    .append(leftOperand)
                    .append(" ")
                    .append(operator)
                    .append(" ")
                    .append(rightOperand)
                    .append(")"))
                    .toString();
        return returnClause;
    }

}
