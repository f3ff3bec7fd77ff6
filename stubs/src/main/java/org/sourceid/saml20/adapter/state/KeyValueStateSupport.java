/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.saml20.adapter.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State a plugin keeps between requests. Every instance shares it, so a handler sees what the
 * plugin stored.
 */
public class KeyValueStateSupport {
    private static final Map<String, Object> STATE = new ConcurrentHashMap<>();

    public void setValue(String key, Object value) {
        STATE.put(key, value);
    }

    public Object getValue(String key) {
        return key == null ? null : STATE.get(key);
    }

    public void removeValue(String key) {
        STATE.remove(key);
    }
}
