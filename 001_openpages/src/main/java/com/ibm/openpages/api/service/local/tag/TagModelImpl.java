/*
 * Carries one tag reference for tag association: an Id, a name and the name of the AI model that
 * suggested it. Jackson reads and writes the private fields directly and ignores the getters and
 * setters. It leaves out null fields, so a tag with no id serializes with only its name and model.
 * The id passes through IdSerializer and IdDeSerializer.
 */
package com.ibm.openpages.api.service.local.tag;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.tag.ITagModel;

import java.io.Serializable;

/**
 * Implementation of the {@link ITagModel} interface: a tag to associate by id, or by name when
 * it has no id yet, and the AI model that suggested it.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonAutoDetect( fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
                 setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE )
public class TagModelImpl implements Serializable, ITagModel {

    private static final long    serialVersionUID = -4410327964213846217L;

    /**
     * Null for a tag that has no id yet; NON_NULL then drops it from the JSON, leaving name to
     * identify the tag.
     */
    @JsonDeserialize( using = IdDeSerializer.class )
    @JsonSerialize( using = IdSerializer.class )
    private Id                   id;

    private String               name;

    /**
     * Null when no model suggested the tag, and then absent from the JSON.
     */
    private String               aiSrcModel;

    /**
     * Creates an instance.
     */
    public TagModelImpl() {}

    @Override
    public Id getId() {
        return id;
    }

    @Override
    public void setId(Id id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getAiSrcModel() {
        return aiSrcModel;
    }

    @Override
    public void setAiSrcModel(String aiSrcModel) {
        this.aiSrcModel = aiSrcModel;
    }

}
