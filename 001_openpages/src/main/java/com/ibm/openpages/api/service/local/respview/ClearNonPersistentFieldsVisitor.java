package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.respview.RespViewFieldType;

import java.util.HashMap;
import java.util.Map;

/**
 * Nulls out properties that are derived or regenerated on load or persist, so the API compares
 * only persisted content. Nodes are changed in place.
 */
public class ClearNonPersistentFieldsVisitor extends AbstractRespViewNodeVisitor {

    RespViewClearFieldsOptions options;

    public ClearNonPersistentFieldsVisitor(RespViewClearFieldsOptions options) {

        this.options = options;
    }

    @Override
    protected void visitBase(RespViewBaseImpl base) {

        // Runs for every node routed through visitBase. nameLabels are kept unless the options ask
        // for labels to be cleared.
        base.changedNames = null;
        base.other = null;
        base.nameLabel = null;
        if (options.isClearLabels()) {

            base.nameLabels = null;
        }
    }

    @Override
    public void visitView(RespViewImpl view) {

        super.visitView(view);

        // these props will always be regenerated when the view is persisted,
        //  so don't send them to the API... otherwise, the API may consider
        //  the view to be changed in some way
        view.description = null;
        view.id = null;
        view.viewType = null;
        view.isDefault = null;
        view.isDraft = null;
        view.hasPublishedVersion = null;
        view.isEnabled = null;
        view.isSuppliedByVendor = null;
        view.versionId = null;
        view.ruleOrder = null;
        view.ruleCondition = null;
        view.modifiedBy = null;
        view.modifiedDate = null;
        view.objectTypeLabel = null;
        view.objectTypePluralLabel = null;
        view.objectTypeName = null;  // already specified with the name, but includes subtypes
        view.alerts = null;  // populated as view is loaded, not sent to API
        view.name = null;  // no name changes allowed, so detecting change by name
    }

    @Override
    public void visitGuidance(RespViewGuidanceImpl guidance) {

        super.visitGuidance(guidance);

        clearHelpLabels(guidance);
    }

    private void clearHelpLabels(RespViewGuidanceImpl guidance) {

        if (options.isClearLabels()) {

            guidance.helpTextLabels = null;
            guidance.helpTopicLabels = null;
        }
    }

    @Override
    public void visitField(RespViewFieldImpl field) {

        // move these props to "other" so their persisted values are considered in the change detection algorithm
        Map<String, Object> propsToPersist = new HashMap<>();
        // App properties are read before super.visitField runs the base clearing.
        for (String key : RespViewFieldImpl.APP_PROPS_TO_PERSIST_TO_VIEW) {

            if (field.hasAppProperty(key)) {

                propsToPersist.put(key, field.getAppProperty(key));
            }
        }

        // Must precede the assignment to other below, because visitBase sets other to null and
        // would discard it.
        super.visitField(field);

        // With no app properties, other stays null rather than becoming an empty map.
        if (!propsToPersist.isEmpty()) {

            field.other = propsToPersist;
        }

        field.filterLabel = null;  // populated as view is loaded, not sent to API
        // Exactly one of filterId and filterName is removed, so the other remains as the only
        // filter reference. Panels and widgets follow the same rule.
        if (options.isClearFilterIdInsteadOfFilterName()) {

            field.filterId = null;
        }
        else {

            field.filterName = null;
        }

        if (options.isClearFieldDisplayAttributes()) {

            // Colour settings are dropped only for object-type fields, and only when the options
            // ask for it.
            if (RespViewFieldType.object.equals(field.getFieldType())) {

                field.enumValueColors = null;
                field.numberRangeColors = null;
            }
        }

        field.sortFieldId = null;
        clearHelpLabels(field);
    }

    @Override
    public void visitAction(RespViewActionImpl action) {

        super.visitAction(action);
    }

    @Override
    public void visitDashboardView(DashboardViewImpl view) {

        super.visitDashboardView(view);

        // these props will always be regenerated when the view is persisted,
        //  so don't send them to the API... otherwise, the API may consider
        //  the view to be changed in some way

        view.description = null;
        view.id = null;
        view.viewType = null;
        view.isDefault = null;
        view.isDraft = null;
        view.hasPublishedVersion = null;
        view.isEnabled = null;
        view.isSuppliedByVendor = null;
        view.versionId = null;
        view.modifiedBy = null;
        view.modifiedDate = null;
        view.alerts = null;  // populated as view is loaded, not sent to API
        view.name = null;  // no name changes allowed, so not bothering to send
        view.profileId = null;
    }

    @Override
    public void visitDashboardPanel(DashboardPanelImpl panel) {

        super.visitDashboardPanel(panel);

        if (options.isClearFilterIdInsteadOfFilterName()) {

            panel.filterId = null;
        }
        else {

            panel.filterName = null;
        }
    }

    @Override
    public void visitDashboardWidget(DashboardWidgetImpl widget) {

        super.visitDashboardWidget(widget);
        if (options.isClearLabels()) {

            widget.textLabels = null;
            widget.linkLabels = null;
        }

        if (options.isClearFilterIdInsteadOfFilterName()) {

            widget.filterId = null;
        }
        else {

            widget.filterName = null;
        }
    }

    @Override
    public void visitDashboardTab(DashboardTabImpl tab) {

        super.visitDashboardTab(tab);
        // Exactly one of reportId and reportName is removed, so the other remains as the report
        // reference.
        if (options.isClearReportIdInsteadOfReportName()) {

            tab.reportId = null;
        }
        else {

            tab.reportName = null;
        }
    }
}
