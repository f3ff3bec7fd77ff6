/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.saml20.adapter.gui;

import java.util.List;

/**
 * A table of a plugin's configuration screen, with one field per column.
 */
public class TableDescriptor extends FieldDescriptor {
    private final List<FieldDescriptor> columns;

    public TableDescriptor(String name, String description, List<FieldDescriptor> columns) {
        super(name, description);
        this.columns = columns;
    }

    public List<FieldDescriptor> getColumns() {
        return columns;
    }
}
