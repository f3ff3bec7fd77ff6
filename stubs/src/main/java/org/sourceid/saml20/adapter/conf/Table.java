/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.saml20.adapter.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a configuration table.
 */
public class Table {
    private final List<Row> rows = new ArrayList<>();

    public void addRow(Row row) {
        rows.add(row);
    }

    public List<Row> getRows() {
        return rows;
    }
}
