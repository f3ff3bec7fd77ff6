/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.sdk.oobauth;

/**
 * What check answers: the status of the transaction.
 */
public class OOBAuthResultContext {
    public enum Status {
        IN_PROGRESS, SUCCESS, FAILURE
    }

    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "OOBAuthResultContext[" + status + "]";
    }
}
