/*
 * Defines the callbacks a visitor receives while walking a view tree. isDone lets a walk stop
 * early. Each node kind has a preVisit, called before the node's children, and a visit, called
 * after them. One group covers response-view nodes (view, section, header, guidance, filter rules,
 * field, action, rule condition); the other covers the dashboard nodes (view, tab, panel, widget).
 */
package com.ibm.openpages.api.service.local.respview;

public interface IRespViewNodeVisitor {
	
	/**
	 * The dashboard view and tab check this before each child; true skips the remaining children,
	 * but the parent's own visit call still happens.
	 */
	boolean isDone();

	void preVisitView(RespViewImpl view);
	
	void preVisitSection(RespViewSectionImpl section);
	
	void preVisitHeader(RespViewHeaderImpl header);
	
	void preVisitGuidance(RespViewGuidanceImpl guidance);

	void preVisitFilterRules(RespViewFilterRulesImpl filterRules);
	
	void preVisitField(RespViewFieldImpl field);
	
	void preVisitAction(RespViewActionImpl action);
	
	void preVisitRuleCondition(RespViewRuleConditionImpl ruleCondition);
	
	void visitView(RespViewImpl view);
	
	void visitSection(RespViewSectionImpl section);
	
	void visitHeader(RespViewHeaderImpl header);

	void visitGuidance(RespViewGuidanceImpl guidance);
	
	void visitFilterRules(RespViewFilterRulesImpl filterRules);
	
	void visitField(RespViewFieldImpl field);
	
	void visitAction(RespViewActionImpl action);
	
	void visitRuleCondition(RespViewRuleConditionImpl ruleCondition);

	/**
	 * As the accept methods drive it, the dashboard order is: preVisitDashboardView, then for each
	 * tab preVisitDashboardTab, its panels and visitDashboardTab, and finally visitDashboardView.
	 */
	void preVisitDashboardView(DashboardViewImpl dashboardViewImpl);
	
	void preVisitDashboardTab(DashboardTabImpl dashboardTabImpl);

	void preVisitDashboardPanel(DashboardPanelImpl dashboardPanelImpl);

	void preVisitDashboardWidget(DashboardWidgetImpl dashboardWidgetImpl);

	void visitDashboardView(DashboardViewImpl dashboardViewImpl);
	
	void visitDashboardTab(DashboardTabImpl dashboardTabImpl);

	void visitDashboardPanel(DashboardPanelImpl dashboardPanelImpl);

	void visitDashboardWidget(DashboardWidgetImpl dashboardWidgetImpl);

}
