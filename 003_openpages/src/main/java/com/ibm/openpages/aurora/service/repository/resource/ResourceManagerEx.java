package com.ibm.openpages.aurora.service.repository.resource;

import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.db.TypeManager;
import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;
import com.ibm.openpages.service.query.impl.DataAccess;
import com.ibm.openpages.service.query.impl.DebugTimer;
import com.ibm.openpages.service.query.impl.DomainSyntaxParser;
import com.ibm.openpages.service.query.impl.IDataAccess;
import com.ibm.openpages.service.query.impl.IQueryTransformer;
import com.ibm.openpages.service.query.impl.ISyntaxParser;
import com.ibm.openpages.service.query.impl.QueryException;
import com.ibm.openpages.service.query.impl.QueryTransformerFactory;
import com.ibm.openpages.service.query.impl.SQLEngine;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.admin.AdminServiceException;
import com.openpages.aurora.service.admin.AdminServiceManager;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.aurora.service.repository.resource.ResourceManager;
import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Runs domain-syntax queries against the reporting schema: parse, transform, verify the schema is
 * enabled, then execute.
 */
public class ResourceManagerEx extends ResourceManager {

   private static final int RPS_NOT_ENABLED_ERROR = -3620;

   private static Log logger = null;
   
   public ResourceManagerEx(AuroraAccessToken token) {
      super(token);
      logger = LoggerFactory.getLogger(token);
   }

   /**
    * The parse and transformer setup run before the schema check, so a malformed query is reported
    * as a syntax error even when the reporting schema is disabled.
    */
   public IRepositoryRowSet query(String sqlQuery, int startIndex, QueryOptions queryOptions) throws RepositoryServiceException {
      TypeManager typeManager = new TypeManager();
      ISyntaxParser syntaxParser = new DomainSyntaxParser();
      List<QueryObject> queryObjects = syntaxParser.parse(sqlQuery);      
      // The 0-based offset of the options moves every page by that many rows.
      startIndex += queryOptions.getOffset();
      IQueryTransformer queryTransformer = QueryTransformerFactory.getQueryTransformer(queryObjects, typeManager, token, this, startIndex);
      IDataAccess dataAccess = new DataAccess(typeManager);

      // Fail early with a dedicated error if the reporting schema is not enabled,
      // rather than letting the SQL engine fail later.
      checkReportingSchemaStatus();

      // The transformer and the data access layer share one TypeManager, so tables and columns
      // resolved while transforming are reused from its caches during execution.
      SQLEngine sqlEngine = new SQLEngine();
      sqlEngine.setQueryTransformer(queryTransformer);
      sqlEngine.setStorageManager(dataAccess);

      logger.debug("Execute query: " + sqlQuery);
      // A null queryOptions has already failed at the offset above, before the transformer is set up.
      logger.debug("Start Index: " + startIndex + " Page size " + queryOptions.getPageSize() + " Max rows: " + queryOptions.getMaxRows());

      // The timer measures only execute(), not parsing, transformation or the schema check.
      DebugTimer overallExecuteTimer = new DebugTimer();
      overallExecuteTimer.start();

      IRepositoryRowSet repositoryRowSet = sqlEngine.execute(queryObjects, startIndex, queryOptions);
      overallExecuteTimer.stop();

      logger.debug("SQLEngine overall execution " + overallExecuteTimer.toString());
      return repositoryRowSet;
   }

   /**
    * Make sure the user is not blocked by the reporting schema being disabled, which would
    * prevent the transformation process from executing or producing a valid query.
    * 
    * @throws QueryException
    */
   private void checkReportingSchemaStatus() throws QueryException {

      try {
         // A disabled schema gives error code -3620 with no parameters. If the status cannot be
         // read, the admin failure is kept as the cause, so the two cases stay distinguishable.
         AdminServiceManager service = new AdminServiceManager(token);
         if (!service.isRPSEnabled(token)) {
            throw new QueryException(
                  RPS_NOT_ENABLED_ERROR, null);
         }
      }
      catch (AdminServiceException ase) {
         throw new QueryException("Could not verify Reporting Schema status", ase);
      }
   }
}
