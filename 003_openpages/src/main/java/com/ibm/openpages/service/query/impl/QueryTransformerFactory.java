/*
 * Chooses how a list of query objects is turned into SQL. If any table join in any query object
 * uses the ANCESTOR association predicate, it builds an indirect transformer with a
 * database-specific SqlEncoder and a hierarchy type id that is looked up once and kept in a static
 * field. Otherwise it returns a domain-to-physical-model transformer. Any failure while choosing
 * or building is wrapped in a QueryException carrying the transform error code.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.JoinSpec;
import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.api.query.syntax.TableJoinSpec;
import com.ibm.openpages.aurora.service.repository.resource.ResourceManagerEx;
import com.ibm.openpages.service.db.TypeManager;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.metadata.HierarchyType;
import com.openpages.sdk.metadata.HierarchyTypeId;

import java.util.List;

public class QueryTransformerFactory
{
    /**
     * Shared by all callers for the life of the class; nothing clears it, so a later change to the
     * hierarchy is not picked up.
     */
    private static HierarchyTypeId cachedHierTypeId;

    public static IQueryTransformer getQueryTransformer(
            List<QueryObject> queryObjects, TypeManager typeManager,
            AuroraAccessToken token, ResourceManagerEx resourceManager, int startRow )
            throws QueryException
    {
        IQueryTransformer queryTransformer = null;
        try
        {
            boolean isIndirectQuery = checkIsIndirect( queryObjects );
            if ( isIndirectQuery )
            {
                // Oracle is the default; the encoder is built for DB2 only when the environment
                // reports DB2.
                DatabaseType dbType = DatabaseType.Oracle;
                if ( AuroraEnv.isDB2() )
                    dbType = DatabaseType.DB2;
                SqlEncoder sqlEncoder = new SqlEncoder( dbType );
                HierarchyTypeId hierTypeId = getHierarchyTypeId( resourceManager );
                // startRow reaches only the indirect transformer; the direct one gets just the
                // actor id and the type manager.
                queryTransformer = new IndirectQueryTransformer(
                        token.getActorId(), typeManager, resourceManager,
                        hierTypeId, sqlEncoder, startRow );
            }
            else
            {
                queryTransformer = new DomainToPhysicalModelTransformer(
                        token.getActorId(), typeManager );
            }
            return queryTransformer;
        }
        catch ( Exception e )
        {
            throw new QueryException( Constants.QUERY_SQL_TRANSFORM_ERROR,
                                      "QueryTransformerFactory system error",
                                      e );
        }
    }

    /*
     * Looks up the hierarchy type id once and caches it.
     */
    private static HierarchyTypeId getHierarchyTypeId(
            ResourceManagerEx resourceManager ) throws Exception
    {
        // If the lookup stores a null id, the cache stays empty and the lookup runs again on the
        // next call.
        if ( cachedHierTypeId == null )
        {
            setCachedHierarchyTypeId( resourceManager );
        }
        return cachedHierTypeId;
    }

    private static synchronized void setCachedHierarchyTypeId(
            ResourceManagerEx resourceManager ) throws Exception
    {
        // The hierarchy is fetched by a fixed name; if no hierarchy object comes back,
        // dereferencing it throws, and getQueryTransformer wraps that in a QueryException.
        HierarchyType hierType = resourceManager
                .getHierarchyType( "SOX Current" );
        cachedHierTypeId = hierType.getHierarchyTypeId();
    }

    private static boolean checkIsIndirect( List<QueryObject> queryObjects )
    {
        // A null list or a null join collection counts as not indirect.
        boolean isIndirectQuery = false;
        if ( queryObjects != null )
        {
            for ( QueryObject queryObject : queryObjects )
            {
                Iterable<TableJoinSpec> tableJoins = queryObject
                        .getTableJoinSpecs();
                if ( tableJoins != null )
                    for (TableJoinSpec tableJoinSpec : tableJoins )
                    {
                        if ( JoinSpec.AssociationPredicate.ANCESTOR
                                .equals( tableJoinSpec.getJoinSpec()
                                        .getAssociationPredicate() ) )
                        {
                            isIndirectQuery = true;
                            // This leaves only the inner loop; the outer loop keeps scanning, but
                            // the flag never goes back to false.
                            break;
                        }
                    }
            }
        }
        return isIndirectQuery;
    }

}
