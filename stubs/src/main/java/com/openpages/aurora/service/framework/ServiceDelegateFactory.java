// Stand-in for the platform's ServiceDelegateFactory: a delegate (pkg.IFooDelegate) is a proxy calling the session bean pkg.FooBean through its local view pkg.IFooLocal with the token put first, in the bean's transaction; the token becomes the thread's.
package com.openpages.aurora.service.framework;

import com.openpages.aurora.service.repository.IRepositoryServiceDelegate;
import com.openpages.aurora.service.repository.RepositoryServiceManager;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.common.OpenpagesContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.transaction.Transaction;

public class ServiceDelegateFactory {

    public static Object getDelegate(AuroraAccessToken token, Class<?> delegateInterface, Properties env) throws Exception {
        OpenpagesContext.setToken(token);
        if (delegateInterface == IRepositoryServiceDelegate.class) {
            return new RepositoryServiceManager(token);
        }
        String name = delegateInterface.getName();
        String base = name.substring(0, name.length() - "Delegate".length());
        Class<?> localView = Class.forName(base + "Local", true, delegateInterface.getClassLoader());
        String pkg = delegateInterface.getPackage().getName();
        String beanName = pkg + "." + localView.getSimpleName().substring(1, localView.getSimpleName().length() - "Local".length())
            + "Bean";
        Object bean = Class.forName(beanName, true, delegateInterface.getClassLoader()).getConstructor().newInstance();
        return Proxy.newProxyInstance(delegateInterface.getClassLoader(), new Class<?>[] { delegateInterface },
            new BeanInvocationHandler(token, localView, bean));
    }

    public static Object getDelegate(AuroraAccessToken token, Class<?> delegateInterface, boolean useLocalService,
            Properties env) throws Exception {
        return getDelegate(token, delegateInterface, env);
    }

    public static Object getDelegate(AuroraAccessToken token, Class<?> delegateInterface, int lookupType, Properties env)
            throws Exception {
        return getDelegate(token, delegateInterface, env);
    }

    /** Calls the bean's method of the same name with the token first (and as the thread's service context's), beginning a transaction where its attribute asks for one. */
    private static class BeanInvocationHandler implements InvocationHandler {

        private final AuroraAccessToken token;
        private final Class<?> localView;
        private final Object bean;

        BeanInvocationHandler(AuroraAccessToken token, Class<?> localView, Object bean) {
            this.token = token;
            this.localView = localView;
            this.bean = bean;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Class<?>[] delegateTypes = method.getParameterTypes();
            Class<?>[] types = new Class<?>[delegateTypes.length + 1];
            types[0] = AuroraAccessToken.class;
            System.arraycopy(delegateTypes, 0, types, 1, delegateTypes.length);
            Method target = localView.getMethod(method.getName(), types);
            Object[] arguments = new Object[types.length];
            arguments[0] = token;
            if (args != null) {
                System.arraycopy(args, 0, arguments, 1, args.length);
            }
            Transaction transaction = needsNewTransaction(bean.getClass().getMethod(target.getName(), types))
                ? TransactionManagerHelper.begin() : null;
            // In this stub, any exception the bean throws rolls back a transaction begun here,
            // whereas an EJB container rolls back only on system exceptions, such as unchecked
            // ones, unless the application exception is marked for rollback.
            boolean failed = true;
            ServiceContext context = ServiceContext.getContext();
            AuroraAccessToken caller = context.getAccessToken();
            context.setAccessToken(token);
            try {
                Object result = target.invoke(bean, arguments);
                failed = false;
                return result;
            }
            catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            finally {
                context.setAccessToken(caller);
                if (transaction != null) {
                    TransactionManagerHelper.end(transaction, failed);
                }
            }
        }

        /** REQUIRED (the default) begins one when the thread runs in none; REQUIRES_NEW always; the others never. */
        private boolean needsNewTransaction(Method beanMethod) {
            TransactionAttribute attribute = beanMethod.getAnnotation(TransactionAttribute.class);
            if (attribute == null) {
                attribute = beanMethod.getDeclaringClass().getAnnotation(TransactionAttribute.class);
            }
            TransactionAttributeType type = attribute == null ? TransactionAttributeType.REQUIRED : attribute.value();
            // Unlike an EJB container, this stub does not suspend the caller's transaction for
            // NOT_SUPPORTED and does not throw for MANDATORY without a transaction or NEVER with
            // one; those methods run in whatever transaction the thread has.
            return type == TransactionAttributeType.REQUIRES_NEW || (type == TransactionAttributeType.REQUIRED
                && TransactionManagerHelper.getTransactionManager().getTransaction() == null);
        }
    }
}
