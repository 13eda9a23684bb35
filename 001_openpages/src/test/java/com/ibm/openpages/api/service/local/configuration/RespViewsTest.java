/*
 * Tests the configuration service's life cycle for responsive views and dashboards in an
 * administrator session. The session and the configuration service are set once before all tests,
 * and every test reuses them. Each test names its objects with an "RVT " prefix. The life-cycle
 * tests save an object disabled, then enable and publish it through the service. They check the
 * draft and published readings, then delete the object and expect a later lookup by id to fail
 * with ObjectNotFoundException.
 */
package com.ibm.openpages.api.service.local.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.configuration.IConfigurationFactory;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.configuration.IFindSimpleCondition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IDashboardView;
import com.ibm.openpages.api.respview.IRespView;
import com.ibm.openpages.api.respview.RespViewFilter;
import com.ibm.openpages.api.respview.RespViewState;
import com.ibm.openpages.api.respview.RespViewType;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServicesTest;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Responsive views and dashboards through the configuration service: made, enabled, published and deleted.
 */
class RespViewsTest {

	/**
	 * Shared by every test and set in administrator() before any test runs; the configuration
	 * service below is made from it.
	 */
	static IServiceFactory services;

	/**
	 * Static because the BeforeAll hook that fills it must be static under JUnit's default
	 * per-method lifecycle.
	 */
	static IConfigurationService configuration;

	@BeforeAll
	static void administrator() {
		services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		configuration = services.createConfigurationService();
	}

	@Test
	void aViewIsCreatedEnabledPublishedAndDeleted() {
		IConfigurationFactory factory = configuration.getConfigurationFactory();
		ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
		IRespView view = factory.createRespView(issueType, RespViewType.Task, "RVT Issue View");
		// The view is saved disabled, so the enableRespViews call below is what turns it on.
		view.setEnabled(false);
		Id id = configuration.createRespView(view).getId();
		configuration.enableRespViews(Set.of(id), true);
		// Enabling a draft does not give it a published version; publishing is a separate step.
		assertFalse(configuration.getRespView(id, RespViewState.Draft).hasPublishedVersion());

		IRespView published = configuration.publishRespView(id);
		assertTrue(published.hasPublishedVersion());
		// The enabled flag set on the draft carries into the published result.
		assertTrue(published.isEnabled());

		configuration.deleteRespViews(Set.of(id));
		// The filter narrows the listing to draft Task views of the issue type, the set the
		// deleted view belonged to, so its absence here shows the delete removed it.
		RespViewFilter filter = new RespViewFilter();
		filter.setTypeDefinitionId(issueType.getId());
		filter.setViewType(RespViewType.Task);
		filter.setRespViewState(RespViewState.Draft);
		assertTrue(configuration.getRespViews(filter).stream().noneMatch(v -> v.getId().equals(id)));
		assertThrows(ObjectNotFoundException.class, () -> configuration.getRespView(id, RespViewState.Draft));
	}

	@Test
	void aDashboardIsCreatedPublishedEnabledAndDeleted() {
		IConfigurationFactory factory = configuration.getConfigurationFactory();
		// Dashboards are made for a profile, here the one named "Default", rather than for an
		// object type.
		IDashboardView dashboard = factory.createDashboardView(configuration.getProfile("Default").getId(), "RVT Dashboard");
		dashboard.setEnabled(false);
		Id id = configuration.createDashboard(dashboard).getId();
		assertEquals("RVT Dashboard", configuration.publishDashboard(id).getName());
		// Dashboards are enabled and, further down, deleted through the same calls used for views.
		configuration.enableRespViews(Set.of(id), true);
		assertTrue(configuration.getDashboard(id, RespViewState.Draft).isEnabled());

		configuration.deleteRespViews(Set.of(id));
		assertThrows(ObjectNotFoundException.class, () -> configuration.getDashboard(id, RespViewState.Draft));
	}

	@Test
	void aFindOnDefaultReturnsTheViewsWithThatValue() {
		IConfigurationFactory factory = configuration.getConfigurationFactory();
		ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
		// Two views are made on the same type, and only this one is marked default, so a find on
		// "default" splits them.
		IRespView main = factory.createRespView(issueType, RespViewType.Task, "RVT Default View");
		main.setDefault(true);
		configuration.createRespView(main);
		configuration.createRespView(factory.createRespView(issueType, RespViewType.Task, "RVT Other View"));

		// The condition value is passed as text; "true" must return only the default view, and
		// "false" only the other view.
		assertEquals(List.of("RVT Default View"), findByDefault(factory, "true"));
		assertEquals(List.of("RVT Other View"), findByDefault(factory, "false"));
	}

	/**
	 * Builds a find with one Equals condition on the "default" attribute and runs it over draft
	 * views. It keeps only names starting with "RVT ", so views that don't carry the prefix don't
	 * change the list, and the names stay in the order the service returns them.
	 */
	private static List<String> findByDefault(IConfigurationFactory factory, String value) {
		IFindOptions options = factory.createFindOptions();
		options.setCondition(factory.createFindSimpleCondition("default", IFindSimpleCondition.RelationalOp.Equals, false, value));
		return configuration.getRespViews(options, RespViewState.Draft).getRespViews().stream()
				.map(IRespView::getName).filter(n -> n.startsWith("RVT ")).collect(Collectors.toList());
	}
}
