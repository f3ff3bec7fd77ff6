/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.sdk;

import java.util.Collections;
import java.util.Set;

/**
 * What a plugin tells the host about itself: type, configuration screen, version and the
 * attributes it returns.
 */
public class PluginDescriptor {
    private final String type;
    private final GuiConfigDescriptor guiConfigDescriptor;
    private final String version;
    private boolean supportsExtendedContract;
    private Set<String> attributeContractSet = Collections.emptySet();

    public PluginDescriptor(String type, Object plugin, GuiConfigDescriptor guiConfigDescriptor, String version) {
        this.type = type;
        this.guiConfigDescriptor = guiConfigDescriptor;
        this.version = version;
    }

    public void setSupportsExtendedContract(boolean supportsExtendedContract) {
        this.supportsExtendedContract = supportsExtendedContract;
    }

    public void setAttributeContractSet(Set<String> attributeContractSet) {
        this.attributeContractSet = attributeContractSet;
    }

    public String getType() {
        return type;
    }

    public GuiConfigDescriptor getGuiConfigDescriptor() {
        return guiConfigDescriptor;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSupportsExtendedContract() {
        return supportsExtendedContract;
    }

    public Set<String> getAttributeContractSet() {
        return attributeContractSet;
    }
}
