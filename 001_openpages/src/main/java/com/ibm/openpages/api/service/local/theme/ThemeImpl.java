/*
 * Holds one theme's data (id, name, description, three flags, audit dates and users, base theme
 * name and a colour map) as a cacheable workflow object that Jackson reads and writes through its
 * fields. Every setter calls the inherited checkReadOnlyMode before assigning, and the copy
 * constructor behind clone reaches the colour map through setColors. The colour map is copied on
 * the way in and exposed only as an unmodifiable view on the way out.
 */
package com.ibm.openpages.api.service.local.theme;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.workflow.WFCacheableImpl;
import com.ibm.openpages.api.theme.ITheme;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Jackson binds the private fields directly and ignores all accessors, so JSON property names are
 * the field names such as isDefault and colors, and any null field, including a flag set to null,
 * is left out of the output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
    fieldVisibility = Visibility.ANY,
    getterVisibility = Visibility.NONE,
    setterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE)
public class ThemeImpl extends WFCacheableImpl implements ITheme
{

    private static final long serialVersionUID = -772876243137696692L;

    /**
     * Id values are written and read through this custom serializer pair rather than Jackson's
     * defaults.
     */
    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id id;

    private String name;
    private String description;
    /**
     * New themes start as not default, enabled and not vendor supplied; the Boolean wrappers still
     * accept null through the setters, and the getters then return null.
     */
    private Boolean isDefault = false;
    private Boolean isEnabled = true;
    private Boolean isSuppliedByVendor = false;
    private Date modifiedDate;
    private String modifiedBy;
    private Date createdDate;
    private String createdBy;
    private String baseThemeName;
    private Map<String, Object> colors;

    public ThemeImpl()
    {
        // Default constructor
    }

    /**
     * Copies every field by reference except colors, so the clone shares the Id and Date objects
     * with the source but gets its own colour map, whose values are still shared.
     */
    protected ThemeImpl(ThemeImpl from)
    {
        this.id = from.id;
        this.name = from.name;
        this.description = from.description;
        this.isDefault = from.isDefault;
        this.isEnabled = from.isEnabled;
        this.isSuppliedByVendor = from.isSuppliedByVendor;
        this.modifiedDate = from.modifiedDate;
        this.modifiedBy = from.modifiedBy;
        this.createdDate = from.createdDate;
        this.createdBy = from.createdBy;
        this.baseThemeName = from.baseThemeName;
        // Going through setColors builds a fresh HashMap and also runs the read-only check on the
        // new object.
        this.setColors(from.colors);
    }

    @Override
    public ThemeImpl clone()
    {
        return new ThemeImpl(this);
    }

    @Override
    public Id getThemeId()
    {
        return this.id;
    }

    public void setThemeId(Id themeId)
    {
        checkReadOnlyMode();
        this.id = themeId;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public void setName(String name)
    {
        checkReadOnlyMode();
        this.name = name;
    }

    @Override
    public String getDescription()
    {
        return this.description;
    }

    @Override
    public void setDescription(String description)
    {
        checkReadOnlyMode();
        this.description = description;
    }

    @Override
    public Boolean isDefault()
    {
        return this.isDefault;
    }

    @Override
    public void setIsDefault(Boolean isDefault)
    {
        checkReadOnlyMode();
        this.isDefault = isDefault;
    }

    @Override
    public Boolean isEnabled()
    {
        return this.isEnabled;
    }

    @Override
    public void setIsEnabled(Boolean isEnabled)
    {
        checkReadOnlyMode();
        this.isEnabled = isEnabled;
    }

    @Override
    public Boolean isSuppliedByVendor()
    {
        return this.isSuppliedByVendor;
    }

    public void setIsSuppliedByVendor(Boolean isSuppliedByVendor)
    {
        checkReadOnlyMode();
        this.isSuppliedByVendor = isSuppliedByVendor;
    }

    @Override
    public Date getModifiedDate()
    {
        return this.modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate)
    {
        checkReadOnlyMode();
        this.modifiedDate = modifiedDate;
    }

    @Override
    public String getModifiedBy()
    {
        return this.modifiedBy;
    }

    public void setModifiedBy(String modifiedBy)
    {
        checkReadOnlyMode();
        this.modifiedBy = modifiedBy;
    }

    @Override
    public Date getCreatedDate()
    {
        return this.createdDate;
    }

    public void setCreatedDate(Date createdDate)
    {
        checkReadOnlyMode();
        this.createdDate = createdDate;
    }

    @Override
    public String getCreatedBy()
    {
        return this.createdBy;
    }

    public void setCreatedBy(String createdBy)
    {
        checkReadOnlyMode();
        this.createdBy = createdBy;
    }

    @Override
    public String getBaseThemeName()
    {
        return this.baseThemeName;
    }

    @Override
    public void setBaseThemeName(String baseThemeName)
    {
        checkReadOnlyMode();
        this.baseThemeName = baseThemeName;
    }

    @Override
    public Map<String, Object> getColors()
    {
        // A put on the returned view throws UnsupportedOperationException instead of changing the
        // theme; null stays null rather than becoming an empty map.
        return colors != null ? Collections.unmodifiableMap(colors) : null;
    }

    @Override
    public void setColors(Map<String, Object> colors)
    {
        checkReadOnlyMode();
        // The shallow copy keeps later changes to the caller's map out of this theme, while
        // mutable values inside it remain shared.
        this.colors = colors != null ? new HashMap<>(colors) : null;
    }

}
