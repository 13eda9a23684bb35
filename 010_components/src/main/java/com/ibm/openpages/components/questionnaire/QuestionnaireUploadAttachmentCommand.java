/*
 * Uploads a file as an attachment of a questionnaire, then saves the questionnaire with that
 * attachment listed. execute checks out the questionnaire resource and creates the attachment
 * resource from the upload. It fills the request's data map with the attachment's id, creation
 * time, original file name and creator name. That map becomes the only entry of an attachments
 * list, which is passed to the inherited update.
 */
package com.ibm.openpages.components.questionnaire;

import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.components.common.util.ResourceUtil;
import com.openpages.apps.common.user.UserClient;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.security.Actor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

public class QuestionnaireUploadAttachmentCommand extends QuestionnaireUpdateCommand {
    private final MultipartFile file;
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public QuestionnaireUploadAttachmentCommand(IQuestionnairePersistenceService questionnairePersistenceService, long id, Map<String, Object> data, IServiceFactory serviceFactory, MultipartFile file, HttpServletRequest request, HttpServletResponse response) {
        super(questionnairePersistenceService, id, data, serviceFactory);
        this.file = file;
        this.request = request;
        this.response = response;
    }

    @Override
    public void execute() throws Exception {
        RepositoryService repositoryService = HttpContext.getRepositoryService(request);
        repositoryService.checkoutFileWithoutNewVersion(new ResourceId(this.id), null);

        // create the attachment object from the uploaded file
        Resource attachmentResource = ResourceUtil.createAttachmentObject(this.id, this.data, this.response, this.request, this.file);

        // prepare the JSON needed for saving the questionnaire
        Map<String, Object> wrappedData = new HashMap<String, Object>();
        List<Map <String, Object>> attachments = new ArrayList<Map <String, Object>>();
        // If createAttachmentObject returns null, the attachments list stays empty and the update
        // still runs, with no attachment.
        if (attachmentResource != null) {
            this.data.put("id", attachmentResource.getObjectId().toString());
            this.data.put("timestamp", attachmentResource.getCreationDate().getTime());
            this.data.put("filename", this.file.getOriginalFilename());
            // The creator recorded on the new resource is resolved to an Actor so that its display
            // name can be sent back as author.
            Actor actor = UserClient.getActor(attachmentResource.getCreator(), this.request);
            this.data.put("author", actor.getName());
            attachments.add(this.data);
        }
        wrappedData.put("attachments", attachments);
        // After this replacement, super.execute sends a map whose only key is attachments (update
        // then adds id), so no other fields from the request's data reach the save.
        this.data = wrappedData;
        super.execute();
    }
}
