/*
 * Creates questionnaire parts behind the IQuestionnaireFactory interface: sections, subsections,
 * questions, options, comments, attachments, table columns and dependencies, each as this
 * package's Impl class. Most builders check required arguments with Check before constructing, so
 * a null argument fails before any object exists. The comment builders take the author from the
 * user name of the session given at construction, which ties each factory instance to that
 * session.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.CommentType;
import com.ibm.openpages.api.questionnaire.IAttachment;
import com.ibm.openpages.api.questionnaire.IComment;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionDependency;
import com.ibm.openpages.api.questionnaire.IQuestionOption;
import com.ibm.openpages.api.questionnaire.IQuestionTableColumn;
import com.ibm.openpages.api.questionnaire.IQuestionnaireFactory;
import com.ibm.openpages.api.questionnaire.ISection;
import com.openpages.sdk.OpenpagesSession;

import java.util.List;

public class QuestionnaireFactoryImpl implements IQuestionnaireFactory
{
   /**
    * Read only by the comment builders, to record the current user as the author.
    */
   private final OpenpagesSession  _session;
   
   QuestionnaireFactoryImpl(OpenpagesSession session) {
      _session    = session;
   }
   
   @Override
   public ISection createSection()
   {
      // A null parent Id is what marks this section as top-level. createSubSection passes a parent
      // Id that must not be null.
      return new SectionImpl((Id) null);
   }

   @Override
   public ISection createSubSection(Id sectionId)
   {
      Check.checkNotNull(sectionId, "Parent Section Id cannot be null");
      return new SectionImpl(sectionId);
   }

   @Override
   public IQuestion createQuestion(Id subsectionId)
   {
      Check.checkNotNull(subsectionId, "Parent SubSection Id cannot be null");
      return new QuestionImpl(subsectionId);
   }

   /**
    * Only the label is checked. Description, score and requiredEvidences are passed to the option
    * as given, including null.
    */
   @Override
   public IQuestionOption createQuestionOption(String label, int orderVal, String description, Integer score, List<String> requiredEvidences)
   {
      Check.checkNotNull(label, "Label cannot be null");
      return new QuestionOptionImpl(null, label, orderVal, -1, description, score, requiredEvidences);
   }

   /**
    * Delegates with isAcceptance set to false, so this overload can only yield a normal or a
    * rejection comment.
    */
   @Override
   public IComment createComment(Id questionId, String text, boolean isRejection)
   {
      return createComment(questionId, text, isRejection, false);
   }
   
   @Override
   public IComment createComment(Id questionId, String text, boolean isRejection, boolean isAcceptance)
   {
      Check.checkNotNull(questionId, "Question Id cannot be null");
      Check.checkNotNull(text, "text cannot be null");
      // Rejection and acceptance are mutually exclusive. Passing both as true fails here, before
      // the session is read.
      Check.checkArgument(!(isRejection && isAcceptance), "isRejection and isAcceptance cannot be true at same time");
      String      author  = _session.getInfo().getUserName();
      // Defaults to a normal comment. Rejection is tested first, so (true, false) gives
      // REJECT_COMMENT, (false, true) gives ACCEPT_COMMENT and (false, false) stays
      // NORMAL_COMMENT.
      CommentType type    = CommentType.NORMAL_COMMENT;
      if (isRejection) {
         type  = CommentType.REJECT_COMMENT;
      }
      else if (isAcceptance) {
         type  = CommentType.ACCEPT_COMMENT;
      }
      return new CommentImpl(questionId, author, text, type);
   }

   @Override
   public IComment createComment(Id questionId, String text, CommentType commentType)
   {
      Check.checkNotNull(questionId, "Question Id cannot be null");
      Check.checkNotNull(text, "text cannot be null");
      Check.checkNotNull(commentType, "commentType cannot be null");
      String      author  = _session.getInfo().getUserName();
      return new CommentImpl(questionId, author, text, commentType);
   }

   public IComment createComment(Id questionId, IComment source) {
      Check.checkNotNull(questionId, "Question Id cannot be null");
      Check.checkNotNull(source, "source cannot be null");
      return new CommentImpl(questionId, source);
   }

   @Override
   public IAttachment createAttachment(Id questionId, Id attachmentId)
   {
      Check.checkNotNull(questionId, "Question Id cannot be null");
      Check.checkNotNull(attachmentId, "Attachment Id cannot be null");
      return new AttachmentImpl(questionId, attachmentId);
   }

   @Override
   public IQuestionTableColumn createQuestionTableColumn(String label)
   {
      Check.checkNotNull(label, "Label cannot be null");
      return new QuestionTableColumnImpl(label);
   }

   /**
    * The only builder with no arguments to check.
    */
   @Override
   public IQuestionDependency createQuestionDependency()
   {
      return new QuestionDependencyImpl();
   }
}
