// Stand-in for the platform's ResourceCommentType: the kinds of comments on a questionnaire response.
package com.openpages.sdk.repository;

public enum ResourceCommentType {
    QUESTION_RESPONSE_COMMENT,
    QUESTION_RESPONSE_REJECT_COMMENT,
    QUESTION_RESPONSE_ACCEPT_COMMENT,
    QUESTION_RESPONSE_COPIED_FROM_COMMENT
}
