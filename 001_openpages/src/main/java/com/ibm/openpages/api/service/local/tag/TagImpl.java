/*
 * Holds one tag's data (id, name, normalized name, description, color, enabled flag, and creation
 * and modification audit values) as a mutable bean that Jackson maps field by field instead of
 * through its accessors. Most setters call the inherited checkReadOnlyMode before assigning, so
 * the inherited mode governs writes, while getters return the stored references directly. clone
 * works through the protected copy constructor, which copies each field declared here into a new
 * instance.
 */
package com.ibm.openpages.api.service.local.tag;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.workflow.WFCacheableImpl;
import com.ibm.openpages.api.tag.ITag;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementation of the {@link ITag} interface.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonAutoDetect( fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
                 setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE )
public class TagImpl extends WFCacheableImpl implements Serializable, ITag {

    /**
     * Fixed so that serialized tag instances keep a stable stream version across recompilation.
     */
    private static final long    serialVersionUID = -772876243137696692L;

    /**
     * The Id is written and read through the custom IdSerializer and IdDeSerializer rather than
     * Jackson's default handling. Getter and setter detection is switched off at class level, so
     * these field annotations are what Jackson uses.
     */
    @JsonDeserialize( using = IdDeSerializer.class )
    @JsonSerialize( using = IdSerializer.class )
    private Id                   id;

    private String               name;

    private String               normalizedName;

    private String               description;

    private String               color;

    /**
     * A new tag starts enabled. Null fields are left out of JSON output, so setting this to null
     * drops it from the output entirely.
     */
    private Boolean              isEnabled = true;

    /**
     * This field and the three audit fields below are excluded from JSON in both directions, so a
     * deserialized tag has them null until code sets them.
     */
    @JsonIgnore
    private Date                 modifiedDate;

    @JsonIgnore
    private String               modifiedBy;

    @JsonIgnore
    private Date                 createdDate;

    @JsonIgnore
    private String               createdBy;

    /**
     * Creates an instance.
     */
    public TagImpl() {}

    /**
     * Copy constructor, but restricted so it is not publicly available (protected). The public copy process
     * is obtained through the {@link #clone()} method.
     * 
     * @param from the object to be used as reference for the copy.
     */
    protected TagImpl(TagImpl from) {
        // Assigns references, so the copy shares the same Id and Date objects with its source, and
        // mutating a Date through either tag shows in both. Only fields declared in this class are
        // copied; the superclass part comes from its implicit no-argument constructor.
        this.id = from.id;
        this.name = from.name;
        this.normalizedName = from.normalizedName;
        this.description = from.description;
        this.color = from.color;
        this.isEnabled = from.isEnabled;
        this.modifiedDate = from.modifiedDate;
        this.modifiedBy = from.modifiedBy;
        this.createdDate = from.createdDate;
        this.createdBy = from.createdBy;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#clone()
     */
    @Override
    public TagImpl clone() {
        // Builds a new TagImpl rather than using Object.clone, so no CloneNotSupportedException
        // path exists. The covariant return type lets callers skip a cast.
        return new TagImpl( this );
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#getTagId()
     */
    @Override
    public Id getTagId() {
        return this.id;
    }

    public void setTagId(Id tagId) {
        // The inherited read-only check runs before the assignment so that it can stop the write.
        // The same order appears in each later setter except setNormalizedName.
        this.checkReadOnlyMode();
        this.id = tagId;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#getName()
     */
    @Override
    public String getName() {
        return this.name;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#setName(java.lang.String)
     */
    @Override
    public void setName(String name) {
        this.checkReadOnlyMode();
        this.name = name;
    }

    public String getNormalizedName() {
        return this.normalizedName;
    }

    /**
     * Assigns without calling checkReadOnlyMode, so this value is written whatever the inherited
     * mode is.
     */
    public void setNormalizedName(String normalizedName) {
        this.normalizedName = normalizedName;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#getDescription()
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#setDescription(java.lang.String)
     */
    @Override
    public void setDescription(String description) {
        this.checkReadOnlyMode();
        this.description = description;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#getColor()
     */
    @Override
    public String getColor() {
        return this.color;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#setColor(java.lang.String)
     */
    @Override
    public void setColor(String color) {
        this.checkReadOnlyMode();
        this.color = color;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#isEnabled()
     */
    @Override 
    public Boolean isEnabled() {
        // Returns the Boolean object, which is null after setIsEnabled(null). Unboxing it straight
        // into a boolean would then throw NullPointerException.
        return this.isEnabled;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#setIsEnabled(java.lang.Boolean)
     */
    @Override
    public void setIsEnabled(Boolean isEnabled) {
        this.checkReadOnlyMode();
        this.isEnabled = isEnabled;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#getModifiedDate()
     */
    @Override
    public Date getModifiedDate() {
        return this.modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.checkReadOnlyMode();
        this.modifiedDate = modifiedDate;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#getModifiedBy()
     */
    @Override
    public String getModifiedBy() {
        return this.modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.checkReadOnlyMode();
        this.modifiedBy = modifiedBy;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#getCreatedDate()
     */
    @Override
    public Date getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.checkReadOnlyMode();
        this.createdDate = createdDate;
    }

    /* (non-Javadoc)
     * @see com.ibm.openpages.api.tag.ITag#getCreatedBy()
     */
    @Override
    public String getCreatedBy() {
        return this.createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.checkReadOnlyMode();
        this.createdBy = createdBy;
    }

}
