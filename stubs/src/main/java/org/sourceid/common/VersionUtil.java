/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package org.sourceid.common;

/**
 * The host's version, which plugins put in their descriptors.
 */
public class VersionUtil {
    private static final String VERSION = "stand-in 1.0";

    public static String getVersion() {
        return VERSION;
    }
}
