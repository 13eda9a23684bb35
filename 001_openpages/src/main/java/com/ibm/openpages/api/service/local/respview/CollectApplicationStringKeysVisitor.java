/*
 * Gathers, in first-seen order and without duplicates, the application string keys used by a view
 * tree. Each visit hook first calls the base class hook and then adds the node's i18n key, or that
 * key with a fixed suffix, to one shared list. A caller passes the instance to a node's accept
 * method and then reads the list from getApplicationStringKeys.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectApplicationStringKeysVisitor extends AbstractRespViewNodeVisitor {

    /**
     * Shared across the whole traversal: keys appear in the order the visit hooks run, and a key
     * already present is not added again.
     */
    private List<String> applicationStringKeys = new ArrayList<>();

    @Override
    public void visitView(RespViewImpl view) {

        super.visitView(view);
        addApplicationStringKeyToList(view.getI18NKey());
    }

    @Override
    public void visitSection(RespViewSectionImpl section) {

        super.visitSection(section);
        addApplicationStringKeyToList(section.getI18NKey());
    }

    @Override
    public void visitGuidance(RespViewGuidanceImpl guidance) {

        super.visitGuidance(guidance);
        addApplicationStringKeyToList(guidance.getI18NKey() + ".helpTopic");
        addApplicationStringKeyToList(guidance.getI18NKey() + ".helpText");
    }

    @Override
    public void visitField(RespViewFieldImpl field) {

        super.visitField(field);

        // A help field passes both this test and the third one, so a help field with key K yields
        // K, K.helpTopic and K.helpText, in that order.
        if (field.getFieldType().isRelationship() || field.getFieldType().equals(RespViewFieldType.help)) {

            addApplicationStringKeyToList(field.getI18NKey());
        }

        if (field.getFieldType().equals(RespViewFieldType.fileUploader)) {

            addApplicationStringKeyToList(field.getI18NKey());
        }

        if (field.getFieldType().equals(RespViewFieldType.help)) {

            addApplicationStringKeyToList(field.getI18NKey() + ".helpTopic");
            addApplicationStringKeyToList(field.getI18NKey() + ".helpText");
        }
    }

    @Override
    public void visitAction(RespViewActionImpl action) {

        super.visitAction(action);
        addApplicationStringKeyToList(action.getI18NKey());
    }

    @Override
    public void visitFilterRules(RespViewFilterRulesImpl filterRules) {

        super.visitFilterRules(filterRules);
        addApplicationStringKeyToList(filterRules.getI18NKey());
    }

    @Override
    public void visitDashboardTab(DashboardTabImpl tab) {

        super.visitDashboardTab(tab);
        addApplicationStringKeyToList(tab.getI18NKey());
    }

    @Override
    public void visitDashboardPanel(DashboardPanelImpl panel) {

        super.visitDashboardPanel(panel);
        addApplicationStringKeyToList(panel.getI18NKey());
    }

    @Override
    public void visitDashboardWidget(DashboardWidgetImpl widget) {

        super.visitDashboardWidget(widget);
        addApplicationStringKeyToList(widget.getI18NKey());
        addApplicationStringKeyToList(widget.getI18NKey() + ".link");
        addApplicationStringKeyToList(widget.getI18NKey() + ".text");
    }

    private void addApplicationStringKeyToList(String applicationStringKey) {

        // Keys that fail StringUtil.isGood are skipped, and the duplicate check is a linear scan,
        // so its cost grows with the number of keys collected.
        if (StringUtil.isGood(applicationStringKey) && !applicationStringKeys.contains(applicationStringKey)) {

            applicationStringKeys.add(applicationStringKey);
        }
    }

    /**
     * Returns the stored list itself rather than a copy, so another traversal with this instance
     * keeps appending to it.
     */
    public List<String> getApplicationStringKeys() {

        return applicationStringKeys;
    }
}
