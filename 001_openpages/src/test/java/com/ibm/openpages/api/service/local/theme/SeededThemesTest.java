package com.ibm.openpages.api.service.local.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.service.IThemeService;
import com.ibm.openpages.api.service.ServiceFactory;
import com.ibm.openpages.api.theme.ITheme;

import org.junit.jupiter.api.Test;

/**
 * Themes on the store's seed: the vendor-supplied base theme, a default theme, a theme made on the base.
 */
class SeededThemesTest {

	@Test
	void aThemeIsMadeOnTheSeededBaseThemeAndThereIsADefault() {
		Context context = new Context();
		context.put(Context.SERVICE_USER_NAME, "OpenPagesAdministrator");
		context.put(Context.SERVICE_USER_PASSWORD, "OpenPages.Admin1");
		IThemeService themes = ServiceFactory.getServiceFactory(context).createThemeService();
		assertTrue(themes.getDefaultTheme().isEnabled());
		assertTrue(themes.getTheme("Standard").isSuppliedByVendor());

		ThemeImpl theme = new ThemeImpl();
		theme.setName("STT Blue");
		theme.setBaseThemeName("Standard");
		theme.setIsEnabled(true);
		ITheme made = themes.createTheme(theme);
		assertEquals("Standard", themes.getTheme(made.getThemeId()).getBaseThemeName());
		assertEquals("OpenPagesAdministrator", made.getCreatedBy());
	}
}
