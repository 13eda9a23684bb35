/*
 * Static helpers that move values from parsed RCA JSON onto OpenPages GRC objects. The
 * getJsonSafe* readers pull typed values out of JSON objects and give null on a missing key or a
 * wrong type. The loadObject* methods write one value into a field named by a configured mapping,
 * and return true only when they changed what was stored. The formatting helpers build the text
 * for comments, assignees and tags before it is loaded, and syncAssociations brings an object's
 * parent links in line with the parents RCA reports. Configured field names use dots and are
 * turned into the colon form the field lookup takes.
 */
package com.ibm.openpages.integration.rca.process;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.openpages.api.metadata.DataType;
import com.ibm.openpages.api.metadata.IEnumValue;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IMultiEnumField;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.util.MiscUtil;
import com.openpages.aurora.util.StringUtil;
import com.openpages.aurora.util.ValidationUtil;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.admin.DisplayType;
import com.openpages.sdk.admin.displaytype.IDisplayType;
import com.openpages.sdk.admin.objectprofile.ObjectProfileCache;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class RCAImportUtil
{
    /**
     * Written around user names when the target is a multi-valued selector, so users a and b
     * become "$;a$;b$;".
     */
    static final String MULTI_VALUED_SELECTOR_SEPARATOR = "$;";

    /**
     * Immutable user record; formatAssignees reads _userName from the context's user map, keyed by
     * id.
     */
    static class RCAUser {
        final String _userName;
        final String _email;
        final Long   _id;

        RCAUser (String userName, String email, Long id) {
            _userName = userName;
            _email = email;
            _id = id;
        }
    }

    /**
     * A user record plus the comment text and its update time, which formatControlComments
     * renders.
     */
    static class ControlComment extends RCAUser {
        final String _comment;
        final Date   _updated;

        ControlComment (String comment, String userName, String email, Date updated, Long id) {
            super(userName, email, id);
            _comment = comment;
            _updated = updated;
        }
    }

    /**
     * Immutable tag record holding the name, type id and id.
     */
    static class RCATag {
        final String _name;
        final Long   _typeId;
        final Long   _id;

        RCATag (String name, Long typeId, Long id) {
            _name = name;
            _typeId = typeId;
            _id = id;
        }
    }

    /**
     * Every dot is replaced, not just the first, so "Group.Field" becomes "Group:Field".
     */
    public static String normalizeSystemName( String fieldNameFromConfig ){
        return fieldNameFromConfig.replace(".", ":");
    }

    /**
     * Each character in ValidationUtil.FILE_INVALID_CHARACTERS becomes an underscore, and
     * surrounding whitespace is trimmed only after that replacement.
     */
    static String normalizeGRCObjectName (String originalName) {
        String newName = originalName;
		for (char character : ValidationUtil.FILE_INVALID_CHARACTERS) {
			newName = newName.replace(character, '_');
		}
        return newName.trim();
    }

    /**
     * A null json, a missing key or a non-String value all give null.
     */
    static String getJsonSafeString (
        JSONObject json,
        String key
    ) {
        Object ret = (json !=null) ? json.get(key) : null;
        return (ret instanceof String) ? (String) ret : null;
    }

    /**
     * Only a Long is returned; a number held as a string or in another numeric type gives null.
     */
    static Long getJsonSafeLong (
        JSONObject json,
        String key
    ) {
        Object ret = (json !=null) ? json.get(key) : null;
        return (ret instanceof Long) ? (Long) ret : null;
    }

    /**
     * Each array element is cast to a JSONObject, and its jsonObjectKey member is collected, so
     * [{"item":{...}}] with key "item" yields the inner objects. A missing key or a non-array
     * value gives null rather than an empty list, while an empty array gives an empty list.
     */
    static List<JSONObject> getJsonSafeArray(
            JSONObject json,
            String key,
            String jsonObjectKey
    ){
        Object ret = (json !=null) ? json.get(key) : null;
        List<JSONObject> responseList = null;
        if(ret instanceof JSONArray){
            JSONArray responseArray = (JSONArray)ret;
            responseList = new ArrayList<JSONObject>();
            for(Object responseObj: responseArray){
                responseList.add((JSONObject)(((JSONObject)responseObj).get(jsonObjectKey)));
            }
            return responseList;
        }
        return responseList;

    }

    static JSONObject getJsonSafeObject (
        JSONObject json,
        String key
    ) {
        Object ret = (json !=null) ? json.get(key) : null;
        return (ret instanceof JSONObject) ? (JSONObject) ret : null;
    }

    /**
     * The extension is stripped before the match, and the "/" prefix makes it whole-name only, so
     * ".../Risk1.txt" matches "Risk1" but ".../MyRisk1.txt" does not. A null list or no match
     * gives null, and the first match wins.
     */
    static Id getChild (List<IAssociationNode> children, final String name) {
        Id _matchingChild = null;
        if (children != null) {
            for (IAssociationNode child : children) {
                // compare the path without its extension
                if (Helper.removeExtension(child.getPath()).endsWith("/" + name)) {
                    _matchingChild = child.getId();
                    break;
                }
            }
        }
        return _matchingChild;
    }

    /**
     * A child matches only on an exact name and the same folder-or-file kind, so a folder and a
     * file with one name are told apart. Here children must not be null.
     */
    static IResource getChild(List<IResource> children, final String name, final boolean isFolder ) {
        IResource _matchingChild = null;
        for (IResource child : children) {
            if (isFolder == child.isFolder() &&
                child.getName().equals(name)) {
                _matchingChild = child;
                break;
            }
        }

        return _matchingChild;
    }

    /**
     * Each comment becomes the quoted text, then a line with the user name, two spaces and the
     * update time in GMT, then a blank line. A missing time leaves that part empty, and a null
     * list gives "".
     */
    static String formatControlComments( List<ControlComment> comments ) {
        final StringBuilder builder = new StringBuilder();
        if (comments != null) {
            DateFormat formatter = DateFormat.getDateTimeInstance();
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            for (ControlComment comment : comments) {
                builder.append(MessageFormat.format("\"{0}\"\n{1}  {2}\n\n", comment._comment, comment._userName, comment._updated == null ? "" : formatter.format(comment._updated)));
            }
        }

        return builder.toString();
    }

    /**
     * Finds the field's display type in the object profile cache, for this object type and field
     * id, and tests whether its name is one of the two multi-valued user selector names. An empty
     * mapping and the Description system field give false without any lookup.
     */
    static boolean isMultiUserSelector( ITypeDefinition type, String mappedField,AdminService adminService) throws Exception{
        boolean isMulti = false;
        if(StringUtil.isGood(mappedField) && !mappedField.trim().equals("System Fields.Description")){
            ContentTypeId ctId = new ContentTypeId(Long.valueOf( type.getId().toString() ) );
            PropertyTypeId ptId = new PropertyTypeId(Long.valueOf( type.getField(normalizeSystemName(mappedField)).getId().toString() ) );
            IDisplayType dType = ObjectProfileCache.getDisplayType(ctId, ptId);

            if(dType != null){
                DisplayType dt = adminService.getDisplayType(dType.getDisplayTypeId());
                isMulti = "Multi Valued User Selector".equals(dt.getName()) || "Multi Valued User/Group Selector".equals(dt.getName());
            }
        }
        return isMulti;
    }

    /**
     * Names are looked up in the context's user map by each contact's user id, and contacts with
     * no id are skipped. A plain field gets "a, b"; a multi-user field gets "$;a$;b$;".
     */
    static String formatAssignees( List<JSONObject> contacts, RCAImportProcessContext pContext, boolean multiUsersField ) throws Exception {
        StringBuilder assignees = new StringBuilder();

        if (contacts != null) {
            for (JSONObject contactJson : contacts) {
                Long userId = getJsonSafeLong(contactJson, RCAApiConstants.RCA_USERID);
                if (userId != null) {
                    // The opening separator is written only once; each later name relies on the
                    // trailing separator of the one before it.
                    if (assignees.length()==0 && multiUsersField){
                        assignees.append(MULTI_VALUED_SELECTOR_SEPARATOR);
                    }else if (assignees.length() > 0 && !multiUsersField) {
                        assignees.append(", ");
                    }
                    assignees.append(pContext.getUsers().get(userId)._userName);
                    if (multiUsersField){
                        assignees.append(MULTI_VALUED_SELECTOR_SEPARATOR);
                    }
                }
            }
        }

        return assignees.toString();
    }

    /**
     * Each tag string is turned into the field definition's enum value of that name. The field is
     * replaced only when the built list differs from the current one; a null list builds an empty
     * list and so clears the field.
     */
    static boolean loadObjectMultiEnumField( IGRCObject opObject, String mappedField, List<String> value ) {
        boolean changed = false;
        if( StringUtil.isGood(mappedField) ){
            IMultiEnumField opMultiEnumField = (IMultiEnumField)opObject.getField(normalizeSystemName(mappedField));
            List<IEnumValue> val = new ArrayList<IEnumValue>();
            if(value != null){
                for(String categoryTag:value){
                    val.add(opMultiEnumField.getFieldDefinition().getEnumValue(categoryTag));
                }
            }
            if( !MiscUtil.safeEquals( opMultiEnumField.getEnumValues(), val )){
                opMultiEnumField.setEnumValues(val);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Enum fields go to loadObjectEnumField, and every other data type is written as a string.
     */
    static boolean loadObjectEnumOrStringField (
        IGRCObject opObject,
        String mappedField,
        String value,
        RCAImportProcessContext pContext
    ) throws Exception{
        boolean changed = false;
        if( StringUtil.isGood(mappedField) ){
            IField field = opObject.getField(normalizeSystemName(mappedField));
            DataType type = field.getDataType();
            if( DataType.ENUM_TYPE.equals(type) ){
                changed = loadObjectEnumField(opObject, mappedField, value, pContext);
            } else {
                changed = loadObjectStringField(opObject, mappedField, value);
            }
        }
        return changed;
    }

    /**
     * When value is non-empty but names no enum value, a warning is logged, and the field is then
     * set to null if it held a value. An empty value also looks up a value and, if none matches,
     * clears the field without a warning.
     */
    static boolean loadObjectEnumField( IGRCObject opObject, String mappedField, String value, RCAImportProcessContext pContext ) throws Exception {
        boolean changed = false;
        if( StringUtil.isGood(mappedField) ){
            IEnumField opEnumField = (IEnumField)opObject.getField(normalizeSystemName(mappedField));
            IEnumValue enumValue = opEnumField.getFieldDefinition().getEnumValue(value);
            if( StringUtil.isGood(value) && enumValue == null ){
                // The key joins the type label, field and value, so the same missing value is
                // reported once per logger, while a different field or value still gets its own
                // warning.
                String warningKey = "com.rca.process.warn.missing.enum.value" + opObject.getType().getLocalizedLabel() + mappedField + value;
                if( ! pContext.getLogger().getWarningsAlreadyReported().contains(warningKey) ){
                    pContext.getLogger().log(9, "com.rca.process.warn.missing.enum.value", 0, Arrays.asList(opObject.getType().getLocalizedLabel(), mappedField, value) );
                    pContext.getLogger().getWarningsAlreadyReported().add(warningKey);
                }
            }
            if( !MiscUtil.safeEquals( opEnumField.getEnumValue(), enumValue )){
                opEnumField.setEnumValue(enumValue);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Date-only formatters used by loadObjectDateField. gmtFormatter prints in GMT, and
     * localFormatter parses in the server's default time zone.
     */
    static DateFormat gmtFormatter = DateFormat.getDateInstance();
    static DateFormat localFormatter;
    static {
        gmtFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        localFormatter = DateFormat.getDateInstance();
    }

    static boolean loadObjectDateField( IGRCObject opObject, String mappedField, Date value ) {
        boolean changed = false;

        // value is in GMT time to get this to be the right date in server local time
        try {
            if (value != null) {
                // The GMT calendar date is printed and then parsed back as local midnight. On a
                // server five hours behind GMT, 02:00 GMT on day D becomes local midnight of day D
                // rather than 21:00 on day D-1. If parsing fails, the original value is kept.
                value = localFormatter.parse(gmtFormatter.format(value));
            }
        } catch (ParseException e) {
            // ignore
        }

        // Timestamp.equals only matches another Timestamp, so the comparison value is built as one
        // from the same milliseconds; the Date itself is what gets stored.
        Timestamp comparisonValue = (value != null) ? new Timestamp(value.getTime()) : null;

        if( StringUtil.isGood(mappedField) ){
            IDateField opDateField = (IDateField)opObject.getField(normalizeSystemName(mappedField));
            if( !MiscUtil.safeEquals( opDateField.getValue(), comparisonValue )){
                opDateField.setValue(value);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * An empty value compares as null, so it is no change against a field that is already null.
     * Description is compared with the value trimmed, but the untrimmed value is what gets stored.
     */
    static boolean loadObjectStringField( IGRCObject opObject, String mappedField, String value ) {
        boolean changed = false;

        final String comparisonValue = ( value != null && !value.isEmpty() ) ? value : null;

        if( StringUtil.isGood(mappedField) ){
            if(mappedField.trim().equals("System Fields.Description")){
                if( !MiscUtil.safeEquals(opObject.getDescription(), (comparisonValue != null ? comparisonValue.trim(): null) )){
                    opObject.setDescription(value);
                    changed = true;
                }
            }else{
                IStringField opStringField = (IStringField)opObject.getField(normalizeSystemName(mappedField));
                if( !MiscUtil.safeEquals(opStringField.getValue(), comparisonValue )){
                    opStringField.setValue( value );
                    changed = true;
                }
            }
        }
        return changed;
    }


    /**
     * Each config "value" must read "category = field"; both sides are trimmed, and an entry with
     * no '=' or with more than one is skipped. A later entry for the same category replaces the
     * earlier one.
     */
    public static Map<String, String> tagConfigToFieldMapping (
        List<Map<String, String>> tagConfigs
    ){
        final Map<String, String> fieldMapping = new HashMap<String, String>();

        for (Map<String, String> tagConfig : tagConfigs) {
            String value = tagConfig.get("value");
            String[] mapTokens = value.split("=");
            if (mapTokens.length == 2) {
                fieldMapping.put(mapTokens[0].trim(), mapTokens[1].trim());
            }

        }
        return fieldMapping;

    }

    /**
     * The materiality category goes to a multi-enum field as a list. Any other category's tags are
     * joined with ", " into a string field, and a category with no tags writes "".
     */
    static boolean loadObjectTags (
        IGRCObject opObject,
        Map<String, List<String>> tagsByCategory,
        Map<String, String>  fieldMapping
    ) {
        boolean changed = false;

        for(String category:fieldMapping.keySet()){
            List<String> categoryTags = tagsByCategory.get(category);

            if(category.equals(RCAApiConstants.RCA_MATERIALITY)){
                // The non-short-circuit |= still loads every category after one has changed, and
                // it keeps true once set.
                changed |= loadObjectMultiEnumField( opObject, fieldMapping.get(category), categoryTags );
            } else {
                StringBuilder tagsBuilder = new StringBuilder();
                if ( categoryTags != null) {
                    for (String categoryTag : categoryTags) {
                        if ( tagsBuilder.length() > 0) {
                            tagsBuilder.append(", ");
                        }
                        tagsBuilder.append(categoryTag);
                    }
                }
                changed |= loadObjectStringField(opObject, fieldMapping.get(category), tagsBuilder.toString());
            }

        }

        return changed;
    }

    /**
     * RCA parent ids are mapped to OpenPages ids through rcaIdToOPId. When the current parents are
     * known, missing ones are associated and stale ones dissociated: current {P1,P2} with RCA
     * [P2,P3] associates P3 and dissociates P1. When they are not known, only additions are made.
     */
    static void syncAssociations (
        IServiceFactory factory,
        Id id,
        List<String> rcaParents,
        RCAImportProcessContext.OPObjectParents objectParents,
        Map<String, Id> rcaIdToOPId
    ) {
        //here should be added parents from rcaParents that
        // aren't in opParents and if an object in opParents isn't at rcaParents we have to disassociate it from

        IResourceService rs = factory.createResourceService();
        List<Id> associateParents = new ArrayList<>();
        List<Id> dissociateParents = new ArrayList<>();

        if (objectParents != null) {
            // Working on a copy leaves objectParents untouched; the parents still left after the
            // loop are the ones RCA no longer names.
            Set<Id> originalParents = new HashSet<>(objectParents.getParents());

            for( String rcaParentID:rcaParents ){
                Id parentId = rcaIdToOPId.get(rcaParentID);
                if(!originalParents.contains(parentId)){
                    associateParents.add( parentId );
                }else{
                    originalParents.remove(parentId);
                }
            }

            dissociateParents.addAll(originalParents);
        } else {
            if(rcaParents.size()>1){
                // skip the first entry of the list
                List<String> subParents = rcaParents.subList(1, rcaParents.size());
                for( String rcaParentID:subParents ){
                    associateParents.add(rcaIdToOPId.get(rcaParentID));
                }
            }
        }

        // The resource service is called only when there is something to change.
        if( associateParents.size()>0 ){
            rs.associate(id, associateParents, Collections.<Id>emptyList());
        }

        if( dissociateParents.size()>0 ){
            rs.dissociate(id, dissociateParents, Collections.<Id>emptyList());
        }
    }
}
