package com.ibm.openpages.api.marshalling;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public final class JaxbContext {

    private static JAXBContext jaxBContext;

    static {
        try {
            // Binds every class this package registers. An annotation error in any of them leaves
            // the instance null.
            jaxBContext = JAXBContext.newInstance(TypeDefinitionType.class.getPackage().getName());
        } catch (JAXBException e) {
        }
    }

    private JaxbContext() {

    }

    /**
     * Gets the shared JAXB context instance.
     * 
     * @return the context for this package, or null if it could not be created
     */
    public static JAXBContext getInstance() {
        return jaxBContext;
    }

}
