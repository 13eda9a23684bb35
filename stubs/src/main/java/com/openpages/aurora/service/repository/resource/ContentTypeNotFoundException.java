// Stand-in for the platform's repository ContentTypeNotFoundException: an object type that is not in the metadata.
package com.openpages.aurora.service.repository.resource;

import com.openpages.aurora.service.repository.RepositoryServiceException;

public class ContentTypeNotFoundException extends RepositoryServiceException {

    public ContentTypeNotFoundException() {
        super(-700, null);
    }
}
