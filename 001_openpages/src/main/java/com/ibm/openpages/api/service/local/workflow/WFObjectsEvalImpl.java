package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.configuration.SortField;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFObjectsEval;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFObjectReferenceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Jackson reads and writes the fields directly and ignores getters and setters, so renaming a
 * field changes the JSON. Null fields are left out of the output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

 @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)

public class WFObjectsEvalImpl					
	extends AbstractWFEvalUnit
	implements IWFObjectsEval
{

	private static final long serialVersionUID = 6745971585004888007L;
	
	String objectType;
	WFObjectReferenceType referenceType;
	Boolean honorPrimary;
	Integer level;
	Integer resultsPerPage;
	List<String> referencePaths;
	AbstractWFConditionEval condition;
	List<SortField> sortFields;

	
	public WFObjectsEvalImpl()
	{
		super();
	}
	
	
    
    /**
     * The lists are copied, so later edits to either instance's lists stay with that instance. The
     * SortField elements themselves are shared. The condition is cloned through WFCacheableImpl.
     */
    protected WFObjectsEvalImpl(WFObjectsEvalImpl from)
    {
        super(from);
        objectType = from.objectType;
        referenceType = from.referenceType;
        honorPrimary = from.honorPrimary;
        level = from.level;
        resultsPerPage = from.resultsPerPage;
        referencePaths = from.referencePaths != null ? new ArrayList<String>(from.referencePaths) : null;
        condition = WFCacheableImpl.cloneWFObject(from.condition);
        sortFields = from.sortFields != null ? new ArrayList<SortField>(from.sortFields) : null;
    }
    
    
    @Override
    public WFObjectsEvalImpl clone()
    {
        return new WFObjectsEvalImpl(this);
    }
    
    
    public static WFObjectsEvalImpl cloneObjectsEval(WFObjectsEvalImpl from)
    {
        return new WFObjectsEvalImpl(from);
    }



	/**
	 * {@inheritDoc}
	 */
	@Override
	@JsonIgnore
	public void setObjectInstanceReadOnly()
	{
		super.setObjectInstanceReadOnly();
		// Read-only mode passes down to the condition, so a frozen instance cannot be changed
		// through getCondition() either.
		WFCacheableImpl.setObjectInstanceReadOnly(condition);
	}


    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Only the exact same class can be equal, so an instance of a subclass never equals an
        // instance of this class.
        if (obj == null || !obj.getClass().equals(this.getClass()))
        {
            return false;
        }

        WFObjectsEvalImpl o = (WFObjectsEvalImpl) obj;
        
        return Objects.equals(objectType, o.objectType) &&
                Objects.equals(referenceType, o.referenceType) &&
                Objects.equals(honorPrimary, o.honorPrimary) &&
                Objects.equals(level, o.level) &&
                Objects.equals(resultsPerPage, o.resultsPerPage) &&
                Objects.equals(referencePaths, o.referencePaths) &&
                Objects.equals(condition, o.condition) &&
                Objects.equals(sortFields, o.sortFields);
    }
	
    
    @Override
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        
        s.append("objectType : ").append(objectType).append("\n");
        s.append("referenceType : ").append(referenceType).append("\n");
        s.append("honorPrimary : ").append(honorPrimary).append("\n");
        s.append("level : ").append(level).append("\n");
        s.append("resultsPerPage : ").append(resultsPerPage).append("\n");
        s.append("referencePaths : ").append(referencePaths).append("\n");
        s.append("condition : ").append(condition).append("\n");
        s.append("sortFields : ").append(sortFields).append("\n");
        
        return s.toString();
    }


    @Override
	public int hashCode()
    {
        // Each field's hash is weighted by its own prime, so the same value in different fields
        // adds up differently. For example, a level of 1 gives 11 while a resultsPerPage of 1
        // gives 13. The condition is not part of the hash, so objects that differ only in their
        // condition get the same hash. The sum may overflow and wrap, as int arithmetic does.
        return (objectType != null ? objectType.hashCode() * 3 : 0) + 
            (referenceType != null ? referenceType.hashCode() * 5 : 0) + 
            (honorPrimary != null ? honorPrimary.hashCode() * 7 : 0) + 
            (level != null ? level.hashCode() * 11 : 0) + 
            (resultsPerPage != null ? resultsPerPage.hashCode() * 13 : 0) + 
            (referencePaths != null ? referencePaths.hashCode() * 17 : 0) +
            (sortFields != null ? sortFields.hashCode() * 23 : 0);
    }


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clearAppProperties(boolean clearLabels)
	{
		// The read-only check runs before anything is cleared, so a frozen instance fails without
		// being partly changed.
		checkReadOnlyMode();
		super.clearAppProperties(clearLabels);
		if (condition != null)
		{
			condition.clearAppProperties(clearLabels);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WFEvalType getEvalType()
	{
		return WFEvalType.objects;
	}

	
	/**
	 * Gets the object type API name to evaluate.
	 * @return The API name for the object type.
	 */
	@Override
	public String getObjectType()
	{
		return objectType;
	}

	/**
	 * Sets the object type API name to evaluate.
	 * @param objectType The API name for the object type.
	 */
	@Override
	public void setObjectType(String objectType)
	{
		checkReadOnlyMode();
		this.objectType = objectType;
	}
	
	
	/**
	 * Gets the reference type in which to evaluate objects.
	 * @return A {@link WFObjectReferenceType} constant that specifies the reference type.
	 */
	@Override
	public WFObjectReferenceType getReferenceType()
	{
		return referenceType;
	}


	/**
	 * Sets the reference type in which to evaluate objects.
	 * @param referenceType A {@link WFObjectReferenceType} constant that specifies the reference type.
	 */
	@Override
	public void setReferenceType(WFObjectReferenceType referenceType)
	{
		checkReadOnlyMode();
		this.referenceType = referenceType;
	}


	/**
	 * Gets whether primary object references should be followed.
	 * @return <code>true</code> if primary references should be honored; <code>false</code> if they should not be.
	 */
	@Override
	public Boolean getHonorPrimary()
	{
		return honorPrimary;
	}


	/**
	 * Sets whether primary object references should be followed.
	 * @param honorPrimary <code>true</code> if primary references should be honored; <code>false</code> if they should not be.
	 */
	@Override
	public void setHonorPrimary(Boolean honorPrimary)
	{
		checkReadOnlyMode();
		this.honorPrimary = honorPrimary;
	}


	/**
	 * Gets the maximum depth for reference traversal.
	 * @return The maximum depth for reference traversal.
	 */
	@Override
	public Integer getLevel()
	{
		return level;
	}


	/**
	 * Sets the maximum depth for reference traversal.
	 * @param level The maximum depth for reference traversal.
	 */
	@Override
	public void setLevel(Integer level)
	{
		checkReadOnlyMode();
		this.level = level;
	}


	/**
	 * Gets object reference paths.
	 * The paths determine which references must be followed to reach the object(s) to be evaluated.
	 * @return The reference path(s), as an unmodifiable list.
	 */
	@Override
    public List<String> getReferencePaths()
    {
        // The caller gets a view that throws on modification. The result is null while no paths
        // are set.
        return referencePaths != null ? java.util.Collections.unmodifiableList(referencePaths) : null;
    }

    /**
     * Sets object reference paths.
     * The paths determine which references must be followed to reach the object(s) to be evaluated.
     * @param referencePaths The reference path(s).
     */
	@Override
    public void setReferencePaths(List<String> referencePaths)
    {
        checkReadOnlyMode();
        // The list is stored as a copy, so later changes the caller makes to its own list do not
        // reach this instance.
        this.referencePaths = referencePaths != null ? new ArrayList<String>(referencePaths) : null;
    }

	/**
	 * Gets the condition used to evaluate the objects.
	 * @return An {@link IWFConditionEval} object that defines the conditions to be tested.
	 */
	@Override
	public IWFConditionEval getCondition()
	{
		return condition;
	}

	/**
	 * Sets the condition used to evaluate the objects.
	 * @param condition An {@link IWFConditionEval} object that defines the conditions to be tested.
	 */
	@Override
	public void setCondition(IWFConditionEval condition)
	{
		checkReadOnlyMode();
		// The condition must be an AbstractWFConditionEval, or the cast throws ClassCastException.
		// Null is accepted.
		this.condition = (AbstractWFConditionEval) condition;
	}

	
	/**
	 * Gets the maximum number of results per page.
	 * @return The maximum number of results per page.
	 */
	@Override
	public Integer getResultsPerPage()
	{
		return resultsPerPage;
	}


	/**
	 * Sets the maximum number of results per page.
	 * @param resultsPerPage The maximum number of results per page.
	 */
	@Override
	public void setResultsPerPage(Integer resultsPerPage)
	{
		checkReadOnlyMode();
		this.resultsPerPage = resultsPerPage;
	}


    /**
     * Gets the fields to be included on a sorted page.
     * @return The sort fields, as an unmodifiable list.
     */
    @Override
    public List<SortField> getSortFields()
    {
        return sortFields != null ? Collections.unmodifiableList(sortFields) : null;
    }

    /**
     * Sets the fields to be included on a sorted page.
     * @param sortFields The sort fields.
     */
    @Override
    public void setSortFields(List<SortField> sortFields)
    {
        checkReadOnlyMode();
        this.sortFields = sortFields != null ? new ArrayList<SortField>(sortFields) : null;
    }


	
}
