/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.saml20.adapter.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * A plugin's configuration as the administrator saved it: field values and tables by name.
 */
public class Configuration {
    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, Table> tables = new HashMap<>();

    public void addField(String name, String value) {
        fields.put(name, value);
    }

    public void addTable(String name, Table table) {
        tables.put(name, table);
    }

    /**
     * A check box is true when its saved value is "true"; an unset one is false.
     */
    public boolean getBooleanFieldValue(String name) {
        return Boolean.parseBoolean(fields.get(name));
    }

    public Table getTable(String name) {
        return tables.get(name);
    }
}
