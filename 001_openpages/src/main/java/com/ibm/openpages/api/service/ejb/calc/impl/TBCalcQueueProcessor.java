/*
 * A worker loop that repeatedly takes a batch of calculation queue items from the shared jobs
 * manager and dispatches the batch by the event type of its first item: a workflow sync, a queue
 * build, or a calculation run. After each batch, a finally block either deletes the items'
 * descendant queue entries or marks each item done. The constructor logs in as the system user,
 * and that token is shared by both managers and every transaction the loop opens. A failure writes
 * an error audit log for the first item's resource unless the error shows that resource was
 * deleted. The loop exits only when the shutdown flag is seen right after a poll, and a shutdown
 * error during cleanup sets that flag.
 */
package com.ibm.openpages.api.service.ejb.calc.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.openpages.api.ObjectNotFoundException;
import com.ibm.openpages.api.logging.LoggerFactory;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.TBRuleException;
import com.ibm.openpages.api.service.ejb.common.AbstractManager;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.rule.TBCalcAsyncEventType;
import com.ibm.openpages.api.service.local.rule.TBCalcConstants;
import com.openpages.aurora.common.objectid.TBCalcQueueId;
import com.openpages.aurora.service.calc.TBCalcAuroraManager;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.aurora.service.persistence.store.TBCalcAuditLog_;
import com.openpages.aurora.service.persistence.store.TBCalcQueue_;
import com.openpages.aurora.service.repository.resource.ResourceNotFoundException;
import com.openpages.aurora.service.security.SecurityServiceException;
import com.openpages.aurora.service.security.SecurityUtil;
import com.openpages.aurora.service.security.helper.SecurityHelper;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.TransactionWrapper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;

/**
 * Manager class responsible on processing specific queue subset.
 */
public class TBCalcQueueProcessor extends AbstractManager implements Runnable {
	private static final Log logger = LoggerFactory.getLoggerFactory().getLogger();

	private TBCalcAuroraManager calcAuroraMgr;
	
	private TBCalcManager calcMgr;
	
	/**
	 * Random per processor and fixed for its lifetime; it is passed along with every calculation
	 * batch this processor runs.
	 */
	private final UUID lockId = UUID.randomUUID();

	/**
	 * Both managers need the token that the superclass receives from the system login, so they are
	 * built after it; if the login fails, the exception propagates and no processor is created.
	 */
	TBCalcQueueProcessor() throws Exception {
		super(SecurityUtil.systemLogin());
		calcAuroraMgr = new TBCalcAuroraManager(token);
		calcMgr = new TBCalcManager(token);
	}

	@Override
	public void run() {
		String methodName = "run";

		while (true) {
			// Reset to empty on each pass so that if poll throws, the catch skips the audit log
			// and the finally loops over nothing.
			List<TBCalcQueue_> queueItems = Collections.emptyList();
			// A null slot means the branch that sets it never ran or ended with an exception; the
			// finally block reads these slots to choose between cleanup and done-marking and to
			// decide whether to wake other processors.
			Boolean[] resourceUpdated = { null };
			Integer[] queueIncreaseCount = { null };
			try {
				queueItems = TBCalcQueueJobsManager.getInstance().poll(this);

				// The break still runs the finally block, so any items returned by this last poll
				// are still cleaned up or marked done.
				if (isShutdownRequested()) {
					TBCalcLogUtil.logDebugMessage(TBCalcQueueProcessor.class, methodName,
							"Shut down asynchronous calculation processor thread.");
					break;
				}

				// Resource and event type come only from the first item, so every item in a batch
				// is treated as the same resource and event; an empty batch throws here.
				Id resourceId = Helper.convert(queueItems.get(0).getResourceId());
				List<TBCalcQueue_> items = queueItems;
				TBCalcAsyncEventType evType = TBCalcAsyncEventType.valueOf(items.get(0).getType());
				if (evType.isWorkflowEvent()) {
					calcMgr.processWFSyncEvent(items.get(0), TBCalcManager.convert(items.get(0)));
				} else if (evType.isBuildQueueEvent()) {
					// A positive count makes the finally block call wakeupAll after the batch is
					// marked done.
					queueIncreaseCount[0] = calcMgr.buildQueue(calcAuroraMgr, items.get(0),
							TBCalcManager.convert(items.get(0)));
				} else {
					// Only an explicit false result makes the finally block delete descendant
					// queue items instead of marking the batch done.
					resourceUpdated[0] = calcMgr.processCalculationForQueueItems(resourceId, calcAuroraMgr, items,
							lockId);
					calcAuroraMgr.clearCalcAuditLog(items.get(0).getResourceId(), new ErrorMessageId(TBRuleException.ERROR_SAVING_CALCULATION));
				}
			} catch (Throwable e) {
				logger.error("Failed to process asynchronous calculation from the queue", e);
				TBCalcLogUtil.logError(TBCalcQueueProcessor.class, methodName, null, e);
				// No audit entry is written when the batch is empty, the first item has no rule
				// id, or the error reports that resource as deleted.
				if (queueItems.size() > 0 && queueItems.get(0).getRuleId() != null) {
					if (!isResourceDeleted(queueItems.get(0), e)) {
						try {
							final TBCalcQueue_ queueItem = queueItems.get(0);
							TransactionWrapper.execute(new TransactionWrapper.Command() {

								@Override
								public void execute() throws Exception {
									// The existing error entry is cleared before the new one is
									// stored in the same transaction, so a retry replaces the
									// earlier message instead of adding to it.
									calcAuroraMgr.clearCalcAuditLog(queueItem.getResourceId(),
											new ErrorMessageId(TBRuleException.ERROR_SAVING_CALCULATION));
									TBCalcAuditLog_ auditLog = new TBCalcAuditLog_();
									auditLog.setResourceId(queueItem.getResourceId());
									auditLog.setRuleId(queueItem.getRuleId());
									auditLog.setErrorId(new ErrorMessageId(TBRuleException.ERROR_SAVING_CALCULATION));
									try {
										// The parameters are stored as a JSON array of the
										// resource id followed by the exception message; if
										// serialization fails, the entry is saved without them.
										auditLog.setMessageAppStrParams(TBCalcManager.mapper.writeValueAsString(
												Arrays.asList(new Serializable[] { queueItem.getResourceId(),
														e.getMessage() })));
									} catch (JsonProcessingException e1) {
										logger.error("Failed to serialize error parameters as JSON", e1);
									}
									calcAuroraMgr.setCalcAuditLog(auditLog);
								}

							}, token);
						} catch (Exception e2) {
							logger.error(
									"Failed to add audit log of calculation on resource : "
											+ queueItems.get(0).getResourceId(),
									e2);
							TBCalcLogUtil.logError(TBCalcQueueProcessor.class, methodName, null, e2);
						}
					}
				}
			} finally {
				try {
					// Null counts as not false, so workflow events, build events, true results and
					// failed runs all take the done-marking branch.
					boolean clearDescendantQueItems = (resourceUpdated[0] != null && resourceUpdated[0] == false);
					for (final TBCalcQueue_ item : queueItems) {
						if (clearDescendantQueItems) {
							// The registry chunk size defaults to 100 and is clamped to at least
							// 1; a configured 0 becomes 1, so a page size of zero never occurs.
							int rowsPerPage = Math.max(Registry.getIntValue(
									TBCalcConstants.REG_QUEUE_CLEANUP_CHUNK, 100), 1);
							int resultPerPage = rowsPerPage;
							// Fetching continues while pages come back full: with 100 per page and
							// 250 descendants the pages hold 100, 100 and 50, then it stops;
							// exactly 200 needs one more fetch that returns 0.
							while (resultPerPage == rowsPerPage) {
								List<TBCalcQueueId> ids = calcAuroraMgr.getDescendantQueueItemsFor(
										item.getCalcQueueId(), rowsPerPage);
								resultPerPage = ids.size();
								// Each criteria chunk is deleted in its own serialized queue
								// transaction, not in one transaction for the whole page.
								List<Criteria> criterias = PersistenceUtil.createCriterias("calcQueueId",
										ids.stream().map(e -> e.toString()).collect(Collectors.toList()), false);
								for (final Criteria criteria : criterias) {
									TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {

										@Override
										public void execute() throws Exception {
											pm.deleteObjects("TBCalcQueue_", "deleteByQueueId", criteria);
										}

									}, token);
								}
							}
						} else {
							TBCalcQueueTransactionWrapper.execute(new TransactionWrapper.Command() {

								@Override
								public void execute() throws Exception {
									calcAuroraMgr.donePollQueue(Collections.singleton(item.getCalcQueueId()));
								}

							}, token);
						}
					}
					if (queueIncreaseCount[0] != null && queueIncreaseCount[0] > 0) {
						TBCalcQueueJobsManager.getInstance().wakeupAll();
					}
				} catch (Throwable e) {
					// A shutdown error here only sets the flag, and the loop then breaks after its
					// next poll returns.
					if (TBCalcQueueJobsManager.isShutdownError(e)) {
						logger.debug("Service call failed since the server is being shut down.", e);
						requestShutdown();
					} else {
						logger.error("Failed to mark the queue item from the completion", e);
						TBCalcLogUtil.logError(TBCalcQueueProcessor.class, methodName, null, e);
					}
				}
			}
		}
	}
	
	private boolean idle = false;
	
	private boolean shutdownRequested = false;
	
	/**
	 * Check if asynchronous calculation shutdown is requested
	 * @return <code>true</code> when asynchronous calculation shutdown is requested.
	 */
	public boolean isShutdownRequested() {
		return shutdownRequested;
	}
	
	/**
	 * Shut down asynchronous calculation processor thread 
	 */
	void requestShutdown() {
		shutdownRequested = true;
		SecurityHelper securityHelper = new SecurityHelper(token, 11);
		try {
			securityHelper.logout(token);
		} catch (SecurityServiceException e) {
			logger.debug("Error logging out of system session.", e);
		}
	}
	
	/**
	 * Check if thread is idling, waiting for new job in the queue 
	 * @return <code>true</code> when thread is idling 
	 */
	public boolean isIdle() {
		return idle;
	}
	
	/**
	 * Set idle flag
	 */
	void setIdle(boolean idle) {
		this.idle = idle;
	}
	
	/**
	 * Return the lock id of this processor
	 * @return lock id
	 */
	public UUID getLockId() {
		return lockId;
	}
	
	/**
	 * A deletion counts only when the error is an ObjectNotFoundException with the default
	 * resource-not-found code and its parameters include this item's resource id as a string.
	 */
	private boolean isResourceDeleted(TBCalcQueue_ queueItem, Throwable e) {
		return e instanceof ObjectNotFoundException && ((ObjectNotFoundException) e).getCode()
				.getCode() == ResourceNotFoundException.DEFAULT
				&& ((ObjectNotFoundException) e).getParameters() != null && queueItem.getResourceId() != null
				&& ((ObjectNotFoundException) e).getParameters().contains(queueItem.getResourceId().toString());
	}
}
