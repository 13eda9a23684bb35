package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestion;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.questionnaire.ISection;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireBaseImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * <p>
 * <b>Correct Template Report ID Phase:</b> Evaluates and fixes if needed the Report IDs for the template.
 * This process ensures:
 * <ul>
 * <li>Report ID is assigned if there are no assessments generated from template</li>
 * <li>Invalid or duplicate Report IDs are cleared if there are assessments generated from template</li>
 * <li>Report ID is not shared between sections and questions</li>
 * </ul>
 * </p>
 */
public class CorrectTemplateReportIDPhase extends AbstractLaunchProgramPhase
{
   private static final long serialVersionUID = -6248806779824739953L;


   public CorrectTemplateReportIDPhase( int assignedPercent )
   {
      super( assignedPercent );
   }

   /* (non-Javadoc)
    * @see com.ibm.openpages.api.service.local.questionnaire.program.AbstractLaunchProgramPhase#process(com.ibm.openpages.api.service.local.questionnaire.program.LaunchProgramContext)
    */
   @Override
   protected void process( LaunchProgramContext context ) throws Exception
   {
      // load template and determine if the object already has assessments 
      final Id templateId = context.getTemplateId();
      final IGRCObject template = loadTemplate( templateId, context );
      // Decides the mode. Without assessments, missing or bad report ids are assigned; with
      // assessments, only bad ones are cleared.
      final boolean hasAssessment = hasParentAssessments( template, context );
      final String templateName = template.getName();

      // create service objects
      final IQuestionnaireService qs = context.getServiceFactory().createQuestionnaireService();

      // load questionnaire and process sections and questions
      final IQuestionnaire qr = qs.getQuestionnaire( templateId );

      // look thru sections and questions
      int counter = 0;
      // One set spans sections and questions. Sections go first, so a section keeps an id that a
      // question also uses.
      final Set< UUID > uuids = new HashSet< UUID >();
      for ( ISection s : qr.getSections() )
      {
         // The cast requires every section and question to be a QuestionnaireBaseImpl; otherwise
         // ClassCastException.
         if ( handleReportID( hasAssessment, uuids, (QuestionnaireBaseImpl) s ) )
         {
            counter++;
         }
      }
      for ( IQuestion q : qr.getQuestions() )
      {
         if ( handleReportID( hasAssessment, uuids, (QuestionnaireBaseImpl) q ) )
         {
            counter++;
         }
      }

      // if any of the questionnaire content updated, save
      if ( counter > 0 )
      {
         // counter is the number of sections and questions changed, reported with the template
         // name.
         String msgKey =
            ( hasAssessment ) ? "com.questionnaire.process.info.clear.reportid"
               : "com.questionnaire.process.info.assign.reportid";

         // Progress and the save happen only when something changed, so an unchanged questionnaire
         // is not written.
         updateProcess( context,
            8,
            msgKey,
            30,
            Arrays.asList( templateName, String.valueOf( counter ) ) );

         // persist changes
         qs.saveQuestionnaire( qr );
      }
   }


   // load template objects with parent associations
   private IGRCObject loadTemplate( Id templateId, LaunchProgramContext context )
   {
      // create service objects
      final IResourceService rs = context.getServiceFactory().createResourceService();
      final IConfigurationService cs = context.getServiceFactory().createConfigurationService();

      // create filter with reporting period 
      final GRCObjectFilter filter = new GRCObjectFilter( cs.getCurrentReportingPeriod() );

      // set associations to parent 
      filter.getAssociationFilter().setIncludeAssociations( IncludeAssociations.PARENT );

      // load grc object
      final IGRCObject template = rs.getGRCObject( templateId, filter );

      return template;
   }
   

   // looks thru parent node to look for assessments 
   private boolean hasParentAssessments( IGRCObject template, LaunchProgramContext context )
   {
      boolean hasAssessment = false;
      for ( IAssociationNode node : template.getParents() )
      {
         // The type name must match the configured assessment type name exactly.
         if ( context.getOptions().getQuestionnaireAssessmentTypeName().equals( node.getType().getName() ) )
         {
            hasAssessment = true;
            break;
         }
      }
      return hasAssessment;
   }

   /**
    * <p>Check if the supplied QuestionnaireBaseImpl has a valid assigned Report ID and if
    * the ID is unique to the questionnaire (hierarchy).</p>
    * 
    * @param hasAssessment true if there are assessments generated from the questionnaire
    * @param uuids a Set<UUID> with report ids that were already processed in the hierarchy.
    * @param qb a QuestionnaireBaseImpl to process (a question or section)
    * @return true if processing the supplied question/section updated it
    */
   private boolean handleReportID( boolean hasAssessment, Set< UUID > uuids, QuestionnaireBaseImpl qb )
   {
      boolean updated = false;

      // determine if invalid report id (not a UUID or a duplicate)
      UUID uuid = null;
      boolean notUUID = false;
      boolean notUnique = false;
      try
      {

         // A stored value that is not a valid UUID surfaces as IllegalArgumentException and is
         // flagged notUUID. Such values never enter the set.
         uuid = qb.getReportID();
         if ( uuid != null )
         {
            // Checked before adding, so the first holder of an id keeps it and only later holders
            // count as duplicates.
            notUnique = uuids.contains( uuid );
            uuids.add( uuid );
         }
      }
      catch ( IllegalArgumentException ex )
      {
         notUUID = true;
      }

      // if there aren't any assessments, the qb report id should be a valid UUID
      if ( hasAssessment == false )
      {
         // if the report id is null, or invalid assign it
         if ( uuid == null || notUUID || notUnique )
         {
            updated = true;
            // A newly assigned id is not added to the set.
            qb.setReportID();
         }
      }
      else
      // assessments exist, clear only invalid or duplicate report ids
      {
         // A missing report id is left as is when assessments exist.
         if ( notUUID || notUnique )
         {
            updated = true;
            qb.clearReportID();
         }
      }

      return updated;
   }
}
