/*
 * Read-only view of a deleted repository item, built from an SDK ResourceSummary. It maps the
 * summary's description, full path, folder flag and dates, along with the ids for the item,
 * creator, last modifier and content type, to the API types. Each getter reads the summary on
 * every call. The id getters convert SDK ids with Helper.convert and return an Id of "-1" when the
 * summary has none.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IDeletedResource;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.security.ActorId;

import java.util.Date;

public class DeletedResourceImpl implements IDeletedResource {

  protected final ResourceSummary resource;

  /**
   * Constructor.
   * 
   * @param resource the ResourceSummary.
   */
  DeletedResourceImpl(ResourceSummary resource) {
    super();
    // Rejecting a null summary here lets every getter dereference it without a check.
    Check.checkNotNull(resource, "resource cannot be null."); //$NON-NLS-1$
    this.resource = resource;
  }

  public ResourceSummary getResource() {
    return resource;
  }

  /** {@inheritDoc} */
  @Override
  public String getDescription() {
    return resource.getDescription();
  }

  /** {@inheritDoc} */
  @Override
  public String getPath() {
    return resource.getFullPath();
  }

  /** {@inheritDoc} */
  @Override
  public Id getId() {
  	ResourceId resourceId = resource.getResourceId();
    // A missing resource id yields Id "-1" rather than null, the same value the creator, modifier
    // and type getters return in that case.
    return resourceId == null ? new Id("-1") : Helper.convert(resource //$NON-NLS-1$
        .getResourceId());
  }

  /** {@inheritDoc} */
  @Override
  public boolean isFolder() {
    return resource.getIsFolder();
  }

  /** {@inheritDoc} */
  @Override
  public Id getCreator() {
    ActorId id = resource.getCreator();
    return id == null ? new Id("-1") : Helper.convert(id); //$NON-NLS-1$
  }

  /** {@inheritDoc} */
  @Override
  public Date getCreationDate() {
    return resource.getCreationDate();
  }

  /** {@inheritDoc} */
  @Override
  public Date getModifiedDate() {
    return resource.getModifiedDate();
  }

  /** {@inheritDoc} */
  @Override
  public Id getLastModifiedBy() {
    ActorId id = resource.getModifiedById();
    return id == null ? new Id("-1") : Helper.convert(id); //$NON-NLS-1$
  }

  @Override
  public Id getTypeDefinitionId() {
    ContentTypeId id = resource.getContentTypeId();
    return id == null ? new Id("-1") : Helper.convert(id); //$NON-NLS-1$
  }
}
