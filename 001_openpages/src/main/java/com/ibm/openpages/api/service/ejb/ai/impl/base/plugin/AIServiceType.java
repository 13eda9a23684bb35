/*
 * Lists the supported AI back ends, each tied to a readable service name that find matches
 * against.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.plugin;

public enum AIServiceType{
    ML_CLOUD("Machine Learning on Cloud"),
    ML_CP4D("Machine Learning on CP4D"),
    NLU_CLOUD("Natural Language Understanding on Cloud");

    private String serviceName;

    private AIServiceType(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Matches the display name ignoring case, not the constant name: find("machine learning on
     * cloud") gives ML_CLOUD, but find("ML_CLOUD") and find(null) give null.
     */
    public static AIServiceType find(String name) {
        for (AIServiceType serviceType : AIServiceType.values()) {
            if (serviceType.serviceName.equalsIgnoreCase(name))
                return serviceType;
        }
        return null;
    }
}
