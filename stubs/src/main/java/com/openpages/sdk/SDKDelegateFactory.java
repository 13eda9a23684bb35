// Stand-in for the platform's SDKDelegateFactory: hands out a service handler (pkg.IFooHandler -> pkg.FooHandler made with the session) behind a proxy that runs triggers around @ATrigger methods.
package com.openpages.sdk;

import com.openpages.aurora.service.framework.TransactionManagerHelper;
import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.trigger.ATrigger;
import com.openpages.sdk.trigger.TriggerContext;
import com.openpages.sdk.trigger.TriggerException;
import com.openpages.sdk.trigger.TriggerUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.transaction.Transaction;

public class SDKDelegateFactory {

    public static Object getDelegate(OpenpagesSession session, Class<?> handlerInterface)
            throws OpenpagesServiceException {
        String name = handlerInterface.getSimpleName();
        String implName = handlerInterface.getPackage().getName() + "." + (name.startsWith("I") ? name.substring(1) : name);
        Object handler;
        try {
            Class<?> impl = Class.forName(implName, true, handlerInterface.getClassLoader());
            handler = newHandler(impl, session);
        }
        catch (InvocationTargetException e) {
            throw new OpenpagesServiceException(null, ErrorMessageCache.getMessage(-4), null, Arrays.<Object>asList(implName), e.getTargetException());
        }
        catch (ReflectiveOperationException e) {
            throw new OpenpagesServiceException(null, ErrorMessageCache.getMessage(-4), null, Arrays.<Object>asList(implName), e);
        }
        return Proxy.newProxyInstance(handlerInterface.getClassLoader(), new Class<?>[] { handlerInterface },
            new TriggerInvocationHandler(session, handler));
    }

    /** Made with (session), else with (session, true): a handler that connects to its local service. */
    private static Object newHandler(Class<?> impl, OpenpagesSession session) throws ReflectiveOperationException {
        for (Constructor<?> constructor : impl.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 1 && types[0].isInstance(session)) {
                return constructor.newInstance(session);
            }
        }
        return impl.getConstructor(OpenpagesSession.class, boolean.class).newInstance(session, Boolean.TRUE);
    }

    /**
     * Calls the handler; around a method marked @ATrigger the operation's PRE and POST triggers run, the operation and its
     * triggers in one transaction (begun here when the thread runs in none).
     */
    private static class TriggerInvocationHandler implements InvocationHandler {

        private final OpenpagesSession session;
        private final Object handler;

        TriggerInvocationHandler(OpenpagesSession session, Object handler) {
            this.session = session;
            this.handler = handler;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Method target = handler.getClass().getMethod(method.getName(), method.getParameterTypes());
            Method marked = target.isAnnotationPresent(ATrigger.class) ? target
                : method.isAnnotationPresent(ATrigger.class) ? method : null;
            if (marked == null) {
                return call(target, args);
            }
            Object[] arguments = args == null ? new Object[0] : args;
            Transaction transaction = TransactionManagerHelper.getTransactionManager().getTransaction() == null
                ? TransactionManagerHelper.begin() : null;
            boolean failed = true;
            boolean clear = TriggerContext.set();
            TriggerContext context = TriggerContext.get();
            Method outerMethod = context.getMethod();
            String outerType = context.getObjectType();
            Object outerReturned = context.getReturnedObject();
            int outerExclusive = context.getExclusiveOperationCount();
            try {
                context.setMethod(marked);
                context.removeObjectType();
                context.removeReturnedObject();
                String signature = marked.toGenericString();
                runTriggers(arguments, signature, context, null, false);
                Object result = call(target, args);
                runTriggers(arguments, signature, context, result, true);
                failed = false;
                return result;
            }
            finally {
                context.releaseExclusiveOperations(outerExclusive);
                context.setMethod(outerMethod);
                context.setObjectType(outerType);
                context.addReturnedObject(outerReturned);
                if (clear) {
                    TriggerContext.clear();
                }
                if (transaction != null) {
                    TransactionManagerHelper.end(transaction, failed);
                }
            }
        }

        private void runTriggers(Object[] args, String signature, TriggerContext context, Object result, boolean isPost)
                throws Throwable {
            try {
                if (isPost) {
                    TriggerUtil.processPostTrigger(session, args, signature, result, context);
                }
                else {
                    TriggerUtil.processPreTrigger(session, args, signature, context);
                }
            }
            catch (InvocationTargetException e) {
                Throwable cause = e.getTargetException();
                throw cause instanceof RuntimeException || cause instanceof Error ? cause : triggerError(cause);
            }
            catch (OpenpagesException e) {
                throw e;
            }
            catch (Exception e) {
                throw triggerError(e);
            }
        }

        private Object call(Method target, Object[] args) throws Throwable {
            try {
                return target.invoke(handler, args);
            }
            catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

        private static TriggerException triggerError(Throwable cause) {
            ErrorMessage message = ErrorMessageCache.getMessage(-72);
            List<Object> params = new ArrayList<Object>();
            params.add(cause.getMessage());
            return new TriggerException(message, params, cause);
        }
    }
}
