package com.ibm.openpages.api.service.local.respview;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A base defining common capabilities for all {@link IRespViewNodeVisitor}s. One common
 * capability implemented here is keeping track of the current position in the view so
 * that a fully qualified path to an element can be reported using {@link #getPath()}.
 *
 */
public abstract class AbstractRespViewNodeVisitor implements IRespViewNodeVisitor {

    /**
     * A node that contributes its name as one segment of the path reported by getPath().
     */
    public interface IRespViewNode {

        String getName();
    }

    /**
     * Stack of the nodes currently being visited, innermost on top. accept() pushes before
     * visiting and pops in a finally block, so the stack stays balanced even when a visitor
     * throws. ArrayDeque iterates from the top, i.e. innermost node first.
     */
    protected Deque<IRespViewNode> segments = new ArrayDeque<>();

    /**
     * Returns the fully qualified path to the current location. The path is formed
     * from the name of each element visited thus far separated by a colon (:). The
     * path is enclosed in brackets ([]) to specify it's a path:
     *      [view name:section name:field1 name:FINDING[] name:related field name]
     * This may include the type, such as [finding], or indexes, such as <code>FINDING[0]</code>, to
     * uniquely describe complex relationships.
     *
     * @return String a fully qualified path to the current location
     */
    protected String getPath() {

        // Each name is inserted just after the opening bracket, so iterating innermost-first
        // yields root-first order. For example, with stack F (top), S, V: "[F]", then "[S:F]",
        // then "[V:S:F]". An empty stack gives "[]", and a null name becomes an empty segment.
        StringBuilder b = new StringBuilder("[]");
        for (IRespViewNode segment : segments) {

            // A length above 2 means a non-empty name was already inserted. An empty innermost
            // name therefore gets no separator: null under "S" yields "[S]".
            if (b.length() > 2) {

                b.insert(1, ":");
            }

            b.insert(1, segment.getName() != null ? segment.getName() : "");
        }

        return b.toString();
    }

    /**
     * By default a traversal is never cut short. accept() implementations check this before each
     * child.
     */
    @Override
    public boolean isDone() {

        return false;
    }

    @Override
    public void preVisitView(RespViewImpl view) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitSection(RespViewSectionImpl section) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitHeader(RespViewHeaderImpl header) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitGuidance(RespViewGuidanceImpl guidance) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitField(RespViewFieldImpl field) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitAction(RespViewActionImpl action) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitFilterRules(RespViewFilterRulesImpl filterRules) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitRuleCondition(RespViewRuleConditionImpl ruleCondition) {

        // default impl intentionally empty
    }

    /**
     * Perform common operations for visiting an element.
     *
     * @param base the element being visited
     */
    protected void visitBase(RespViewBaseImpl base) {

        // default impl intentionally empty
    }

    @Override
    public void visitView(RespViewImpl view) {

        visitBase(view);
    }

    @Override
    public void visitSection(RespViewSectionImpl section) {

        visitBase(section);
    }

    @Override
    public void visitHeader(RespViewHeaderImpl header) {

        visitBase(header);
    }

    @Override
    public void visitGuidance(RespViewGuidanceImpl guidance) {

        visitBase(guidance);
    }

    @Override
    public void visitField(RespViewFieldImpl field) {

        visitBase(field);
    }

    @Override
    public void visitAction(RespViewActionImpl action) {

        visitBase(action);
    }

    @Override
    public void visitFilterRules(RespViewFilterRulesImpl filterRules) {

        visitBase(filterRules);
    }

    /**
     * Unlike the other visit methods, this does not call visitBase, so visitBase overrides never
     * see rule conditions.
     */
    @Override
    public void visitRuleCondition(RespViewRuleConditionImpl ruleCondition) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitDashboardView(DashboardViewImpl view) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitDashboardTab(DashboardTabImpl tab) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitDashboardPanel(DashboardPanelImpl panel) {

        // default impl intentionally empty
    }

    @Override
    public void preVisitDashboardWidget(DashboardWidgetImpl widget) {

        // default impl intentionally empty
    }

    @Override
    public void visitDashboardView(DashboardViewImpl view) {

        visitBase(view);
    }

    @Override
    public void visitDashboardTab(DashboardTabImpl tab) {

        visitBase(tab);
    }

    @Override
    public void visitDashboardPanel(DashboardPanelImpl panel) {

        visitBase(panel);
    }

    @Override
    public void visitDashboardWidget(DashboardWidgetImpl widget) {

        visitBase(widget);
    }
}
