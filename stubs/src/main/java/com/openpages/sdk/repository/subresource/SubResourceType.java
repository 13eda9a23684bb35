// Stand-in for the platform's SubResourceType: the kinds of sub-resources an assessment holds.
package com.openpages.sdk.repository.subresource;

public enum SubResourceType {
    QUESTION_RESPONSE,
    SECTION_RESPONSE,
    SUBSECTION_RESPONSE
}
