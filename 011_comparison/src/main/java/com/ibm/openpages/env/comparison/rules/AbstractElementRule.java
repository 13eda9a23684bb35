package com.ibm.openpages.env.comparison.rules;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.env.comparison.dom.SimpleNodeListImpl;
import com.ibm.openpages.env.comparison.engine.AttributeResult;
import com.ibm.openpages.env.comparison.engine.Level;
import com.ibm.openpages.env.comparison.engine.RuleConstructorsCache;
import com.ibm.openpages.env.comparison.engine.RuleResult;
import com.ibm.openpages.env.comparison.engine.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a base class containing common behaviour relating to the core OCP compare rules.
 *
 */
public abstract class AbstractElementRule {

    /**
     * Keys read from a rule's JSON object. The same strings are keys in the parameter map, which
     * is why convertCustomJson skips them.
     */
    public static final String CUSTOM_XPATH_ATTRIBUTES = "customXpathAttributes";
    public static final String ELEMENT_NAME = "elementName";
    public static final String UNIQUE_ATTRIBUE_NAME = "uniqueAttributeName";
    public static final String TARGET_QUERY = "targetQuery";
    public static final String SRC_QUERY = "srcQuery";
    public static final String EXPLICIT_LISTING_ATTRIBUTE = "explicitListingAttribute";
    public static final String NESTED_RULES = "nestedRules";
    public static final String CATEGORY_OVERRIDE = "categoryOverride";
    public static final String EXCLUDED_ATTRIBUTES = "excludeAttributes";
    public static final String CLASS_NAME = "class";
    // parameters extracted from class level JSON object.
    protected Map<String, Object> ruleParameters;

    // parent JSON object within rulesconfig.json
    protected JSONObject jsonRuleParams;

    // an optimization to cache the constructors for the various refined rule classes after first inspection.
    protected RuleConstructorsCache ruleConstructors;

    // the top level node used for categorizing the rule results
    protected String topCategory = "";

    /**
     * Default constructor; the rule parameters are supplied later.
     */
    public AbstractElementRule() {
        // Each rule instance has its own cache, so nested rule constructors are only reused within
        // the same rule instance.
        this.ruleConstructors = new RuleConstructorsCache();
    }

    /**
     * This constructor is the preferred way to create the rule. By passing the json object at creation time
     *
     * @param jsonRuleParams
     */
    public AbstractElementRule(JSONObject jsonRuleParams) {
        // Needed by convertJsonParameters(). After the default constructor this field is unset, so
        // callers must use the overload that takes a JSON object, or setRuleParameters.
        this.jsonRuleParams = jsonRuleParams;
        this.ruleConstructors = new RuleConstructorsCache();
    }

    /**
     * Refine classes should call this method prior to calling evaluate.
     * <p>
     * This is the preferred way probably because different sub-classes may load different properties.
     * While this is ok the sub-class uses the base class as a framework.
     * By using this method they give the flexibility to prepare the rule themselves rather than being enforced by the compiler
     * into implementing the actual evaluate method.
     *
     *
     */
    public void convertJsonParameters() {
        this.convertJsonParameters(this.jsonRuleParams);
    }

    /**
     * This method allows the user to pass JSON parameters to a rule object.
     * This allows the rule parameters to be changed without the user having to construct a new object.
     * This can be useful for pre-instantiating certain rule classes.
     *
     * @param jsonRuleParams
     */
    public void convertJsonParameters(final JSONObject jsonRuleParams) {
        // Replaces the whole parameter map and, as a side effect, sets topCategory.
        this.ruleParameters = this.getJsonParameters(jsonRuleParams);
    }

    /**
     * This method allows the user to pass rule parameters into rule allowing a single rule object to be created and
     * then evaluated against a variety of parameters.
     *
     * @param ruleParameters
     */
    public void setRuleParameters(final Map<String, Object> ruleParameters) {
        // Unlike convertJsonParameters, this does not change topCategory. Callers must set it
        // separately.
        this.ruleParameters = ruleParameters;
    }

    @SuppressWarnings("unchecked") // for 'excludeAttributes' & 'customXpathAttributes'
    private Map<String, Object> getJsonParameters(final JSONObject jsonParams) {

        // get all the class level values from the json that we care about
        final Map<String, Object> parameters = new HashMap<String, Object>(); // store the returned class/nested class parameters
        // A key missing from the JSON still goes into the map, with a null value. containsKey is
        // then true, so convertCustomJson never overwrites these base keys with raw JSON values.
        final String elementName = (String) jsonParams.get(ELEMENT_NAME);
        final String srcQuery = (String) jsonParams.get(SRC_QUERY);
        final String targetQuery = (String) jsonParams.get(TARGET_QUERY);
        // Stored unconverted, as either a single string or a JSON array.
        final Object idAttributes = jsonParams.get(UNIQUE_ATTRIBUE_NAME); // type 'Object' as can be array or string
        final String categoryOverride = (String) jsonParams.get(CATEGORY_OVERRIDE);

        final String explicitListingAttribute = (String) jsonParams.get(EXPLICIT_LISTING_ATTRIBUTE);
        final Object customXpathAttributes = jsonParams.get(CUSTOM_XPATH_ATTRIBUTES);
        final String customClassName = (String) jsonParams.get(CLASS_NAME);

        // get excludeAttributes - can be a simple String or array of strings
        final Object excludeAttributes = jsonParams.get(EXCLUDED_ATTRIBUTES);
        // The excluded set is always present in the map. It is empty when the key is missing or
        // has an unsupported type.
        final Set<String> excludedAttributes = new HashSet<String>();
        if (excludeAttributes instanceof String) {
            excludedAttributes.add((String) excludeAttributes);

        } else if (excludeAttributes instanceof JSONArray) {
            final JSONArray excludedAttrs = (JSONArray) excludeAttributes;
            if (!excludedAttrs.isEmpty()) {
                // subList over the full range adds every element. Duplicates collapse in the set.
                excludedAttributes.addAll(excludedAttrs.subList(0, excludedAttrs.size()));
            }
        }

        // set class level parameter map items
        parameters.put(ELEMENT_NAME, elementName);
        parameters.put(SRC_QUERY, srcQuery);
        parameters.put(TARGET_QUERY, targetQuery);
        parameters.put(CATEGORY_OVERRIDE, categoryOverride);
        parameters.put(EXPLICIT_LISTING_ATTRIBUTE, explicitListingAttribute);
        parameters.put(UNIQUE_ATTRIBUE_NAME, idAttributes);
        parameters.put(EXCLUDED_ATTRIBUTES, excludedAttributes);

        // if we have custom id attributes (aka: custom TREE Traversal queries) - store them
        if (customXpathAttributes != null) {
            final List<String> customAttrs = new ArrayList<String>(); // store the custom attributes
            if (customXpathAttributes instanceof String) {
                customAttrs.add((String) customXpathAttributes);
            } else if (customXpathAttributes instanceof JSONArray) {
                final JSONArray xPathAttrs = (JSONArray) customXpathAttributes;
                if (!xPathAttrs.isEmpty()) {
                    customAttrs.addAll(xPathAttrs.subList(0, xPathAttrs.size()));
                }
            }
            // The list keeps the configured order and any duplicates.
            parameters.put(CUSTOM_XPATH_ATTRIBUTES, customAttrs);
        }

        if (customClassName != null) {
            parameters.put(CLASS_NAME, customClassName);
        }

        // categoryOverride takes precedence over elementName. If both are absent, topCategory
        // becomes null.
        if (categoryOverride != null) {
            this.topCategory = categoryOverride;
        } else {
            this.topCategory = elementName;
        }

        // Now allow a sub-class to process its custom json parameters and update the passed in map.
        this.convertCustomJson(jsonParams, parameters);

        // check for nested rules
        final Object nestedJson = jsonParams.get(NESTED_RULES);
        // Only an array is treated as nested rules. Any other value under nestedRules stays as the
        // raw copy made by convertCustomJson.
        if (nestedJson instanceof JSONArray) { // nested rules are stored in an array so if we have an array process it

            // get nested rules from JSONObject and store them as type of List<Map<String,Object>>
            final JSONArray nestedArray = (JSONArray) nestedJson;
            final List<Map<String, Object>> nestedRules = new ArrayList<Map<String, Object>>(); // nested rules

            // process the nested rules
            for (int i = 0; i < nestedArray.size(); i++) {
                // Each array entry must be a JSON object, otherwise the cast fails.
                final JSONObject nestedParam = (JSONObject) nestedArray.get(i);
                // Recursion supports any nesting depth. Each nested map carries its own
                // nestedRules list.
                final String parentCategory = this.topCategory;
                final Map<String, Object> nestedParams = this.getJsonParameters(nestedParam);
                this.topCategory = parentCategory;

                this.convertCustomJson(nestedParam, nestedParams);
                // add populated nested rule parameter map - well the base class parameters anyway!
                nestedRules.add(nestedParams); // store the populated nested rules
            }

            // set NestedRules ArrayList attribute it.
            parameters.put(NESTED_RULES, nestedRules);
            return parameters;
        } else { // return what we have processed so far - of course this is assuming that we don't have any nested rules
            return parameters;
        }
    }

    /**
     * Method unique to the processing of class; adds custom properties to the map of parameters.
     * <p>
     * Override this method if you have any custom properties and add your parameters to the passed in parameterMap.
     * <p>
     * example:
     * <pre>
     *  in the class you will have a constant such as:
     *    private static final String MY_PROP_NAME = "myPropertyName";
     *
     *  then in your convert method you will access that property from the passed in JSONObject and store it within the
     *  passed in parameterMap.
     *  final String myPropertyValue = jsonParams.get(MY_PROP_NAME);
     *  parametersMap.put(MY_PROP_NAME, myPropertyValue);
     * </pre>
     *
     * @param jsonParams    JSONObject holding the attributes of interest
     * @param parametersMap Map that we PUT the attributes of interest into.
     */
    protected void convertCustomJson(final JSONObject jsonParams, final Map<String, Object> parametersMap) {

        // copy every json key that has not been set yet
        final Set<String> jsonParamKeys = jsonParams.keySet();
        // Any key not already set is copied with its raw JSON value, unconverted.
        for (final String key : jsonParamKeys) {
            // if previous base class call has not set this property, then add it to the map.
            if (!parametersMap.containsKey(key)) {
                parametersMap.put(key, jsonParams.get(key));
            }
        }
    }

    /**
     * Compares the attributes of two nodes and returns the differences or any exceptions.
     *
     * @param source             : the source node
     * @param target             : the target node
     * @param excludedAttributes : the list of attributes to exclude from the comparison
     * @param customAttributes   : the list of attributes to explicitly include
     * @param xpath              : the xpath utility for matching attributes
     * @return a list of attribute differences
     * @throws XPathExpressionException if the xpath reference is invalid
     */
    protected List<AttributeResult> compareNodeAttributes(final Node source, final Node target, final Set<String> excludedAttributes,
                                                          final List<String> customAttributes, final XPath xpath) throws XPathExpressionException {

        // Compare the attributes of the source element with those of the target
        final List<AttributeResult> attrResults = new ArrayList<AttributeResult>();
        // Both nodes must be elements, since other node types have no attribute map.
        final NamedNodeMap srcAttributes = source.getAttributes();
        final NamedNodeMap targetAttributes = target.getAttributes();

        // there are some attributes which given the same action will distort our compares. Skip them.
        Set<String> excludedAttrs = excludedAttributes;
        // A null exclusion set is treated as excluding nothing.
        if (excludedAttrs == null) {
            excludedAttrs = Collections.emptySet();
        }

        // loop through each Alloy attribute and compare it against the list of target attributes
        for (int i = 0; i < srcAttributes.getLength(); i++) {

            final Node srcAttr = srcAttributes.item(i); // get a single source attribute

            // don't compare excluded attributes
            if (!excludedAttrs.contains(srcAttr.getNodeName())) {

                // find the target attribute with the same name
                final Node targetAttr = targetAttributes.getNamedItem(srcAttr.getNodeName());
                // An attribute present only in the source is reported as New, with a null old
                // value.
                if (targetAttr == null) { // the attribute has been added
                    attrResults.add(new AttributeResult(source.getNodeName(), srcAttr.getNodeName(), "New", null, srcAttr.getTextContent()));
                } else if ((srcAttr.getTextContent() != null) && !srcAttr.getTextContent().equals(targetAttr.getTextContent())) { // update attribute
                    // Source is the new side. For example, source a="2" and target a="1" report
                    // Updated with old "1" and new "2".
                    attrResults.add(new AttributeResult(source.getNodeName(), srcAttr.getNodeName(), "Updated", targetAttr.getTextContent(), srcAttr.getTextContent()));
                }
            }
        }

        //Assumes Custom Xpath Attributes defined in instances can have repeating elements
        //so rules can compare each element separately if required.
        if ((customAttributes != null) && !customAttributes.isEmpty()) {
            for (final String customAttributeQuery : customAttributes) {
                // special case for indexing CDATA
                if (customAttributeQuery.startsWith("CDATA")) {
                    // getTextContent joins the text of all descendants, so a change in any text
                    // under the node is reported, not only CDATA sections.
                    final String sourceCDATA = source.getTextContent();
                    final String targetCDATA = target.getTextContent();
                    // the text content differs
                    if (sourceCDATA != null && !sourceCDATA.equals(targetCDATA)) { // update attribute
                        String cdataLabel = "<![CDATA[]]>";
                        // Label from the text after the first '-'. For example, "CDATA-Body" gives
                        // a start of 6 and the label "Body". "CDATA" gives a start of 0 and keeps
                        // the default label. "CDATA-" gives a start of 6, which equals the length,
                        // and also keeps the default.
                        final int startOfLabel = customAttributeQuery.indexOf('-') + 1;
                        if (startOfLabel > 0 && startOfLabel < customAttributeQuery.length()) {
                            cdataLabel = customAttributeQuery.substring(startOfLabel);
                        }
                        attrResults.add(new AttributeResult(source.getNodeName(), cdataLabel, "Updated", targetCDATA, sourceCDATA));
                    }
                } else {
                    // Only the first match is compared. Later matches of the same query are
                    // ignored.
                    final Node srcCustomAttr = optimizedEvaluate(source, xpath, customAttributeQuery).item(0);//Use item 0

                    //if the source element doesn't have the noted attribute, ignore and continue
                    if (srcCustomAttr != null) {
                        final String srcCustomAttributeValue = srcCustomAttr.getTextContent();

                        final Node targetCustomAttr = optimizedEvaluate(target, xpath, customAttributeQuery).item(0);//Use item 0

                        // The custom value is present in the source but not in the target. It is
                        // reported as New with both values null, labelled by the query text.
                        // Custom values found only in the target are never reported.
                        if (targetCustomAttr == null) {
                            attrResults.add(new AttributeResult(source.getNodeName(), customAttributeQuery, "New", null, null));
                        } else if (srcCustomAttributeValue != null && !srcCustomAttributeValue.equals(targetCustomAttr.getTextContent())) {
                            attrResults.add(new AttributeResult(source.getNodeName(), customAttributeQuery, "Updated", targetCustomAttr.getTextContent(), srcCustomAttributeValue));
                        }
                    }
                }
            }
        }

        // loop over the target attributes and add the ones that don't exist in the source
        for (int j = 0; j < targetAttributes.getLength(); j++) {

            // This pass only detects attributes missing from the source. Shared attributes were
            // already compared above, so each difference is reported once.
            final Node targetAttr = targetAttributes.item(j);
            // don't compare excluded attributes
            if (!excludedAttrs.contains(targetAttr.getNodeName())) {

                // find the source attribute with the same name
                final Node srcAttr = srcAttributes.getNamedItem(targetAttr.getNodeName());

                // the attribute has been removed
                if (srcAttr == null) {
                    // Removed entries carry no values, and they are labelled with the source
                    // element's name.
                    attrResults.add(new AttributeResult(source.getNodeName(), targetAttr.getNodeName(), "Removed", null, null));
                }
            }
        }

        return attrResults;
    }

    /**
     * This method checks to see if the node specifies true or false for a given attribute.
     *
     * @param explicitListingName
     * @param node
     * @return
     */
    protected boolean determineExplicitListing(final String explicitListingName, final Node node) {
        // A null attribute name disables explicit listing.
        if (explicitListingName == null) {
            return false;
        }
        boolean explicitListing = false;

        final Node parentNode = node.getParentNode();

        // parent node will be null where the root element is not processed
        if (parentNode != null) {
            // The flag is read from the parent element, not from the node itself.
            final Node explicitListingAttribute = parentNode.getAttributes().getNamedItem(explicitListingName);

            if (explicitListingAttribute != null) {
                final String explicitListingValue = explicitListingAttribute.getTextContent();
                // Only "true", in any case, gives true. Any other text gives false.
                explicitListing = Boolean.parseBoolean(explicitListingValue);
            }
        }

        return explicitListing;
    }

    /**
     * Uses a custom DOM tree traversal mechanism if possible.
     *
     * @param parentNode
     * @param xpath
     * @param xpathQuery
     * @return a non null NodeList
     * @throws XPathExpressionException
     */
    protected NodeList optimizedEvaluate(final Node parentNode, final XPath xpath, final String xpathQuery) throws XPathExpressionException {

        NodeList returnList = null;

        // A null query gives an empty list even when the parent is null.
        if (xpathQuery == null) {
            // return an empty SimpleNodeList if the query is null
            returnList = new SimpleNodeListImpl(0);
            return returnList;
        }

        // Routing examples: "Field" has no slash and goes to direct traversal. "Field[@p='a/b']"
        // has its slash after "[@", so it also goes to direct traversal. "Child/@name" has exactly
        // one "/@" and goes to the single-attribute lookup. "A/B" has exactly one slash and goes
        // to the two-level lookup. "A/B/C" goes to XPath. The attribute-filter test comes first so
        // that a slash inside a filter value is not treated as a path step.
        final int indexOfSlash = xpathQuery.indexOf('/');
        final int indexOfSlashAt = xpathQuery.indexOf("/@");
        final int indexOfBracketAt = xpathQuery.indexOf("[@");

        // A node with no children gets an empty list before any query is run, including XPath
        // queries. The xpath argument is used only on the final XPath branch, so it may be null
        // for the other routes.
        if ((parentNode != null) && parentNode.hasChildNodes()) {

            // We are making the default position of doing a custom traversal
            if ((indexOfSlash == -1) || ((indexOfBracketAt > -1) && (indexOfSlash > indexOfBracketAt))) {

                // no slashes or slashes inside attribute filter [@x='1/2']
                returnList = doDOMTraversal(parentNode, xpathQuery);

            } else if ((indexOfSlashAt > -1) && (indexOfSlash == indexOfSlashAt) && (indexOfSlashAt == xpathQuery.lastIndexOf("/@"))) {

                // single attribute select : example child/@attribute
                returnList = doDOMSingleAttributeTraversal(parentNode, xpathQuery);

            } else if ((indexOfSlash > -1) && (indexOfSlash == xpathQuery.lastIndexOf('/'))) {

                // exactly one slash: example child1/child2a
                returnList = doDOMTwoLevelTraversal(parentNode, xpathQuery);

            } else { // multiple slashes (eg.2 or more) or attribute filter has slashes [@x='1/2']

                // do regular XPATH
                returnList = doXpathEvaluate(parentNode, xpath, xpathQuery);

            }
        } else { // none of our targets have valid children so return an empty list

            returnList = new SimpleNodeListImpl(0);
        }

        return returnList;
    }

    /**
     * Grab the nodes with query elementName/child
     *
     * @param parentNode
     * @param xpathQuery
     * @return
     */
    private NodeList doDOMTwoLevelTraversal(final Node parentNode, final String xpathQuery) {

        NodeList returnList = null;

        // The query is split at the first slash. For example, "A/B[@k='v']" gives "A" and
        // "B[@k='v']".
        final int indexOfSecondLevel = xpathQuery.indexOf('/');

        // split combined into first and one more subsequent level element(s)
        final String firstElementName = xpathQuery.substring(0, indexOfSecondLevel); //xx
        final String secondElementXpath = xpathQuery.substring(indexOfSecondLevel + 1);

        final NodeList firstLevelChildren = parentNode.getChildNodes(); //starting point

        for (int i = 0; i < firstLevelChildren.getLength(); i++) {

            final Node child1 = firstLevelChildren.item(i);

            if (Node.TEXT_NODE != child1.getNodeType()) {
                if (firstElementName.equals(child1.getNodeName())) {
                    // Only the first child with the matching first-level name is searched. Later
                    // siblings with the same name are not searched.
                    returnList = doDOMTraversal(child1, secondElementXpath);
                    break;
                }
            }
        }

        // The result is an empty list, never null, when no first-level child matches.
        if (returnList == null) {
            returnList = new SimpleNodeListImpl(0);
        }

        return returnList;
    }

    /**
     * Grab the single attribute from that specified node (parent/child/@attribute)
     *
     * @param parentNode the current node in the tree to process
     * @param xpathQuery the xpath data
     * @return the NodeList retrieved from the DOM
     */
    private NodeList doDOMSingleAttributeTraversal(final Node parentNode, final String xpathQuery) {

        // For example, "Child/@name" gives the element "Child" and the attribute "name".
        final int indexOfAttribute = xpathQuery.indexOf("/@");

        // split combined into node element and attribute element.
        final String elementName = xpathQuery.substring(0, indexOfAttribute);
        final String attributeName = xpathQuery.substring(indexOfAttribute + 2); // 2 for /@

        final NodeList allChildNodes = parentNode.getChildNodes();
        // The capacity is a hint, because at most one attribute is returned.
        final SimpleNodeListImpl matchingNodes = new SimpleNodeListImpl(1); // set initial length to one bearing in mind we only expect one match.

        for (int i = 0; i < allChildNodes.getLength(); i++) {

            final Node child = allChildNodes.item(i);
            if (elementName.equals(child.getNodeName())) {

                final Node childAttribute = child.getAttributes().getNamedItem(attributeName);
                if (childAttribute != null) {
                    matchingNodes.add(childAttribute);
                }
                // The search stops at the first child with the name even if it lacks the
                // attribute, and the result is then empty.
                break; // get away asap! - we only expect one matching element!
            }
        }

        return matchingNodes;
    }

    /**
     * Traverse the direct children of the node.
     * Can filter results on a single attribute value - as required
     *
     * @param parentNode
     * @param xpathQuery
     * @return
     */
    private NodeList doDOMTraversal(final Node parentNode, final String xpathQuery) {

        // split combined into element name and optional attribute filter.
        int indexOfAttribute = xpathQuery.indexOf("[@");
        boolean hasAttributeFilter = false;
        String elementName = xpathQuery;
        String attributeName = null;
        String attributeValue = null;

        if (indexOfAttribute > -1) { // we have an attribute filter
            hasAttributeFilter = true;

            elementName = xpathQuery.substring(0, indexOfAttribute);
            // Filter parsing example: "Field[@name = 'x']" gives the filter "name = 'x'", the
            // attribute name "name" and the value "x". The query must contain '=' and a ']' after
            // "[@".
            final String filter = xpathQuery.substring(indexOfAttribute + 2, xpathQuery.indexOf(']')); // nb: 2 for [@
            attributeName = filter.substring(0, filter.indexOf('=')).trim(); // get the attribute name from query
            // determine if the attribute value is surrounded by double or single quotes.
            char quoteChar = '\'';
            // Single quotes are used unless none are present or a double quote comes first. For
            // example, [@a="it's"] is parsed with '"' and gives the value it's.
            if ((filter.indexOf('\'') == -1)
                    || ((filter.indexOf('"') > -1)
                    && (filter.indexOf('\'') > filter.indexOf('"')))) {
                quoteChar = '"';
            }
            // The value runs from the first to the last quote of the chosen kind, so inner quotes
            // of that kind stay in the value.
            attributeValue = filter.substring(filter.indexOf(quoteChar) + 1, filter.lastIndexOf(quoteChar)); // get the attribute value from query

        }

        final NodeList allChildNodes = parentNode.getChildNodes();
        return findMatchingNodesByAttribute(allChildNodes, elementName, hasAttributeFilter, attributeName, attributeValue);
    }

    /**
     * We pass in the nodes to search, the target element name,
     * an indication of whether we are to filter on an attribute or not
     * and if we are an attribute and associated attribute value
     * We construct a list of those matching nodes
     *
     * @param allChildNodes
     * @param elementName
     * @param hasAttributeFilter
     * @param attributeName
     * @param attributeValue
     * @return
     */
    protected NodeList findMatchingNodesByAttribute(final NodeList allChildNodes, final String elementName, final boolean hasAttributeFilter, final String attributeName,
                                                    final String attributeValue) {
        // The capacity covers the case where every child matches.
        SimpleNodeListImpl matchingNodes = new SimpleNodeListImpl(allChildNodes.getLength());

        for (int i = 0; i < allChildNodes.getLength(); i++) {

            final Node child = allChildNodes.item(i);
            if (Node.TEXT_NODE != child.getNodeType()) {
                if (elementName.equals(child.getNodeName())) {

                    if (hasAttributeFilter) {
                        final Node filterAttribute = child.getAttributes().getNamedItem(attributeName);
                        // The match is exact and case-sensitive. Children without the filter
                        // attribute are excluded.
                        if ((filterAttribute != null) && attributeValue.equals(filterAttribute.getTextContent())) {
                            matchingNodes.add(child);
                        }
                    } else { // no filter attribute so we add the selected node

                        matchingNodes.add(child);
                    }
                }
            }
        }

        return matchingNodes;
    }

    /**
     * Given a list of XML nodes return a map of attribute values to XML nodes
     * @param allChildNodes A list of source or target nodes for instances
     * @param elementName The element type for those nodes (Assume nodes are all of same element type)
     * @param attributeName The identifying attribute for the nodes (Assumed to be the same attribute for all nodes)
     * @return A map of attribute values to XML nodes
     */
    protected Map<String, Node> indexNodesByAttribute(final NodeList allChildNodes, final String elementName, final String attributeName) {
        // Build a map of nodes in the list keyed by attribute value

        final Map<String, Node> matchingNodes = new HashMap<>();
        // A null list gives an empty map.
        if (allChildNodes != null) {
            for (int i = 0; i < allChildNodes.getLength(); i++) {

                final Node child = allChildNodes.item(i);
                if (Node.TEXT_NODE != child.getNodeType()) {
                    if (elementName.equals(child.getNodeName())) {

                        final Node filterAttribute = child.getAttributes().getNamedItem(attributeName);

                        String attributeValue;
                        // Elements with no usable id value are keyed as "<Name>". Duplicate keys
                        // overwrite, so for example two <Field> elements without ids leave one
                        // entry, the last one.
                        if (filterAttribute != null) { // Understand we may have same unique id for different element types but an empty map is fine for this case
                            attributeValue = filterAttribute.getTextContent();
                            if (attributeValue == null || attributeValue.isEmpty()) {
                                // Just use the element name as a key if there is no identifiable attribute value
                                final String nodeName = child.getNodeName();
                                attributeValue = getNodeNameAsTag(nodeName);
                            }
                            matchingNodes.put(attributeValue, child);
                        } else { // Otherwise just use the element name as a key
                            final String nodeName = child.getNodeName();
                            matchingNodes.put(getNodeNameAsTag(nodeName), child);
                        }
                    }
                }
            }
            return matchingNodes;
        }
        return matchingNodes;
    }

    /**
     * Given a list of XML nodes return a map of attribute values to XML nodes
     * Account for the fact that the attribute values may not be unique in the combined key
     * @param targetNodes A list of source or target nodes for instances
     * @param elementName The element type for those nodes (Assume nodes are all of same element type)
     * @param idAttrNames The identifying attribute or attribute set used for the nodes (Assumed to be the same for all nodes)
     * @return A map of attribute values to XML nodes
     */
    protected Map<String, Node> indexNodesByAttributes(final NodeList targetNodes, final String elementName, final List<String> idAttrNames, final Logger slf4jLogger) {
        // Build a map of target nodes keyed by attribute value

        final Map<String, Node> matchingNodes = new HashMap<>();
        // Unlike indexNodesByAttribute, this method requires a non-null list.
        for (int i = 0; i < targetNodes.getLength(); i++) {

            final Node child = targetNodes.item(i);
            if (Node.TEXT_NODE != child.getNodeType()) {
                if (elementName.equals(child.getNodeName())) {

                    final String uniqueId = combineAttributesToUniqueId(idAttrNames, child);
                    // A key holding "<elementName>" means the id fell back to the element name
                    // because no id value was usable, so the node is logged and left out of the
                    // map. With an empty idAttrNames list every node gets that key, so nothing is
                    // indexed.
                    if (uniqueId.contains(getNodeNameAsTag(elementName))){
                        // The node has no usable id values, so it is not indexed
                        final Integer targetLineNumber = (Integer)child.getUserData("startLine");
                        // Log a message that all id values were empty
                        final String message = String.format("All the unique attribute values for - %s - are empty; Target line number: %s", idAttrNames, targetLineNumber);
                        slf4jLogger.debug(message);
                    }
                    else {
                        // Nodes that produce the same key overwrite each other, and the last one
                        // wins. With one id attribute, a missing attribute gives the key "", which
                        // is indexed like any other key.
                        matchingNodes.put(uniqueId, child);
                    }
                }
            }
        }
        return matchingNodes;
    }

    /**
     * Used to produce a unique id for an elements subElements when the id may involve multiple attributes
     * @param idAttrNames The attributes used to id the subelements (may be a unique single or a compound id)
     * @param child The node to find the unique id for
     * @return The string key value
     */
    protected String combineAttributesToUniqueId(final List<String> idAttrNames, final Node child) {
        // In this case we had an attributeName set in the rule definition
        // There should be at least one attribute. It should be unique on its own or in
        // combination with other attributes defined in the list
        final StringBuilder uniqueId = new StringBuilder();
        String uniqueIdStr = null;
        // If there is no explicit attribute defined just use the element name
        if (idAttrNames.size() == 0){
            final String nodeName = child.getNodeName();
            uniqueId.append(getNodeNameAsTag(nodeName));
        }
        else if (idAttrNames.size() == 1) {
            // If there is just one defined for the element first match it
            final Node filterAttribute = child.getAttributes().getNamedItem(idAttrNames.get(0));
            if (filterAttribute != null) {
                // A single id is the raw value with no name prefix. For example, name="x" gives
                // "x". A missing attribute leaves the id as "".
                uniqueId.append(filterAttribute.getTextContent());
            }
        } else {
            // If multiple attributes are defined for the element concatenate matched attr name and values
            // To produce a compound id string
            boolean allAttrsEmpty = true;
            // Compound id in list order. For example, [name, type] with name="a" and type="b"
            // gives "name=a;type=b;". Absent attributes are skipped completely, so an absent
            // attribute and an empty one give different keys.
            for (final String attributeName: idAttrNames) {
                final Node filterAttribute = child.getAttributes().getNamedItem(attributeName);
                if (filterAttribute != null) {
                    final String attributeValue = filterAttribute.getTextContent();
                    if (!attributeValue.isEmpty()) allAttrsEmpty = false;
                    uniqueId.append(attributeName);
                    uniqueId.append("=");
                    uniqueId.append(attributeValue);
                    uniqueId.append(";");
                }
            }
            // Example for the all-empty case: ids [name, type] on <Field name="" type=""> build
            // "name=;type=;", which becomes "name=<Field>;type=<Field>;". If none of the
            // attributes exist at all, the builder is empty and the result is "".
            if (allAttrsEmpty){
                // If the values of all were empty return a matchable id value using element name
                final String nodeName = child.getNodeName();
                uniqueIdStr = uniqueId.toString();
                final String replaceStr = new StringBuilder("=").append(getNodeNameAsTag(nodeName)).append(";").toString();
                uniqueIdStr = uniqueIdStr.replaceAll("=;",replaceStr);
            }
        }
        uniqueIdStr = (uniqueIdStr == null)?uniqueId.toString():uniqueIdStr;
        return uniqueIdStr;
    }

    /**
     * Used when no attribute value can itentify an element instance.
     * @param nodeName The name of the element
     * @return String representation surrounded by angle quotes
     */
    protected String getNodeNameAsTag(final String nodeName) {
        // For example, "Field" gives "<Field>".
        return String.format("<%s>", nodeName);
    }

    /**
     * Run: XPath traversal.
     *
     * @param parentNode
     * @param xpath
     * @param xpathQuery
     * @return
     * @throws XPathExpressionException
     */
    private NodeList doXpathEvaluate(final Node parentNode, final XPath xpath, final String xpathQuery) throws XPathExpressionException {
        // Evaluated relative to parentNode. This is the only route that needs a non-null xpath.
        return (NodeList) xpath.evaluate(xpathQuery, parentNode, XPathConstants.NODESET);
    }

    /**
     * A rule must be able to execute on its own element or act as a nested element rule within a parent rule.
     * <p>
     * To allow a rule to know if it is the top level element or a nested level within another element we use this wrapper
     * method which first determines if it should called the nested implementation for the rule and which will therefore
     * receive additional parameters relating to the parent element.
     *
     * @param srcDocument
     * @param targetDocument
     * @return
     */
    public abstract List<RuleResult> evaluate(Document srcDocument, Document targetDocument);

    /**
     * This API is used in conjunction with the API signature on evaluate() to allow the same rule code to support both
     * top level element rule usage and nested element rule usage.
     * <p>
     * This method accepts a set of parameters that relate to the parent or containing element and then allows the nested
     * level rule to performa an evaluation highlighting its results with the element names and ids of the parent.
     *
     * @param srcElementNode
     * @param targetElementNode
     * @param nestedIdPath
     * @param xpath
     * @param localContextIds
     * @return
     */
    public abstract List<RuleResult> evaluateAsNested(Node srcElementNode, Node targetElementNode, String[] nestedIdPath, XPath xpath, Map<String, String> localContextIds);

    /**
     * @param results
     * @param xpath
     * @param localContextIds
     * @param srcElementNode
     * @param nestedIdPath
     * @param targetElementNode
     * @param nestedNestedRule
     * @return
     */
    protected List<RuleResult> loadRuleClassAndEvaluate(final List<RuleResult> results, final XPath xpath, final Map<String, String> localContextIds, final Node srcElementNode,
                                                        final String[] nestedIdPath, final Node targetElementNode, final Map<String, Object> nestedNestedRule, final Logger slf4jLogger) {
        // Stays null when loading or evaluating fails. The failure is then recorded as an Error
        // result in the caller's list instead.
        List<RuleResult> nestedResults = null;
        try {
            // Nested rules inherit this rule's topCategory, so their results are filed under the
            // parent's category.
            final AbstractElementRule nestedRuleInstance = this.loadNestedRule(nestedNestedRule, this.topCategory);
            if (nestedRuleInstance == null) {
                results.add(new RuleResult(Arrays.asList(new String[]{"General"}), "Error", "CompareElementsRule unable to process nested element due to missing class name",
                        Level.ERROR, Type.CONFLICT, null));
            } else {
                nestedResults = nestedRuleInstance.evaluateAsNested(srcElementNode, targetElementNode, nestedIdPath, xpath, localContextIds);
            }

        } catch (final InvocationTargetException e) {
            slf4jLogger.error("CompareElementsRule unable to process nested elements due to rulesconfig.json error", e);
            results.add(new RuleResult(Arrays.asList(new String[]{"General"}), "Error", new StringBuilder("CompareElementsRule unable to process nested element due to ")
                    .append(e.getMessage()).toString(), Level.ERROR, Type.CONFLICT, null));

        } catch (final ClassNotFoundException e) {
            slf4jLogger.error("CompareElementsRule unable to process nested elements due to rulesconfig.json error", e);
            results.add(new RuleResult(Arrays.asList(new String[]{"General"}), "Error", new StringBuilder("CompareElementsRule unable to process due nested element to ")
                    .append(e.getMessage()).toString(), Level.ERROR, Type.CONFLICT, null));

        } catch (final NoSuchMethodException e) {
            slf4jLogger.error("CompareElementsRule unable to process nested elements due to rulesconfig.json error", e);
            results.add(new RuleResult(Arrays.asList(new String[]{"General"}), "Error", new StringBuilder("CompareElementsRule unable to process due nested element to ")
                    .append(e.getMessage()).toString(), Level.ERROR, Type.CONFLICT, null));

        } catch (final SecurityException e) {
            slf4jLogger.error("CompareElementsRule unable to process nested elements due to rulesconfig.json error", e);
            results.add(new RuleResult(Arrays.asList(new String[]{"General"}), "Error", new StringBuilder("CompareElementsRule unable to process due nested element to ")
                    .append(e.getMessage()).toString(), Level.ERROR, Type.CONFLICT, null));

        } catch (final InstantiationException e) {
            slf4jLogger.error("CompareElementsRule unable to process nested elements due to rulesconfig.json error", e);
            results.add(new RuleResult(Arrays.asList(new String[]{"General"}), "Error", new StringBuilder("CompareElementsRule unable to process due nested element to ")
                    .append(e.getMessage()).toString(), Level.ERROR, Type.CONFLICT, null));

        } catch (final IllegalAccessException e) {
            slf4jLogger.error("CompareElementsRule unable to process nested elements due to rulesconfig.json error", e);
            results.add(new RuleResult(Arrays.asList(new String[]{"General"}), "Error", new StringBuilder("CompareElementsRule unable to process due nested element to ")
                    .append(e.getMessage()).toString(), Level.ERROR, Type.CONFLICT, null));

        } catch (final IllegalArgumentException e) {
            slf4jLogger.error("CompareElementsRule unable to process nested elements due to rulesconfig.json error", e);
            results.add(new RuleResult(Arrays.asList(new String[]{"General"}), "Error", new StringBuilder("CompareElementsRule unable to process due nested element to ")
                    .append(e.getMessage()).toString(), Level.ERROR, Type.CONFLICT, null));
        }
        return nestedResults;
    }

    /**
     * Sets the Context Identifier for the nested label
     *
     * @param formattedSrcIds
     * @param elementName
     * @return
     */
    protected Map<String, String> createContextIdsMap(final String formattedSrcIds, final String elementName) {

        // The map maps an id to an element name and keeps insertion order for path display.
        final Map<String, String> contextIds = new LinkedHashMap<String, String>(1);
        contextIds.put(formattedSrcIds, elementName);
        return contextIds;
    }

    /**
     * creates an ordered set containing one element more than the the original set.
     *
     * @param contextIds
     * @param srcElementId
     * @param nestedElementName
     * @return
     */
    protected Map<String, String> createNestedContextIdsMap(final Map<String, String> contextIds, final String srcElementId, final String nestedElementName) {

        // Works on a copy, so the caller's map is unchanged. For example, {a=X} plus (b, Y) gives
        // {a=X, b=Y}. Re-adding an existing id replaces its name but keeps its position.
        final Map<String, String> localContextIds = new LinkedHashMap<String, String>(contextIds.size() + 1);
        localContextIds.putAll(contextIds);
        localContextIds.put(srcElementId, nestedElementName);
        return localContextIds;
    }

    /**
     * Load the nested rule and setup its parameters ready for processing.
     * <p>
     * Unlike the top level element rule, the nested rules always have the same constructor you can use a pre-cached version.
     *
     * @param ruleParameters This is the raw map of rule parameters in a ruleparameters object
     * @param topCategory    rule top category
     * @return AbstractElementRule which relates to the definition of thr rule class.
     * @throws ClassNotFoundException    for cause
     * @throws NoSuchMethodException     for cause
     * @throws SecurityException         for cause
     * @throws InstantiationException    for cause
     * @throws IllegalAccessException    for cause
     * @throws IllegalArgumentException  for cause
     * @throws InvocationTargetException for cause
     */
    protected AbstractElementRule loadNestedRule(final Map<String, Object> ruleParameters, final String topCategory) throws ClassNotFoundException, NoSuchMethodException, SecurityException,
            InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        // Nested rules are created by class name, so every nested rule map needs a "class" entry.
        final String className = (String) ruleParameters.get(AbstractElementRule.CLASS_NAME);

        // check that the class name is specified in the json map - note!!! this should ALWAYS be specified for nested rules.
        if (!this.isValidString(className)) {
            // A missing or empty class name gives null rather than an exception.
            return null;
        }

        // get constructor for nested rule class - as this will be a real refined rule we cache it if appropriate
        Constructor<AbstractElementRule> constructor = this.ruleConstructors.getRuleConstructor(className);

        // On a cache miss the class is loaded and its public no-argument constructor is cached. A
        // class without such a constructor throws NoSuchMethodException.
        if (constructor == null) {
            final Class<AbstractElementRule> ruleClass = this.getRuleClass(className);
            constructor = ruleClass.getConstructor();

            // now if we acquired a constructor then update the cache with it.
            this.ruleConstructors.putRuleConstructor(className, constructor);
        }

        // load the rule now that we have an identified constructor
        final AbstractElementRule rule = constructor.newInstance();
        // The parameter map is handed over as is, so the rule and the caller share it.
        rule.setRuleParameters(ruleParameters);
        // setRuleParameters does not derive topCategory, so it is set explicitly here.
        rule.setTopCategory(topCategory);
        return rule;
    }

    /**
     * allows us to obtain the class but also allows us to test the workflow within the loadNestedRule method
     *
     * @param className The name of class to find
     * @return The class for that name
     * @throws ClassNotFoundException for cause
     */
    protected Class getRuleClass(final String className) throws ClassNotFoundException {
        // Uses the calling class's loader. Subclasses can override this to supply classes in
        // tests.
        return Class.forName(className);
    }

    /**
     * get the value relating to the top level category this rule represents
     *
     * @return
     */
    public String getTopCategory() {
        return this.topCategory;
    }

    /**
     * @param topCategory The categoryKey to use
     */
    public void setTopCategory(final String topCategory) {
        this.topCategory = topCategory;
    }

    /**
     * Allows us to test String reference for validity at various points without over-engineering code in legacy or optional parameters.
     *
     * @param toCheck string to check
     * @return boolean for null or empty
     */
    protected boolean isValidString(final String toCheck) {
        if ((toCheck == null) || toCheck.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Converts nested rule results into a single Rule Result object
     *
     * @param thisNodesResult        parent result
     * @param identifyingAttributes  parent rule details for this target context location
     * @param nestedElementName
     * @param category
     * @param srcElementId
     * @param nestedIdAttributes
     * @param nestedResults          results from nested rules composite
     * @param lineNumber             line number in the files relating to the identified element
     * @param contextIds             another reference to the ids for this nested section
     * @return the parent RuleResult object with all the children items appended to it.
     */
    protected RuleResult addNestedResults(final RuleResult thisNodesResult, final String[] identifyingAttributes, final String nestedElementName,
                                          final String category, final String srcElementId, final String[] nestedIdAttributes,
                                          final List<RuleResult> nestedResults, final Integer lineNumber, final Map<String, String> contextIds) {

        // process the results of the nested rules.
        RuleResult thisNodesResultRef = thisNodesResult;
        // Null or empty nested results return the input unchanged, which may itself be null.
        if ((nestedResults != null) && !nestedResults.isEmpty()) {

            // For example, formatIds("x", ["a","b"]) gives "a:b:x", so the message reads "Field
            // a:b:x is updated".
            final String message = String.format("%s %s is updated", nestedElementName, this.formatIds(srcElementId, identifyingAttributes));

            if (thisNodesResultRef == null) {

                // indicate that something has changed directly at this element rather than compound message using child data.
                thisNodesResultRef = new RuleResult(Arrays.asList(nestedIdAttributes), category, nestedElementName, message, Level.INFO, Type.UPDATE, null, nestedResults, lineNumber, null,
                        contextIds);

            } else { // combine with alloy results

                if (thisNodesResultRef.getNestedResults() == null) {
                    // The caller's list is stored by reference, not copied.
                    thisNodesResultRef.setNestedResults(nestedResults);
                } else { // merge our results in with any alloy specific results

                    // Appends in place, so the existing nested list must be mutable.
                    thisNodesResultRef.getNestedResults().addAll(nestedResults);
                }
            }
        }
        return thisNodesResultRef;
    }

    /**
     * Constructs basic string view of multiple ids e.g. shortName:value
     * <p>
     * This is typically used with the RuleResult path.
     *
     * @param id                    This is the id from the node we are operating on.
     * @param identifyingAttributes The is the 'parent' like array of ids and is typically defaulted from the inside out.
     * @return basic view with each attribute separated by colon +.
     */
    protected String formatIds(final String id, final String[] identifyingAttributes) {

        final StringBuilder sb = new StringBuilder();
        // With null parents the result is the id alone. For example, ["a","b"] with "x" gives
        // "a:b:x".
        if (identifyingAttributes != null) {
            for (final String parentId : identifyingAttributes) {
                sb.append(parentId);
                sb.append(':');
            }
        }

        sb.append(id);
        return sb.toString();
    }

    /**
     * This method merges additional id into source array space. ready for nested rule processing
     *
     * @param identifyingAttributes : the set of identifying attributes of the source
     * @param srcElementId          : the unique element id
     * @return an array of identifying elements to tag the nested elements with.
     */
    protected String[] createNestedIdPath(final String[] identifyingAttributes, final String srcElementId) {
        // identifyingAttributes must be non-null. For example, ["a"] with "b" gives ["a","b"].
        final String[] nestedIdPath = new String[identifyingAttributes.length + 1];
        for (int i = 0; i < identifyingAttributes.length; i++) {
            nestedIdPath[i] = identifyingAttributes[i];
        }
        nestedIdPath[identifyingAttributes.length] = srcElementId;
        return nestedIdPath;
    }

    /**
     * Converts the incoming string representation to a specific Level Type
     * @param severity the string representation
     * @return Level type consistent with the string representation
     */
    protected Level getLevel(String severity) {
        // Matching is case-insensitive. "warn" and "warning" both map to WARN, and null or any
        // other text gives INFO.
        Level retLevel = Level.INFO;
        if ("error".equalsIgnoreCase(severity)) {
             retLevel = Level.ERROR;
        } else if ("warning".equalsIgnoreCase(severity) || "warn".equalsIgnoreCase(severity)) {
             retLevel = Level.WARN;
        }
        return retLevel;
    }
}
