/*
 * Holds the card payload of a deck together with its labels, due date grouping, session details
 * and a count of to-do objects. Jackson serializes it from the fields directly, because fields are
 * visible at any access level and getters are ignored, and the NON_NULL marks drop null fields
 * from the output. The class is a Spring component and supplies session info through the
 * DeckSessionInfo interface.
 */
package com.ibm.openpages.components.deck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.stereotype.Component;

@Component
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE)
public class DeckCardData implements DeckSessionInfo {
    /**
     * Starts as an empty list, so it is serialized as an empty array until set; the setter stores
     * the given list itself, not a copy.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
    /**
     * Null by default, so it is left out of the output until a config is set.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private DeckDueDateGroupsConfig dueDateConfig = null;
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private Map<String, List<String>> objectTypeLabels = new HashMap<String, List<String>>();
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private Map<String, String> transitionLabels = new HashMap<String, String>();
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private Map<String, Object> sessionInfo = null;
    /**
     * A primitive int can never be null, so NON_NULL never drops it and an unset count is sent as
     * 0.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    private int totalTodoObjectsNumber;

    public List<Map<String, Object>> getCards() {
	return cards;
    }

    public void setCards(List<Map<String, Object>> cards) {
	this.cards = cards;
    }

    public DeckDueDateGroupsConfig getDueDateConfig() {
	return dueDateConfig;
    }

    public void setDueDateConfig(DeckDueDateGroupsConfig dueDateConfig) {
	this.dueDateConfig = dueDateConfig;
    }

    public Map<String, List<String>> getObjectTypeLabels() {
	return objectTypeLabels;
    }

    public void setObjectTypeLabels(Map<String, List<String>> objectTypeLabels) {
	this.objectTypeLabels = objectTypeLabels;
    }

    public Map<String, String> getTransitionLabels() {
	return transitionLabels;
    }

    public void setTransitionLabels(Map<String, String> transitionLabels) {
	this.transitionLabels = transitionLabels;
    }

    @Override
    public Map<String, Object> getSessionInfo() {
	return sessionInfo;
    }

    @Override
    public void setSessionInfo(Map<String, Object> sessionInfo) {
	this.sessionInfo = sessionInfo;
    }

    public int getTotalTodoObjectsNumber() {
        return totalTodoObjectsNumber;
    }

    public void setTotalTodoObjectsNumber(int totalTodoObjectsNumber) {
        this.totalTodoObjectsNumber = totalTodoObjectsNumber;
    }

    
}
