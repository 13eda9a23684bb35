package com.ibm.openpages.api.service;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.OpenPagesException;
import com.openpages.aurora.webapp.util.AuroraHttpContext;
import com.openpages.sdk.OpenpagesSession;

import java.lang.reflect.Constructor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**<p>
 *Represents the factory implementation which shall read the Context
 * to create the Service instances (local or remote)
 *
 */
public final class ServiceFactory {

    /**
     * This class is loaded by name through reflection. It needs a public constructor whose
     * parameter type is exactly the Context's runtime class. The package-private setters can
     * replace it.
     */
    private static String localServiceFactoryClassName = "com.ibm.openpages.api.service.local.LocalServiceFactory";
    
    private static String remoteServiceFactoryClassName = "com.ibm.openpages.api.service.remote.RemoteServiceFactory";

    /**
     * determines if local or remote service factory is to be created and looks up for system property
     *@param context
     * @return
     */
    public static IServiceFactory getServiceFactory(Context context) {

        if (context == null) {
            throw new OpenPagesException("failed to getServiceFactory [context cannot be null]");
        }
        // When this system property is set, it wins over the context's local flag for every call
        // of this overload.
        String serviceFactoryClassName = System.getProperty("com.ibm.openpages.api.service.ServiceFactory");
        if(serviceFactoryClassName == null) {
            serviceFactoryClassName = isLocal(context)
                    ? localServiceFactoryClassName
                    : remoteServiceFactoryClassName;
        }
        IServiceFactory serviceFactory = getServiceFactory(serviceFactoryClassName, context);
        return serviceFactory;
    }

    /**Creates Local or Remote Service Factory by loading class given its class name
     * @param className
     * @return local or Remote Service Factory instance
     *@throws OpenPagesException
     */
    private static IServiceFactory getServiceFactory(String className, Context context) {
        IServiceFactory factory = null;
        try {
            Class<?> clazz = Class.forName(className);
            // getConstructor matches parameter types exactly, so a constructor declared for a
            // supertype of the context's class is not found.
            Constructor constructor = clazz.getConstructor(context.getClass());
            factory = (IServiceFactory) constructor.newInstance(context);
        } catch (final Exception e) {
            // A missing class, a missing constructor and a throwing constructor all surface as
            // this one exception.
            throw new OpenPagesException("failed to getServiceFactory", e);
        }
        return factory;
    }

    /**
     * assume local by default unless context contains the boolean flag
     *
     * @param context
     * @return true for LocalServiceFactory or false for RemoteServiceFactory
     */
    private static boolean isLocal(Context context) {
        // Local when the flag is absent. A present flag must be a Boolean, and false selects
        // remote.
        return ((context != null) && (context.get(Context.SERVICE_LOCAL) != null))
                ? (Boolean) context.get(Context.SERVICE_LOCAL)
                : true;
    }

    static void setLocalServiceFactoryClassName(String className) {
        Check.checkNotNull(className, "class name cannot be null");
        ServiceFactory.localServiceFactoryClassName = className;
    }
    
    static void setRemoteServiceFactoryClassName(String className) {
        Check.checkNotNull(className, "class name cannot be null");
        ServiceFactory.remoteServiceFactoryClassName = className;
    }
    
    public static IServiceFactory getServiceFactory(HttpServletRequest httpRequest) {

        if (httpRequest == null) {
            throw new OpenPagesException("failed to getServiceFactory [http request cannot be null]");
        }
        // Passing false keeps a request without a session from creating one.
        final HttpSession httpSession = httpRequest.getSession(false);
        final OpenpagesSession opSession = (OpenpagesSession) AuroraHttpContext.getAttribute(httpSession, AuroraHttpContext.APPLICATION_APP, AuroraHttpContext.OPENPAGES_SESSION_KEY);
        if (opSession == null) {
            throw new OpenPagesException("Failed to getServiceFactory. Invalid OpenPages session.");
        }

        final Context context = new Context();
        context.put(Context.SERVICE_SESSION, opSession);
        // This overload always builds the local factory; the system property and the remote choice
        // do not apply.
        String serviceFactoryClassName = localServiceFactoryClassName;
        IServiceFactory serviceFactory = getServiceFactory(serviceFactoryClassName, context);
        return serviceFactory;
    }
}
