// Stand-in for the platform's QuestionResponseSubResource (skeleton: members to be written from the callers).
package com.openpages.sdk.repository.subresource;

public class QuestionResponseSubResource {
}
