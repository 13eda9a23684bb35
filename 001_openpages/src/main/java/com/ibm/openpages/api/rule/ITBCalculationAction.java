package com.ibm.openpages.api.rule;

/**
*  This interface encapsulates the action of triggering a calculation process.
*  It combines the rule action and action attributes.
 */
public interface ITBCalculationAction extends ITBRuleAction, ITBAction 
{

}
