/*
 * Runs a paged repository query. query builds a ResourceManagerEx from the supplied access token
 * and passes it the query text, start index and options. It returns that manager's row set and
 * logs any failure first.
 */
package com.ibm.openpages.aurora.service.repository;

import com.ibm.openpages.aurora.service.repository.resource.ResourceManagerEx;
import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.repository.InvalidArgumentException;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.aurora.service.repository.RepositoryServiceManager;
import com.openpages.aurora.service.security.AuroraAccessToken;

import org.apache.commons.logging.Log;

public class RepositoryServiceManagerEx extends RepositoryServiceManager {
   
   private  static Log logger = LoggerFactory.getLogger(RepositoryServiceManagerEx.class.getName());
   
   public RepositoryServiceManagerEx(AuroraAccessToken token) {
      super(token);
   }

   public RepositoryServiceManagerEx(ServiceContext ctx) {
      super(ctx);
   }

   public IRepositoryRowSet query(AuroraAccessToken accessToken, String sqlQuery, int startIndex, QueryOptions queryOptions)
         throws RepositoryServiceException {
      try {
         // A new resource manager is made on each call from the accessToken argument, not from the
         // token given to the constructor.
         ResourceManagerEx rm = new ResourceManagerEx(accessToken);
         return rm.query(sqlQuery, startIndex, queryOptions);
      }
      catch (InvalidArgumentException e) {
         logger.error(e);
         throw e;
      }
      catch (RepositoryServiceException e) {
         logger.error(e);
         throw e;
      }
      catch (Exception e) {
         logger.error(e);
         throw new RepositoryServiceException(e);
      }
   }
}
