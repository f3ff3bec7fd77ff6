/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.saml20.adapter.gui;

/**
 * A field of a plugin's configuration screen: its name and help text.
 */
public class FieldDescriptor {
    private final String name;
    private final String description;

    public FieldDescriptor(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
