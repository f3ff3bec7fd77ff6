/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.sdk.oobauth;

import java.util.Collections;
import java.util.Map;

/**
 * What initiate answers: the transaction's identifier, extra parameters for the protocol response
 * and whether the plugin reports status changes.
 */
public class OOBAuthTransactionContext {
    private String transactionIdentifier;
    private Map<String, Object> auxiliaryParams = Collections.emptyMap();
    private boolean statusChangeCallbackCapable;

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public Map<String, Object> getAuxiliaryParams() {
        return auxiliaryParams;
    }

    public void setAuxiliaryParams(Map<String, Object> auxiliaryParams) {
        this.auxiliaryParams = auxiliaryParams;
    }

    public boolean isStatusChangeCallbackCapable() {
        return statusChangeCallbackCapable;
    }

    public void setStatusChangeCallbackCapable(boolean statusChangeCallbackCapable) {
        this.statusChangeCallbackCapable = statusChangeCallbackCapable;
    }

    @Override
    public String toString() {
        return "OOBAuthTransactionContext[" + transactionIdentifier + ", " + auxiliaryParams + ", callback capable: "
                + statusChangeCallbackCapable + "]";
    }
}
