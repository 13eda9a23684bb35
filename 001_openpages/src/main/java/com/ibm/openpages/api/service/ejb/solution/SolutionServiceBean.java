/*
 * Exposes the solution operations as a stateless session bean reachable through both the local and
 * the remote view. Each public method calls getSolutionManager with the caller's token. That call
 * builds a new SolutionManager around a ServiceContext holding the token and the injected
 * SessionContext, and sets the locale from the token. The method then forwards its other arguments
 * unchanged and returns the manager's result. Methods that create, update, add, remove or delete
 * run with REQUIRED, while the read methods keep the class-wide SUPPORTS. No manager or token is
 * kept in a field between calls.
 */
package com.ibm.openpages.api.service.ejb.solution;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.ejb.solution.impl.SolutionManager;
import com.ibm.openpages.api.service.ejb.solution.impl.SolutionServiceException;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.ISolutionAssetUsage;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.ISolutionTypeDefinition;
import com.ibm.openpages.api.solution.ISolutionTypeDefinitionOptions;
import com.openpages.aurora.service.framework.AbstractService;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.OpenpagesContext;

import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The container manages transactions. The class default SUPPORTS makes the read methods join a
 * caller's transaction when one exists and otherwise run without one.
 */
@Stateless(name = "SolutionService", mappedName = "SolutionService")
@TransactionManagement(TransactionManagementType.CONTAINER)
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
@Remote(ISolutionServiceRemote.class)
@Local(ISolutionServiceLocal.class)
public class SolutionServiceBean extends AbstractService implements ISolutionServiceLocal, ISolutionServiceRemote {
    private static final long serialVersionUID = 1294527316871429977L;

    /**
     * Injected by the container and handed to every ServiceContext built in getSolutionManager.
     */
    @Resource
    SessionContext ctx;

    /**
     * This helper function is used to return a SolutionManager containing a valid AccessToken and Context.
     */
    private SolutionManager getSolutionManager(AuroraAccessToken token) {
        // A new manager is built on each call, so nothing from one caller's token is carried into
        // another call through the manager.
        SolutionManager mgr = new SolutionManager(new ServiceContext(token, this.ctx));
        // The token is set on the manager's service context explicitly after construction, as well
        // as being passed to the ServiceContext constructor.
        mgr.getServiceContext().setAccessToken(token);
        // A null token skips the locale step, leaving OpenpagesContext's locale as it was, and
        // still yields a manager.
        if (token != null) {
            try {
                // Any Throwable from reading or setting the locale is swallowed, so a locale
                // problem never stops the solution call itself. The call then runs with whatever
                // locale was already set.
                OpenpagesContext.setLocaleId(token.getLocaleId());
            } catch (Throwable t) {
                // Nothing to do.
            }
        }
        return mgr;
    }

    /**
     * REQUIRED makes the create join the caller's transaction or, if there is none, run in one the
     * container starts.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ISolution createSolution(AuroraAccessToken token, ISolution solution) throws SolutionServiceException {
        return getSolutionManager(token).createSolution(solution);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ISolution updateSolution(AuroraAccessToken token, ISolution solution) throws SolutionServiceException {
        return getSolutionManager(token).updateSolution(solution);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteSolution(AuroraAccessToken token, Id solutionId) throws SolutionServiceException {
        getSolutionManager(token).deleteSolution(solutionId);
    }

    /**
     * No REQUIRED here: the read methods keep the class default SUPPORTS.
     */
    @Override
    public List<ISolution> getSolutions(AuroraAccessToken token) throws SolutionServiceException {
        return getSolutionManager(token).getSolutions();
    }

    @Override
    public ISolution getSolution(AuroraAccessToken token, Id id) throws SolutionServiceException {
        return getSolutionManager(token).getSolution(id);
    }

    @Override
    public ISolution getSolution(AuroraAccessToken token, String name) throws SolutionServiceException {
        return getSolutionManager(token).getSolution(name);
    }

    @Override
    public ISolution getSolution(AuroraAccessToken token, UUID uuid) throws SolutionServiceException {
        return getSolutionManager(token).getSolution(uuid);
    }

    @Override
	public List<ISolutionTypeDefinition> getSolutionTypeDefinitions(
			AuroraAccessToken token, Id solutionId, ISolutionTypeDefinitionOptions options)
			throws SolutionServiceException {
		return getSolutionManager(token).getSolutionTypeDefinitions(solutionId, options);
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
	public ISolutionTypeDefinition addTypeDefinitionToSolution(AuroraAccessToken token,
			String typeDefinitionName, Id solutionid) throws SolutionServiceException {
		return getSolutionManager(token).addTypeDefinitionToSolution(typeDefinitionName, solutionid);
	}

    /**
     * All names in the list go to the manager in one call, so the whole list is handled within
     * this method's single REQUIRED transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
	public List<ISolutionTypeDefinition> addTypeDefinitionsToSolution(AuroraAccessToken token,
			List<String> typeDefinitionNames, Id solutionid) throws SolutionServiceException {
		return getSolutionManager(token).addTypeDefinitionsToSolution(typeDefinitionNames, solutionid);
	}

    /**
     * suppliedByVendor is forwarded unchanged to the manager's three-argument form.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
	public ISolutionTypeDefinition addTypeDefinitionToSolution(AuroraAccessToken token,
			String typeDefinitionName, Id solutionid, boolean suppliedByVendor)
			throws SolutionServiceException {
		return getSolutionManager(token).addTypeDefinitionToSolution(typeDefinitionName, solutionid, suppliedByVendor);
	}

    /**
     * Runs with REQUIRED like the other changing calls and returns nothing.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void removeTypeDefinitionToSolution(AuroraAccessToken token,
			String typeDefinitionName, Id solutionid) throws SolutionServiceException {
		getSolutionManager(token).removeTypeDefinitionToSolution(typeDefinitionName, solutionid);

	}

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ISolutionLayout createSolutionLayout(AuroraAccessToken token, ISolutionLayout solutionLayout) throws SolutionServiceException {
        return getSolutionManager(token).createSolutionLayout(solutionLayout);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ISolutionLayout updateSolutionLayout(AuroraAccessToken token, ISolutionLayout solutionLayout) throws SolutionServiceException {
        return getSolutionManager(token).updateSolutionLayout(solutionLayout);
    }

    /**
     * Deleting a layout needs only the layout's own Id, not the solution it belongs to.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteSolutionLayout(AuroraAccessToken token, Id solutionLayoutId) throws SolutionServiceException {
        getSolutionManager(token).deleteSolutionLayout(solutionLayoutId);
    }

    /**
     * Layouts are listed per solution Id, while getSolutionLayout below takes the layout's own Id.
     */
    @Override
    public List<ISolutionLayout> getSolutionLayouts(AuroraAccessToken token, Id solutionId) throws SolutionServiceException {
        return getSolutionManager(token).getSolutionLayouts(solutionId);
    }

    @Override
    public ISolutionLayout getSolutionLayout(AuroraAccessToken token, Id solutionLayoutId) throws SolutionServiceException {
        return getSolutionManager(token).getSolutionLayout(solutionLayoutId);
    }
    
    
    /**
     * Takes nothing beyond the token and runs under SUPPORTS like the other reads.
     */
    @Override
    public List<ISolutionAssetUsage> getNonProvisionedSolutionsAssetUsgae(AuroraAccessToken token) throws SolutionServiceException {
        return getSolutionManager(token).getNonProvisionedSolutionsAssetUsgae();
    }
}
