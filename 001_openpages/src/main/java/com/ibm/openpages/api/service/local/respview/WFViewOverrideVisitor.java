/*
 * Applies workflow-stage overrides to a responsive view while an initialization traversal walks
 * it. The constructor reduces the override sections and fields to lookup tables, keyed by section
 * name or by bundle:name field key. The pre-visit hooks then drop hidden sections and fields, mark
 * read-only fields and capture copies of important fields, and the guidance hook replaces help
 * text and appends those captured fields. After the children are visited, visitSection applies
 * collapsed flags and visitView removes sections left without displayable fields.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewGuidance;
import com.ibm.openpages.api.respview.IRespViewSection;
import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.openpages.sdk.OpenpagesSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WFViewOverrideVisitor extends InitializeVisitor {

    private IRespViewGuidance guidanceOverride = null;
    private List<String> hiddenFields = new ArrayList<>();
    private List<String> readOnlyFields = new ArrayList<>();
    /**
     * The constructor fills in keys with null values; preVisitField replaces a value with a copy
     * of the matching field once it is visited, and only non-null entries are added to the
     * guidance.
     */
    private Map<String, RespViewFieldImpl> importantFields = new LinkedHashMap<>();  // preserves insertion order
    private Map<String, Boolean> collapsedSections = new HashMap<>();
    private List<String> hiddenSections = new ArrayList<>();

    /**
     * Overrides are read once here; null or empty lists leave the matching tables empty, so
     * nothing is hidden, collapsed or marked by them.
     */
    public WFViewOverrideVisitor(
            IServiceFactory factory,
            OpenpagesSession session,
            IRespViewGuidance guidance,
            List<IRespViewSection> sections,
            List<IRespViewField> fields) {

        super(factory, session);

        guidanceOverride = guidance;

        if (sections != null && !sections.isEmpty()) {
            for (IRespViewSection section : sections) {
                RespViewSectionImpl override = (RespViewSectionImpl)section;

                if (override.getCollapsed() != null)
                    collapsedSections.put(override.getName(), override.getCollapsed());

                // isHidden returns a Boolean that may be null; null counts as not hidden, and the
                // same holds for read-only and important below.
                if (override.isHidden() != null && override.isHidden())
                    hiddenSections.add(override.getName());
            }
        }

        if (fields != null && !fields.isEmpty()) {
            for (IRespViewField fieldOverride : fields) {
                RespViewFieldImpl override = (RespViewFieldImpl)fieldOverride;

                if (override.isHidden() != null && override.isHidden())
                    hiddenFields.add(fieldKey(override));

                if (override.isReadonly() != null && override.isReadonly())
                    readOnlyFields.add(fieldKey(override));

                if (override.isImportant() != null && override.isImportant()) {
                    //we don't know the actual field here, as it is initialized via another visitor
                    importantFields.put(fieldKey(override), null);
                }
            }
        }
    }


    /**
     * A field with bundle "B" and name "N" gets key "B:N"; without a bundle the name alone is the
     * key, so an override must carry the same bundle as the field to match it.
     */
    private String fieldKey(IRespViewField field) {
        RespViewFieldImpl fieldImpl = (RespViewFieldImpl)field;
        return fieldImpl.getBundle() != null ? fieldImpl.getBundle() + ":" + fieldImpl.getName() : fieldImpl.getName();
    }


    @Override
    public void preVisitGuidance(RespViewGuidanceImpl guidance) {
        if (guidanceOverride != null) {
            // Topic and text are replaced independently, and their labels only together with a
            // non-empty value, so an override with labels but no text changes nothing.
            if (StringUtil.isGood(guidanceOverride.getHelpTopic())) {
                guidance.setHelpTopic(guidanceOverride.getHelpTopic());
                if (guidanceOverride.getHelpTopicLabels() != null)
                    guidance.setHelpTopicLabels(guidanceOverride.getHelpTopicLabels());
            }
            if (StringUtil.isGood(guidanceOverride.getHelpText())) {
                guidance.setHelpText(guidanceOverride.getHelpText());
                if (guidanceOverride.getHelpTextLabels() != null)
                    guidance.setHelpTextLabels(guidanceOverride.getHelpTextLabels());
            }
        }

        hideFields(guidance);

        // The guidance's field list is rebuilt in order: its current fields first, then important
        // fields not already present, in the order the overrides listed them. An important field
        // not yet captured by preVisitField is still null and is skipped.
        if (importantFields != null) {
            Set<String> existingFields = new HashSet<>();
            List<IRespViewField> newFields = new ArrayList<>();

            if (guidance.getFields() != null && !guidance.getFields().isEmpty()) {
                for (IRespViewField field : guidance.getFields()) {
                    existingFields.add(fieldKey(field));
                    newFields.add(field);
                }
            }

            for (String fieldName : importantFields.keySet()) {
                if (!existingFields.contains(fieldName) && importantFields.get(fieldName) != null)
                    newFields.add(importantFields.get(fieldName));
            }

            guidance.setFields(newFields);
        }

        super.preVisitGuidance(guidance);
    }


    /**
     * Does nothing when no fields are hidden or the container has no fields. Otherwise the
     * container gets a new list holding copies of the kept fields, so the original field objects
     * are no longer in it.
     */
    private void hideFields(RespViewFieldsContainerImpl fieldsContainer) {
        if (hiddenFields != null && !hiddenFields.isEmpty()) {
            List<IRespViewField> fields = fieldsContainer.getFields();
            List<IRespViewField> newFields = new ArrayList<>();

            if (fields != null && !fields.isEmpty()) {
                for (IRespViewField field : fields) {
                    RespViewFieldImpl currField = (RespViewFieldImpl)field;
                    if (!hiddenFields.contains(fieldKey(currField)))
                        newFields.add(new RespViewFieldImpl(currField));
                }
                fieldsContainer.setFields(newFields);
            }
        }
    }


    @Override
    public void preVisitHeader(RespViewHeaderImpl header) {
        hideFields(header);
        super.preVisitHeader(header);
    }


    @Override
    public void preVisitSection(RespViewSectionImpl section) {
        hideFields(section);
        super.preVisitSection(section);
    }


    @Override
    public void visitSection(RespViewSectionImpl section) {
        super.visitSection(section);

        // The override's collapsed value is applied only after the section and its children have
        // been visited.
        if (collapsedSections != null && collapsedSections.keySet().contains(section.getName()))
            section.setCollapsed(collapsedSections.get(section.getName()));
    }


    @Override
    public void preVisitView(RespViewImpl view) {
        // Hidden sections are removed before the traversal reaches them, so none of their hooks
        // run; kept sections are replaced by copies.
        List<IRespViewSection> newSections = new ArrayList<>();
        for (IRespViewSection section : view.getSections())
            if (hiddenSections != null && !hiddenSections.contains(section.getName()))
                newSections.add(new RespViewSectionImpl((RespViewSectionImpl)section));
        view.setSections(newSections);

        super.preVisitView(view);
    }


    @Override
    public void visitView(RespViewImpl view) {
        List<IRespViewSection> newSections = new ArrayList<>();
        // A section survives only if it holds a field that can be shown. Help fields are ignored,
        // and a field with no type or any type other than group, tabGroup or comboField counts at
        // once; those three count only when they have sub fields. A section holding just a help
        // field and an empty group is removed, as is one with no fields.
        for (IRespViewSection section : view.getSections())
            if (section.getFields() != null && !section.getFields().isEmpty()) {
                boolean hasFields = false;
                for (IRespViewField field : section.getFields())
                    if (field.getFieldType() != null && field.getFieldType().equals(RespViewFieldType.help))
                        continue;
                    else if (field.getFieldType() == null || (!field.getFieldType().equals(RespViewFieldType.group) && !field.getFieldType().equals(RespViewFieldType.tabGroup) && !field.getFieldType().equals(RespViewFieldType.comboField))) {
                        hasFields = true;
                        break;
                    } else if (field.getFields() != null && !field.getFields().isEmpty()) {
                        hasFields = true;
                        break;
                    }

                if (hasFields)
                    newSections.add(section);
            }
        view.setSections(newSections);

        super.visitView(view);
    }


    @Override
    public void preVisitField(RespViewFieldImpl field) {
        // Sub fields are filtered before the field is captured, so an important field's copy
        // already lacks its hidden sub fields.
        hideFields(field);

        if (readOnlyFields != null && !readOnlyFields.isEmpty() && readOnlyFields.contains(fieldKey(field)))
            field.setReadonly(true);

        // replace only updates keys that came from the constructor, so fields not marked important
        // are never added to the map.
        if (importantFields != null && importantFields.keySet().contains(fieldKey(field)))
            importantFields.replace(fieldKey(field), new RespViewFieldImpl(field));

        super.preVisitField(field);
    }
}
