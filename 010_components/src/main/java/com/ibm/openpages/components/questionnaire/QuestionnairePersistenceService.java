/*
 * Saves a questionnaire edited by the client, given as nested maps and lists, and sends back the
 * identifiers and values the server assigned. update walks the comments, sections, questions and
 * attachments lists in the data map, giving each new ("phantom") section and question a random
 * report ID and pointing dependencies at those IDs. It then converts the map to an
 * IAppQuestionnaire with Jackson and saves it through the questionnaire service. After the save it
 * matches saved comments by position, and new sections and questions by report ID, to fill in ids,
 * timestamps and answer details. Attachments marked for deletion are then dissociated from this
 * questionnaire or deleted.
 */
package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IAttachment;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.ISection;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.questionnaire.IAppQuestionnaire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Service for managing questionnaires and their resources, such as
 * questions, comments, etc.
 * 
 * The service operates on maps which represent the collection of data which is
 * supported in the UI.
 */
public class QuestionnairePersistenceService implements IQuestionnairePersistenceService {
    /**
     * A client id containing this text marks a resource not yet stored on the server; each check
     * uses contains, so the text may appear anywhere in the id.
     */
    private static final String PHANTOM = "phantom";

    /**
     * Top-level keys of the update map whose values are lists of resource maps; update branches on
     * the first four and rewrites the dependencies list afterwards.
     */
    protected static final String QUESTION_LIST = "questions";
    protected static final String COMMENT_LIST = "comments";
    protected static final String SECTION_LIST = "sections";
    protected static final String ATTACHMENT_LIST = "attachments";
    protected static final String DEPENDENCIES = "dependencies";
    /**
     * One mapper per service instance, used to turn the client map into JSON and read it back as
     * an IAppQuestionnaire.
     */
    private ObjectMapper mapper = new ObjectMapper();

    public QuestionnairePersistenceService() {
    }

    public IQuestionnaire create(IQuestionnaire questionnaire) {

        return null;
    }

    /**
     * Delegates to getQuestionnaireById, so it unwraps exceptions in the same way.
     */
    public IAppQuestionnaire read(long id, IServiceFactory serviceFactory) throws Exception {

        IAppQuestionnaire qf1 = getQuestionnaireById(id, serviceFactory);
        return qf1;
    }

    /**
     * Builds one T per resource map, holding only identity, and edits each map in place. Example:
     * id "phantom-3" removes the map's id, adds reportID u (a new random UUID), appends "reportID"
     * to changedNames (creating the list if absent), and records "phantom-3"→u in
     * clientIDToReportID. Other ids are copied to the T unchanged. Every map needs a String id,
     * because contains is called on it.
     */
    private <T extends QuestionnaireBase>List<T> preparePersistData(List<Map<String, Object>> resources, Map<String, String> clientIDToReportID, Class<T> clazz) throws IllegalAccessException, InstantiationException {
        List<T> returnResources = new ArrayList<T>();
        for (Map<String, Object> resource : resources) {
            // clazz.newInstance needs an accessible no-argument constructor on T.
            T resourceNew = clazz.newInstance();
            String resourceIdFromClient = (String)resource.get("id");
            if (resourceIdFromClient.contains(PHANTOM)) {
                resourceNew.setPreviousId(resourceIdFromClient);
                // With its id gone, the new resource is identified in the saved map only by
                // reportID, which is how update later finds its server id.
                resource.remove("id");
                UUID uuid = UUID.randomUUID();
                clientIDToReportID.put(resourceIdFromClient, uuid.toString());
                resource.put("reportID", uuid.toString());
                if (resource.get("changedNames") == null) {
                    resource.put("changedNames", new ArrayList<String>());
                }
                ((List) resource.get("changedNames")).add("reportID");
                resourceNew.setReportID(uuid);
            }
            else {
                resourceNew.setId(resourceIdFromClient);
            }

            Object operation = resource.get("operation");
            // Deleted items are still sent to the save in the map, but they get no entry in the
            // returned list.
            if (! "delete".equals(operation)) {
                returnResources.add(resourceNew);
            }
        }
        return returnResources;

    }

    /**
     * Edits data in place and returns a Questionnaire that holds only server-assigned values, for
     * the client to merge. The lists are processed before the dependencies so that
     * clientIDToReportID already holds every phantom section and question.
     */
    public Questionnaire update(long id, Map<String, Object> data, IServiceFactory serviceFactory) throws Exception {
        // parse data and save comments and new questions
        try {

            Map<String, String> clientIDToReportID = new HashMap<String, String>();
            Questionnaire returnQ = new Questionnaire();
            List<Id> removedAttachments = new ArrayList<Id>();

            // The id goes into the map so that the deserialized questionnaire refers to the one
            // being updated.
            data.put("id", String.valueOf(id));
            Map<String, Object> transitionComment = null;
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                //each one has their own list of objects

                if (COMMENT_LIST.equals(entry.getKey())) {

                    List<Map <String, Object>> comments = (List<Map <String, Object>>)entry.getValue();
                    for (Map <String, Object> comment : comments) {
                        // If several comments lack a questionId, each one replaces the previous
                        // value, so only the last is kept and removed from the list.
                        if (comment.get("questionId") == null) { //transition comments don't have questionId
                            transitionComment = comment;
                        }
                        else {
                            // Every question comment gets an entry in returnQ, in list order; the
                            // positional match after the save relies on that order.
                            Comment commentNew = new Comment();
                            String idFromClient = (String)comment.get("id");
                            if (idFromClient.contains(PHANTOM)) {
                                commentNew.setPreviousId(idFromClient);
                            }
                            returnQ.getComments().add(commentNew);
                            // Stripping id, operation and changedNames leaves only the comment's
                            // content in the map that is saved.
                            comment.remove("id");
                            comment.remove("operation");
                            comment.remove("changedNames");
                        }
                    }


                    //remove the transition comment; it is set on the questionnaire separately
                    comments.remove(transitionComment);

                } else if (SECTION_LIST.equals(entry.getKey())) {


                    List<Section> returnSections = preparePersistData((List<Map<String, Object>>)entry.getValue(), clientIDToReportID, Section.class);
                    returnQ.getSections().addAll(returnSections);



                }
                else if (QUESTION_LIST.equals(entry.getKey())) {

                    List<Question> returnQuestions = preparePersistData((List<Map<String, Object>>)entry.getValue(), clientIDToReportID, Question.class);
                    returnQ.getQuestions().addAll(returnQuestions);

                } else if (ATTACHMENT_LIST.equals(entry.getKey())) {

                    List<Map<String, Object>> attachments = (List<Map<String, Object>>)entry.getValue();
                    for (Map <String, Object> attachment : attachments) {
                        String operation = (String)attachment.get("operation");
                        String attachmentId = (String)attachment.get("id");
                        if (operation != null && operation.equals("delete") && attachmentId != null) {
                            Id resourceId = new Id(attachmentId);
                            removedAttachments.add(resourceId);

                        }
                        attachment.remove("changedNames");
                    }
                }
            }
            // A dependency on a phantom question gets that question's report ID as both questionId
            // and propertyTypeId. If no section or question had that phantom id, get returns null
            // and null is stored. Every dependency needs a String questionId.
            if (data.get(DEPENDENCIES) != null) {
                List<Map<String, Object>> dependencies = (List<Map<String, Object>>)data.get(DEPENDENCIES);
                for (Map <String, Object> dependency : dependencies) {
                    String qID = (String)dependency.get("questionId");
                    if (qID.contains(PHANTOM)) {
                        dependency.put("questionId", clientIDToReportID.get(qID));
                        dependency.put("propertyTypeId", clientIDToReportID.get(qID));
                    }
                }
            }
            // Converting the edited map to JSON and back builds a typed questionnaire from the
            // plain maps and lists.
            String dataStr = mapper.writeValueAsString(data);
            IQuestionnaire questionnaire = mapper.readValue(dataStr, IAppQuestionnaire.class);
            if (transitionComment != null) {
                questionnaire.setTransitionComment(transitionComment.get("text").toString()); //actual transition comment
            }
            IQuestionnaire updatedQ = serviceFactory.createQuestionnaireService().saveQuestionnaire(questionnaire);
            // Saved comments are matched to returnQ entries by index, so the save must return them
            // in the same order and number. Example: 3 question comments sent and 3 returned gives
            // pairs 0–0, 1–1, 2–2. A different count raises IOException.
            if (returnQ.getComments().size() == updatedQ.getComments().size()) {
                for (int i = 0; i < returnQ.getComments().size(); i++) {
                    ((Comment) returnQ.getComments().get(i)).setId(updatedQ.getComments().get(i).getId().toString());
                    ((Comment) returnQ.getComments().get(i)).setTimestamp(updatedQ.getComments().get(i).getTimestamp().getTime());
                }
            } else {
                throw new IOException("Length of array of saved comments does not match input array length.");
            }

            // Indexes saved sections by report ID. Sections without an id are the new ones, and
            // each takes the server id of the saved section with the same report ID, which must be
            // present.
            Map<UUID, ISection> reportIDToSection = new HashMap<UUID, ISection>();
            for (ISection section : updatedQ.getSections()) {
                if (section.getReportID() != null) {
                    reportIDToSection.put(section.getReportID(), section);
                }
            }
            for (Section newSection : returnQ.getSections()) {
                if (newSection.getId() == null) {
                    newSection.setId(reportIDToSection.get(newSection.getReportID()).getId().toString());
                }
            }

            // The same report ID lookup as for sections gives new questions their server ids.
            Map<UUID, IQuestion> reportIDToQuestion = new HashMap<UUID, IQuestion>();
            for (IQuestion question : updatedQ.getQuestions()) {
                if (question.getReportID() != null) {
                    reportIDToQuestion.put(question.getReportID(), question);
                }
            }
            for (Question newQuestion : returnQ.getQuestions()) {
                if (newQuestion.getId() == null) {
                    newQuestion.setId(reportIDToQuestion.get(newQuestion.getReportID()).getId().toString());
                }
                else {
                    // Existing questions instead take the answering user's name and the answer
                    // time from the saved copy, when these are set.
                    IQuestion qSaved = updatedQ.getQuestionBy(newQuestion.getId());
                    if (qSaved != null && qSaved.getAnsweredBy() != null) {
                        newQuestion.setAnsweredBy(qSaved.getAnsweredBy().getName());
                    }
                    if (qSaved != null && qSaved.getAnsweredOnDate() != null) {
                        newQuestion.setAnsweredOn(qSaved.getAnsweredOnDate().getTime());
                    }
                }
            }

            // Every attachment of the saved questionnaire is returned, not only the ones changed
            // in this request.
            for (IAttachment savedAttachment : updatedQ.getAttachments()) {
                returnQ.getAttachments().add(savedAttachment);
            }
            // Deletions run after the save. Each attachment is loaded with its parent associations
            // in the current reporting period. An attachment with more than one parent is only
            // unlinked from this questionnaire, and one with a single parent is deleted.
            if (removedAttachments.size() > 0) {
                IResourceService resourceService = serviceFactory.createResourceService();
                IConfigurationService configService = serviceFactory.createConfigurationService();
                GRCObjectFilter assocFilter = new GRCObjectFilter(configService.getCurrentReportingPeriod());
                assocFilter.getAssociationFilter().setIncludeAssociations(IncludeAssociations.PARENT);
                for (Id attachmentId : removedAttachments) {
                    IGRCObject attachment = resourceService.getGRCObject(attachmentId, assocFilter);
                    if (attachment.getParents().size() > 1) { // more than one parent
                        ArrayList<Id> parents = new ArrayList<Id>();
                        parents.add(new Id(String.valueOf(id)));
                        resourceService.dissociate(attachmentId, parents, new ArrayList<Id>());
                    }
                    else { //only one parent, remove the attachment
                        resourceService.deleteResource(attachmentId);
                    }
                }

            }
            returnQ.setLastModifiedDate(updatedQ.getLastModifiedDate().getTime());
            return returnQ;
        }
        catch (Exception e) {
            // An OpenPagesException that wraps another Exception is replaced by that cause, so
            // callers see the underlying error; any other exception is rethrown unchanged.
            if (e instanceof OpenPagesException &&
                    e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            } else {
                throw e;
            }
        }

    }

    public void delete(long id) {

    }

    /**
     * Sets and object's properties from Map of properties based on Spring
     * bean properties.
     * @param properties properties to set on object
     * @param object to set properties on
     * @param exclusions set of property names to be ignored
     */
    protected void  setPropertiesFromMap(Map<String, Object> properties, Object object, Map<String, Boolean> exclusions) {
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(object);
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // A key is skipped only when exclusions maps it to true, and keys that are absent or
            // false are set. Each key that is set must name a writable bean property, or
            // BeanWrapper throws.
            if (exclusions.get(entry.getKey()) == null || exclusions.get(entry.getKey()) == false) {

                wrapper.setPropertyValue(entry.getKey(), entry.getValue());
            }
        }
    }

    protected IAppQuestionnaire getQuestionnaireById(long id, IServiceFactory serviceFactory) throws Exception {

        try {
            // The service result is cast to IAppQuestionnaire, and exceptions are unwrapped as in
            // update.
            return ((IAppQuestionnaire)serviceFactory.createQuestionnaireService().getQuestionnaire(new Id(String.valueOf(id))));

        }
        catch (Exception e) {
            if (e instanceof OpenPagesException &&
                    e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            } else {
                throw e;
            }
        }
    }


}
