package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IMetaDataService;
import com.ibm.openpages.api.service.IResourceService;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>Collect Child Copy From Program Phase:</b> collects the template and assessment child objects of the
 * copy-from Program obj to be used for copy from functionality.
 * </p>
 */
public class CollectChildOfCopyFromProgramPhase extends AbstractLaunchProgramPhase
{
   private static final long serialVersionUID = 4694049671043025561L;


   public CollectChildOfCopyFromProgramPhase( int assignedPercent )
   {
      super( assignedPercent );
   }

   /* (non-Javadoc)
    * @see com.ibm.openpages.api.service.local.questionnaire.program.AbstractLaunchProgramPhase#process(com.ibm.openpages.api.service.local.questionnaire.program.LaunchProgramContext)
    */
   @Override
   protected void process( LaunchProgramContext context ) throws Exception
   {
      // Without a copy-from program this phase does nothing, and the copy-from children map is
      // left as it was.
      if ( context.getCopyFromProgramId() == null ) { return; }

      IMetaDataService ms = context.getServiceFactory().createMetaDataService();
      IResourceService rs = context.getServiceFactory().createResourceService();
      IConfigurationService cs = context.getServiceFactory().createConfigurationService();


      // create filter with reporting period
      GRCObjectFilter filter = new GRCObjectFilter( cs.getCurrentReportingPeriod() );

      // set association template and assessments
      filter.getAssociationFilter().setTypeFilters( ms.getType( context.getOptions().getQuestionnaireTemplateTypeName() ),
         ms.getType( context.getOptions().getQuestionnaireAssessmentTypeName() ) );
      // Only template and assessment children of the copy-from program are loaded, as of the
      // current reporting period.
      filter.getAssociationFilter().setIncludeAssociations( IncludeAssociations.CHILD );

      // load program object
      IGRCObject programObj = rs.getGRCObject( context.getCopyFromProgramId(), filter );

      // loop thru child nodes grouping by type name
      for ( IAssociationNode node : programObj.getChildren() )
      {
         String typeName = node.getType().getName();
         // Ids are grouped by type name. A list is created on the first id of a type, so types
         // with no children have no key in the map.
         List< Id > nodeIds = context.getCopyFromProgramChildren().get( typeName );
         if ( nodeIds == null )
         {
            nodeIds = new ArrayList< Id >();
            context.getCopyFromProgramChildren().put( typeName, nodeIds );
         }
         // Ids are appended to lists already in the context, so running the phase twice on one
         // context would add each id twice.
         nodeIds.add( node.getId() );
      }
   }
}
