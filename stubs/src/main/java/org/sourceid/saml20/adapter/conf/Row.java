/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.saml20.adapter.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a configuration table: a value per column name.
 */
public class Row {
    private final Map<String, String> fields = new HashMap<>();

    public void addField(String name, String value) {
        fields.put(name, value);
    }

    public String getFieldValue(String name) {
        return fields.get(name);
    }
}
