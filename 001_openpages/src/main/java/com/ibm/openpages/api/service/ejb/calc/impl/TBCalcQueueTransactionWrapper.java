/*
 * Serializes queue transactions in this JVM through a flag held by TBCalcAuroraManager and guarded
 * by this class's monitor. Each execute waits for the flag, sets it, runs the command in a
 * TransactionWrapper transaction, and clears it in a finally block. If the wait times out while
 * another holder still has the flag, the command runs anyway, without taking the flag and without
 * clearing it afterward.
 */
package com.ibm.openpages.api.service.ejb.calc.impl;

import com.ibm.openpages.api.service.local.rule.TBCalcConstants;
import com.openpages.aurora.service.calc.TBCalcAuroraManager;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.common.TransactionWrapper;

public class TBCalcQueueTransactionWrapper {
	private static boolean acquireLock() {
		String methodName = "acquireLock";
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcQueueTransactionWrapper.class, methodName);
		boolean lockAcquired = true;
		synchronized (TBCalcQueueTransactionWrapper.class) {
			long beforeWait = System.currentTimeMillis();
			while (TBCalcAuroraManager.isQueueTransactionLockAquired()) {
				// The wait is read from the registry on every round and defaults to 60 seconds, so
				// 60 becomes a 60000 ms wait.
				int queueSerializationWaitSec = Registry.getIntValue(TBCalcConstants.REG_QUEUE_SERIALIZATION_WAIT, 60);
				try {
					TBCalcQueueTransactionWrapper.class.wait(queueSerializationWaitSec * 1000);
				} catch (InterruptedException ie) {
					TBCalcLogUtil.logDebug(TBCalcQueueTransactionWrapper.class, methodName, new Object[] { "Wait interrupted"}, ie);
				}
				// The timeout is measured from the first wait, not from each wakeup, so total
				// waiting stays near the configured limit; an interrupt is only logged and the
				// loop goes on.
				if (System.currentTimeMillis() - beforeWait >= queueSerializationWaitSec * 1000) {
					TBCalcLogUtil.logDebugMessage(TBCalcQueueTransactionWrapper.class, methodName,
							"Wait is timed out");
					break;
				}
			}
			// This check runs under the same monitor, so a false result means the flag is still
			// held by another caller.
			if (!TBCalcAuroraManager.isQueueTransactionLockAquired()) {
				TBCalcAuroraManager.lockQueueTransaction(true);
			} else {
				lockAcquired = false;
			}
		}
		TBCalcLogUtil.logExit(TBCalcQueueTransactionWrapper.class, methodName, startTime, null, new Object[]{lockAcquired});
		return lockAcquired;
	}

	private static void releaseLock() {
		String methodName = "releaseLock";
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcQueueTransactionWrapper.class, methodName);
		synchronized (TBCalcQueueTransactionWrapper.class) {
			TBCalcAuroraManager.lockQueueTransaction(false);
			// notify wakes only one waiter; the others keep waiting until their timeout or a later
			// release.
			TBCalcQueueTransactionWrapper.class.notify();
		}
		TBCalcLogUtil.logExit(TBCalcQueueTransactionWrapper.class, methodName, startTime, null, new Object[]{});
	}
	
	public static void execute(final TransactionWrapper.Command c, AuroraAccessToken token) throws Exception {
		String methodName = "execute";
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcQueueTransactionWrapper.class, methodName);
		boolean lockAcquired = false;
		try {
			lockAcquired = acquireLock();
			TransactionWrapper.execute(c, token);
		} finally {
			// Release only what this call acquired; otherwise a timed-out caller would clear a
			// flag another thread still holds.
			if (lockAcquired)
				releaseLock();
		}
		TBCalcLogUtil.logExit(TBCalcQueueTransactionWrapper.class, methodName, startTime, null, new Object[]{});
	}
	
	/**
	 * Same locking as the token overload, but the transaction runs with an OpenpagesSession.
	 */
	public static void execute(final TransactionWrapper.Command c, OpenpagesSession session) throws Exception {
		String methodName = "execute";
		long startTime = TBCalcLogUtil.logEnterAndReturnTime(TBCalcQueueTransactionWrapper.class, methodName);
		boolean lockAcquired = false;
		try {
			lockAcquired = acquireLock();
			TransactionWrapper.execute(c, session);
		} finally {
			if (lockAcquired)
				releaseLock();
		}
		TBCalcLogUtil.logExit(TBCalcQueueTransactionWrapper.class, methodName, startTime, null, new Object[]{});
	}
}
