/*
 * Gives local callers solution, type-definition and layout operations by forwarding each call to a
 * delegate that getSolutionService obtains from SolutionServiceFactory using the session held by
 * BaseService. Every public operation has the same shape: it calls the delegate, returns its
 * result unchanged, turns a SolutionServiceException into a SolutionException through rethrow, and
 * wraps any other exception in an OpenPagesException whose message names the operation. The
 * delegate and the factory from getSolutionFactory are created on first use and then cached in
 * fields. The serviceFactory passed to the constructor is only stored.
 */
package com.ibm.openpages.api.service.local.solution;

import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.ISolutionService;
import com.ibm.openpages.api.service.ejb.solution.ISolutionServiceDelegate;
import com.ibm.openpages.api.service.ejb.solution.client.SolutionServiceFactory;
import com.ibm.openpages.api.service.ejb.solution.impl.SolutionServiceException;
import com.ibm.openpages.api.service.local.BaseService;
import com.ibm.openpages.api.solution.ISolution;
import com.ibm.openpages.api.solution.ISolutionAssetUsage;
import com.ibm.openpages.api.solution.ISolutionFactory;
import com.ibm.openpages.api.solution.ISolutionLayout;
import com.ibm.openpages.api.solution.ISolutionTypeDefinition;
import com.ibm.openpages.api.solution.ISolutionTypeDefinitionOptions;
import com.ibm.openpages.api.solution.SolutionException;
import com.openpages.sdk.OpenpagesSession;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class SolutionServiceImpl extends BaseService implements ISolutionService,
		Serializable {

	private static final long serialVersionUID = -4236253599072962671L;

	/**
	 * Stays null until the first operation runs, then holds the same delegate for the life of this
	 * object.
	 */
	private ISolutionServiceDelegate solutionSvc = null;

	private IServiceFactory serviceFactory = null;
	/**
	 * Created by the first getSolutionFactory call and returned on every later call.
	 */
	private ISolutionFactory solutionFactory = null;
	

	/**
	 * Only the session and the factory are stored here; the delegate is not created until an
	 * operation needs it, so a failure to obtain it shows up on the first call rather than at
	 * construction.
	 */
	public SolutionServiceImpl(OpenpagesSession session,
			IServiceFactory serviceFactory) {
		super(session);
		this.serviceFactory = serviceFactory;

	}

	/**
	 * Builds the delegate through a SolutionServiceFactory made from the session and true, caches
	 * it, and returns the cached one on later calls.
	 */
	private ISolutionServiceDelegate getSolutionService() {

		if (solutionSvc == null) {
			try {
				solutionSvc = new SolutionServiceFactory(session, true)
						.getSolutionService();
			} catch (OpenPagesException e) {
				// This catch comes before the generic one so that an OpenPagesException from the
				// factory reaches the caller as is, instead of being wrapped under the message
				// below.
				throw e;
			} catch (Exception ose) {
				throw new OpenPagesException(
						"Failed to instantiate solutionSvc", ose);
			}
		}
		return solutionSvc;
	}

	/**
	 * Builds a SolutionException from the error code of the service exception's error message and
	 * its parameters, with the original kept as cause, and returns it without throwing. Callers
	 * write throw rethrow(e), so the compiler sees that their catch blocks end in a throw.
	 */
	private SolutionException rethrow(SolutionServiceException e) {
		SolutionException apiException = new SolutionException(e
				.getErrorMessage().getErrorCode(), e.getParameters(), e);

		return apiException;
	}

	/**
	 * Hands out one SolutionFactoryImpl per service instance, creating it the first time it is
	 * asked for.
	 */
	public ISolutionFactory getSolutionFactory() {
		if (solutionFactory == null) {
			solutionFactory = new SolutionFactoryImpl();
		}
		return solutionFactory;
	}

	/**
	 * getSolutionService is called inside the try. If the delegate cannot be created, its
	 * OpenPagesException is caught by the generic handler and reaches the caller wrapped in a
	 * second OpenPagesException with this method's message.
	 */
	public ISolution createSolution(ISolution solution) {
		try {
			return getSolutionService().createSolution(solution);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from createSolution(ISolution solution)",
					e);

		}
	}
	
	public ISolution updateSolution(ISolution solution) {
		try {
			return getSolutionService().updateSolution(solution);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from updateSolution(ISolution solution)",
					e);

		}
	}
	
	/**
	 * Nothing is returned, so the only signal of a failed delete is one of the two exceptions
	 * below.
	 */
	public void deleteSolution(Id solutionId) {
		try {
			getSolutionService().deleteSolution(solutionId);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from deleteSolution(Id solutionId)",
					e);
		}

	}

	/**
	 * The list comes straight from the delegate; no copy or filtering is done here.
	 */
	public List<ISolution> getSolutions() {
		try {
			return getSolutionService().getSolutions();
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from getSolutions()", e);

		}
	}
	
	
	/**
	 * Each of the three getSolution overloads is forwarded to the delegate overload with the same
	 * parameter type: an Id, a name, or a UUID such as the one createSolution sets.
	 */
	public ISolution getSolution(Id solutionId) {
		try {
			return getSolutionService().getSolution(solutionId);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from getSolution(Id id)",
					e);

		}
	}
	
	
	public ISolution getSolution(String name) {
		try {
			return getSolutionService().getSolution(name);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from getSolution(String name)",
					e);

		}
	}
	
	public ISolution getSolution(UUID uuid) {
		try {
			return getSolutionService().getSolution(uuid);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from getSolution(UUID uuid)",
					e);

		}
	}
	
	/**
	 * The options are passed through untouched, so only the flags the caller set on them reach the
	 * delegate.
	 */
	public List<ISolutionTypeDefinition> getSolutionTypeDefinitions(Id solutionId, ISolutionTypeDefinitionOptions options) {
		try {
			return getSolutionService().getSolutionTypeDefinitions(solutionId, options);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from getSolutionTypeDefinitions(solutionId, options)",
					e);

		}
		
	}
	
	public ISolutionTypeDefinition addTypeDefinitionToSolution(String typeDefinitionName, Id solutionId) {
		try {
			return getSolutionService().addTypeDefinitionToSolution(typeDefinitionName, solutionId);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from addTypeDefinitionToSolution(String typeDefinitionName, Id solutionId)",
					e);

		}
		
	}

	/**
	 * The whole list of names goes to the delegate in one call, and the list it returns is handed
	 * back.
	 */
	public List<ISolutionTypeDefinition> addTypeDefinitionsToSolution(List<String> typeDefinitionNames, Id solutionId) {
		try {
			return getSolutionService().addTypeDefinitionsToSolution(typeDefinitionNames, solutionId);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from addTypeDefinitionToSolution(String typeDefinitionName, Id solutionId)",
					e);

		}
		
	}

	/**
	 * Works like the two-argument overload but also forwards isSuppliedByVendor to the delegate.
	 */
	public ISolutionTypeDefinition addTypeDefinitionToSolution(String typeDefinitionName, Id solutionId, boolean isSuppliedByVendor) {
		try {
			return getSolutionService().addTypeDefinitionToSolution(typeDefinitionName, solutionId, isSuppliedByVendor);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from addTypeDefinitionToSolution(String typeDefinitionName, Id solutionId)",
					e);

		}
		
	}

	public void removeTypeDefinitionToSolution(String typeDefinitionName, Id solutionId) {
		try {
			getSolutionService().removeTypeDefinitionToSolution(typeDefinitionName, solutionId);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from removeTypeDefinitionToSolution(String typeDefinitionName, Id solutionId)",
					e);

		}	
	}
	
	/**
	 * A layout built by getSolutionFactory().createSolutionLayout has already had its name and
	 * both ids checked for null; any other layout is passed to the delegate without checks.
	 */
	public ISolutionLayout createSolutionLayout(ISolutionLayout solutionLayout) {
		try {
			return getSolutionService().createSolutionLayout(solutionLayout);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from createSolutionLayout(ISolutionLayout solutionLayout)",
					e);

		}
	}
	
	
	public ISolutionLayout updateSolutionLayout(ISolutionLayout solutionLayout) {
		try {
			return getSolutionService().updateSolutionLayout(solutionLayout);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from updateSolutionLayout(ISolutionLayout solutionLayout)",
					e);

		}
	}

	public void deleteSolutionLayout(Id solutionLayoutId) {
		try {
			getSolutionService().deleteSolutionLayout(solutionLayoutId);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from deleteSolutionLayout(Id solutionLayoutId)",
					e);
		}

	}
		
	/**
	 * Returns the delegate's list of layouts for the given solution id unchanged.
	 */
	public List<ISolutionLayout> getSolutionLayouts(Id solutionId) {
		try {
			return getSolutionService().getSolutionLayouts(solutionId);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from getSolutionLayouts(Id solutionId)",
					e);

		}
	}

	
	public ISolutionLayout getSolutionLayout(Id solutionLayoutId) {
		try {
			return getSolutionService().getSolutionLayout(solutionLayoutId);
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from getSolutionLayout(Id solutionLayoutId)",
					e);

		}
	}

	
	/**
	 * Returns the delegate's asset usage for solutions that are not provisioned, with the same
	 * exception mapping as every other operation.
	 */
	public List<ISolutionAssetUsage> getNonProvisionedSolutionsAssetUsage() {
		try {
			return getSolutionService().getNonProvisionedSolutionsAssetUsgae();
		} catch (SolutionServiceException e) {
			throw rethrow(e);
		} catch (Exception e) {
			throw new OpenPagesException(
					"SolutionServiceImpl - Exception from getSolutionAssetUsage()",
					e);

		}
	}
	
}
