/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.sdk.oobauth;

/**
 * An out-of-band authentication that cannot go on.
 */
public class OOBAuthGeneralException extends Exception {
    private static final long serialVersionUID = 1L;

    public OOBAuthGeneralException(String message) {
        super(message);
    }
}
