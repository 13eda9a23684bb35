// Stand-in for the platform's QuestionResponseState: the state of an answer to a question.
package com.openpages.sdk.repository.subresource;

public enum QuestionResponseState {
    Unanswered,
    Answered,
    Rejected
}
