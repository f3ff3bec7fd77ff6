/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.access;

/**
 * The base URL under which the host serves its plugins' handlers (below "/ext"); the host sets it.
 */
public class BaseUrlAccessor {
    private static volatile String currentBaseUrl;

    public static String getCurrentBaseUrl() {
        return currentBaseUrl;
    }

    public static void setCurrentBaseUrl(String baseUrl) {
        currentBaseUrl = baseUrl;
    }
}
