/*
 * For each type the metadata service lists, and for each of the Detail, Filtered List and Creation
 * views, it reads the Default profile's fields. Each view must have at least one field. Every
 * field must exist on the type by name and carry the same computed flag as the type's field.
 */
package com.ibm.openpages.api.service.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ibm.openpages.api.configuration.IProfileFieldDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IServiceFactory;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The fields of a profile's views: each is one of its object type's fields, with that field's definition.
 */
class ProfileFieldsTest {

	@Test
	void everyViewFieldOfEveryTypeHasItsFieldDefinition() {
		IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
		IConfigurationService configuration = services.createConfigurationService();
		for (ITypeDefinition type : services.createMetaDataService().getTypes()) {
			for (String view : new String[] { "Detail", "Filtered List", "Creation" }) {
				List<IProfileFieldDefinition> fields = configuration.getProfileFields("Default", type.getName(), view);
				// The message names the type and the view, so the empty one can be found.
				assertFalse(fields.isEmpty(), type.getName() + " " + view);
				for (IProfileFieldDefinition field : fields) {
					// Matched against the type by name only; the message names the type and the
					// field.
					assertNotNull(type.getField(field.getName()), type.getName() + " " + field.getName());
					// After the assertNotNull above this second lookup cannot return null, so the
					// flags are always compared.
					assertEquals(type.getField(field.getName()).isComputed(), field.isComputed());
				}
			}
		}
	}
}
