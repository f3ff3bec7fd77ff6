/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.sdk.oobauth;

/**
 * The user to authenticate is not known; the message may be shown to the client when allowed.
 */
public class UnknownUserException extends Exception {
    private static final long serialVersionUID = 1L;
    private boolean allowMessagePropagation;

    public UnknownUserException(String message) {
        super(message);
    }

    public void setAllowMessagePropagation(boolean allowMessagePropagation) {
        this.allowMessagePropagation = allowMessagePropagation;
    }

    public boolean isAllowMessagePropagation() {
        return allowMessagePropagation;
    }
}
