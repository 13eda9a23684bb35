/*
 * Mutable holder for the state produced while a query is processed: parent and child types and
 * tables, the clause list, the where clause and its stack, the content type ids joined indirectly,
 * the parent instance id and two flags. The constructor derives the parent name, qualifier and
 * content type id once from its arguments. The child name and qualifier, by contrast, are read
 * from the child type on each call. All other members are plain getters and setters.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.TypeSpec;
import com.ibm.openpages.service.db.TypeManager;
import com.openpages.sdk.metadata.ContentTypeId;

import java.util.List;
import java.util.Set;
import java.util.Stack;

public class ProcessedQueryInfo
{
    private List<IClause> clauses;

    private String whereClause;

    private String parentTypeName;

    private String parentTypeQualifier;

    private TypeSpec parentType;

    private TypeManager.Table parentTable;

    private ContentTypeId parentTypeId;

    private Stack<String> whereClauseStack;

    private Set<ContentTypeId> allIndirectJoinTypeIds;

    /**
     * Not set by the constructor, so it stays false until setFunctionQuery is called.
     */
    private boolean functionQuery;

    private Long parentInstanceId;

    /**
     * Kept as a String, not a boolean; isNotPrimary returns it unchanged.
     */
    private String notPrimary;

    private TypeManager.Table childTable;

    private TypeSpec childType;

    public ProcessedQueryInfo( TypeSpec parentType, TypeManager.Table parent,
            TypeSpec childTypeSpec, TypeManager.Table child,
            Set<ContentTypeId> allIndirectJoinTypeIds,
            Stack<String> whereClauseStack, List<IClause> clauses,
            String whereClause, Long parentInstanceId, String isNotPrimary )
    {
        // The parent spec and parent table are both dereferenced here, so neither may be null; the
        // list, stack and set are kept by reference rather than copied.
        this.clauses = clauses;
        this.whereClause = whereClause;
        this.parentType = parentType;
        // These three values are snapshots: a later setParentType or setParentTable does not
        // refresh them, so code replacing the parent must also call the matching setters.
        this.parentTypeName = parentType.getName();
        this.parentTypeQualifier = parentType.getCorrelationName();
        this.parentTable = parent;
        this.parentTypeId = parent.getContentTypeId();
        this.whereClauseStack = whereClauseStack;
        this.allIndirectJoinTypeIds = allIndirectJoinTypeIds;
        this.childTable = child;
        this.parentInstanceId = parentInstanceId;
        this.notPrimary = isNotPrimary;
        this.childType = childTypeSpec;
    }

    public List<IClause> getClauses()
    {
        return clauses;
    }

    public void setClauses( List<IClause> clauses )
    {
        this.clauses = clauses;
    }

    public String getWhereClause()
    {
        return whereClause;
    }

    public void setWhereClause( String whereClause )
    {
        this.whereClause = whereClause;
    }

    public String getParentTypeName()
    {
        return parentTypeName;
    }

    public void setParentTypeName( String parentTypeName )
    {
        this.parentTypeName = parentTypeName;
    }

    public String getParentTypeQualifier()
    {
        return parentTypeQualifier;
    }

    public void setParentTypeQualifier( String parentTypeQualifier )
    {
        this.parentTypeQualifier = parentTypeQualifier;
    }

    public TypeManager.Table getParentTable()
    {
        return parentTable;
    }

    public void setParentTable( TypeManager.Table parent )
    {
        this.parentTable = parent;
    }

    public ContentTypeId getParentTypeId()
    {
        return parentTypeId;
    }

    public void setParentTypeId( ContentTypeId parentTypeId )
    {
        this.parentTypeId = parentTypeId;
    }

    public Stack<String> getWhereClauseStack()
    {
        return whereClauseStack;
    }

    public void setWhereClauseStack( Stack<String> whereClauseStack )
    {
        this.whereClauseStack = whereClauseStack;
    }

    public Set<ContentTypeId> getAllIndirectJoinTypeIds()
    {
        return allIndirectJoinTypeIds;
    }

    public void setAllIndirectJoinTypeIds(
            Set<ContentTypeId> allIndirectJoinTypeIds )
    {
        this.allIndirectJoinTypeIds = allIndirectJoinTypeIds;
    }

    public TypeManager.Table getChildTable()
    {
        return childTable;
    }

    public void setChildTable( TypeManager.Table child )
    {
        this.childTable = child;
    }

    public Long getParentInstanceId()
    {
        return parentInstanceId;
    }

    public void setParentInstanceId( Long parentInstanceId )
    {
        this.parentInstanceId = parentInstanceId;
    }

    public String isNotPrimary()
    {
        return notPrimary;
    }

    public void setNotPrimary( String isNotPrimary )
    {
        this.notPrimary = isNotPrimary;
    }

    public TypeSpec getChildType()
    {
        return childType;
    }

    public void setChildType( TypeSpec childType )
    {
        this.childType = childType;
    }

    /**
     * Reads the child spec on each call, so it follows setChildType, but it throws
     * NullPointerException when no child spec is set.
     */
    public String getChildTypeName()
    {
        return childType.getName();
    }

    public String getChildTypeQualifier()
    {
        return childType.getCorrelationName();
    }

    public TypeSpec getParentType()
    {
        return parentType;
    }

    public void setParentType( TypeSpec parentType )
    {
        this.parentType = parentType;
    }

    public boolean isFunctionQuery()
    {
        return functionQuery;
    }

    public void setFunctionQuery( boolean isFunctionQuery )
    {
        this.functionQuery = isFunctionQuery;
    }
}
