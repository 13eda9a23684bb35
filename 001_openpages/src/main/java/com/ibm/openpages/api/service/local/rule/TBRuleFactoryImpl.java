/*
 * Creates new, editable rule objects for callers: a definition with a name and object type, an
 * action whose implementation class depends on its type, and empty find options. It stores the
 * service factory it is given, and no method shown here reads it.
 */
package com.ibm.openpages.api.service.local.rule;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions;
import com.ibm.openpages.api.rule.ITBRuleFactory;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.service.IServiceFactory;

public class TBRuleFactoryImpl implements ITBRuleFactory {

    private IServiceFactory serviceFactory;

    /**
     * Constructs a new {@link TBRuleFactoryImpl} with the specified
     * {@link IServiceFactory}
     * 
     * @param serviceFactory
     *            the related {@link IServiceFactory}
     */
    public TBRuleFactoryImpl(IServiceFactory serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    @Override
    public ITBRuleDefinition createRuleDefinition(String name, String objectType) {
        // Only the name is checked for null; objectType may be null and is stored as given.
        Check.checkNotNull(name);

        TBRuleDefinitionImpl def = new TBRuleDefinitionImpl();
        def.setName(name);
        def.setObjectType(objectType);
        return def;
    }

    @Override
    public ITBRuleAction createRuleAction(TBRuleActionType type) {
        // Only runAutomatedWorkflow gets a plain TBRuleActionImpl. Any other type, null included,
        // gets a TBCalcActionImpl, and calling equals on the constant means a null type does not
        // throw here.
        TBRuleActionImpl action = TBRuleActionType.runAutomatedWorkflow.equals(type) ? new TBRuleActionImpl() : new TBCalcActionImpl();
        action.setType(type);
        return action;
    }

    @Override
    public ITBRuleDefinitionFindOptions createRuleDefinitionFindOptions() {
        return new TBRuleDefinitionFindOptionsImpl();
    }

}
