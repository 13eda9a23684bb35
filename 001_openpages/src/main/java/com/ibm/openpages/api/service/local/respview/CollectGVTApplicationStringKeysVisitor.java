/*
 * Builds a map from each application string key in a view tree to its source text, such as a
 * node's name, help topic, help text, widget label or widget text. Each hook calls the base visit
 * first and then offers one or more key/value pairs, and the first value offered for a key is the
 * one kept. Unlike the list collector, the view itself adds no entry, and help, label and text
 * entries are offered only when their source text passes StringUtil.isGood.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class CollectGVTApplicationStringKeysVisitor extends AbstractRespViewNodeVisitor {

    /**
     * Keyed by application string key; each value is the source text captured when that key was
     * first seen.
     */
    private Map<String, String> applicationStringKeys = new HashMap<>();

    @Override
    public void visitSection(RespViewSectionImpl section) {

        super.visitSection(section);
        addApplicationStringKeyToList(section.getI18NKey(), section.getName());
    }

    @Override
    public void visitGuidance(RespViewGuidanceImpl guidance) {

        super.visitGuidance(guidance);
        if (StringUtil.isGood(guidance.getHelpTopic())) {

            addApplicationStringKeyToList(guidance.getI18NKey() + ".helpTopic", guidance.getHelpTopic());
        }
        if (StringUtil.isGood(guidance.getHelpText())) {

            addApplicationStringKeyToList(guidance.getI18NKey() + ".helpText", guidance.getHelpText());
        }
    }

    @Override
    public void visitField(RespViewFieldImpl field) {

        super.visitField(field);

        // Relationship, help and fileUploader fields map their base key to the field name. For a
        // help field with key K and a good help topic, K.helpTopic also maps to that topic.
        if (field.getFieldType().isRelationship() || field.getFieldType().equals(RespViewFieldType.help)) {

            addApplicationStringKeyToList(field.getI18NKey(), field.getName());
        }

        if (field.getFieldType().equals(RespViewFieldType.fileUploader)) {

            addApplicationStringKeyToList(field.getI18NKey(), field.getName());
        }

        if (field.getFieldType().equals(RespViewFieldType.help)) {
            if (StringUtil.isGood(field.getHelpTopic())) {

                addApplicationStringKeyToList(field.getI18NKey() + ".helpTopic", field.getHelpTopic());
            }
            if (StringUtil.isGood(field.getHelpText())) {

                addApplicationStringKeyToList(field.getI18NKey() + ".helpText", field.getHelpText());
            }
        }
    }

    @Override
    public void visitAction(RespViewActionImpl action) {

        super.visitAction(action);
        addApplicationStringKeyToList(action.getI18NKey(), action.getName());
    }

    @Override
    public void visitFilterRules(RespViewFilterRulesImpl filterRules) {

        super.visitFilterRules(filterRules);
        addApplicationStringKeyToList(filterRules.getI18NKey(), filterRules.getName());
    }

    @Override
    public void visitDashboardTab(DashboardTabImpl tab) {

        super.visitDashboardTab(tab);
        addApplicationStringKeyToList(tab.getI18NKey(), tab.getName());
    }

    @Override
    public void visitDashboardPanel(DashboardPanelImpl panel) {

        super.visitDashboardPanel(panel);
        addApplicationStringKeyToList(panel.getI18NKey(), panel.getName());
    }

    @Override
    public void visitDashboardWidget(DashboardWidgetImpl widget) {

        super.visitDashboardWidget(widget);

        // The widget's base key is recorded only when the widget has at least one name label.
        if (widget.nameLabels != null && !widget.getNameLabels().isEmpty()) {
            addApplicationStringKeyToList(widget.getI18NKey(), widget.getName());
        }

        if (StringUtil.isGood(widget.getLabel())) {
            addApplicationStringKeyToList(widget.getI18NKey() + ".link", widget.getLabel());
        }

        if (StringUtil.isGood(widget.getText())) {
            addApplicationStringKeyToList(widget.getI18NKey() + ".text", widget.getText());
        }
    }

    private void addApplicationStringKeyToList(String applicationStringKey, String applicationStringValue) {

        // A later pair with the same key is ignored even if its value differs, so the traversal
        // order decides which text wins.
        if (StringUtil.isGood(applicationStringKey) && !applicationStringKeys.containsKey(applicationStringKey)) {

            applicationStringKeys.put(applicationStringKey, applicationStringValue);
        }
    }

    public Map<String, String> getApplicationStringKeys() {

        return applicationStringKeys;
    }
}
