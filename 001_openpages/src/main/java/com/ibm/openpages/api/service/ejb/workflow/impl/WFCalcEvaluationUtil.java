package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.calc.syntax.CalcLexer;
import com.ibm.openpages.api.calc.syntax.CalcParser;
import com.ibm.openpages.api.configuration.ISOCurrencyCode;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.local.rule.TBCalcConstants;
import com.ibm.openpages.api.service.local.workflow.AbstractWFEvalVisitor;
import com.ibm.openpages.api.service.local.workflow.WFTraverseUtil;
import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.IWorkflowFactory;
import com.ibm.openpages.api.workflow.WFException;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.currency.Currency;
import com.openpages.sdk.admin.currency.CurrencyCache;
import com.openpages.sdk.admin.registry.Registry;

import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenRewriteStream;
import org.antlr.runtime.tree.Tree;

/**
 * WFCalcEvaluationUtil 
 * <p>Static methods to retrieve different information or values from
 * calculation expressions</p>
 */
public class WFCalcEvaluationUtil
{
    /** mathematical operations used by calculations */
    public enum MathOp { plus, minus, multiplies, divides, min, max };

    /**
     * Period whose last day getEndDate returns.
     */
    public enum EndDateType { month, quarter, year };

    /**
     * Unit that getAddDate adds to a date.
     */
    public enum AddDateType { days, months, years };

    /**
     * validate
     * <p>Validates a calculation expression and checks whether all fields can be
     * evaluated.</p>
     *
     * @param calcExpression a calculation expression
     * @param pdObjType {@link ITypeDefinition} of parent object that contains
     *        the calculation expression
     * @param operationName the name of the operation executing the method
     * @throws WFServiceException
     */
    public static void validate(String calcExpression, ITypeDefinition pdObjType, String operationName) throws WFServiceException
    {
        ANTLRStringStream strStream = new ANTLRStringStream(calcExpression);
        CalcLexer calcLexer = new CalcLexer(strStream);
        TokenRewriteStream tokens = new TokenRewriteStream(calcLexer);
        CalcParser calcParser = new CalcParser(tokens);
        try
        {
            Tree tree = calcParser.parse();
            validate(tree, pdObjType, operationName);
        }
        catch (WFServiceException wse)
        {
            // Rethrown as is so that catch (Exception) below does not wrap it again; this catch
            // must stay before that one.
            throw wse;
        }
        catch (RecognitionException re)
        {
            // The parser's error parameters, with the operation name appended, go into error
            // -8590.
            List<Object> params = new ArrayList<Object>(Arrays.asList(CalcParser.getErrorParams(re)));
            params.add(operationName);
            throw new WFServiceException(WFException.INVALID_CALCULATION_SYNTAX, params, re);
        }
        catch (Exception e)
        {
            // Any other failure during parsing or validation is also reported as -8590, but with
            // no parameters.
            throw new WFServiceException(WFException.INVALID_CALCULATION_SYNTAX, e);
        }
    }

    /**
     * validateParam
     * <p>private helper method to validate a parameter</p>
     *
     * @param param parameter to check in tree format
     * @param pdObjType {@link ITypeDefinition} of parent object that contains
     *        the parameter
     * @param operationName the name of the operation executing the method
     * @throws WFServiceException
     */
    private static void validateParam(Tree param, ITypeDefinition pdObjType, String operationName) throws WFServiceException
    {
        IWFObjectFieldEval eval = param2FieldEval(param, pdObjType);
        WFDefinitionValidator.validateEvalUnit(eval, pdObjType, operationName);
    }

    /**
     * validate
     * <p>private helper method to work recursively over all branches of the tree</p>
     *
     * @param treeItem branch of the tree to check
     * @param pdObjType {@link ITypeDefinition} of parent object that contains
     *        the calculation expression
     * @param operationName the name of the operation executing the method
     * @throws WFServiceException
     */
    private static void validate(Tree treeItem, ITypeDefinition pdObjType, String operationName) throws WFServiceException
    {
        /* if treeItem is NIL we need to move on to first child */
        if (treeItem.isNil())
        {
            treeItem = treeItem.getChild(0);
        }
        
        /* if there is only one child and it has no value we need to move deeper */
        while(isWrappingExpr(treeItem))
        {
            treeItem = treeItem.getChild(0);
        }
        
        switch (treeItem.getType())
        {
            case 133:
                validateParam(treeItem, pdObjType, operationName);
                break;
            default:
                break;
        }

        // Children are visited after the node itself, so parameters nested at any depth are
        // validated.
        for (int i = 0; i < treeItem.getChildCount(); i++)
        {
            validate(treeItem.getChild(i), pdObjType, operationName);
        }
    }

    /**
     * traverseEval
     * <p>traverseEval a calc expression and forward the parts to the visitor</p>
     *
     * @param visitor the actual visitor
     * @param calcExpression a calc expression
     * @param objType {@link ITypeDefinition} of parent object that contains
     *        the calculation expression
     */
    public static void traverseEval(AbstractWFEvalVisitor visitor, String calcExpression, ITypeDefinition objType)
    {
        ANTLRStringStream strStream = new ANTLRStringStream(calcExpression);
        CalcLexer calcLexer = new CalcLexer(strStream);
        TokenRewriteStream tokens = new TokenRewriteStream(calcLexer);
        CalcParser calcParser = new CalcParser(tokens);
        try
        {
            Tree tree = calcParser.parse();
            traverseEval(visitor, tree, objType);
        }
        catch (RecognitionException e)
        {
            /* syntax errors are ignored here */
        }
    }

    /**
     * traverseEval
     * <p>private helper method to work recursively over the tree</p>
     *
     * @param visitor the actual visitor
     * @param treeItem branch of the tree to check
     * @param objType {@link ITypeDefinition} of parent object that contains
     *                the calculation expression
     */
    private static void traverseEval(AbstractWFEvalVisitor visitor, Tree treeItem, ITypeDefinition objType)
    {
        /* if treeItem is NIL we need to move on to first child */
        if (treeItem.isNil())
        {
            treeItem = treeItem.getChild(0);
        }
        
        /* if there is only one child and it has no value we need to move deeper */
        while(isWrappingExpr(treeItem))
        {
            treeItem = treeItem.getChild(0);
        }

        // The visitor sees each unwrapped node before its parameter details or children.
        visitor.visitCalcTree(treeItem);
        if (treeItem.getType() == 133)
        {
            // Drops the first two and last two characters of the parameter text.
            String paramString = treeItem.getText().substring(2, treeItem.getText().length() - 2);
            visitor.visitAttrs(paramString);
            /*
             * use the context object type if the parameter does not name one
             */
            IWFObjectFieldEval eval = param2FieldEval(treeItem, objType);
            if (null != eval)
            {
                WFTraverseUtil.traverseEval(visitor, eval);
            }
        }
        else
        {
            // Children of a parameter node are not visited.
            for (int i = 0; i < treeItem.getChildCount(); i++)
            {
                traverseEval(visitor, treeItem.getChild(i), objType);
            }
        }
    }

    /**
     * extractVariables
     * <p>Get all parameters/constants of an calculation expression</p>
     *
     * @param calcExpression a calculation expression
     * @param operationName the name of the operation executing the method
     * @return list of parameter and constant strings of calculation
     * @throws WFServiceException
     */
    public static List<String> extractVariables(String calcExpression, String operationName) throws WFServiceException
    {
        ANTLRStringStream strStream = new ANTLRStringStream(calcExpression);
        CalcLexer calcLexer = new CalcLexer(strStream);
        TokenRewriteStream tokens = new TokenRewriteStream(calcLexer);
        CalcParser calcParser = new CalcParser(tokens);
        try
        {
            Tree tree = calcParser.parse();
            return extractVariables(tree, new ArrayList<String>());
        }
        catch (RecognitionException re)
        {
            List<Object> params = new ArrayList<Object>(Arrays.asList(CalcParser.getErrorParams(re)));
            params.add(operationName);
            throw new WFServiceException(WFException.INVALID_CALCULATION_SYNTAX, params, re);
        }
        catch (Exception e)
        {
            throw new WFServiceException(WFException.INVALID_CALCULATION_SYNTAX, e);
        }
    }

    /**
     * private helper method to work recursively over all branches of the tree
     *
     * @param treeItem branch of the tree to check
     * @param variables list of parameter and constant strings of calculation
     * @return list of parameter and constant strings of calculation
     */
    private static List<String> extractVariables(Tree treeItem, List<String> variables)
    {
        /* if treeItem is NIL we need to move on to first child */
        if (treeItem.isNil())
        {
            treeItem = treeItem.getChild(0);
        }
        
        /* if there is only one child and it has no value we need to move deeper */
        while(isWrappingExpr(treeItem))
        {
            treeItem = treeItem.getChild(0);
        }
        
        switch (treeItem.getType())
        {
            case 133:
                String paramString = treeItem.getText().substring(2, treeItem.getText().length() - 2);
                // Only plain attribute names are collected: parameters containing ':' or '/' are
                // skipped, and a repeated name is kept once, in first-seen order.
                if (!paramString.contains(":") && !paramString.contains("/") && !variables.contains(paramString))
                {
                    variables.add(paramString);
                }
                break;
            default:
                break;
        }

        for (int i = 0; i < treeItem.getChildCount(); i++)
        {
            extractVariables(treeItem.getChild(i), variables);
        }

        return variables;
    }

    /**
     * evaluate
     * <p>Calculate the parsed calculation expression <code>input</code> within the
     * range of the provided <code>context</code>.</p>
     *
     * @param context the evaluation context
     * @param input the calculation expression
     * @return the evaluated result
     */
    public static Object evaluate(IEvaluationContext context, String input)
    {
        ANTLRStringStream strStream = new ANTLRStringStream(input);
        CalcLexer calcLexer = new CalcLexer(strStream);
        TokenRewriteStream tokens = new TokenRewriteStream(calcLexer);
        CalcParser calcParser = new CalcParser(tokens);
        try
        {
            Tree rootNormTree = calcParser.parse();
            return evaluate(context, rootNormTree);
        }
        catch (RecognitionException e)
        {
            // Syntax errors become WFException -8590 with the parser's parameters and the
            // operation name; errors raised during evaluation pass through unchanged.
            List<Object> params = new ArrayList<Object>(Arrays.asList(CalcParser.getErrorParams(e)));
            params.add(context.getOperationName());
            throw new WFException(WFException.INVALID_CALCULATION_SYNTAX, params, e);
        }
    }

    /**
     * setBaseAmount A method to copy a currency map and set its baseAmount
     * @param currencyInput
     * @return currency map to be used
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> setBaseAmount(Map<String, Object> currencyInput)
    {
        // Does not modify currencyInput
        Map<String, Object> currency = new HashMap<String, Object>(currencyInput);
        
        // Check if currencies match
        if(currency.get("localCurrency").equals(currency.get("baseCurrency")))
        {
            // When the local currency is the base currency, the base amount equals the local
            // amount regardless of the stored rate.
            currency.put("baseAmount", currency.get("localAmount"));
        }
        else
        {
            // Currencies don't match, so do lookup: we assume that type already checked
            if(currency.get("localAmount") instanceof Double)
            {
                // Make sure there is an exchange rate, otherwise get current one by looking up object
                Double exRate = (Double)currency.get("exchangeRate");
                // Without a stored rate the current system rate of the local currency is looked
                // up. The looked-up rate is used only for this product and is not written into the
                // map.
                if(exRate==null)
                {
                    String localCurrency = currency.get("localCurrency").toString();
                    exRate = CurrencyCache.getCurrentExchangeRate(CurrencyCache.getCurrency(localCurrency).getCurrencyId()).getRate(); 
                }
                // For example, local 10 at rate 1.5 gives base 15.0.
                currency.put("baseAmount", (Double)currency.get("localAmount") * exRate);
            }
            else
            {
                // A non-numeric local amount leaves no base amount, so the baseAmount sub-field
                // evaluates to null.
                currency.remove("baseAmount");
            }
        }
        return currency;
    }

    /**
     * hasSameCurrency Helper method to check if currency information for 2 currencies matches
     * @param arg1
     * @param arg2
     * @return true if they match or false if not
     */
    @SuppressWarnings("unchecked")
    private static boolean hasSameCurrency(Map<String, Object> arg1, Map<String, Object> arg2)
    {
        // Both local currency and exchange rate must match, so two values in one currency recorded
        // at different rates count as different. Objects.equals lets two missing entries match.
        return Objects.equals(arg1.get("localCurrency"), arg2.get("localCurrency")) &&
                Objects.equals(arg1.get("exchangeRate"), arg2.get("exchangeRate"));
    }

    /**
     * A method to perform the normalized calculation for 2 objects that are the result
     * of an evaluated calc function.
     * @param context
     * @param arg1
     * @param arg2
     * @param op
     * @param treeNode
     * @return object calculated value (result type depends on input of objects: date+int=date,
     * double+double=double,currency+currency=currency)
     */
    @SuppressWarnings("unchecked")
    private static Object normalizedCalc(IEvaluationContext context, Object arg1, Object arg2, MathOp op, Tree treeNode)
    {
        Object arg1d = WFEvaluationUtil.normalizeForEquate(arg1);
        Object arg2d = WFEvaluationUtil.normalizeForEquate(arg2);
        // Both operands must normalize to a value; otherwise error -8593 carries line, column,
        // operation, operator and both raw operands.
        if (null == arg1d || null == arg2d)
        {
            throw new WFException(WFException.INSUFFICIENT_INFO_FOR_CALC,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName(), op, arg1, arg2),
                    null);
        }

        /* handle date cases */
        if (arg1d instanceof LocalDate)
        {
            // Adding a number to a date adds whole days. longValue truncates, so 2.9 adds 2 days
            // and -1.5 subtracts 1.
            if (MathOp.plus.equals(op) && arg2d instanceof Double)
            {
                // Default
                return ((LocalDate)arg1d).plusDays(
                        ((Double)arg2d).longValue());
            }
            if (MathOp.minus.equals(op) && arg2d instanceof Double)
            {
                // Default
                return ((LocalDate)arg1d).minusDays(
                        ((Double)arg2d).longValue());
            }
            if (MathOp.minus.equals(op) && (arg2d instanceof LocalDate))
            {
                // The registry flag picks the sign of date minus date. When it is on, which is the
                // default, the result is arg1 minus arg2 in days, so a date ten days after the
                // other gives 10.0; when it is off the same pair gives -10.0.
                if(Registry.getBooleanValue(TBCalcConstants.REG_DATE_SUBTRACTION_FIX, true) == false)
                {
                    return Long.valueOf(
                                ChronoUnit.DAYS.between(
                                    (LocalDate)arg1d, (LocalDate)arg2d)).doubleValue();
                }
                else
                {
                    return Long.valueOf(
                            ((LocalDate)arg2d).until(
                                    (LocalDate)arg1d, ChronoUnit.DAYS)).doubleValue();
                }
            }
            // When the dates are equal, max returns arg2 and min returns arg1.
            if (MathOp.max.equals(op) && arg2d instanceof LocalDate)
            {
                return (((LocalDate)arg1d).compareTo(((LocalDate)arg2d)) > 0 ? arg1d : arg2d) ;
            }
            if (MathOp.min.equals(op) && arg2d instanceof LocalDate)
            {
                return (((LocalDate)arg1d).compareTo(((LocalDate)arg2d)) > 0 ? arg2d : arg1d);
            }
        }
        else if ((arg2d instanceof LocalDate) && MathOp.plus.equals(op) && arg1d instanceof Double)
        {
            // reverse order only plus should be allowed, minus is not allowed in reverse order
            return ((LocalDate)(arg2d)).plusDays(
                    ((Double)arg1d).longValue());
        }

        /* handle Double cases (e.g. currency) */
        if (arg1d instanceof Double && arg2d instanceof Double)
        {
            Object ret = null;
            if ((arg1 instanceof Map) && (arg2 instanceof Map))
            {
                Map<String, Object> arg1m = (Map<String, Object>)arg1;
                Map<String, Object> arg2m = (Map<String, Object>)arg2;
                
                // Multiplying two currency values is rejected with -8591.
                if (MathOp.multiplies.equals(op))
                {
                    throw new WFException(WFException.INVALID_CALCULATION_OPERATION,
                            Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName(), op, arg1, arg2),
                            null);
                }
                // Dividing two currency values yields a plain Double ratio of their normalized
                // values, with no currency data.
                if (MathOp.divides.equals(op))
                {
                    ret = normalizedCalc(((Double)arg1d)
                            .doubleValue(),
                            ((Double)arg2d)
                                    .doubleValue(),
                            op);
                }
                else if (MathOp.min.equals(op) || MathOp.max.equals(op))
                {
                    ret = normalizedCalc(((Double)arg1d)
                            .doubleValue(),
                            ((Double)arg2d)
                                    .doubleValue(),
                            op);
                    // Compares normalized values but returns the original map of the winner; on a
                    // tie the left operand is returned.
                    if (arg1d.equals(ret))
                    {
                        ret = arg1;
                    }
                    else
                    {
                        ret = arg2;
                    }
                }
                else
                {
                    // Default arg1 is currency
                    Map<String, Object> currency = new HashMap<String, Object>(arg1m);
                    
                    // With the same local currency and exchange rate, local and normalized amounts
                    // are combined separately and the other entries of arg1 are kept.
                    if (hasSameCurrency(arg1m, arg2m))
                    {
                        currency.put("localAmount", normalizedCalc(((Double)arg1m.get("localAmount")).doubleValue(),
                                ((Double)arg2m.get("localAmount")).doubleValue(), op));
                        currency.put("baseAmount", normalizedCalc(((Double)arg1d)
                                .doubleValue(),
                                ((Double)arg2d)
                                        .doubleValue(),
                                op));
                    }
                    else
                    {
                        // Currencies don't match, make local to base
                        Double retD = normalizedCalc(((Double)arg1d)
                                .doubleValue(),
                                ((Double)arg2d)
                                        .doubleValue(),
                                op);
                                // Otherwise the result is expressed in the base currency with rate
                                // 1.0: normalized values 20 and 5 added give 25 as both local and
                                // base amount.
                                currency.put("localAmount", retD);
                                currency.put("localCurrency", currency.get("baseCurrency"));
                                currency.put("baseAmount", retD);
                                currency.put("exchangeRate", 1.0);
                    }
                    ret = currency;
                }
            }
            else if (arg1 instanceof Map)
            {
                // A currency map combined with a plain number changes only the local amount, and
                // setBaseAmount then derives the base amount again. For example, local 10 at rate
                // 2.0 times 3 gives local 30 and base 60.
                Map<String, Object> currency = new HashMap<String, Object>((Map<String, Object>)arg1);
                currency.put("localAmount", normalizedCalc(((Double)currency.get("localAmount")).doubleValue(),
                        ((Double)arg2d)
                                .doubleValue(),
                        op));
                ret = setBaseAmount(currency);
            }
            else if (arg2 instanceof Map)
            {
                // Same for a number on the left. The number stays the first operand, so 100 minus
                // a currency subtracts the local amount from 100.
                Map<String, Object> currency = new HashMap<String, Object>((Map<String, Object>)arg2);
                currency.put("localAmount", normalizedCalc(((Double)arg1d)
                        .doubleValue(),
                        ((Double)currency.get("localAmount")).doubleValue(),
                        op));
                
                ret = setBaseAmount(currency);
            }
            else
            {
                ret = normalizedCalc(((Double)arg1d)
                        .doubleValue(),
                        ((Double)arg2d)
                                .doubleValue(),
                        op);
            }
            return ret;
        }
        else if (MathOp.plus.equals(op))
        {
            // Default: String representation
            return arg1.toString() + arg2.toString();
        }

        // Plus falls back to joining the string forms above, so a date plus text gives their
        // concatenation. Every other unmatched pairing, such as a number minus a date or a date
        // times anything, ends here with -8591.
        throw new WFException(WFException.INVALID_CALCULATION_OPERATION,
                Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName(), op, arg1, arg2),
                null);
    }

    /**
     * Helper to perform a normalized calculation with two Double operands
     * @param arg1
     * @param arg2
     * @param op
     * @return Double normalizedCalc
     */
    private static Double normalizedCalc(Double arg1, Double arg2, MathOp op)
    {
        Double ret = 0.0;
        switch (op)
        {
            case plus:
                ret = arg1.doubleValue() + arg2;
                break;
            case minus:
                ret = arg1.doubleValue() - arg2;
                break;
            case multiplies:
                ret = arg1.doubleValue() * arg2;
                break;
            case divides:
                // Division follows IEEE double rules: dividing by zero yields Infinity or NaN
                // rather than an exception.
                ret = arg1.doubleValue() / arg2;
                break;
            case min:
                ret = Math.min(arg1.doubleValue(), arg2.doubleValue());
                break;
            case max:
                ret = Math.max(arg1.doubleValue(), arg2.doubleValue());
                break;
        }
        return ret;
    }

    /**
     * evaluateCollection
     * <p>Evaluate a Collection and perform
     * <ul>
     * <li>sum entries</li>
     * <li>get smallest entry</li>
     * <li>get largest entry</li>
     * </ul>
     * </p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @param op which operation to perform
     * @return result object of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object evaluateCollection(IEvaluationContext context, Tree treeItem, MathOp op)
    {
        // Drops the count; only average needs it.
        return evaluateCollectionWCount(context, treeItem, op)[0];
    }

    /**
     * evaluateCollectionWCount
     * <p>Same as evaluateCollection with addition of count</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @param op which operation to perform
     * @return result object of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object[] evaluateCollectionWCount(IEvaluationContext context, Tree treeItem, MathOp op)
    {
        Object retVal = evaluate(context, treeItem.getChild(0));
        int count = 1;

        // A single argument that evaluates to a collection is folded item by item; otherwise each
        // argument is one operand. An empty collection leaves the result null.
        if (treeItem.getChildCount() == 1 && retVal instanceof Collection)
        {
            Collection<Object> valCollection = (Collection<Object>)retVal;
            Iterator<Object> valIt = valCollection.iterator();
            retVal = null;

            while (valIt.hasNext())
            {
                Object valItem = valIt.next();
                if (null == retVal)
                {
                    if (WFEvaluationUtil.normalizeForEquate(valItem) instanceof Double)
                    {
                        // Seeds the fold with the identity of the operation: min starts at
                        // Double.MAX_VALUE, max at -Double.MAX_VALUE and sum at zero. The type of
                        // the first item picks the seed for the whole collection.
                        retVal = (MathOp.min.equals(op) ? Double.MAX_VALUE : (MathOp.max.equals(op) ? -Double.MAX_VALUE : Double
                                .valueOf(0.0)
                                .doubleValue()));
                    }
                    else if (valItem instanceof LocalDate)
                    {
                        // Dates use the extreme ISO dates as min and max seeds; for sum the seed
                        // stays null.
                        retVal = (MathOp.min.equals(op) ? LocalDate.parse("9999-12-31")
                                : (MathOp.max.equals(op) ? LocalDate.parse("0000-01-01") : null));
                    }
                    else
                    {
                        // Items that are neither numeric nor dates start from an empty string.
                        retVal = "";
                    }
                }
                retVal = normalizedCalc(context, retVal, valItem, op, treeItem.getChild(0));
            }

            // The count is the collection size here and the number of arguments below; average
            // divides the sum by it.
            count = valCollection.size();
        }
        else
        {
            // Starts at 1 because child 0 was already evaluated into retVal.
            for (int i = 1; i < treeItem.getChildCount(); i++)
            {
                Object val = evaluate(context, treeItem.getChild(i));
                retVal = normalizedCalc(context, retVal, val, op, treeItem.getChild(i));
            }
            count = treeItem.getChildCount();
        }
        return new Object[] { retVal, count };
    }

    /**
     * toBoolean
     * <p>private helper method to convert a value to boolean</p>
     * @param arg value to convert
     * @return boolean
     */
    private static Boolean toBoolean(Object arg)
    {
        Boolean ret = null;
        
        if (arg instanceof Boolean)
        {
            ret = (Boolean)arg;
        }
        else if(arg instanceof WFEvaluationUtil.RelEvalResult)
        {
            // Only the pass result counts as true; fail and invalid both give false.
            ret = WFEvaluationUtil.RelEvalResult.pass.equals((WFEvaluationUtil.RelEvalResult)arg); 
        }
        else if (null != arg)
        {
            // Other values go through Boolean.valueOf, so only text equal to "true", ignoring
            // case, counts as true; "yes" or 1 count as false.
            ret = Boolean.valueOf(arg.toString());
        }

        return ret;
    }

    /**
     * normalizedOr
     * <p>private helper method to perform a normalized logical OR between the
     * operands</p>
     *
     * @param arg1 a logical operand
     * @param arg2 a logical operand
     * @return logical OR of the operands
     */
    private static Boolean normalizedOr(Object arg1, Object arg2)
    {
        Boolean b1 = toBoolean(arg1);
        Boolean b2 = toBoolean(arg2);
        // A null operand counts as false, so the result is never null.
        return ((null != b1 && b1) || (null != b2 && b2));
    }

    /**
     * normalizedAnd
     * <p>private helper method to perform a normalized logical AND between the
     * operands</p>
     *
     * @param arg1 a logical operand
     * @param arg2 a logical operand
     * @return logical AND of the operands
     */
    private static Boolean normalizedAnd(Object arg1, Object arg2)
    {
        Boolean b1 = toBoolean(arg1);
        Boolean b2 = toBoolean(arg2);
        // A null operand counts as false, so the result is never null.
        return (null != b1 && null != b2 && b1 && b2);
    }

    /**
     * toInteger
     * <p>private helper method to convert a value to integer</p>
     *
     * @param context the evaluation context (required for error handling)
     * @param arg value to convert
     * @param treeNode tree node to notify the parser in case of error
     * @return integer
     */
    private static Integer toInteger(IEvaluationContext context, Object arg, Tree treeNode)
    {
        if (null != arg)
        {
            try
            {
                // Parses the text form, so only values that print as plain integers are accepted.
                // A Double 2.0 reads as "2.0" and ends in -8592.
                return Integer.parseInt(arg.toString());
            }
            catch (Exception e)
            {
                throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                        Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                        e);
            }
        }
        // Null yields null instead of an error, leaving callers to decide about an absent
        // argument.
        return null;
    }

    /**
     * normalizedRelCond
     *
     * <p>
     * private helper method to perform a normalized conditional comparison
     * between two operands
     * </p>
     *
     * @param fieldDef the context field definition to interpret values in case
     *        of false positive matches.
     * @param arg1 a logical operand
     * @param arg2 a logical operand
     * @param type the conditional comparison type
     * @param invertMatch set to true if the same result shall be inverted
     * @see WFRelationalOperatorType
     * @return result of comparison
     */
    private static WFEvaluationUtil.RelEvalResult normalizedRelCond(IFieldDefinition fieldDef, Object arg1, Object arg2, int type, boolean invertMatch)
    {
        WFRelationalOperatorType op = null;
        
        // Types not listed leave op null, and it is passed on as is.
        switch (type)
        {
            case 125:
                // This type reuses equals with the inversion flipped, so it tests inequality; if
                // the caller already asked for inversion, the two cancel.
                invertMatch = !invertMatch;
                op = WFRelationalOperatorType.equals;
                break;
            case 39:
                op = WFRelationalOperatorType.equals;
                break;
            case 94:
                op = WFRelationalOperatorType.in;
                break;
            case 115:
                op = WFRelationalOperatorType.lessThan;
                break;
            case 116:
                op = WFRelationalOperatorType.lessThanOrEqualTo;
                break;
            case 89:
                op = WFRelationalOperatorType.greaterThan;
                break;
            case 90:
                op = WFRelationalOperatorType.greaterThanOrEqualTo;
                break;
            case 98:
                op = WFRelationalOperatorType.actorInGroup;
                break;
            case 99:
                op = WFRelationalOperatorType.inHierarchy;
                break;
            case 118:
                op = WFRelationalOperatorType.matchesAny;
                break;
        }
        
        return WFEvaluationUtil.evaluateRelCondition(fieldDef, arg1, arg2, op, invertMatch);
    }

    /**
     * isWrappingExpr
     * <p>check if current tree element wraps only a value (parentheses are
     * nested recursively)</p>
     * @param treeItem
     * @return true if so, otherwise false
     */
    private static boolean isWrappingExpr(Tree treeItem)
    {
        boolean ret=false;
        
        // Only the listed node types with exactly one child are unwrapped. A single-child node of
        // any other type, such as a function node, keeps its meaning.
        if(treeItem.getChildCount()==1)
        {
            switch (treeItem.getType())
            {
                case 5:
                case 20:
                case 110:
                case 111:
                case 122:
                case 134:
                case 140:
                    ret=true;
                    break;
            }
        }
        return ret;
    }

    /**
     * evaluateParam
     * <p>Get the value of parameter from the provided context</p>
     *
     * @param context the evaluation context
     * @param param the parameter name as string
     * @param format specifies whether to format the result or to leave the raw
     *        result
     * @return the result
     */
    private static Object evaluateParam(IEvaluationContext context, String param, boolean format)
    {
        // Drops the first two and last two characters of the parameter text before resolving it.
        return WFEvaluationUtil.resolveAttribute(context, param.substring(2, param.length() - 2), null, format, null);
    }

    /**
     * getMathOp
     * <p>private helper method to get the mathematical operator from a token
     * type</p>
     *
     * @param tokenType the token type in integer format
     * @return mathematical operator
     */
    private static MathOp getMathOp(int tokenType)
    {
        MathOp op = null;
        if (tokenType == 135)
        {
            op = MathOp.plus;
        }
        else if (tokenType == 121)
        {
            op = MathOp.minus;
        }
        else if (tokenType == 123)
        {
            op = MathOp.multiplies;
        }
        else if (tokenType == 28)
        {
            op = MathOp.divides;
        }
        // Returns null for any other token type, and evaluateMathExpr then ignores that operator.
        return op;
    }


    /**
     * evaluateMathExpr
     * <p>Evaluate a mathematical expression</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result object of the operation
     */
    private static Object evaluateMathExpr(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = evaluate(context, treeItem.getChild(0));

        // Children alternate operand and operator (a, -, b, +, c), so i steps by two over the
        // operators and the operand follows at i + 1. The fold runs left to right, giving (a - b)
        // + c.
        for (int i = 1; i < treeItem.getChildCount(); i += 2)
        {
            Object val = evaluate(context, treeItem.getChild(i + 1));
            int tokenType = treeItem.getChild(i).getType();
            MathOp op = getMathOp(tokenType);
            // Operator types that getMathOp does not know are skipped, although their right
            // operand has already been evaluated.
            if (null != op)
            {
                // A list operand is applied element by element, so a list of two numbers times 3
                // gives a list of the two products.
                if (retVal instanceof List)
                {
                    final Tree treeNode = treeItem.getChild(i);
                    retVal = ((List<Object>)retVal).stream().map(
                            item -> normalizedCalc(context, item, val, op, treeNode)).collect(Collectors.toList());
                }
                else if (val instanceof List)
                {
                    final Tree treeNode = treeItem.getChild(i);
                    // Copied into a final local because retVal is reassigned and a lambda may only
                    // capture effectively final variables.
                    final Object leftOp = retVal;
                    retVal = ((List<Object>)val).stream().map(
                            item -> normalizedCalc(context, leftOp, item, op, treeNode)).collect(Collectors.toList());
                }
                else
                {
                    retVal = normalizedCalc(context, retVal, val, op, treeItem.getChild(i));
                }
            }
        }
        return retVal;
    }

    /**
     * evaluateLogicalOrExpr
     * <p>Evaluate a logical OR expression</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateLogicalOrExpr(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = evaluate(context, treeItem.getChild(0));
        // Every operand is evaluated with no short-circuit, so errors in later operands are still
        // raised.
        for (int i = 1; i < treeItem.getChildCount(); i++)
        {
            Object val = evaluate(context, treeItem.getChild(i));
            retVal = normalizedOr(retVal, val);
        }
        return retVal;
    }

    /**
     * evaluateLogicalAndExpr
     * <p>Evaluate a logical AND expression</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateLogicalAndExpr(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = evaluate(context, treeItem.getChild(0));
        // Every operand is evaluated with no short-circuit, so errors in later operands are still
        // raised.
        for (int i = 1; i < treeItem.getChildCount(); i++)
        {
            Object val = evaluate(context, treeItem.getChild(i));
            retVal = normalizedAnd(retVal, val);
        }
        return retVal;
    }

    /**
     * param2FieldEval
     * <p>Parse param and generate field evaluation optionally using context
     * object type if the parameter names none.</p>
     *
     * @param paramTreeItem parameter item tree item
     * @param contextObjType object type of context
     * @return created evaluation unit
     */
    private static IWFObjectFieldEval param2FieldEval(Tree paramTreeItem, ITypeDefinition contextObjType)
    {
        IWFObjectFieldEval eval = null;

        String paramString = paramTreeItem.getText().substring(2, paramTreeItem.getText().length() - 2);
        // Only parameters containing ':' become field evaluations; all others yield null.
        if (paramString.contains(":"))
        {
            eval = (IWFObjectFieldEval)WFEvaluationUtil.exprVar2ObjectsEval(paramString, true);
            // A parameter that names no object type inherits the context type; with a null context
            // type it stays unset.
            if (!StringUtil.isGood(eval.getObjectType()) && null != contextObjType)
            {
                eval.setObjectType(contextObjType.getName());
            }
        }
        return eval;
    }

    /**
     * evaluateConditionExpr
     * <p>Evaluate a complex condition consisting of a left operand, a
     * relational operator and one or more right operands</p>
     * 
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateConditionExpr(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = evaluate(context, treeItem.getChild(0));
        // Needs a non-null left operand, an operator and at least one right operand, i.e. three or
        // more children; otherwise the result is -8593.
        if (null != retVal && treeItem.getChildCount()>2)
        {
            IFieldDefinition fieldDef=null;
            
            Tree param=null;
            Tree child=treeItem.getChild(0);

            // Follows the chain of single children from the left operand to find a parameter, so a
            // parenthesized parameter still supplies field metadata. Any branching stops the
            // search.
            while(true)
            {
                if(child.getType()==133)
                {
                    param=child;
                    break;
                }
                else if(child.getChildCount() == 1)
                {
                    child=child.getChild(0);
                }
                else
                {
                    // no parameter
                    break;
                }
            }
            
            /* lookup meta-data to know the field type and the possible choices
             * values of the left operand */
            if(null != param)
            {
                IWFObjectFieldEval eval=param2FieldEval(param, context.getObjectType());
                if(null != eval)
                {
                    // The field definition lets the relational check interpret choice values of
                    // the left operand. It stays null when the left side is not a ':' parameter.
                    fieldDef = context.getServiceFactory().createMetaDataService().getField(eval.getField());
                }
            }
            
            int op = treeItem.getChild(1).getType();
            // All right operands go to the comparison as one list, so one condition can compare
            // against several values.
            List<Object> right=new ArrayList<Object>();
            for (int i = 2; i < treeItem.getChildCount(); i++)
            {
                right.add(evaluate(context, treeItem.getChild(i)));
            }
            // The result is reduced to a Boolean; only pass counts as true.
            retVal = WFEvaluationUtil.RelEvalResult.pass.equals(normalizedRelCond(fieldDef, retVal, right, op, false));
        }
        else
        {
            throw new WFException(WFException.INSUFFICIENT_INFO_FOR_CALC,
                    Arrays.asList(treeItem.getLine(), treeItem.getCharPositionInLine(),
                            context.getOperationName()),
                    null);
        }
        return retVal;
    }

    /**
     * evaluateRelConditionExpr
     * <p>Evaluate a simple condition consisting of a left operand, a
     * relational operator and a right operand, optionally negated</p>
     *
     * Conditional comparison of more than two values for one condition is used
     * internally for evaluation with multi value comparison.
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateRelConditionExpr(IEvaluationContext context, Tree treeItem)
    {
        /* check if we have precedence operator in front "!" */
        final int subType = treeItem.getChild(0).getType();
        // A child 0 of either negation type shifts the left operand to index 1.
        final boolean invert = (subType == 126 || subType == 127);
        final int index = (invert ? 1 : 0);
        final Object retVal;
        {
            Object r = evaluate(context, treeItem.getChild(index));
            if (treeItem.getChildCount() > index + 1)
            {
                // Children after the left operand alternate operator and right operand. Each
                // result replaces r, so in a chain the Boolean from one comparison becomes the
                // left operand of the next.
                for (int i = index + 1; i < treeItem.getChildCount(); i += 2)
                {
                    Object val = evaluate(context, treeItem.getChild(i + 1));
                    // invert is handed to every comparison, not applied once to the whole chain.
                    WFEvaluationUtil.RelEvalResult condResult = normalizedRelCond(null, r, val, treeItem.getChild(i).getType(), invert);
                    if (WFEvaluationUtil.RelEvalResult.invalid.equals(condResult))
                    {
                        // Points the error at the left operand when it was null, and otherwise at
                        // the right operand of this comparison.
                        final Tree treeNode = treeItem.getChild(null == r ? index : (i + 1));
                        throw new WFException(WFException.INSUFFICIENT_INFO_FOR_CALC,
                                Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(),
                                        context.getOperationName()),
                                null);
                    }
                    else
                    {
                        r = WFEvaluationUtil.RelEvalResult.pass.equals(condResult);
                    }
                }
            }
            else if (invert && null != r)
            {
                /* inverse whole condition if it shall be true */
                r = !Boolean.valueOf(r.toString());
            }
            retVal = r;
        }
        return retVal;
    }

    /**
     * evaluateFuncCount
     * <p>Evaluate a count function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncCount(IEvaluationContext context, Tree treeItem)
    {
        Object retVal;
        
        Object first = evaluate(context, treeItem.getChild(0));
        // A resource result reports its total result count and a collection its size. A single
        // value counts 1, unless it is null or its text is rejected by StringUtil.isGood, which
        // counts 0.
        if (first instanceof IResourcesResult)
        {
            retVal = ((IResourcesResult)first).getTotalResultCount();
        }
        else if (first instanceof Collection)
        {
            retVal = ((Collection<?>)first).size();
        }
        else if (null != first && StringUtil.isGood(first.toString()))
        {
            retVal = 1;
        }
        else
        {
            retVal = 0;
        }
        return retVal;
    }

    /**
     * evaluateFuncAt
     * <p>Evaluate an at function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncAt(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        // The index is evaluated and checked by toInteger before the null check on the first
        // argument, so an unreadable index fails even when the list is null.
        Integer second = toInteger(context, evaluate(context, treeItem.getChild(1)), treeItem.getChild(1));
        if (null == first)
        {
            return retVal;
        }
        else if (first instanceof List && null != second && 0 <= second && second < ((List)first).size())
        {
            // Zero based, so index 0 is the first item; an index past the end falls through to the
            // checks below.
            retVal = ((List)first).get(second);
        }
        else if (Integer.valueOf(0).equals(second))
        {
            /* a single value is returned as is for index 0 */
            retVal = first;
        }
        else
        {
            // Any other index, including a non-zero index on a single value, is error -8593
            // reported at the first argument.
            final Tree treeNode = treeItem.getChild(0);
            throw new WFException(WFException.INSUFFICIENT_INFO_FOR_CALC,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(),
                            context.getOperationName()),
                    null);
        }
        return retVal;
    }

    /**
     * evaluateFuncList
     * <p>Evaluate a list function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncList(IEvaluationContext context, Tree treeItem)
    {
        List<Object> retVal = new ArrayList<Object>();
        for (int i = 0; i < treeItem.getChildCount(); i++)
        {
            Object itemVal = evaluate(context, treeItem.getChild(i));
            // Null results are dropped, so a list of a value and a null has one item.
            if (null != itemVal)
            {
                retVal.add(itemVal);
            }
        }
        return retVal;
    }

    /**
     * evaluateFuncAppend
     * <p>Evaluate an append function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncAppend(IEvaluationContext context, Tree treeItem)
    {
        // A new list is built so the evaluated argument lists are not modified.
        List<Object> retVal = new ArrayList<Object>();
        {
            Object first = evaluate(context, treeItem.getChild(0));
            if (first instanceof List)
            {
                // Items of the first argument are copied as they are, duplicates included. Only
                // later arguments are checked for duplicates, so appending 1 and 2 to a list of 1,
                // 1 gives [1, 1, 2].
                retVal.addAll((List<Object>)first);
            }
            else if (null != first)
            {
                retVal.add(first);
            }
        }
        for (int i = 1; i < treeItem.getChildCount(); i++)
        {
            Object itemVal = evaluate(context, treeItem.getChild(i));
            if (itemVal instanceof List)
            {
                List<Object> itemValList = (List<Object>)itemVal;
                itemValList.stream().forEach(e -> {
                    if (!retVal.contains(e))
                    {
                        retVal.add(e);
                    }
                });
            }
            else if (null != itemVal && !retVal.contains(itemVal))
            {
                retVal.add(itemVal);
            }
        }
        return retVal;
    }

    /**
     * evaluateFuncRemove
     * <p>Evaluate a remove from list function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncRemove(IEvaluationContext context, Tree treeItem)
    {
        List<Object> retVal = new ArrayList<Object>();
        {
            Object first = evaluate(context, treeItem.getChild(0));
            if (first instanceof List)
            {
                retVal.addAll((List<Object>)first);
            }
            else if (null != first)
            {
                // A single non-null first argument is treated as a one-item list.
                retVal.add(first);
            }
        }
        for (int i = 1; i < treeItem.getChildCount(); i++)
        {
            Object itemVal = evaluate(context, treeItem.getChild(i));
            if (itemVal instanceof List)
            {
                List<Object> itemValList = (List<Object>)itemVal;
                itemValList.stream().forEach(e -> {
                    if (retVal.contains(e))
                    {
                        // removeAll with a singleton removes every occurrence, not just the first.
                        retVal.removeAll(Collections.singleton(e));
                    }
                });
            }
            else if (null != itemVal && retVal.contains(itemVal))
            {
                retVal.removeAll(Collections.singleton(itemVal));
            }
        }
        return retVal;
    }

    /**
     * getCurrency
     * <p>
     * Evaluate a get currency function in scope of CalcEvaluateExpression
     * </p>
     * 
     * @param context
     *        the evaluation context
     * @param la
     *        the local amount
     * @param localCurr
     *        the local currency
     * @param er
     *        the exchange rate
     * @param treeNode
     *        the tree node used in case of an error
     * 
     * @return Map representing a currency value
     */
    private static Object getCurrency(IEvaluationContext context, Object la, Currency localCurr, Double er, Tree treeNode)
    {
        Map<String, Object> currency = new HashMap<String, Object>();
        
        // The local amount must already be numeric; each list item is checked on its own.
        if (!(la instanceof Double))
        {
            throw new WFException(WFException.INVALID_CALCULATION_VALUE, Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                    null);
        }
        currency.put("localAmount", la);
        currency.put("localCurrency", localCurr.getIsoCode());
        currency.put("exchangeRate", er);
        // The base amount is derived here: local 100 at rate 0.5 gives base 50.0.
        currency.put("baseAmount", ((Double)la).doubleValue() * er);
        // The base currency always comes from the cache, not from the arguments.
        currency.put("baseCurrency", CurrencyCache.getBaseCurrency().getIsoCode());
        return currency;
    }


    /**
     * evaluateFuncCurrency
     * <p>Evaluate a get currency function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncCurrency(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;

        Object la = WFEvaluationUtil.normalizeForEquate(evaluate(context, treeItem.getChild(0)));
        // A null amount gives null before the currency and rate arguments are evaluated.
        if (null == la)
        {
            return retVal;
        }
        Object lc = (treeItem.getChildCount() > 1) ? evaluate(context, treeItem.getChild(1)) : null;
        // Without a currency argument, or when it evaluates to null, the base currency is used.
        Currency localCurr = null != lc ? CurrencyCache.getCurrency(lc.toString()) : CurrencyCache.getBaseCurrency();
        if (null == localCurr)
        {
            final Tree treeNode = treeItem.getChild(1);
            throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                    null);
        }
        Object er = (treeItem.getChildCount() > 2) ? WFEvaluationUtil.normalizeForEquate(evaluate(context, treeItem.getChild(2))) : null;
        if (null == er)
        {
            // A missing rate means 1.0 for the base currency and the current system rate for any
            // other currency.
            if (localCurr.getCurrencyId().equals(CurrencyCache.getBaseCurrency().getCurrencyId()))
            {
                er = 1.0;
            }
            else
            {
                er = WFEvaluationUtil.normalizeForEquate(CurrencyCache.getCurrentExchangeRate(localCurr.getCurrencyId())
                        .getRate());
            }
        }
        if (!(er instanceof Double))
        {
            final Tree treeNode = treeItem.getChild(2);
            throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                    null);
        }
        final Double erVal = (Double)er;
        // A list of amounts yields a list of currency maps that share one currency and rate.
        if (la instanceof List)
        {
            retVal = ((List<Object>)la).stream().map(item -> getCurrency(context, item, localCurr, erVal, treeItem.getChild(0))).collect(Collectors.toList());
        }
        else
        {
            retVal = getCurrency(context, la, localCurr, erVal, treeItem.getChild(0));
        }
        return retVal;
    }

    /**
     * private method to get a sub field of a currency field
     * <p>
     * Evaluate a get "sub" function of currency field
     * </p>
     * 
     * @param context
     *        the evaluation context
     * @param curr
     *        a currency object
     * @param type
     *        the token type in integer format
     * @param treeNode
     *        treenode to notify the parser in case of an error
     * 
     * @return the sub object if any
     */
    @SuppressWarnings("unchecked")
    private static Object getCurrencySubField(IEvaluationContext context, Object curr, int type, Tree treeNode)
    {
        Object ret = null;
        if (curr instanceof Map)
        {
            Map<String, Object> currency = (Map<String, Object>)curr;
            
            // The sub-field is chosen by the function's own node type; any other type leaves null.
            switch (type)
            {
                case 54:
                    ret = currency.get("baseAmount");
                    break;
                case 55:
                    ret = currency.get("baseCurrency");
                    break;
                case 64:
                    ret = currency.get("exchangeRate");
                    break;
                case 72:
                    ret = currency.get("localAmount");
                    break;
                case 73:
                    ret = currency.get("localCurrency");
                    break;
            }
        }
        else if (null != curr)
        {
            // A value that is neither a map nor null is error -8592; null passes through as null.
            throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                    null);
        }
        return ret;
    }

    /**
     * evaluateFuncCurrencySubFields
     * <p>
     * Evaluate a get "sub" function of currency field
     * </p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncCurrencySubFields(IEvaluationContext context, Tree treeItem)
    {
        Object ret = null;
        Object la = evaluate(context, treeItem.getChild(0));
        if (la instanceof List)
        {
            // Each list item is mapped to its sub-field, keeping list order.
            ret = ((List<Object>)la).stream().map(item -> getCurrencySubField(context, item, treeItem.getType(), treeItem.getChild(0))).collect(Collectors
                    .toList());
        }
        else
        {
            ret = getCurrencySubField(context, la, treeItem.getType(), treeItem.getChild(0));
        }
        return ret;
    }

    /**
     * evaluateFuncSystemExchangeRateOf
     * <p>Evaluate a get system exchange rate of function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncSystemExchangeRateOf(IEvaluationContext context, Tree treeItem)
    {
        Object ret = null;
        Object lc = evaluate(context, treeItem.getChild(0));
        Currency localCurr = null != lc ? CurrencyCache.getCurrency(lc.toString()) : CurrencyCache.getBaseCurrency();
        if (null == localCurr)
        {
            final Tree treeNode = treeItem.getChild(0);
            throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                    null);
        }
        final String isoCode = null != lc ? lc.toString() : String.valueOf(localCurr.getIsoCode());
        // An optional second argument must be a date and selects the rate of that day; without it
        // the current rate is returned.
        Object date = (treeItem.getChildCount() > 1) ? evaluate(context, treeItem.getChild(1)) : null;
        IConfigurationService cs = context.getServiceFactory().createConfigurationService();
        if (date instanceof LocalDate)
        {
            // The LocalDate is converted to java.sql.Date for the configuration service.
            ret = cs.getExchangeRate(cs.getCurrency(ISOCurrencyCode.valueOf(isoCode)), Date.valueOf(((LocalDate)date)));
        }
        else if (null == date)
        {
            ret = cs.getCurrentExchangeRate(cs.getCurrency(ISOCurrencyCode.valueOf(isoCode) ));
        }
        else if (null != date)
        {
            final Tree treeNode = treeItem.getChild(1);
            throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                    null);
        }
        return ret;
    }

    /**
     * get round
     * <p>
     * private helper method to round a value to a requested number of digits after the decimal point
     * </p>
     * @param context the evaluation context
     * @param val
     *        the value get round
     * @param second
     *        the digit after with we are rounding
     * @param treeNode
     *        tree node to notify the parser in case of error
     * 
     * @return result of the operation
     */
    private static Object getRound(IEvaluationContext context, Object val, Integer second, Tree treeNode)
    {
        Double decimals;
        if (!(val instanceof Double))
        {
            try
            {
                // Non-Double values are parsed from their text form; text that is not a number is
                // error -8592.
                val = Double.parseDouble(val.toString());
            }
            catch (Exception e)
            {
                throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                        Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                        null);
            }
        }
        
        // limit to 8 decimals
        if(second > 8)
        {
            second=8;
        }
        if(second==0)
        {
            // With zero digits the result is the Long from Math.round, not a Double, so 2.6 yields
            // 3 as a whole number.
            return Math.round(((Double)val).doubleValue());    
        }

        // Scales, rounds and scales back: 3.14159 with two digits becomes 314.159, rounds to 314
        // and returns 3.14. A negative digit count rounds left of the point, so -1 turns 1234.0
        // into 1230.0.
        decimals = Math.pow(10d, second);
        return Math.round(((Double)val).doubleValue() * decimals) / decimals;
    }

    /**
     * evaluateFuncRound
     * <p>Evaluate a round function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncRound(IEvaluationContext context, Tree treeItem)
    {
        Object first = evaluate(context, treeItem.getChild(0));
        // Digits default to 0 when only one argument is given.
        Integer second = (treeItem.getChildCount() > 1 ? toInteger(context,
                evaluate(context, treeItem.getChild(1)),
                treeItem.getChild(1))
                        : Integer.valueOf(0));
        if (null == first || null == second)
        {
            return null;
        }
        first = WFEvaluationUtil.normalizeForEquate(first);
        // A list is rounded item by item after normalization.
        if (first instanceof List)
        {
            return ((List<Object>)first).stream().map(item -> getRound(context, item, second, treeItem.getChild(0))).collect(Collectors.toList());
        }
        return getRound(context, first, second, treeItem.getChild(0));
    }

    /**
     * evaluateFuncIfElseEndIf
     * <p>Evaluate an if/else/endif function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncIfElseEndIf(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        int index;
        
        // Children come in condition/value pairs with an optional trailing else value. With five
        // children, the pairs are 0/1 and 2/3, and child 4 is the else.
        for (index = 0; (index * 2 + 1) < treeItem.getChildCount(); index++)
        {
            Object first = evaluate(context, treeItem.getChild(index * 2));
            // Only conditions that toBoolean reads as true select a value; null or other text is
            // skipped.
            if (null != first && toBoolean(first))
            {
                retVal = evaluate(context, treeItem.getChild(index * 2 + 1));
                break;
            }
        }
        // index * 2 + 1 equals the child count only when no pair matched and the count is odd. A
        // break leaves it below the count, so the else is skipped. With no match and no else, the
        // result is null.
        if ((index * 2 + 1) == treeItem.getChildCount())
        {
            retVal = evaluate(context, treeItem.getChild(index * 2));
        }
        return retVal;
    }

    /**
     * evaluateFuncExists
     * <p>Evaluate a exists function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncExists(IEvaluationContext context, Tree treeItem)
    {
        Object retVal;
        Object first = evaluate(context, treeItem.getChild(0));
        if (null != first)
        {
            if (first instanceof Collection)
            {
                // A collection exists when it is non-empty, and a scalar when StringUtil.isGood
                // accepts its text.
                retVal = ((Collection<Object>)first).size() > 0;
            }
            else
            {
                retVal = StringUtil.isGood(first.toString());
            }
        }
        else
        {
            retVal = false;
        }
        return retVal;
    }

    /**
     * evaluateFuncContains
     * <p>Evaluate a contains function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object evaluateFuncContains(IEvaluationContext context, Tree treeItem)
    {
        Object retVal;
        Object first = evaluate(context, treeItem.getChild(0));
        Object second = evaluate(context, treeItem.getChild(1));
        // A null search value, or one whose text StringUtil.isGood rejects, gives false.
        if (null != first && null != second && StringUtil.isGood(second.toString()))
        {
            if (first instanceof Collection)
            {
                // Collections test membership with equals. Anything else is a substring test on
                // the text form, so "abc" contains "b".
                retVal = ((Collection<Object>)first).contains(second);
            }
            else
            {
                retVal = first.toString().contains(second.toString());
            }
        }
        else
        {
            retVal = false;
        }
        return retVal;
    }

    /**
     * private method to get substring
     *
     * @param context the evaluation context
     * @param str the original string to create the substring from
     * @param start the start index
     * @param end the end index
     * @return the substring
     */
    private static Object getSubString(IEvaluationContext context, Object str, Integer start, Integer end)
    {
        Object retVal = null;
        
        if (null != str)
        {
            if (end == null)
            {
                // Indices follow String.substring: zero based and end exclusive, so "abcdef" from
                // 1 to 3 gives "bc". Out-of-range indices throw StringIndexOutOfBoundsException
                // rather than a calc error.
                retVal = str.toString().substring(start);
            }
            else
            {
                retVal = str.toString().substring(start, end);
            }
        }
        return retVal;
    }

    /**
     * evaluateFuncSubString
     * <p>Evaluate a subString function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncSubString(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        
        Object first = evaluate(context, treeItem.getChild(0));
        Integer second = toInteger(context, evaluate(context, treeItem.getChild(1)), treeItem.getChild(1));
        final Integer third = (treeItem.getChildCount() > 2
                ? toInteger(context, evaluate(context, treeItem.getChild(2)), treeItem.getChild(2))
                : null);
        
        if (first instanceof List)
        {
            retVal = ((List<Object>)first).stream().map(item -> getSubString(context, item,
                    second, third)).collect(Collectors.toList());
        }
        else
        {
            retVal = getSubString(context, first, second, third);
        }
        
        return retVal;
    }

    /**
     * evaluateFuncRegex
     * <p>Evaluate a regular expression function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncRegex(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        Object second = evaluate(context, treeItem.getChild(1));
        if (null != first && null != second)
        {
            // String.matches needs the whole text to match: "abc" with pattern "b" is false, and
            // with ".*b.*" it is true. A null on either side gives null, not false.
            retVal = first.toString().matches(second.toString());
        }
        return retVal;
    }

    /**
     * evaluateDoubleQuotedString
     * <p>Replace attributes within string and resolve them (if needed)</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @param format specifies whether to format the result or to leave the raw
     *        result
     * @return the string expression with attributes replaced and resolved
     */
    private static Object evaluateDoubleQuotedString(IEvaluationContext context, Tree treeItem, boolean format)
    {
        Object retVal = null;
        // Text that StringUtil.isGood rejects yields null.
        if (StringUtil.isGood(treeItem.getText()))
        {
            retVal = WFEvaluationUtil.replaceAttributes(context, treeItem.getText(), null, format);

            /* try to correctly interpret the date string */
            if (null != retVal)
            {
                try
                {
                    // Text that is an ISO date after attribute replacement becomes a LocalDate, so
                    // date arithmetic works on it; any other text stays a string.
                    retVal = LocalDate.parse(retVal.toString());
                }
                catch (java.time.format.DateTimeParseException e)
                {
                    /* we do not have a date */
                }
            }
        }
        return retVal;
    }

    /**
     * evaluateFuncFormat
     * <p>Evaluate a {@code format} function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncFormat(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        int firstSubType = -1;

        Tree originalTreeItem = treeItem;
        /* move deeper if there is only one child and it has no value */
        if (treeItem.getChildCount() == 1)
        {
            treeItem = treeItem.getChild(0);
            
            while(isWrappingExpr(treeItem))
            {
                treeItem = treeItem.getChild(0);
            }

            // Only a lone parameter or quoted string is resolved with formatting turned on.
            if (treeItem.getType() == 133 || treeItem.getType() == 137
                    || treeItem.getType() == 31)
            {
                firstSubType = treeItem.getType();
            }
        }

        if (133 == firstSubType)
        {
            retVal = evaluateParam(context, treeItem.getText(), true);
        }
        else if (137 == firstSubType || 31 == firstSubType)
        {
            retVal = evaluateDoubleQuotedString(context, treeItem, true);
        }
        else
        {
            // Any other argument is evaluated first and then formatted, using the original node
            // because treeItem may have moved deeper.
            retVal = WFEvaluationUtil.formatValue(context, null, evaluate(context, originalTreeItem.getChild(0)), null);
        }
        return retVal;
    }

    /**
     * evaluateFuncLength
     * <p>Evaluate a {@code length} function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object evaluateFuncLength(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        if (first instanceof List)
        {
            // A list gives a list of the lengths of each item's text.
            retVal = ((List<Object>)first).stream().map(item -> item.toString().length()).collect(Collectors.toList());
        }
        else if (null != first)
        {
            retVal = first.toString().length();
        }
        return retVal;
    }

    /**
     * evaluateFuncIndexOf
     * <p>Evaluate a {@code indexOf} function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object evaluateFuncIndexOf(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        Object second = evaluate(context, treeItem.getChild(1));
        if (first instanceof List && null != second)
        {
            retVal = ((List<Object>)first).stream().map(item -> item.toString().indexOf(second.toString())).collect(Collectors.toList());
        }
        else if (null != first && null != second)
        {
            // String.indexOf gives -1 when the text is absent.
            retVal = first.toString().indexOf(second.toString());
        }
        return retVal;
    }

    /**
     * evaluateFuncLastIndexOf
     * <p>Evaluate a {@code lastIndexOf} function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object evaluateFuncLastIndexOf(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        Object second = evaluate(context, treeItem.getChild(1));
        if (first instanceof List && null != second)
        {
            retVal = ((List<Object>)first).stream().map(item -> item.toString().lastIndexOf(
                                            second.toString())).collect(Collectors.toList());
        }
        else if (null != first && null != second)
        {
            retVal = first.toString().lastIndexOf(second.toString());
        }
        return retVal;
    }

    /**
     * evaluateFuncJoin
     * <p>Evaluate a {@code join} function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object evaluateFuncJoin(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        List<Object> listVal = new ArrayList<Object>();
        for (int i = 1; i < treeItem.getChildCount(); i++)
        {
            Object itemVal = evaluate(context, treeItem.getChild(i));
            if (itemVal instanceof List)
            {
                listVal.addAll((List<Object>)itemVal);
            }
            else if (null != itemVal)
            {
                listVal.add(itemVal);
            }
        }
        // Child 0 is the separator, and the rest are flattened with nulls dropped, so ", " with a
        // list of a, b and then c gives "a, b, c". With nothing to join or a null separator, the
        // result is null.
        if (null != first && !listVal.isEmpty())
        {
            retVal = String.join(first.toString(), listVal.stream().map(item -> item.toString()).collect(Collectors.toList()));
        }
        return retVal;
    }

    /**
     * evaluateFuncSplit
     * <p>Evaluate a {@code split} function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateFuncSplit(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        Object second = evaluate(context, treeItem.getChild(1));
        if (null != first && null != second)
        {
            // The separator is a regular expression for String.split, so "." splits at every
            // character. Trailing empty strings are dropped, and the returned list has a fixed
            // size.
            retVal = Arrays.asList(first.toString().split(second.toString()));
        }
        return retVal;
    }

    /**
     * getEndDate
     * <p>
     * private helper to calculate the last day of month, quarter or year from
     * the provided date and specified type.
     * </p>
     *
     * @param context the evaluation context
     * @param date the date we are interested in
     * @param type month, quarter or year
     * @param treeNode tree node to notify parser in case of error
     * @return result of the operation
     */
    private static Object getEndDate(IEvaluationContext context, Object date, EndDateType type, Tree treeNode)
    {
        Object retVal = null;

        // Anything that is not a date, null included, is error -8592.
        if (!(date instanceof LocalDate))
        {
            throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                    null);
        }

        if (null != date)
        {

            LocalDate dateVal = (LocalDate)date;
            switch (type)
            {
                case month:
                    retVal = dateVal.withDayOfMonth(dateVal.lengthOfMonth());
                    break;
                case quarter:
                    // Moves to the last month of the quarter before taking its last day: month 5
                    // gives ((5 - 1) / 3) * 3 + 3 = 6, month 1 gives 3 and month 12 gives 12.
                    // withMonth may clamp the day, which does not matter because the next line
                    // replaces it.
                    dateVal = dateVal.withMonth(((dateVal.getMonthValue() - 1) / 3) * 3 + 3);
                    retVal = dateVal.withDayOfMonth(dateVal.lengthOfMonth());
                    break;
                case year:
                    retVal = dateVal.withDayOfYear(dateVal.lengthOfYear());
                    break;
            }
        }
        return retVal;
    }

    /**
     * evaluateFuncEndDate
     * <p>Evaluate function based on specified type (end of month, end of quarter or end of year)</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @param type month, quarter or year
     * @return result of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object evaluateFuncEndDate(IEvaluationContext context, Tree treeItem, EndDateType type)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        if (first instanceof List)
        {
            retVal = ((List<Object>)first).stream().map(item -> getEndDate(
                    context, item, type, treeItem.getChild(0))).collect(Collectors.toList());
        }
        else
        {
            retVal = getEndDate(context, first, type, treeItem.getChild(0));
        }
        return retVal;
    }

    /**
     * getAddDate
     * <p>private method to add days months or years to given date</p>
     *
     * @param context the evaluation context
     * @param date the date we are interested in
     * @param amount amount of days months or years to be added 
     * @param treeNode tree node to notify parser in case of error
     * @return result of the operation
     */
    private static Object getAddDate(IEvaluationContext context, Object date, Object amount, Tree treeNode, AddDateType type)
    {
        Object retVal = null;

        // Both a date and a numeric amount are required, null included; otherwise the result is
        // -8592.
        if (!((date instanceof LocalDate) && (amount instanceof Double)))
        {
            throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                    Arrays.asList(treeNode.getLine(), treeNode.getCharPositionInLine(), context.getOperationName()),
                    null);
        }

        if (null != date && null != amount)
        {

            LocalDate dateVal = (LocalDate)date;
            Double addition = (Double)amount;
            switch(type)
            {
            case days:
                // Fractions are truncated toward zero. plusMonths and plusYears clamp to the last
                // valid day, so day 31 plus one month lands on the last day of a shorter month.
                retVal = dateVal.plusDays(addition.longValue());
                break;
            case months:
                retVal = dateVal.plusMonths(addition.longValue());
                break;
            case years:
                retVal = dateVal.plusYears(addition.longValue());
                break;
            }
        }
        else if (null != date)
        {
            retVal = date;
        }

        return retVal;
    }

    /**
     * evaluateFuncAddDate
     * <p>Evaluate an add days, months or years function</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @param type days, months or years
     * @return result of the operation
     */
    @SuppressWarnings("unchecked")
    private static Object evaluateFuncAddDate(IEvaluationContext context, Tree treeItem, AddDateType type)
    {
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        // The amount is normalized once and applied to every date of a list.
        Object second = WFEvaluationUtil.normalizeForEquate(evaluate(context, treeItem.getChild(1)));
        if (first instanceof List)
        {
            retVal = ((List<Object>)first).stream().map(item -> getAddDate(
                    context, item, second, treeItem.getChild(0), type)).collect(Collectors.toList());
        }
        else
        {
            retVal = getAddDate(context, first, second, treeItem.getChild(0), type);
        }
        return retVal;
    }

    /**
     * private method to parse a date literal, reporting a
     * {@link DateTimeParseException} as a calculation error
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluateDate(IEvaluationContext context, Tree treeItem)
    {
        try
        {
            // Literal text is parsed as an ISO date; a malformed literal is error -8592 at its
            // position.
            return LocalDate.parse(treeItem.getText());
        }
        catch (DateTimeParseException e)
        {
            throw new WFException(WFException.INVALID_CALCULATION_VALUE,
                    Arrays.asList(treeItem.getLine(), treeItem.getCharPositionInLine(), context.getOperationName()),
                    null);
        }
    }

    /**
     * private method to evaluate String
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return the result of the operation
     */
    private static Object evaluateFuncEval(IEvaluationContext context, Tree treeItem)
    {
        IWorkflowFactory wfFac = context.getServiceFactory().createWorkflowService().getWorkflowFactory();
        Object retVal = null;
        Object first = evaluate(context, treeItem.getChild(0));
        if (null != first)
        {
            // The evaluated text is run as a nested string evaluation in the same context.
            retVal = WFEvaluationUtil.evaluate(context, wfFac.createStringEval(first
                    .toString()), null);
        }
        return retVal;
    }

    /**
     * evaluate
     * <p>private helper method to work recursively over all branches of the
     * tree</p>
     *
     * @param context the evaluation context
     * @param treeItem branch of the tree to check
     * @return result of the operation
     */
    private static Object evaluate(IEvaluationContext context, Tree treeItem)
    {
        Object retVal = null;

        /* if treeItem is NIL we need to move on to first child */
        if (treeItem.isNil())
        {
            treeItem = treeItem.getChild(0);
        }
        
        /* if there is only one child and it has no value we need to move deeper */
        while(isWrappingExpr(treeItem))
        {
            treeItem = treeItem.getChild(0);
        }
        
        switch (treeItem.getType())
        {
        // Calc expressions
            case 156:
            {
                retVal = true;
                break;
            }
            case 46:
            {
                retVal = false;
                break;
            }
            case 5:
            case 122:
            {
                retVal = evaluateMathExpr(context, treeItem);
                break;
            }
            case 111:
            {
                retVal = evaluateLogicalOrExpr(context, treeItem);
                break;
            }
            case 110:
            {
                retVal = evaluateLogicalAndExpr(context, treeItem);
                break;
            }
            case 27:
            case 97:
            {
                // Concatenates the text of the child tokens with no separators.
                StringBuilder str = new StringBuilder();
                // Get all subfields together
                for (int i = 0; i < treeItem.getChildCount(); i++)
                {
                    str.append(treeItem.getChild(i).getText());
                }
                retVal = str.toString();
                break;
            }
            case 31:
                retVal = evaluateDoubleQuotedString(context, treeItem, false);
                break;
            case 137:
                // Returned verbatim, without the attribute replacement or date detection applied
                // to the other quoted form.
                retVal = treeItem.getText();
                break;
            case 25:
                retVal = evaluateDate(context, treeItem);
                break;
            case 20:
                retVal = evaluateConditionExpr(context, treeItem);
                break;
            case 140:
                retVal = evaluateRelConditionExpr(context, treeItem);
                break;
            case 133:
                // format is false so the raw resolved value is kept; only the format function asks
                // for formatting.
                retVal = evaluateParam(context, treeItem.getText(), false);
                break;
            case 134:
            // just pass through
                retVal = evaluate(context, treeItem.getChild(0));
                break;
        // Functions
            case 66: // function
                retVal = evaluateFuncIfElseEndIf(context, treeItem);
                break;
            case 63: // function
                retVal = evaluateFuncExists(context, treeItem);
                break;
            case 81:
                retVal = evaluateFuncSubString(context, treeItem);
                break;
            case 76:
                retVal = evaluateFuncRegex(context, treeItem);
                break;
            case 70:
                retVal = evaluateFuncLength(context, treeItem);
                break;
            case 84:
                // Today comes from the context, so all date functions in one evaluation share it;
                // tomorrow and yesterday are offsets from it.
                retVal = context.getToday();
                break;
            case 85:
                retVal = context.getToday().plusDays(1);
                break;
            case 86:
                retVal = context.getToday().minusDays(1);
                break;
            case 59:
                retVal = evaluateFuncEndDate(context, treeItem, EndDateType.month);
                break;
            case 60:
                retVal = evaluateFuncEndDate(context, treeItem, EndDateType.quarter);
                break;
            case 61:
                retVal = evaluateFuncEndDate(context, treeItem, EndDateType.year);
                break;
            case 48:
                retVal = evaluateFuncAddDate(context, treeItem, AddDateType.days);
                break;
            case 49:
                retVal = evaluateFuncAddDate(context, treeItem, AddDateType.months);
                break;
            case 50:
                retVal = evaluateFuncAddDate(context, treeItem, AddDateType.years);
                break;
            case 57: // function
                retVal = evaluateFuncCount(context, treeItem);
                break;
            case 62: // function
                retVal = evaluateFuncEval(context, treeItem);
                break;
            case 71: // function
                retVal = evaluateFuncList(context, treeItem);
                break;
            case 69: // function
                retVal = evaluateFuncLastIndexOf(context, treeItem);
                break;
            case 67: // function
                retVal = evaluateFuncIndexOf(context, treeItem);
                break;
            case 51: // function
                retVal = evaluateFuncAppend(context, treeItem);
                break;
            case 77: // function
                retVal = evaluateFuncRemove(context, treeItem);
                break;
            case 58: // function
                retVal = evaluateFuncCurrency(context, treeItem);
                break;
            case 55: // function of currency field
            case 73: // function of currency field
            case 64: // function of currency field
            case 54: // function of currency field
            case 72: // function of currency field
                retVal = evaluateFuncCurrencySubFields(context, treeItem);
                break;
            case 78: // function
                retVal = evaluateFuncRound(context, treeItem);
                break;
            case 56: // function
                retVal = evaluateFuncContains(context, treeItem);
                break;
            case 52: // function
                retVal = evaluateFuncAt(context, treeItem);
                break;
            case 65: // function
                retVal = evaluateFuncFormat(context, treeItem);
                break;
            case 68: // function
                retVal = evaluateFuncJoin(context, treeItem);
                break;
            case 79: // function
                retVal = evaluateFuncSplit(context, treeItem);
                break;
            case 83: // function
                retVal = evaluateFuncSystemExchangeRateOf(context, treeItem);
                break;
            case 74: // function
                retVal = evaluateCollection(context, treeItem, MathOp.max);
                break;
            case 75: // function
                retVal = evaluateCollection(context, treeItem, MathOp.min);
                break;
            case 82: // sum function
                retVal = evaluateCollection(context, treeItem, MathOp.plus);
                break;
            case 53: // average function
                // Average divides the sum by the item count; for a currency sum the count acts as
                // a plain number on the map.
                Object[] retVals = evaluateCollectionWCount(context, treeItem, MathOp.plus);
                retVal = normalizedCalc(context, retVals[0], retVals[1], MathOp.divides, treeItem);
                break;
            case 80: // square
                // Square multiplies the value by itself, item by item for a list. A currency map
                // is rejected because two maps cannot be multiplied.
                retVal = evaluate(context, treeItem.getChild(0));
                if(retVal instanceof List)
                {
                    final Tree node = treeItem.getChild(0);
                    retVal = ((List<Object>)retVal).stream().map(
                            item -> normalizedCalc(context, item, item, MathOp.multiplies, node)).collect(Collectors.toList());
                }
                else
                {
                    retVal = normalizedCalc(context, retVal, retVal, MathOp.multiplies, treeItem.getChild(0));
                }
                break;
            default:
            {
                // Unknown node types yield null.
                return retVal;
            }
        }
        return retVal;
    }
}
