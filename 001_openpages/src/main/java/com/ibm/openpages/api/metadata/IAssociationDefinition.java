package com.ibm.openpages.api.metadata;

/**
 * The <code>IAssociationDefinition</code> interface represents an object
 * type's association definition.
 *
 *
 */
public interface IAssociationDefinition {

    /**
     * retrieves the ID of this association definition
     * @return
     */
    public Id getId() ;

    /**
     * retrieves the maximum number of associations of this type;
     * note the max value indicates an unlimited number of associations
     * @return
     */
    public int getMax() ;

    /**
     * retrieves the minimum number of associations of this type
     * @return
     */
    public int getMin() ;

    /**
     * retrieves the child of this association
     * @return
     */
    public ITypeDefinition getChild() ;

    /**
     * retrieves the parent of this association
     * @return
     */
    public ITypeDefinition getParent();

    /** whether this association definition is enabled */
    boolean isEnabled();



}
