/*
 * Creates a solution from the factory with a name and a description, checks the fields the service
 * fills in on the created copy, and reads it back by the UUID that the unsaved solution already
 * carried. It first calls SessionBeansTest.administrator(), because that class's static factory is
 * not set when this class runs alone.
 */
package com.ibm.openpages.api.service.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ibm.openpages.api.service.ISolutionService;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.SolutionType;

import org.junit.jupiter.api.Test;

/**
 * A solution made by the solution factory and created through the solution service, then found by its UUID.
 */
class SolutionsTest {

	@Test
	void aNewSolutionIsCreatedAndFoundByItsUuid() {
		SessionBeansTest.administrator();
		ISolutionService solutions = SessionBeansTest.services.createSolutionService();
		ISolution solution = solutions.getSolutionFactory().createSolution("ST Solution");
		solution.setDescription("made in the test");

		ISolution created = solutions.createSolution(solution);

		assertNotNull(created.getId());
		assertNotNull(created.getLatestVersionId());
		// The created copy keeps the UUID that the factory gave the unsaved solution, which is why
		// the lookup below can use solution.getUUID().
		assertEquals(solution.getUUID(), created.getUUID());
		assertEquals(SolutionType.full, created.getType());
		ISolution found = solutions.getSolution(solution.getUUID());
		assertEquals("ST Solution", found.getName());
		assertEquals("made in the test", found.getDescription());
	}
}
