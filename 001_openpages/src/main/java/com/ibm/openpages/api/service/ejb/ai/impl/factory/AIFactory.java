/*
 * Hands out one shared IAIPlugin per AIServiceType, creating it on first request. A fast unlocked
 * lookup runs first; on a miss the code locks the map, checks again and then builds and caches the
 * plugin, so racing callers get the same instance.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.factory;

import com.ibm.openpages.api.service.ejb.ai.impl.base.exception.UnsupportedPluginException;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.AIServiceType;
import com.ibm.openpages.api.service.ejb.ai.impl.base.plugin.IAIPlugin;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.plugin.MLCP4DPlugin;
import com.ibm.openpages.api.service.ejb.ai.impl.ml.plugin.MLCloudPlugin;
import com.ibm.openpages.api.service.ejb.ai.impl.nlu.plugin.NLUPlugin;
import com.openpages.aurora.util.ConcurrentMap;

import java.util.Map;

public class AIFactory {
    /**
     * Keyed by the enum constant name from toString(), e.g. "ML_CLOUD", so there is at most one
     * cached plugin per service type.
     */
    private static Map<String, IAIPlugin> pluginsMap = new ConcurrentMap();


    /**
     * A null serviceType fails with a NullPointerException at toString() before any lookup.
     */
    public static IAIPlugin getPlugin(AIServiceType serviceType) throws UnsupportedPluginException {

        IAIPlugin plugin = pluginsMap.get(serviceType.toString());
        if(plugin != null)
            return plugin;

        synchronized (pluginsMap) {
            // The second check under the lock stops a thread that waited on the lock from building
            // a second plugin after another thread already cached one.
            plugin = pluginsMap.get(serviceType.toString());
            if(plugin != null)
                return plugin;
            switch (serviceType) {
                case ML_CLOUD:
                    plugin = new MLCloudPlugin();
                    break;
                case ML_CP4D:
                    plugin = new MLCP4DPlugin();
                    break;
                case NLU_CLOUD:
                    plugin = new NLUPlugin();
                    break;
                // Reached only for an enum constant not listed in the cases above.
                default:
                    throw new UnsupportedPluginException();
            }
            pluginsMap.put(serviceType.toString(), plugin);
            return plugin;
        }
    }
}
