package com.ibm.openpages.api.service.ejb.theme.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.configuration.IFindOptions;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.theme.ThemeImpl;
import com.ibm.openpages.api.theme.ITheme;
import com.ibm.openpages.api.theme.ThemeException;
import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.objectid.ThemeId;
import com.openpages.aurora.service.common.AuroraException;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceManager;
import com.openpages.aurora.service.persistence.PersistentObjectNotFoundException;
import com.openpages.aurora.service.persistence.store.Theme_;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.IOpenpagesException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for managing the interactions to retrieve, create, update, and delete iThemes.
 *
 */
public class ThemeManager extends AbstractServiceManager {
	PersistenceManager _pm = new PersistenceManager(1);
	AuroraAccessToken _token;
	/**
	 * Shared by all instances and created on first use in getObjectMapper.
	 */
	static ObjectMapper mapper;

	public ThemeManager(ServiceContext ctx) {
		super(ctx);
		_token = ctx.getAccessToken();
	}
	
    /**
     * Turns any failure into a ThemeServiceException, keeping the error code and parameters when
     * the source type carries them. The checks run in order and the first matching type wins;
     * unrecognised types get the generic message.
     */
    private ThemeServiceException wrapException(Exception e) {
    	ThemeServiceException themeException = null;
        if (e instanceof OpenPagesException) {
            OpenPagesException ope = (OpenPagesException)e;
            // The code value is narrowed to int to serve as the message id.
            themeException = new ThemeServiceException((int) ope.getCode().getCode(), ope.getParameters(), ope);
        } else if (e instanceof ThemeServiceException) {
            themeException = (ThemeServiceException)e;
        } else if (e instanceof AuroraException) {
        	AuroraException ae = (AuroraException)e;
            themeException = new ThemeServiceException(ae.getErrorCode(), ae.getParameters(), e);
        } else if (e instanceof IOpenpagesException) {
        	IOpenpagesException ope = (IOpenpagesException) e;
            themeException = new ThemeServiceException(ope.getErrorMessage().getErrorCode(), ope.getParameters(), e);
        } else {
            themeException = new ThemeServiceException(e);        	
        }
    	return themeException;
    }
	
	/**
	 * Get the theme with the supplied id.
	 * 
	 * @param themeId: Id of the theme
	 * 
	 * @return ITheme
	 * @throws ThemeServiceException 
	 */
	public ITheme getTheme(Id themeId) throws ThemeServiceException {
		try {
			Theme_ theme = getThemePO(themeId);
			return buildThemeFromPO(theme);
		}
		catch (Exception e){
			throw wrapException(e);
		}
	}
	
	/**
	 * Converts the API Id to a ThemeId before the lookup. A missing row becomes -61000 with the id
	 * text as the only parameter.
	 */
	private Theme_ getThemePO(Id themeId) throws Exception {
		try {
			return (Theme_) _pm.getObject("Theme_", Helper.convert(ThemeId.class, themeId));
		}
		catch (PersistentObjectNotFoundException e) {
			throw new ThemeServiceException(ThemeException.THEME_DOES_NOT_EXIST, Arrays.asList(new Object[] {themeId.toString()}), null);
		}		
	}
	
	/**
	 * Get the theme with the supplied name.
	 * 
	 * @param name: name of the theme
	 * 
	 * @return ITheme
	 * @throws ThemeServiceException 
	 */
	public ITheme getTheme(String name) throws ThemeServiceException {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("name", name);
	
			// Looked up by name; no match is reported as -61000 with the name, the same message id
			// used for a missing id.
			Theme_ theme = (Theme_) _pm.getObject("Theme_", params);
			return buildThemeFromPO(theme);
		}
		catch(PersistentObjectNotFoundException e) {
			throw new ThemeServiceException(ThemeException.THEME_DOES_NOT_EXIST, Arrays.asList(new Object[] {name}), null);
		}
		catch (Exception e){

			throw wrapException(e);
		}
	}
	
	/**
	 * Get the most recently modified default theme.
	 * 
	 * @return ITheme
	 * @throws ThemeServiceException 
	 */
	public ITheme getDefaultTheme() throws ThemeServiceException {
		try {
			Criteria c = new Criteria();
			c.addCondition("isDefault", "=", "'Y'");
			// Several rows may carry isDefault = 'Y'. Ordering by modifiedDate descending makes
			// the most recently changed one win.
			c.setOrderBy("modifiedDate", "desc");
			
			List<Theme_> themes = _pm.query("Theme_", c);
			// Having no default at all is an error (-61001), never a null return.
			if (themes.isEmpty()) {
				throw new ThemeServiceException(ThemeException.NO_DEFAULT_THEME, null);
			}
			return buildThemeFromPO(themes.get(0));
		}
		catch (Exception e){
			throw wrapException(e);
		}
	}

	/**
	 * Get a list of all themes.
	 * 
	 * @param options: IFindOptions
	 * 
	 * @return List<ITheme>
	 * @throws ThemeServiceException 
	 */
	public List<ITheme> getThemes(IFindOptions options) throws ThemeServiceException {
		try {
			List<ITheme> themes = new ArrayList<ITheme>();
			List<Theme_> poThemes = _pm.query("Theme_", new Criteria());
			// No rows give an empty list, never null.
			if (poThemes != null && !poThemes.isEmpty()) {
				for (Theme_ poTheme : poThemes) {
					themes.add(buildThemeFromPO(poTheme));
				}
			}
			return themes;
		}
		catch (Exception e){
			throw wrapException(e);
		}
	}

	/*
	 * Function to take a persistent object and create a theme api object from it.
	 */
	private ITheme buildThemeFromPO(Theme_ poTheme) throws Exception {
		// baseThemeName and colors come from the attributes JSON; the other fields are copied
		// straight from the row.
		ThemeImpl theme = deserializeAttributes(poTheme.getAttributes());
		theme.setThemeId(new Id(poTheme.getThemeId().toString()));
		theme.setName(poTheme.getName());
		theme.setDescription(poTheme.getDescription());
		theme.setIsDefault(poTheme.isDefault());
		theme.setIsEnabled(poTheme.isEnabled());
		theme.setIsSuppliedByVendor(poTheme.isSuppliedByVendor());

		// Creator and modifier ids are stored; the API object gets the names resolved through
		// UserGroupCache.
		theme.setCreatedBy(UserGroupCache.getActor(poTheme.getCreatedBy()).getName());
		theme.setCreatedDate(poTheme.getCreatedDate());
		theme.setModifiedBy(UserGroupCache.getActor(poTheme.getModifiedBy()).getName());
		theme.setModifiedDate(poTheme.getModifiedDate());
		return theme;
	}

	/**
	 * Function to enable/disable one or more themes.
	 * 
	 * @param ids 	The id's of themes to enable/disable.
	 * @param isEnabled The flag for enabled/disabled.
	 * 
	 * @throws ThemeServiceException
	 */
	public void enableThemes(Set<Id> ids, boolean isEnabled) throws ThemeServiceException {
		try {
			// The first failure stops the loop and marks the transaction rollback-only, so updates
			// already made for earlier ids in this call are discarded with it.
			for (Id id : ids) {
				try {
					Theme_ poTheme = (Theme_) _pm.getObject("Theme_", Helper.convert(ThemeId.class, id));
					// A default theme can never be disabled (-61004).
					if (poTheme.isDefault() && !isEnabled) {
						throw new ThemeServiceException(ThemeException.CANNOT_DISABLE_DEFAULT, Arrays.asList(new Object[] {poTheme.getName()}), null);
					}	
					// Rows already in the requested state are left alone, so their modified stamps
					// do not change.
					if (poTheme.isEnabled().booleanValue() != isEnabled) {
						poTheme.setIsEnabled(isEnabled);
						poTheme.setModifiedBy(_token.getActorId());
						poTheme.setModifiedDate(new Date());
						_pm.updateObject(poTheme);
					}
				}
		        catch(PersistentObjectNotFoundException e) {
		            throw new ThemeServiceException(ThemeException.THEME_DOES_NOT_EXIST, Arrays.asList(new Object[] {id.toString()}), null);
		        }
			}
		}
		catch (Exception e){
			setRollbackOnly();  
			throw wrapException(e);
		}
	}

	/**
	 * Function to create a new theme.
	 * 
	 * @param newTheme Theme object to create.
	 * 
	 * @return Theme object representing what was created.
	 * @throws ThemeServiceException
	 */
	public ITheme createTheme(ITheme newTheme) throws ThemeServiceException {
		try {
			// Same rule as enableThemes: a default theme must be enabled.
			if (newTheme.isDefault() && !newTheme.isEnabled()) {
				throw new ThemeServiceException(ThemeException.CANNOT_DISABLE_DEFAULT, Arrays.asList(new Object[] {newTheme.getName()}), null);				
			}	

			// Verify that the theme that is being copied from exists already.
			if (!newTheme.isSuppliedByVendor()) {
				// Vendor-supplied themes skip this check; any other theme must name an existing
				// vendor theme as its base.
				validateBaseTheme(newTheme);
			}

			// If this is the new default, make sure to unset the default on others.
			if (newTheme.isDefault()) {
				// Runs before the insert. If newTheme has no id, every current default is cleared.
				updateDefaultTheme(newTheme);
			}

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("createdBy", _token.getActorId());
			params.put("createdDate", new Date());
			params.put("modifiedBy", _token.getActorId());
			params.put("modifiedDate", new Date());
			params.put("name", newTheme.getName());
			params.put("description", newTheme.getDescription());
			params.put("isDefault", newTheme.isDefault());
			params.put("isEnabled", newTheme.isEnabled());
			params.put("isSuppliedByVendor", newTheme.isSuppliedByVendor());

			// Need to tie the overridden colors and the base theme together in the attributes.
			params.put("attributes", serializeAttributes(newTheme));
			Theme_ theme = (Theme_)_pm.createObject("Theme_", params,true);

			// The created row is read back, so the result carries the stored id and the resolved
			// user names.
			return buildThemeFromPO(theme);
		}
		catch (Exception e){
			setRollbackOnly();  
			throw wrapException(e);
		}	
	}

	/*
	 * Function to validate the base theme.  Must be another theme, and must be supplied by the vendor.
	 */
	private void validateBaseTheme(ITheme theme) throws Exception {
		// A missing base name is reported with the placeholder [NULL] in place of the name.
		if (theme.getBaseThemeName() == null) {
			throw new ThemeServiceException(ThemeException.BASE_THEME_MUST_BE_A_SYSTEM_THEME, Arrays.asList(new Object[] {theme.getName(), "[NULL]"}), null);				
		}
		Criteria c = new Criteria();
		c.addCondition("isSuppliedByVendor", "=", "'Y'");
		List<Theme_> poThemes = _pm.query("Theme_", c);

		boolean exists = false;

		// The match is exact and case-sensitive (String.equals) against vendor themes only.
		for (Theme_ poTheme : poThemes) {
			if (theme.getBaseThemeName().equals(poTheme.getName())) {
				exists = true;
			}
		}
		if (!exists) {
			throw new ThemeServiceException(ThemeException.BASE_THEME_MUST_BE_A_SYSTEM_THEME, Arrays.asList(new Object[] {theme.getName(), theme.getBaseThemeName()}), null);				
		}
	}

	/**
	 * Function to update an existing theme.
	 * 
	 * @param theme Theme object that should be updated.
	 * 
	 * @return Theme object representing what was updated.
	 * @throws ThemeServiceException
	 */
	public ITheme updateTheme(ITheme theme) throws ThemeServiceException {
		try {
			if (theme.isDefault() && !theme.isEnabled()) {
				throw new ThemeServiceException(ThemeException.CANNOT_DISABLE_DEFAULT, Arrays.asList(new Object[] {theme.getName()}), null);				
			}	

			if (theme.isDefault()) {
				// Other defaults are cleared before this row is saved; this theme's own id is
				// excluded from the clear.
				updateDefaultTheme(theme);
			}
			
			// Name, vendor flag and creation fields are never changed here; only the description,
			// attributes, flags and modified stamps are.
			Theme_ themePO = getThemePO(theme.getThemeId());
			themePO.setDescription(theme.getDescription());
			// Need to tie the overridden colors and the base theme together in the attributes.
			themePO.setAttributes(serializeAttributes(theme));
			themePO.setIsDefault(theme.isDefault());
			themePO.setIsEnabled(theme.isEnabled());
			themePO.setModifiedBy(_token.getActorId());
			themePO.setModifiedDate(new Date());
			// The result is built from the object that updateObject returns.
			themePO = (Theme_)_pm.updateObject(themePO);

			return buildThemeFromPO(themePO);
		}
		catch (Exception e){
			setRollbackOnly();  
			throw wrapException(e);
		}	
	}
	
	/*
	 * Function to ensure only one theme is default.
	 */
	private void updateDefaultTheme(ITheme theme) throws Exception {
		Criteria c = new Criteria();
		c.addCondition("isDefault", "=", "'Y'");
		// With an id, the theme itself is excluded so it is not unset and then set again. Without
		// one, every current default is cleared.
		if (theme.getThemeId() != null) {
			c.addCondition("themeId", "<>", theme.getThemeId().toString());
		}
		List<Theme_> defThemes = _pm.query("Theme_", c);
		for (Theme_ defTheme : defThemes) {
			defTheme.setIsDefault(false);
			defTheme.setModifiedBy(_token.getActorId());
			defTheme.setModifiedDate(new Date());		
			_pm.updateObject(defTheme);
		}	
	}
	
	/**
	 * Function to delete one or more themes.
	 * 
	 * @param ids	Set<Id> representing the iThemes to delete.		
	 * @throws ThemeServiceException
	 */
	public void deleteThemes(Set<Id> ids) throws ThemeServiceException {
		try {
			for (Id id : ids) {
				Theme_ theme = (Theme_) _pm.getObject("Theme_", Helper.convert(ThemeId.class, id));
				// Vendor-supplied themes (-61003) and the default theme (-61002) cannot be
				// deleted. The vendor check comes first, so a vendor theme that is also the
				// default reports -61003.
				if (theme.isSuppliedByVendor()) {
					throw new ThemeServiceException(ThemeException.CANNOT_DELETE_SYSTEM_THEME, Arrays.asList(new Object[] {theme.getName()}), null);
				}
				else if (theme.isDefault()) {
					throw new ThemeServiceException(ThemeException.CANNOT_DELETE_DEFAULT, Arrays.asList(new Object[] {theme.getName()}), null);									
				}
				_pm.deleteObject("Theme_", Helper.convert(ThemeId.class, id));
			}
		}
		catch (Exception e){
			setRollbackOnly();  
			throw wrapException(e);
		}		
	}
	
	/**
	 * Function to hard-delete one or more themes; behaves the same as deleteThemes.
	 * 
	 * @param ids	Set<Id> representing the iThemes to delete.		
	 * @throws ThemeServiceException
	 */
	public void hardDeleteThemes(Set<Id> ids) throws ThemeServiceException {
		deleteThemes(ids);
	}
	
	/*
	 * Function to assemble colors and basethemename in combined attributes.
	 */
	private String serializeAttributes(ITheme theme) throws JsonProcessingException {
		// Null values are left out, so deserializeAttributes leaves those fields unset. For
		// example, base "Blue" with no colors gives {"baseThemeName":"Blue"}.
		Map<String, Object> attributes = new HashMap<String, Object>();
		if (theme.getBaseThemeName() != null) {
			attributes.put("baseThemeName", theme.getBaseThemeName());
		}
		if (theme.getColors() != null) {
			attributes.put("colorValues", theme.getColors());
		}
		return getObjectMapper().writeValueAsString(attributes);

	}

	/*
	 * Function to convert String of attributes to the theme object.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private ThemeImpl deserializeAttributes(String attributes)
			throws JsonMappingException, JsonProcessingException {
		ThemeImpl theme = new ThemeImpl();
		// A null column yields a theme with no base name and no colors.
		if (attributes != null) {
			Map<String, Object> attributesMap = getObjectMapper().readValue(attributes, Map.class);
			if (attributesMap.containsKey("baseThemeName")) {
				theme.setBaseThemeName((String) attributesMap.get("baseThemeName"));
			}
			if (attributesMap.containsKey("colorValues")) {
				theme.setColors((Map) attributesMap.get("colorValues"));
			}
		}
		return theme;
	}
	
	private static ObjectMapper getObjectMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
		}
		return mapper;
	}

}
