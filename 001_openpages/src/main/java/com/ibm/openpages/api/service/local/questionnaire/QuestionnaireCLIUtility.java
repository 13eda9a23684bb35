/*
 * Command-line tool that, given the migrateTemplates command with a user name and password, signs
 * in and finds the questionnaire template resources. It asks each template to migrate its
 * dependency metadata and saves those that report a change, then prints a summary. Help or wrong
 * arguments print usage and exit with 1. Any failed template makes it exit with -1, and otherwise
 * main returns normally.
 */
package com.ibm.openpages.api.service.local.questionnaire;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.questionnaire.IQuestionnaire;
import com.ibm.openpages.api.service.IApplicationService;
import com.ibm.openpages.api.service.IQuestionnaireService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ServiceFactory;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.FindListOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.search.SimpleCondition;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class QuestionnaireCLIUtility {
	public static final String CMD_MIGRATE = "migrateTemplates";
	 static Log logger = LoggerFactory.getLogger();
	
	public static void main(String[] args) {
		// Help is checked first, so "-h" wins even when more arguments follow.
		if(args.length > 0 && (args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("-h"))) {
			
			showUsage();
			System.exit(1);

		} else  if(args.length >= 3 && CMD_MIGRATE.equals(args[0])) {
		  String username = args[1];
      String password = args[2];
      Context context = new Context();
      
      
      // The credentials from the command line go into the context that ServiceFactory uses to
      // build every service below.
      context.put(Context.SERVICE_USER_NAME, username);
      context.put(Context.SERVICE_USER_PASSWORD, password);
      
      System.out.println("==============================");
      System.out.println(" Questionnaire Admin Utility V"+getUtilityVersion());
      System.out.println("==============================\n");
      
      MigrationReport report = migrateTemplates(context);
      
      System.out.println(MessageFormat.format("Migration Summary:\n"
                                              + "\t{0} Questionnaire Template(s) has been migrated.\n"
                                              + "\tNo need to migrate {1} Questionnaire Template(s)\n"
                                              + "\t{2} Failures.",
                                              report.migrated,
                                              Math.max(0, report.total-report.migrated-report.failed),
                                              report.failed));      
      if(report.failed > 0) {
        System.out.println("Refer auroratools.log for more detail on the failures.");
        System.exit(-1);
      	 
      }
		}else {
			showUsage();
			System.exit(1);
		}
	}

  
  private static String getUtilityVersion() {
    // Reads the package's implementation version, which Java takes from the jar manifest, and
    // falls back to "unknown" when there is none.
    String implementationVersion = null;
    Package utilityPackage = QuestionnaireCLIUtility.class.getPackage();
    if ( utilityPackage != null )
    {
      implementationVersion = utilityPackage.getImplementationVersion();
    }
    if ( implementationVersion == null )
    {
      implementationVersion = "unknown";
    }
    
    return implementationVersion;
  }
  	
	private static void showUsage() {
		System.out.println("\n"
		        + "QuestionnaireUtility.[cmd|sh] migrateTemplates <superuser name> <superuser password>\n"
		        + "\tThis questionnaire migration utility updates the question dependency metadata of pre-7.3.0.1 questionnaire templates. It also assigns report IDs to sections and questions when it is empty."
		);
	}
	
	public static class MigrationReport {
	  public int total = 0;
	  public int migrated = 0;
	  public int failed = 0;
	}
	
	/**
	 * Builds a map from template id to its lock flag, then migrates each template. A failure
	 * during lookup counts as one failure and skips the whole migration loop.
	 */
	private static MigrationReport migrateTemplates(Context context) {
	  MigrationReport report = new MigrationReport();
	  IServiceFactory sf = ServiceFactory.getServiceFactory(context);
		IQuestionnaireService qs = sf.createQuestionnaireService();
		IApplicationService as = sf.createApplicationService();

    Map<Id, Boolean> templates = new HashMap<Id, Boolean>();
    try {
  		OpenpagesSession  session = (OpenpagesSession) context.get(Context.SERVICE_SESSION);
  		RepositoryService repoService = session.getRepositoryService();
  		SimpleCondition sc = new SimpleCondition("fullPath", 7, "/_op_sox/Project/Default/ICDocumentation/Questionnaire Templates%.txt");
  		FindListOptions options = new FindListOptions();
  		options.addCondition(sc);
  		options.setIncludeLocks(true);
  		List<?> resources = repoService.findResources(options);
  	    
  	    for(Object res : resources) {
  	    	ResourceSummary resource = (ResourceSummary) res;
  	    	// Keyed by id, so a resource returned twice is counted and migrated once.
  	    	templates.put(new Id(resource.getResourceId().toString()), resource.getIsLocked());
  	    }
  	    report.total = templates.size();
    }catch(Exception e) {
        report.failed++;
      String msg = "Failed to look up a questionnaire templates";
      System.err.println(msg);
      logger.error(msg, e);
    }
	  
	  if(report.failed == 0) {
  	  System.out.println(MessageFormat.format("There are {0} Questionnaire Templates on the system.", templates.size()));
  	  for( Id template : templates.keySet() ) {
  	    try {
          IQuestionnaire q = qs.getQuestionnaire(template);
          // Cast to QuestionnaireImpl because migrateDependenciesMetadata is not on the
          // IQuestionnaire interface; only templates for which it returns true are saved.
          if( ((QuestionnaireImpl)q).migrateDependenciesMetadata()  ) {
            System.out.println(MessageFormat.format("The Questionnaire Template : \"{0}\" needs to be migrated. Persisting the change.",q.getTitle()));

            // A locked template is unlocked for the save, and the finally block relocks it even if
            // the save throws, so its lock state is restored.
            if(templates.get(template).booleanValue()) {
              as.unlockGRCObject(template);
              try {
                qs.saveQuestionnaire(q);
              } finally {
                as.lockGRCObject(template);
              }
            }else {
              qs.saveQuestionnaire(q);
            }
            report.migrated++;
          }
        } catch (Throwable e) {
          report.failed++;
          String msg = MessageFormat.format("Failed to migrate a questionnaire template : {0}", template);
          System.err.println(msg);
          logger.error(msg, e);
        }
      }
	  }
	  return report;
	}
}
