package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.ITypeDefinition;

import java.util.List;

/**
 * Interface that defines the REST-based view definition.
 */
public interface IRespView extends IRespViewContainer {

	/**
	 * These keys name attributes of the object type a view belongs to. Changing a string value
	 * breaks any lookup made with the old key.
	 */
	public static final String ATTR_OBJECT_TYPE_ID = "objectTypeId";

	/**
	 * The name and the label are separate keys. getNameLabel and getNameLabels on this interface
	 * return display text, which is distinct from the type name.
	 */
	public static final String ATTR_OBJECT_TYPE_NAME = "objectTypeName";
	public static final String ATTR_OBJECT_TYPE_LABEL = "objectTypeLabel";

	/**
	 * @return The associated type definition.
	 */
	public ITypeDefinition getTypeDefinition();

	/**
	 * @return The associated type name label.
	 */
	public String getNameLabel();

	/**
	 * @return The name labels.
	 */
	public List<ILabel> getNameLabels();

	/**
	 * @param nameLabels The name labels.
	 */
	public void setNameLabels(List<ILabel> nameLabels);

	/**
	 * @return Header definition.
	 */
	public IRespViewHeader getHeader();

	/**
	 * @return The associated REST View sections defined for this type.
	 */
	public List<IRespViewSection> getSections();

	/**
	 * @param sections The associated REST View sections.
	 */
	public void setSections(List<IRespViewSection> sections);

	/**
	 * @return Guidance fields and label.
	 */
	public IRespViewGuidance getGuidance();

	/**
	 * @return The associated rule order, or 0 if none.
	 */
	public int getRuleOrder();

	/**
	 * @param ruleOrder The ruleOrder to set
	 */
	public void setRuleOrder(int ruleOrder);

	/**
	 * @return The Rule condition definition.
	 */
	public IRespViewRuleCondition getRuleCondition();

	/**
	 * @param ruleCondition the ruleCondition for this RESPView
	 */
	public void setRuleCondition(IRespViewRuleCondition ruleCondition);

	/**
	 * @return default filter rules for this view
	 */
	public IRespViewFilterRules getDefaultFilterRules();

	/**
	 * @param defaultFilterRules default filter rules for this view
	 */
	public void setDefaultFilterRules(IRespViewFilterRules defaultFilterRules);
}
