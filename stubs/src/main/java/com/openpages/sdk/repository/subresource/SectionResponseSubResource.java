// Stand-in for the platform's SectionResponseSubResource: the totals of a template section or sub-section: score, maximum, answered and all questions.
package com.openpages.sdk.repository.subresource;

import com.openpages.sdk.repository.ResourceId;

import java.util.UUID;

public class SectionResponseSubResource extends AbstractSubResource {

    private float score;
    private float maxScore;
    private int answerCount;
    private int totalCount;

    public SectionResponseSubResource(SubResourceType type, ResourceId templateResourceId, UUID uuid) {
        super(type, templateResourceId, uuid);
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
