/*
 * Checks the includeFolder filter of the parent association lookup. Two branches, each with one
 * child office, are created as business entities. The test then asks for parent candidates of a
 * risk, limited to the Northern Branch folder. Exactly one result must come back, the office filed
 * under that branch, so the filter leaves out the other office and both branches themselves.
 */
package com.ibm.openpages.components.rest.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.web.ComponentsWeb;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

class AssociationControllerTest {

    @Test
    void parentCandidatesCanBeLimitedToTheOnesInAFolder() throws Exception {
        MockHttpSession session = ComponentsWeb.signIn(ComponentsWeb.ADMIN, ComponentsWeb.ADMIN_PASSWORD);
        IServiceFactory api = ServiceFactory.getServiceFactory(ComponentsWeb.request(session));
        IResourceService resources = api.createResourceService();
        IMetaDataService metadata = api.createMetaDataService();
        // Each pair is a branch and its office; the branch is saved first because the office needs
        // its id as primary parent.
        for (String[] names : new String[][] {{"Northern Branch", "Harbour Office"}, {"Southern Branch", "Hill Office"}}) {
            IGRCObject branch = resources.saveResource(resources.getResourceFactory().createGRCObject(names[0], metadata.getType("SOXBusEntity")));
            IGRCObject office = resources.getResourceFactory().createGRCObject(names[1], metadata.getType("SOXBusEntity"));
            office.setPrimaryParent(branch.getId());
            resources.saveResource(office);
        }

        // The path variables are the referencing type, risk, and the candidate type, business
        // entity.
        String body = ComponentsWeb.mvc().perform(get("/association/refTypeId/{ref}/assocType/parent/assocTypeId/{assoc}",
                metadata.getType("SOXRisk").getId().toString(), metadata.getType("SOXBusEntity").getId().toString())
                .param("includeFolder", "Northern Branch").session(session).accept(MediaType.APPLICATION_JSON))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();

        List<?> found = (List<?>) new ObjectMapper().readValue(body, Map.class).get("associationList");
        // A single result, Harbour Office, rules out Northern Branch itself and both entries of
        // the Southern pair.
        assertEquals(1, found.size(), body);
        assertEquals("Harbour Office", ((Map<?, ?>) found.get(0)).get("name"), body);
    }
}
