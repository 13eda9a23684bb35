/*
 * Creates one questionnaire assessment for each asset that is a child of the launched program,
 * unless the asset already has an assessment that is also a child of that program. It reads the
 * children that CollectChildOfProgramPhase and CollectChildOfCopyFromProgramPhase grouped by type
 * name into the context, so it must run after them. For every asset it records, in the context's
 * maps, the asset name, each assessment's assignee, and whether the assessment was found or newly
 * created. When a copy-from program is set, each new assessment gets the answers of the asset's
 * assessment from that program. Progress goes to the parent process at most every two seconds,
 * followed by summary messages.
 */
package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IDateField;
import com.ibm.openpages.api.resource.IEnumField;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IStringField;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.questionnaire.QuestionnaireAssessmentCopyHelper;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.application.util.ObjectUtil;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.ContentTypeNotFoundException;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.repository.SetNotFoundException;
import com.openpages.sdk.search.ContentTypeCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

/**
 * <p><b>Create Assessments Phase:</b>  Generates an assessment for each asset associated with the program.</p>
 */
public class CreateAssessmentsPhase extends AbstractLaunchProgramPhase implements ProgramConstants
{
   private static final long serialVersionUID = 183157935294926202L;

   private static Logger log = LoggerFactory.getLoggerFactory().getSimpleLogger();

   /**
    * constructor with assigned percentage 
    * @param assignedPercent
    */
   public CreateAssessmentsPhase( int assignedPercent )
   {
      super( assignedPercent );
   }

   @SuppressWarnings( "deprecation" )
   @Override
   protected void process( LaunchProgramContext context ) throws Exception
   {
      IMetaDataService ms = context.getServiceFactory().createMetaDataService();
      IResourceService rs = context.getServiceFactory().createResourceService();
      IQuestionnaireService qs = context.getServiceFactory().createQuestionnaireService();
      OpenpagesSession session = context.getSession();
      RepositoryService repositoryService = session.getRepositoryService();
      String assetTypeName = ms.getType( context.getAssetContentTypeId() ).getName();
      // Asset children of the program, keyed by the asset type's name, as grouped by
      // CollectChildOfProgramPhase.
      List< IAssociationNode > nodes = context.getChildren().get( assetTypeName );
      List< IAssociationNode > assessmentNodes = context.getChildren()
         .get( context.getOptions().getQuestionnaireAssessmentTypeName() );

      // assessments of the copy-from program
      List< Id > sourceAssessments =
         context.getCopyFromProgramChildren().get( context.getOptions().getQuestionnaireAssessmentTypeName() );

      // iterate thru each child node of the specified asset type and generate the assessment

      long lastPercentUpdate = System.currentTimeMillis();
      // The stored total is the divisor for the periodic progress percentage and the base for the
      // summary counts.
      context.setTotalAsset( nodes.size() );

      // Holds the ids of assessments already attached to this program, so an asset's own
      // assessments can be tested against them by id.
      Set< Id > existingAssessments = new HashSet< Id >();
      if ( assessmentNodes != null )
      {
         for ( IAssociationNode node : assessmentNodes )
         {
            existingAssessments.add( node.getId() );
         }
      }

      // Due date and lifecycle name are read once from the program and then applied to every
      // assessment created in the loop.
      Date dueDate = getField( context.getProgram(), FIELD_PG_DUEDATE, IDateField.class ).getValue();
      String lcName =
         getField( context.getProgram(), FIELD_PG_LIFECYCLE, IEnumField.class ).getEnumValue().getName();
      for ( int i = 0; i < nodes.size(); i++ )
      {
         IAssociationNode node = nodes.get( i );
         ResourceSummary asset =
            repositoryService.getResourceSummary( Helper.convert( ResourceId.class, node.getId() ) );

         // Keyed by the asset id converted to the API Id type, matching the ids used in the other
         // context maps.
         context.getAssetToName().put( Helper.convert( asset.getResourceId() ), asset.getName() );

         // check to see if a assessment exists for this asset already
         boolean hasAssessment = false;

         // Only assessments directly below this asset are returned; an asset is taken as already
         // covered when one of them is also a child of the program.
         List< Id > childAssessments = getChildAssessments( asset.getResourceId(), session );
         for ( Id aid : childAssessments )
         {
            // The loop does not stop at the first match, so every assessment shared by this asset
            // and the program gets its assignee and asset recorded.
            if ( existingAssessments.contains( aid ) )
            {
               String assessmentAssignee = null;
               IGRCObject assessment = rs.getGRCObject( aid );
               assessmentAssignee = getField( assessment, FIELD_LC_ASSIGNEE, IStringField.class ).getValue();

               context.getAssessmentToAssignee().put( aid, assessmentAssignee );
               context.getExistingAssessmentToAsset().put( aid, Helper.convert( asset.getResourceId() ) );
               hasAssessment = true;
            }
         }

         if ( hasAssessment == false )
         {

            // create new assessment
            IGRCObject obj = null;
            // The first candidate name is the program name and the asset name joined by " - ".
            obj = rs.getResourceFactory().createGRCObject( context.getProgram().getName() + " - "
               + asset.getName(), ms.getType( context.getOptions().getQuestionnaireAssessmentTypeName() ) );

            // determine container using ObjectUtil
            ResourceId parentFolderId = ObjectUtil.determineDefaultFolderSummary( Helper.convert( ContentTypeId.class,
               obj.getType().getId() ),
               asset.getContentTypeId(),
               asset,
               true,
               session );

            //rename assessment if an assessment exists with same name
            int suffix = 1;
            // Numbered names are tried until one is free in the target folder, with the suffix
            // capped below 100. For example, if "P - A" and "P - A - 1" both exist, the object is
            // named "P - A - 2". If all 99 numbered names are taken, the loop ends and the last
            // candidate is kept.
            while ( suffix < 100 && rs.exists( Helper.convert( parentFolderId ), obj.getName(), true ) )
            {
               obj =
                  rs.getResourceFactory()
                     .createGRCObject( context.getProgram().getName() + " - " + asset.getName( false ) + " - "
                        + suffix, ms.getType( context.getOptions().getQuestionnaireAssessmentTypeName() ) );
               suffix++;
            }
            // The asset becomes the primary parent and the program an extra parent; the template
            // is linked as a child.
            obj.setPrimaryParent( Helper.convert( asset.getResourceId() ) );

            obj.addParents( Arrays.asList( context.getProgramId() ) );
            obj.addChildren( Arrays.asList( context.getTemplateId() ) );

            // copy from program
            IEnumField lcField = getField( obj, FIELD_LC_LIFECYCLE, IEnumField.class );
            // The lifecycle is matched by enum value name, so the assessment's lifecycle field
            // must define a value with the same name as the program's.
            lcField.setEnumValue( lcField.getFieldDefinition().getEnumValue( lcName ) );

            IDateField dateField = getField( obj, FIELD_LC_DUEDATE, IDateField.class );
            dateField.setValue( dueDate );

            // The saved object is kept because its id is what the context maps below and the
            // answer copy refer to.
            obj = rs.saveResource( obj );

            // The assignee is read from the saved object, so it holds the value the object has
            // after saving.
            context.getAssessmentToAssignee()
               .put( obj.getId(), getField( obj, FIELD_LC_ASSIGNEE, IStringField.class ).getValue() );

            context.getNewAssessmentToAsset().put( obj.getId(), Helper.convert( asset.getResourceId() ) );

            // look at copy from program instruction
            copyAssetAnswers( context, rs, qs, sourceAssessments, asset, childAssessments, obj );
         }

         // Progress is sent only when more than 2000 ms have passed since the last report. The
         // percent is the loop index over the total: with i = 25 and 100 assets it is 25, which
         // updateProcess then scales by this phase's assigned percent.
         if ( 2000 < ( System.currentTimeMillis() - lastPercentUpdate ) )
         {
            updateProcess( context,
               8,
               ( i * 100 / context.getTotalAsset() ) );
            lastPercentUpdate = System.currentTimeMillis();
         }
      }

      // log summary process statistics
      updateProcess( context,
         8,
         "com.questionnaire.process.info.assessment.created",
         100,
         Arrays.asList( String.valueOf( context.getTotalAsset() ),
            String.valueOf( context.getNewAssessmentCount() ),
            String.valueOf( context.getTotalAsset() - context.getNewAssessmentCount() ) ) );

      // The copy-from summary is logged only when a copy-from program was chosen.
      if ( context.getCopyFromProgramId() != null )
      {
         updateProcess( context,
            8,
            "com.questionnaire.process.info.copy.from.program.summary",
            100,
            Arrays.asList( String.valueOf( context.getMatchingAssessmentCount() ),
               String.valueOf( context.getMatchingQuestionCount() ) ) );
      }

   }


   /**
    * The asset's assessment list was fetched before the new assessment was saved. It is scanned
    * for one that is also an assessment of the copy-from program and is not the new assessment
    * itself. Answers from the first match are copied into the new assessment's questionnaire, and
    * the loop then stops, so at most one source is used.
    */
   private void copyAssetAnswers( LaunchProgramContext context, IResourceService rs, IQuestionnaireService qs,
                                  List< Id > sourceAssessments, ResourceSummary targetAsset,
                                  List< Id > assetAssessments, IGRCObject assessment )
   {
      //
      // determine if source assessment specified and search to see if this asset matches an existing asset
      //
      if ( context.getCopyFromProgramId() == null ) { return; }

      for ( Id sourceAssessmentId : assetAssessments )
      {
         // if an assessment of this asset belongs to the copy-from program, then copy answers from it
         if ( sourceAssessmentId.equals( assessment.getId() ) == false
            && sourceAssessments != null && sourceAssessments.contains( sourceAssessmentId ) )
         {
            IQuestionnaire targetQn = qs.getQuestionnaire( assessment.getId() );
            QuestionnaireAssessmentCopyHelper.copyAssessmentAnswers( context.getServiceFactory(),
               context,
               sourceAssessmentId,
               targetQn );
            break;
         }
      }
   }


   // finds the assessments directly below the given asset
   @SuppressWarnings( "deprecation" )
   private List< Id > getChildAssessments( ResourceId assetId, OpenpagesSession session )
      throws OpenpagesSessionException, OpenpagesServiceException, SetNotFoundException, AccessDeniedException,
      ContentTypeNotFoundException
   {
      // Searches the repository top-down from the asset for assessment-type objects one level
      // down. Non-primary associations are included, subtypes of the assessment type are not
      // matched, and custom properties, versions, locks and large text are left out of the
      // results.
      RepositoryService rs = session.getRepositoryService();
      ContentTypeId childTypeId = session.getMetaDataService().getContentTypeId( OBJECT_QUESTIONNAIRE_ASSESSMENT );

      HierFindResourceOptions options = new HierFindResourceOptions();

      options.setScopeResourceId( assetId );
      options.setReturnType( childTypeId );
      options.setIncludeCustomProperties( false );
      options.setIncludeVersion( false );
      options.setLabelId( new LabelId( -1L ) );
      options.setIncludeLocks( false );
      options.setIsTopDown( true );
      options.setIsMaterializeLargeText( false );
      // With the primary association not honored, assessments that have the asset only as a
      // secondary parent are found too, such as ones whose primary parent is a different asset.
      options.setHonorPrimaryAssociation( false );
      // Level 1 limits the search to direct children of the asset, not deeper descendants.
      options.setLevel( 1 );

      ContentTypeCriteria ctTypeCriteria = new ContentTypeCriteria( childTypeId );
      ctTypeCriteria.setRecurseContentType( false );
      options.addCriteria( ctTypeCriteria );

      List< ResourceSummary > resultSet = rs.findResources( options );
      ArrayList< Id > assessments = new ArrayList< Id >();
      for ( ResourceSummary summary : resultSet )
      {
         // Resource ids are converted to the API Id type so they can be compared with the
         // program's assessment node ids.
         assessments.add( Helper.convert( summary.getResourceId() ) );
      }
      return assessments;
   }
}
