/*
 * Signs in as an administrator through the local services and checks the seeded store: an enabled
 * default theme and a vendor-supplied "Standard" theme. It then makes a theme based on "Standard"
 * and reads it back by its new id.
 */
package com.ibm.openpages.api.service.local.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.service.IThemeService;
import com.ibm.openpages.api.service.local.LocalServicesTest;
import com.ibm.openpages.api.theme.ITheme;

import org.junit.jupiter.api.Test;

/**
 * Themes on the store's seed: the vendor-supplied base theme, a default theme, a theme made on the base.
 */
class SeededThemesTest {

	@Test
	void aThemeIsMadeOnTheSeededBaseThemeAndThereIsADefault() {
		IThemeService themes = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1").createThemeService();
		assertTrue(themes.getDefaultTheme().isEnabled());
		assertTrue(themes.getTheme("Standard").isSuppliedByVendor());

		ThemeImpl theme = new ThemeImpl();
		theme.setName("STT Blue");
		theme.setBaseThemeName("Standard");
		theme.setIsEnabled(true);
		// createTheme returns the stored theme, and its id is used to fetch it again, so the base
		// name is checked on what the service kept and not on the local ThemeImpl.
		ITheme made = themes.createTheme(theme);
		assertEquals("Standard", themes.getTheme(made.getThemeId()).getBaseThemeName());
		// The creator is never set on the ThemeImpl; the service fills it from the signed-in user.
		assertEquals("OpenPagesAdministrator", made.getCreatedBy());
	}
}
