/* Stand-in for a class of the PingFederate SDK, which PingFederate supplies to its plugins; written from the plugin's calls. */
package com.teltatec.sdk.oobauth;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the host that a transaction's status changed, so it checks the transaction without waiting
 * for its next poll.
 */
public class OOBAuthStatusChangeReceiver {
    private static final Set<String> CHANGED = Collections.synchronizedSet(new HashSet<String>());

    public void statusChange(String transactionIdentifier) {
        CHANGED.add(transactionIdentifier);
    }

    /**
     * Host side: whether a status change was reported for the transaction, forgetting the report.
     */
    public static boolean takeStatusChange(String transactionIdentifier) {
        return CHANGED.remove(transactionIdentifier);
    }
}
