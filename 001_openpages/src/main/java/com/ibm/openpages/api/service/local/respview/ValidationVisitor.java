/*
 * Validates a responsive view or dashboard definition while a traversal walks its nodes, and
 * collects alerts instead of stopping at the first problem. The pre-visit hooks check structure
 * and push the object type whose fields are in scope onto typeDefs. The visit hooks check names,
 * fields, filters and sort fields against the type on top of that stack, and pop it again when a
 * relationship field is finished. Each problem goes through error, which prefixes the node path
 * and picks warning or info. When a view or dashboard finishes, any warning causes the whole alert
 * list to be thrown in a RespViewValidationException.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.RespViewFieldType;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.common.QueryDefinitionId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.search.definition.QueryDefinition;
import com.openpages.sdk.search.definition.QueryDefinitionCache;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * This class is modeled to validate a ResponsiveView object.
 *
 */
public class ValidationVisitor extends AbstractRespViewNodeVisitor {
    /**
     * Stack of object types in scope: the view's own type sits at the bottom and each non-tree
     * relationship field pushes its related type, so sub fields are checked against the type they
     * belong to.
     */
    private Deque<ITypeDefinition> typeDefs = new ArrayDeque<ITypeDefinition>();
    /**
     * Node paths accepted so far; a path that shows up a second time means two nodes resolve to
     * the same name path.
     */
    private List<String> namePaths = new ArrayList<String>();
    private List<AlertImpl> alerts = new ArrayList<AlertImpl>();
    /**
     * Cleared when the view is supplied by the vendor; after that, object-schema problems become
     * info alerts, which never cause the end-of-view exception.
     */
    private boolean warnInvalidObjectSchema = true;

    public static final String ALERT_TYPE_INFO    = "info";
    public static final String ALERT_TYPE_WARNING = "warning";


    /**
     * The message is the current node path followed by the text. MessageFormat is applied only
     * when arguments are passed, so plain messages such as exception texts keep any braces or
     * quotes as they are. objectSchema marks problems that depend on the installed object types;
     * for a vendor-supplied view these become info, and everything else is a warning.
     */
    private void error(boolean objectSchema, String string, Object ... arguments) {
        String msg = getPath() + " " + string;
        if (arguments.length > 0)
            msg = getPath() + " " + MessageFormat.format(string, arguments);

        alerts.add(new AlertImpl(
                objectSchema && !warnInvalidObjectSchema ? ALERT_TYPE_INFO : ALERT_TYPE_WARNING,
                msg ));
    }


    /**
     * True once any alert is a warning; info alerts alone never make visitView or
     * visitDashboardView throw.
     */
    private boolean hasWarning() {
        boolean hasIt = false;
        for (AlertImpl alert : alerts) {
            if (ALERT_TYPE_WARNING.equals(alert.getType())) {
                hasIt = true;
                break;
            }
        }
        return hasIt;
    }


    public List<AlertImpl> getAlerts() {
        return Collections.unmodifiableList(alerts);
    }


    @Override
    protected void visitBase(RespViewBaseImpl base) {
        try {
            // The limit is counted in UTF-8 bytes, not characters: a 200-character ASCII key is
            // 200 bytes and passes, while 100 characters that each take three bytes make 300 bytes
            // and fail.
            if (base.getI18NKey() != null && base.getI18NKey().getBytes("UTF-8").length > 256)
                error(false, "View, Header, Section and Field name combination exceeds the supported length. Please update the name.");
        } catch (UnsupportedEncodingException uee) {
            error(false, uee.getMessage());
        }
    }


    @Override
    public void preVisitView(RespViewImpl view) {
        // Must be set before any object-schema check in this view, because error reads the flag at
        // the moment each alert is created.
        if (view.isSuppliedByVendor())
            warnInvalidObjectSchema = false;

        try {
            // The view's type becomes the base of the stack; if loading it fails, an alert is
            // raised and nothing is pushed.
            typeDefs.push(view.getTypeDefinition());
        } catch (OpenPagesException e) {
            error(false, e.getMessage());
        }
    }


    @Override
    public void preVisitField(RespViewFieldImpl field) {
        if (field.getFieldType().isRelationship()) {
            // Tree relationships take no sub fields and push no type, which is why visitField also
            // skips its filter, sort and pop logic for them.
            if ("Tree".equals(field.getSubDisplayType())) {
                if (field.getFields() != null && !field.getFields().isEmpty())
                    error(false, "Tree relationship field cannot have sub fields.");
            } else {
                if (!StringUtil.isGood(field.getObjectTypeName()))
                    error(false, "Relationship fields must specify `objectTypeName`.");
                else {
                    // A missing type counts as an object-schema problem and can be downgraded to
                    // info; any other OpenPagesException is always a warning.
                    try {
                        typeDefs.push(field.getRelationTypeDefinition());
                    } catch (ObjectNotFoundException e) {
                        error(true, "Object Type \"{0}\" does not exist", field.getObjectTypeName());
                    } catch (OpenPagesException e) {
                        error(false, e.getMessage());
                    }
                }
            }
        } else if ((RespViewFieldType.object.equals(field.getFieldType()) || RespViewFieldType.help.equals(field.getFieldType())) && field.getFields() != null && !field.getFields().isEmpty())
            error(false, RespViewFieldType.object.equals(field.getFieldType())
                ? "Object field cannot have sub fields." : "Help field cannot have sub fields.");
    }


    @Override
    public void preVisitHeader(RespViewHeaderImpl header) {
        if (header.getActionFields() != null && header.getActionFields().size() > 1)
            error(false, "Header can only have one action field.");
    }


    @Override
    public void visitView(RespViewImpl view) {
        super.visitView(view);
        // Removes the view's own type pushed in preVisitView, after all its nodes have been
        // visited.
        typeDefs.poll();

        if (hasWarning())
            throw new RespViewValidationException(alerts);
    }


    protected void validateUniqueName(String errorLabel) {
        // Uniqueness is judged on the whole value of getPath(), and each accepted path is
        // remembered for the rest of the traversal.
        if (namePaths.contains(getPath()))
            error(false, "{0} is not unique.", errorLabel);
        else
            namePaths.add(getPath());
    }


    protected void validateName(IRespViewNode node, String errorMsg) {
        if (!StringUtil.isGood(node.getName())) {
            error(false, errorMsg);
        }
    }


    @Override
    public void visitField(RespViewFieldImpl field) {
        validateName(field, "Field name is required.");
        // Only relationship and help fields are handed to the base visit and get the uniqueness
        // check; every field still goes through the type checks below.
        if (field.getFieldType().isRelationship() || field.getFieldType().equals(RespViewFieldType.help)) {
            super.visitField(field);
            validateUniqueName("Field name");
        }

        // For a non-tree relationship field this is the related type pushed in preVisitField;
        // otherwise it is the type of the enclosing view or relationship.
        ITypeDefinition typeDef = typeDefs.peek();

        if (RespViewFieldType.object.equals(field.getFieldType())) {
            try {
                // Fields from the "System Workflow Fields" bundle are accepted even when the type
                // does not list them.
                if (typeDef.getField(field.getFieldDefinition().getId()) == null && !field.getBundle().equals("System Workflow Fields"))
                    error(true, "Object type \"{0}\" does not contain specified field.", typeDef.getName());
            } catch (ObjectNotFoundException e) {
                error(true, "Object field \"{0}\" does not exist.", field.getName());
            } catch (OpenPagesException e) {
                error(true, e.getMessage());
            }
        } else if (RespViewFieldType.help.equals(field.getFieldType())) {
            validateHelpKeys(field);
        } else if (field.getFieldType().isRelationship() && !"Tree".equals(field.getSubDisplayType())) {
            QueryDefinition qDef = null;

            // A filterId takes precedence; the name lookup is used only when no id is given and
            // both objectTypeName and filterName are set.
            if (field.filterId != null) {
                qDef = QueryDefinitionCache.getQueryDefinition(new QueryDefinitionId(Long.valueOf(field.filterId)));
                if (qDef == null)
                    error(false, "Invalid filterId \"{0}\"", field.filterId);
            } else if (field.objectTypeName != null && field.filterName != null) {
                try {
                    ITypeDefinition objectType = field.ms.getType(field.objectTypeName);
                    if (objectType != null)
                        qDef = QueryDefinitionCache.getPublicQueryDefinition(Helper.convert(ContentTypeId.class, objectType.getId()), field.filterName);
                    if (qDef == null)
                        error(true, "Invalid filter name \"{0}\"", field.filterName);
                } catch (ObjectNotFoundException e) {
                    error(true, "Invalid object type name.");
                }
            }

            // The filter must be defined on the same content type as the one on top of the stack.
            if (qDef != null && !typeDef.getId().equals(Helper.convert(qDef.getContentTypeId())))
                error(true, "Object type \"{0}\" does not contain the filter \"{1}\".", typeDef.getName(), qDef.getName());

            IFieldDefinition sortField = null;
            try {
                // A sort name takes precedence over a sort id; a name that carries a bundle is
                // turned into a system name, otherwise the property name alone is looked up.
                if (field.sortFieldName != null) {
                    String sortFieldBundle = Helper.getBundleName(field.sortFieldName);
                    String sortFieldPropertyName = Helper.getPropertyName(field.sortFieldName);
                    sortField = field.ms.getField(
                            sortFieldBundle != null
                                ? Helper.makeSystemName(sortFieldBundle, sortFieldPropertyName)
                                : sortFieldPropertyName
                    );
                } else if (field.sortFieldId != null) {
                    sortField = field.ms.getField(new Id(field.sortFieldId));
                }
            } catch (ObjectNotFoundException e) {
                error(true, "Invalid sort field.");
            }

            // The sort field must also be a field of the type on top of the stack.
            if (sortField != null && typeDef.getField(sortField.getId()) == null)
                error(true, "Object type \"{0}\" does not contain the sort field \"{1}\"", typeDef.getName(), sortField.getName());

            // getRelationTypeDefinition is called again only to learn whether preVisitField
            // managed to push a type. If it throws, nothing was pushed and nothing is popped, so
            // the stack stays balanced; the exception is dropped because preVisitField already
            // reported it.
            try {
                field.getRelationTypeDefinition();
                typeDefs.pop();
            } catch (Exception e) {}
        }
    }


    @Override
    public void visitAction(RespViewActionImpl action) {
        validateName(action, "Action name is required.");
        validateUniqueName("Action name");
        super.visitAction(action);
    }


    @Override
    public void visitGuidance(RespViewGuidanceImpl guidance) {
        super.visitGuidance(guidance);
        validateHelpKeys(guidance);
    }


    /**
     * The ".helpTopic" suffix adds 10 bytes, so a key passes only if it takes at most 246 UTF-8
     * bytes.
     */
    protected void validateHelpKeys(RespViewGuidanceImpl guidance) {
        try {
            if (guidance.getI18NKey() != null && (guidance.getI18NKey() + ".helpTopic").getBytes("UTF-8").length > 256)
                error(false, "HelpTopic path exceeds the supported length. Please update the name.");
        } catch (UnsupportedEncodingException uee) {
            error(false, uee.getMessage());
        }
    }


    @Override
    public void visitSection(RespViewSectionImpl section) {
        validateName(section, "Section name is required.");
        validateUniqueName("Section name");
        super.visitSection(section);
    }


    @Override
    public void visitRuleCondition(RespViewRuleConditionImpl ruleCondition) {
        // Rule errors raised as OpenPagesException are object-schema problems; service or session
        // failures are always warnings.
        try {
            ruleCondition.validate();
        } catch (OpenPagesException e) {
            error(true, e.getMessage());
        } catch (OpenpagesServiceException | OpenpagesSessionException e) {
            error(false, e.getMessage());
        }
    }


    @Override
    public void visitDashboardView(DashboardViewImpl view) {
        // Dashboards end the same way as views: any warning collected during the walk is thrown
        // with all alerts.
        super.visitDashboardView(view);

        if (hasWarning())
            throw new RespViewValidationException(alerts);
    }


    @Override
    public void visitDashboardTab(DashboardTabImpl tab) {
        validateName(tab, "Dashboard Tab name is required.");
        validateUniqueName("Dashboard Tab name");
        super.visitDashboardTab(tab);
    }


    @Override
    public void visitDashboardPanel(DashboardPanelImpl panel) {
        validateName(panel, "Dashboard Panel name is required.");
        validateUniqueName("Dashboard Panel name");
        super.visitDashboardPanel(panel);
    }


    @Override
    public void visitDashboardWidget(DashboardWidgetImpl widget) {
        validateName(widget, "Dashboard Widget name is required.");
        validateUniqueName("Dashboard Widget name");
        super.visitDashboardWidget(widget);
    }
}
