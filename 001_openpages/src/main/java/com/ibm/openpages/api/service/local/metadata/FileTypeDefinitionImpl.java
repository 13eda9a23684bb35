/*
 * Wraps an SDK file-type summary as a public file-type definition. The extension and MIME type are
 * passed straight through, and the summary's file type id is turned into a public Id through
 * Helper. Equality and hashing rest only on that Id, so this wrapper equals any other
 * IFileTypeDefinition whose Id is equal, whatever class implements it. The summary is set once in
 * the package-private constructor and never replaced.
 */
package com.ibm.openpages.api.service.local.metadata;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.IFileTypeDefinition;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.openpages.sdk.metadata.FileTypeSummary;

/**
 * Implementation of the IFileTypeDefinition interface.
 */
public class FileTypeDefinitionImpl implements IFileTypeDefinition
{

  // 'FileTypeSummary' container we are working with.
  private FileTypeSummary fileTypeSummary;

  /**
   * Constructor.
   * 
   * @param fileTypeSummary the 'FileTypeSummary' to encapsulate as a 'IFileTypeDefinition' implementation.
   */

  // ************************************************************************************************************
  //                                                                                                         **
  //  App Support: Entry Points to our internal ctor.                                                        **
  //                                                                                                         **
  // ************************************************************************************************************
  FileTypeDefinitionImpl(FileTypeSummary fileTypeSummary)
  {
    // Rejecting null here lets every getter below dereference the summary without its own check.
    if (fileTypeSummary == null)
    {
      throw new OpenPagesException("FileTypeSummary parameter cannot be null."); //$NON-NLS-1$
    }
    this.fileTypeSummary = fileTypeSummary;
  }

  /**
   * @see IFileTypeDefinition#getFileExtension()
   */

  // ************************************************************************************************************
  //                                                                                                         **
  //  IFileTypeDefinition Support                                                                            **
  //                                                                                                         **
  // ************************************************************************************************************

  public String getFileExtension()
  {
    return fileTypeSummary.getFileExtension();
  }

  /**
   * @see IFileTypeDefinition#getMimeType()
   */
  public String getMimeType()
  {
    return fileTypeSummary.getMimeType();
  }

  @Override
  public Id getId()
  {
    Id res;
    // The Id is converted afresh on each call and not cached, so equals and hashCode each pay for
    // a conversion too.
    res = Helper.convert(fileTypeSummary.getFileTypeId());
    return res;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    // The test is against the interface, not this class, so a definition from another
    // implementation with the same Id counts as equal.
    if (obj != null && obj instanceof IFileTypeDefinition)
    {
      IFileTypeDefinition that = (IFileTypeDefinition) obj;
      return this.getId().equals(that.getId());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // The hash comes from the same Id that equals compares, which keeps the equals and hashCode
    // contract so instances work as set members or map keys.
    return getId().hashCode();
  }

}
