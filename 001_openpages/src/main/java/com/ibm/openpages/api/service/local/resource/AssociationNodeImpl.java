package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.IAssociationDefinition;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IAssociationNode;

/**
 * Immutable node of an association tree. Every field is final and is set once in a constructor.
 */
public final class AssociationNodeImpl implements IAssociationNode {
  private final Id id;

  private final String path;

  private final ITypeDefinition type;

  private final IAssociationDefinition associationDefinition;

  /**
   * Constructor.
   * 
   * @param id the id.
   * @param path the path.
   * @param type the type.
   * @param associationDefinition the association definition.
   */
  AssociationNodeImpl(Id id, String path,
      ITypeDefinition type,
      IAssociationDefinition associationDefinition) {
    // The full constructor rejects null for all four values, so a node built with it never returns
    // null from a getter.
    Check.checkNotNull(id, "id cannot be null."); //$NON-NLS-1$
    Check.checkNotNull(path, "path cannot be null."); //$NON-NLS-1$
    Check.checkNotNull(type, "type cannot be null."); //$NON-NLS-1$
    Check.checkNotNull(associationDefinition, "associationDefinition cannot be null."); //$NON-NLS-1$

    this.id = id;
    this.path = path;
    this.type = type;
    this.associationDefinition = associationDefinition;
  }

  /**
   * Creates a node with only an id.
   * 
   * @param id the id.
   */
  AssociationNodeImpl(Id id) {
    // Id-only nodes leave path, type and association definition null. Callers must expect null
    // from those getters.
    Check.checkNotNull(id, "id cannot be null."); //$NON-NLS-1$

    this.id = id;
    this.path = null;
    this.type = null;
    this.associationDefinition = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ITypeDefinition getType() {
    return type;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Id getId() {
    return this.id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getPath() {
    return this.path;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IAssociationDefinition getAssociationDefinition() {
    return associationDefinition;
  }
}
