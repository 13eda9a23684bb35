package com.ibm.openpages.api.service.local.questionnaire.program;

import com.ibm.openpages.api.resource.GRCObjectFilter;
import com.ibm.openpages.api.resource.IAssociationNode;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.resource.IncludeAssociations;
import com.ibm.openpages.api.service.IConfigurationService;
import com.ibm.openpages.api.service.IResourceService;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <b>Collect Child of Program Phase:</b> Collects all the child objects (Assets/Questionnaire/Assessments) of
 * Program obj.
 * </p>
 */
public class CollectChildOfProgramPhase extends AbstractLaunchProgramPhase
{
   private static final long serialVersionUID = 7219090071737286786L;


   /**
    * constructor with assigned percentage 
    * @param assignedPercent
    */
   public CollectChildOfProgramPhase( int assignedPercent )
   {
      super( assignedPercent );
   }

   /* (non-Javadoc)
    * @see com.ibm.openpages.api.service.local.questionnaire.program.AbstractLaunchProgramPhase#process(com.ibm.openpages.api.service.local.questionnaire.program.LaunchProgramContext)
    */
   @Override
   protected void process( LaunchProgramContext context ) throws Exception
   {
      // No type filter is set, so every child type of the program is collected, as of the current
      // reporting period.
      IResourceService rs = context.getServiceFactory().createResourceService();
      IConfigurationService cs = context.getServiceFactory().createConfigurationService();

      // create filter with reporting period 
      GRCObjectFilter filter = new GRCObjectFilter( cs.getCurrentReportingPeriod() );

      // set association child
      filter.getAssociationFilter().setIncludeAssociations( IncludeAssociations.CHILD );

      // load program object
      IGRCObject programObj = rs.getGRCObject( context.getProgramId(), filter );

      // loop thru child nodes grouping by type name
      for ( IAssociationNode node : programObj.getChildren() )
      {
         String typeName = node.getType().getName();

         // Nodes are grouped by type name. A type with no children has no key, so later lookups
         // for it return null.
         List< IAssociationNode > nodes = context.getChildren().get( typeName );
         if ( nodes == null )
         {
            nodes = new ArrayList< IAssociationNode >();
            context.getChildren().put( typeName, nodes );
         }
         nodes.add( node );
      }

   }
}
