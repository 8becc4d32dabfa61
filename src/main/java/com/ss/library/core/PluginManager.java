/*
 * Registry mapping names to IPlugin instances in a ConcurrentHashMap, with lookup by name or by
 * type and bulk initialization. Iteration follows the map's order, not insertion order.
 */
package com.ss.library.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {

    protected ConcurrentHashMap<String, IPlugin> pluginMap;

    public PluginManager() {
        pluginMap = new ConcurrentHashMap<>();
    }

    /**
     * First registration wins: an existing name or a null plugin is ignored silently, and a null
     * name throws because ConcurrentHashMap rejects null keys.
     */
    public void addPlugin(String name, IPlugin plugin) {
        if (!pluginMap.containsKey(name) && plugin != null) {
            pluginMap.put(name, plugin);
        }
    }

    public List<IPlugin> findPluginByClass(Class<?> cls) {
        List<IPlugin> result = new ArrayList<>();
        for (String key : pluginMap.keySet()) {
            IPlugin plugin = pluginMap.get(key);
            if (cls.isInstance(plugin)) {
                result.add(plugin);
            }
        }

        return result;
    }

    public IPlugin getPlugin(String name) {
        return pluginMap.containsKey(name) ? pluginMap.get(name) : null;
    }

    /**
     * Calls initialize on every registered plugin each time it runs, so repeated calls initialize
     * them again.
     */
    public void initialize() {
        for (String key : pluginMap.keySet()) {
            IPlugin plugin = pluginMap.get(key);
            plugin.initialize();
        }
    }
}
