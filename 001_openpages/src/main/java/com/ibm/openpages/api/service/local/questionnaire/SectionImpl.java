/*
 * Represents one section or sub-section of a questionnaire, holding its parent section id, its
 * weight and the score figures taken from a section response. A section is built from a GRC
 * object, from a parent id alone, or copied from another section, and initResponse fills the
 * score, maximum score and answer counts. The weight and parent setters record a changed property
 * name, and serializeTemplateToGRC writes only those recorded properties onto a loaded or newly
 * created GRC object before handing it to the base serialization.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.ISection;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IIntegerField;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.openpages.sdk.repository.subresource.SectionResponseSubResource;

/**
 * <p>
 * Section Java implementation object.
 * </p>
 */
@JsonAutoDetect(
                fieldVisibility = JsonAutoDetect.Visibility.ANY,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
public class SectionImpl extends QuestionnaireBaseImpl implements
    ISection
{
    /**
     * These names go to propertyChanged, and serializeTemplateToGRC looks for these exact strings
     * in getChangedProperties to decide which fields to write.
     */
    protected static final String PROP_WEIGHT = "weight";
    protected static final String PROP_PARENTSECTIONID = "parentSectionId";

    /**
     * Stored as a string and rebuilt into an Id by getParentSectionId; null means a top-level
     * section and is left out of the JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String parentSectionId;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private Integer weight;

    /**
     * The score fields are excluded from JSON and are only set through initResponse or the package
     * setters.
     */
    @JsonIgnore
    private Float score;

    @JsonIgnore
    private Float maxScore;

    @JsonIgnore
    private Integer answerCount;

    @JsonIgnore
    private Integer totalCount;

    SectionImpl()
    {}

    SectionImpl(Id parentId)
    {
        // A null parent leaves parentSectionId null, so getParentId reports no parent and
        // serializeTemplateToGRC creates a top-level section.
        parentSectionId = parentId != null ? parentId.toString() : null;
    }

    SectionImpl(IGRCObject grcSection,
                Id parentId)
    {
        super(grcSection);
        parentSectionId = parentId != null ? parentId.toString() : null;
        // The weight read here is not marked as changed, so serialization writes it back only
        // after setWeight is called.
        weight = getField(grcSection, FIELD_WEIGHT, IIntegerField.class).getValue();
    }

    SectionImpl(SectionImpl source)
    {
        super(source);
        this.parentSectionId = source.parentSectionId;
        this.score = source.score;
        this.weight = source.weight;
    }

    void initResponse(SectionResponseSubResource sectionResponse)
    {
        setScore(sectionResponse.getScore());
        setMaxRiskScore(sectionResponse.getMaxScore());
        setAnswerCount(sectionResponse.getAnswerCount());
        setTotalCount(sectionResponse.getTotalCount());
    }

    Id getParentSectionId()
    {
        return parentSectionId != null ? new Id(parentSectionId) : null;
    }

    void setParentSectionId(long newParentSectionId)
    {
        // The change is recorded so serializeTemplateToGRC re-parents the GRC object; the long is
        // kept as its decimal string, e.g. 42 becomes "42".
        propertyChanged(PROP_PARENTSECTIONID);
        this.parentSectionId = String.valueOf(newParentSectionId);
    }

    @Override
    public Id getParentId()
    {
        return getParentSectionId();
    }

    @Override
    public int getWeight()
    {
        // -1 stands for an unset weight, as in a section built by the no-argument or parent-id
        // constructor.
        return weight != null ? weight.intValue() : -1;
    }

    @Override
    public void setWeight(int weight)
    {
        propertyChanged(PROP_WEIGHT);
        this.weight = Integer.valueOf(weight);
    }

    @Override
    public Float getScore()
    {
        return score;
    }

    void setScore(Float score)
    {
        this.score = score;
    }

    @Override
    public Float getMaxRiskScore()
    {
        return maxScore;
    }

    void setMaxRiskScore(Float maxScore)
    {
        this.maxScore = maxScore;
    }

    @Override
    public Integer getAnswerCount()
    {
        return answerCount;
    }

    void setAnswerCount(Integer answerCount)
    {
        this.answerCount = answerCount;
    }

    @Override
    public Integer getTotalCount()
    {
        return totalCount;
    }

    void setTotalCount(Integer totalCount)
    {
        this.totalCount = totalCount;
    }

    IGRCObject serializeTemplateToGRC(IGRCObject grcQuestionnaire,
                                      IServiceFactory serviceFactory)
    {
        // an existing section is loaded; a new one is created either as a sub-section
        // of its parent section or as a section of the questionnaire.
        IResourceService resourceSvc = serviceFactory.createResourceService();
        IGRCObject grcSection = null;

        // An id means the section already exists and is loaded; otherwise a parent id makes it a
        // new sub-section, and no parent makes it a new section under the questionnaire.
        if (getId() != null)
        {
            grcSection = resourceSvc.getGRCObject(getId());
        }
        else if (getParentId() != null)
        {
            ITypeDefinition subSectionType = serviceFactory.createMetaDataService().getType("SubSectionTemplate");
            grcSection = resourceSvc.getResourceFactory().createAutoNamedGRCObject(subSectionType);
            grcSection.setPrimaryParent(getParentId());
        }
        else
        {
            ITypeDefinition sectionType = serviceFactory.createMetaDataService().getType("SectionTemplate");
            grcSection = resourceSvc.getResourceFactory().createAutoNamedGRCObject(sectionType);
            grcSection.setPrimaryParent(grcQuestionnaire.getId());
        }

        if (getChangedProperties().contains(PROP_WEIGHT))
        {
            getField(grcSection, FIELD_WEIGHT, IIntegerField.class).setValue(weight);
        }

        // Runs after creation so an existing section moves to its new parent; for a new
        // sub-section it sets the same parent again.
        if (getChangedProperties().contains(PROP_PARENTSECTIONID))
        {
            grcSection.setPrimaryParent(getParentSectionId());
        }

        // The one-argument base method then writes the shared properties onto the same object.
        serializeTemplateToGRC(grcSection);

        return grcSection;
    }
}
