/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.websso.servlet.adapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers plugins registered, by path below "/ext".
 */
public class HandlerRegistry {
    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();

    public static void registerHandler(String path, Handler handler) {
        HANDLERS.put(path, handler);
    }

    public static Handler getHandler(String path) {
        return path == null ? null : HANDLERS.get(path);
    }
}
