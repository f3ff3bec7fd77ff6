/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.sdk.oobauth;

import org.sourceid.util.log.AttributeMap;

/**
 * The request the host hands to initiate: the attributes of the user to authenticate.
 */
public class OOBAuthRequestContext {
    private AttributeMap userAttributes = new AttributeMap();

    public AttributeMap getUserAttributes() {
        return userAttributes;
    }

    public void setUserAttributes(AttributeMap userAttributes) {
        this.userAttributes = userAttributes;
    }

    @Override
    public String toString() {
        return "OOBAuthRequestContext" + userAttributes;
    }
}
