// Stand-in for the platform's QuestionResponseFilterByTemplateId: keeps the question responses to the given template questions.
package com.openpages.sdk.repository.subresource;

import com.openpages.sdk.repository.ResourceId;

import java.util.HashSet;
import java.util.Set;

public class QuestionResponseFilterByTemplateId implements SubResourceFilter {

    private final Set<ResourceId> templateIds;

    public QuestionResponseFilterByTemplateId(Set<ResourceId> templateIds) {
        this.templateIds = new HashSet<ResourceId>(templateIds);
    }

    public boolean accept(AbstractSubResource subResource) {
        return templateIds.contains(subResource.getTemplateResourceId());
    }
}
