/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.util.log;

import java.util.HashMap;

import org.sourceid.saml20.adapter.attribute.AttributeValue;

/**
 * A user's attributes by name.
 */
public class AttributeMap extends HashMap<String, AttributeValue> {
    private static final long serialVersionUID = 1L;
}
