/*
 * Collects one view component from each plugin registered with the SDK into a read-only map keyed
 * by the component's id class. create walks the plugins and drops null components and repeated
 * ids, and getPlugins hands out the resulting map.
 */
package com.branovex.android.player;

import com.branovex.android.PlayerSDK;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The view components of the registered {@link PlayerViewPlugin}s for one {@link PlayerView},
 * keyed by component id.
 */
final class PlayerViewPluginProxy {

    /**
     * Iteration follows the plugin list, because the LinkedHashMap's insertion order is kept
     * behind the read-only wrapper.
     */
    private final Map<Class, PlayerViewPlugin.PlayerViewComponent> plugins;

    private PlayerViewPluginProxy(Map<Class, PlayerViewPlugin.PlayerViewComponent> plugins) {
        this.plugins = Collections.unmodifiableMap(plugins);
    }

    /**
     * Creates one component per registered plugin. The plugin list holds the latest registration
     * first, so when two components share an id the one registered last is kept.
     */
    static PlayerViewPluginProxy create() {
        Map<Class, PlayerViewPlugin.PlayerViewComponent> components = new LinkedHashMap<>();

        for (PlayerViewPlugin plugin : PlayerSDK.getPlayerViewPlugins()) {
            PlayerViewPlugin.PlayerViewComponent component = plugin.create();

            // The first component seen for an id wins. With plugins A then B both giving id X, A's
            // component is kept and B's is dropped.
            if (component != null && !components.containsKey(component.id())) {
                components.put(component.id(), component);
            }
        }

        return new PlayerViewPluginProxy(components);
    }

    Map<Class, PlayerViewPlugin.PlayerViewComponent> getPlugins() {
        return plugins;
    }
}
