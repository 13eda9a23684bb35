package com.ibm.openpages.api.service.local.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.configuration.IConfigurationFactory;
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

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Responsive views and dashboards through the configuration service: made, enabled, published and deleted.
 */
class RespViewsTest {

	static IServiceFactory services;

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
		view.setEnabled(false);
		Id id = configuration.createRespView(view).getId();
		configuration.enableRespViews(Set.of(id), true);
		assertFalse(configuration.getRespView(id, RespViewState.Draft).hasPublishedVersion());

		IRespView published = configuration.publishRespView(id);
		assertTrue(published.hasPublishedVersion());
		assertTrue(published.isEnabled());

		configuration.deleteRespViews(Set.of(id));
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
		IDashboardView dashboard = factory.createDashboardView(configuration.getProfile("Default").getId(), "RVT Dashboard");
		dashboard.setEnabled(false);
		Id id = configuration.createDashboard(dashboard).getId();
		assertEquals("RVT Dashboard", configuration.publishDashboard(id).getName());
		configuration.enableRespViews(Set.of(id), true);
		assertTrue(configuration.getDashboard(id, RespViewState.Draft).isEnabled());

		configuration.deleteRespViews(Set.of(id));
		assertThrows(ObjectNotFoundException.class, () -> configuration.getDashboard(id, RespViewState.Draft));
	}
}
